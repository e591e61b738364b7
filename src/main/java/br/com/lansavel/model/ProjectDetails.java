/*
 * Canvas that ORMLite stores as one row keyed by id. Its project manager, users and components are
 * written as serialized blobs in that row, so they load and save with it. Unread count and dates
 * have setters for the client; findComponent looks up a component by its Enums.Components type.
 */
package br.com.lansavel.model;

import br.com.lansavel.enums.Enums;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;

/** A canvas. Its manager, users and components are stored serialized within its row. */
public class ProjectDetails {

	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String pitch;
	@DatabaseField
	private String hashedCode;
	@DatabaseField
	private boolean finalized;
	/**
	 * DataType.SERIALIZABLE needs User, Component and the ArrayList holding them to be
	 * Serializable, which they are.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private User projectManager;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<User> users;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<Component> components;
	/**
	 * Set by the client, and saved with the row like any other column.
	 */
	@DatabaseField
	private int unreadMessages;
	/** yyyy-MM-dd, or null when not set. */
	@DatabaseField
	private String startDate;
	@DatabaseField
	private String endDate;

	public int getId() {
		return id;
	}

	public String getPitch() {
		return pitch;
	}

	public String getHashedCode() {
		return hashedCode;
	}

	public boolean isFinalized() {
		return finalized;
	}

	public User getProjectManager() {
		return projectManager;
	}

	public ArrayList<User> getUsers() {
		return users;
	}

	public ArrayList<Component> getComponents() {
		return components;
	}

	public int getUnreadMessages() {
		return unreadMessages;
	}

	public void setUnreadMessages(int unreadMessages) {
		this.unreadMessages = unreadMessages;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	/** The component of the given type, or null. */
	public Component findComponent(Enums.Components type) {
		// Returns the first match in list order; components must not be null, since it is iterated
		// without a check.
		for (Component component : components) {
			// Matches the constant's name against the stored string, so renaming a constant stops
			// it matching rows saved before.
			if (type.name().equals(component.getComponent_type())) {
				return component;
			}
		}
		return null;
	}
}
