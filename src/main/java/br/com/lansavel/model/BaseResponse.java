package br.com.lansavel.model;

/** The answer of the login calls (user and token); the other calls answer it empty. */
public class BaseResponse {

	private User user;
	private String token;

	public User getUser() {
		return user;
	}

	public String getToken() {
		return token;
	}
}
