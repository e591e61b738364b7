package br.com.lansavel.conn;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.springframework.http.converter.json.GsonHttpMessageConverter;

/**
 * Reads the backend's JSON answers (and writes non-form bodies). JSON names are the model's field
 * names; dates are written as DATE_FORMAT.
 */
public class MyGsonHttpMessageConverter extends GsonHttpMessageConverter {

	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

	public MyGsonHttpMessageConverter() {
		super(createGson());
	}

	/** The Gson that reads and writes the model classes, for anything else that handles their JSON. */
	public static Gson createGson() {
		return new GsonBuilder().setDateFormat(DATE_FORMAT).create();
	}
}
