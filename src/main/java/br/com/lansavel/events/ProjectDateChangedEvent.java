/*
 * Immutable event carrying a project's new start and end dates as strings.
 */
package br.com.lansavel.events;

public class ProjectDateChangedEvent {
	
	public final String mStart, mEnd;

	public ProjectDateChangedEvent(String start, String end) {
		this.mStart = start;
		this.mEnd = end;
	}
}
