/*
 * Component of a canvas. It is Serializable so a list of them can be stored inside
 * ProjectDetails's serialized components column, and it holds the component's id, its type name
 * and its unread count.
 */
package br.com.lansavel.model;

import java.io.Serializable;

public class Component implements Serializable {

	/**
	 * Fixed so serialized rows still load while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	/** The name of an Enums.Components constant. */
	private String component_type;
	private int unreadMessages;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getComponent_type() {
		return component_type;
	}

	public int getUnreadMessages() {
		return unreadMessages;
	}

	public void setUnreadMessages(int unreadMessages) {
		this.unreadMessages = unreadMessages;
	}
}
