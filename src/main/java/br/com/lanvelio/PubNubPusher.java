package br.com.lanvelio;

import br.com.lansavel.conn.MyGsonHttpMessageConverter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pubnub.api.Pubnub;

/**
 * Live updates through the push service. Its address comes from the system property
 * lansavel.pubnub.origin (an IP or dotted host name and a port, plain http; default 127.0.0.1:8080),
 * its keys from lansavel.pubnub.publish_key and lansavel.pubnub.subscribe_key.
 * A push is a JSON object with one key: pn_message or pn_deliverable (a ChatMessage), pn_project
 * (a ProjectDetails) or pn_deleted_message_id (the id of a deleted message).
 */
public class PubNubPusher {

	private static final Gson GSON = MyGsonHttpMessageConverter.createGson();

	public static Pubnub createNewPubnubObject() {
		Pubnub pubnub = new Pubnub(System.getProperty("lansavel.pubnub.publish_key", "pub-key"),
				System.getProperty("lansavel.pubnub.subscribe_key", "sub-key"));
		// The library's address is "http://" + origin + "." + domain
		String origin = System.getProperty("lansavel.pubnub.origin", "127.0.0.1:8080");
		int dot = origin.indexOf('.');
		pubnub.setCacheBusting(false);
		pubnub.setOrigin(origin.substring(0, dot));
		pubnub.setDomain(origin.substring(dot + 1));
		return pubnub;
	}

	/** The id of the deleted message when the push tells a deletion, else null. */
	public static Long parseDeletedMessageIdIfNeeded(Object message) {
		JsonElement id = get(message, "pn_deleted_message_id");
		return id == null ? null : id.getAsLong();
	}

	/** The object under the key of the push, or null when the push has no such key. */
	public static <T> T parseResponse(Object message, Class<T> type, String key) {
		JsonElement value = get(message, key);
		return value == null ? null : GSON.fromJson(value, type);
	}

	private static JsonElement get(Object message, String key) {
		JsonElement json = JsonParser.parseString(String.valueOf(message));
		return json.isJsonObject() ? json.getAsJsonObject().get(key) : null;
	}
}
