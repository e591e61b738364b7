/*
 * User that ORMLite stores as a row keyed by id with a unique e-mail. It is Serializable so it can
 * also be stored as a blob inside ProjectDetails and ChatMessage.
 */
package br.com.lansavel.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class User implements Serializable {

	/**
	 * Fixed so users serialized inside other rows still load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primary key; members added by hand in NewCanvasFragment get negative ids, for example -4
	 * when the list has three rows.
	 */
	@DatabaseField(id = true)
	private long id;
	@DatabaseField
	private String name;
	/** Unique: a second row with the same e-mail fails, and DBOpenHelper.updateByEmail takes over. */
	@DatabaseField(unique = true)
	private String email;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
