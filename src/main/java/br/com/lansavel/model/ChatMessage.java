package br.com.lansavel.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.Date;

/**
 * A message of a component's chat. A negative id marks a message sent but not yet confirmed. The
 * chat list also holds two rows that are not messages: the unread marker (isNewMessage) and the
 * load-more row (no user).
 */
public class ChatMessage {

	@DatabaseField(id = true)
	private long id;
	@DatabaseField
	private String text;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private User user;
	@DatabaseField(index = true)
	private long component_id;
	@DatabaseField
	private boolean post_it;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<UserWrapper> likes;
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Delivery delivery;
	/** Made by the sender, so that its pending row can be matched with the server's answer. */
	@DatabaseField(unique = true)
	private String hash_code;
	@DatabaseField
	private Date created_at;

	private transient boolean newMessage;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public long getComponent_id() {
		return component_id;
	}

	public void setComponent_id(long component_id) {
		this.component_id = component_id;
	}

	public boolean isPost_it() {
		return post_it;
	}

	public ArrayList<UserWrapper> getLikes() {
		return likes;
	}

	public void setLikes(ArrayList<UserWrapper> likes) {
		this.likes = likes;
	}

	public int getQtdLikes() {
		return likes == null ? 0 : likes.size();
	}

	public boolean isLikedByUser(long userId) {
		if (likes != null) {
			for (UserWrapper like : likes) {
				if (like.getUser() != null && like.getUser().getId() == userId) {
					return true;
				}
			}
		}
		return false;
	}

	public Delivery getDelivery() {
		return delivery;
	}

	public void setDelivery(Delivery delivery) {
		this.delivery = delivery;
	}

	public String getHash_code() {
		return hash_code;
	}

	public void setHash_code(String hash_code) {
		this.hash_code = hash_code;
	}

	public Date getCreated_at() {
		return created_at;
	}

	public void setCreated_at(Date created_at) {
		this.created_at = created_at;
	}

	public boolean isNewMessage() {
		return newMessage;
	}

	public void setNewMessage(boolean newMessage) {
		this.newMessage = newMessage;
	}
}
