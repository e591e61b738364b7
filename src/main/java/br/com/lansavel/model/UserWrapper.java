package br.com.lansavel.model;

import java.io.Serializable;

/** One like of a message: the user who gave it. */
public class UserWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	private User user;

	public UserWrapper(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}
}
