package br.com.lansavel.model;

import java.util.List;

/** An entry of the project list (details and unread count), or the deliveries of a project. */
public class Project {

	private ProjectDetails projectDetails;
	private int unreadMessages;
	private List<ChatMessage> deliveries;

	public ProjectDetails getProjectDetails() {
		return projectDetails;
	}

	public int getUnreadMessages() {
		return unreadMessages;
	}

	public List<ChatMessage> getDeliveries() {
		return deliveries;
	}
}
