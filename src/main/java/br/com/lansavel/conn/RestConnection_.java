/*
 * Implements RestConnection on one RestTemplate. Each method builds its URL by appending a path to
 * rootUrl, makes a single exchange call and returns the converted response body. The constructor
 * swaps the template's converters for a form converter and a Gson-based one, and installs one
 * interceptor, so every request shares that setup. GET and DELETE calls pass values only through
 * URI template variables. POST calls send a body, and PUT calls send a body and also fill a path
 * variable. No method catches errors, so anything exchange throws reaches the caller.
 */
package br.com.lansavel.conn;

import android.content.Context;

import br.com.lansavel.conn.java.util.List_ChatMessage;
import br.com.lansavel.conn.java.util.List_Project;
import br.com.lansavel.conn.java.util.Map_StringInteger;
import br.com.lansavel.model.BaseResponse;
import br.com.lansavel.model.ChatMessage;
import br.com.lansavel.model.Delivery;
import br.com.lansavel.model.Project;
import br.com.lansavel.model.ProjectDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

public final class RestConnection_ implements RestConnection {

	/**
	 * Paths are joined with plain concat and no separator handling, so the base URL must end with
	 * a slash. For example, a base ending in "/v2/" plus "projects" gives ".../v2/projects". The
	 * system property lansavel.api.url overrides the default.
	 */
	private String rootUrl = System.getProperty("lansavel.api.url", "https://api.example//api/v2/");
	private RestTemplate restTemplate;

	/**
	 * Each instance builds its own RestTemplate, so converter and interceptor setup is per
	 * connection object.
	 */
	public RestConnection_(Context context) {

		restTemplate = new RestTemplate();

		// Add the form and Gson message converters
		restTemplate.getMessageConverters().clear();
		// The clear() above drops the template's default converters, so only these two remain.
		// Converters are tried in list order. FormHttpMessageConverter only writes multi-value
		// maps, so LinkedMultiValueMap bodies go out as form fields and other objects fall through
		// to the Gson converter.
		restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
		restTemplate.getMessageConverters().add(new MyGsonHttpMessageConverter());

		// A fresh list is set before adding, so MyInterceptor is the only interceptor and runs on
		// every request from this template.
		restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
		restTemplate.getInterceptors().add(new MyInterceptor());
	}

	@Override
	public Project getDeliveriesByProject(long project_id) {

		// Map keys must match the text inside the URL's braces. With project_id 42, exchange
		// expands the URL to "...get_deliveries_by_project?project_id=42".
		final Map<String, Object> formVars = new HashMap<String, Object>();
		formVars.put("project_id", project_id);

		// A null request entity means this GET sends no body; the response is converted to a
		// single Project.
		return restTemplate.exchange(rootUrl.concat("messages/get_deliveries_by_project?project_id={project_id}"), HttpMethod.GET,
				null, Project.class, formVars).getBody();

	}

	@Override
	public List<Project> getProjectsByUser(long user_id) {

		final Map<String, Object> formVars = new HashMap<String, Object>();
		formVars.put("user_id", user_id);

		// A concrete subclass such as List_Project keeps the element type Project at runtime,
		// which a raw List class literal would lose to erasure.
		return restTemplate.exchange(rootUrl.concat("projects/find_projects_by_user?user_id={user_id}"), HttpMethod.GET,
				null, List_Project.class, formVars).getBody();

	}

	@Override
	public List<ChatMessage> getMessageList(long componentId, String fromDate) {

		final Map<String, Object> formVars = new HashMap<String, Object>();
		// The keys fromDate and componentId differ from the query names from_date and
		// component_id. Expansion matches the brace text, so these keys must change together with
		// the placeholders.
		formVars.put("fromDate", fromDate);
		formVars.put("componentId", componentId);

		return restTemplate.exchange(
				rootUrl.concat("messages/list_by_component?component_id={componentId}&from_date={fromDate}"), HttpMethod.GET,
				null, List_ChatMessage.class, formVars).getBody();

	}

	@Override
	public BaseResponse validateFacebookLogin(Connector.FacebookLoginRequest facebookLoginRequest) {

		// The request object is not a form map, so the Gson converter writes it as the body.
		final HttpEntity<Connector.FacebookLoginRequest> requestEntity = new HttpEntity<Connector.FacebookLoginRequest>(facebookLoginRequest);

		return restTemplate.exchange(rootUrl.concat("users/verify_facebook_user"), HttpMethod.POST, requestEntity,
				BaseResponse.class).getBody();

	}

	@Override
	public ChatMessage likeMessage(LinkedMultiValueMap<String, String> parameters) {

		// Form-style parameters are sent as the POST body through FormHttpMessageConverter.
		final HttpEntity<LinkedMultiValueMap<String, String>> requestEntity = new HttpEntity<LinkedMultiValueMap<String, String>>(
				parameters);

		return restTemplate.exchange(rootUrl.concat("likes"), HttpMethod.POST, requestEntity,ChatMessage.class).getBody();
	}
	
	
	@Override
	public BaseResponse validateLogin(LinkedMultiValueMap<String, String> parameters) {

		final HttpEntity<LinkedMultiValueMap<String, String>> requestEntity = new HttpEntity<LinkedMultiValueMap<String, String>>(
				parameters);

		return restTemplate.exchange(rootUrl.concat("users/verify"), HttpMethod.POST, requestEntity,
				BaseResponse.class).getBody();

	}

	@Override
	public ProjectDetails newProject(LinkedMultiValueMap<String, String> parameters) {

		final HttpEntity<LinkedMultiValueMap<String, String>> requestEntity = new HttpEntity<LinkedMultiValueMap<String, String>>(
				parameters);

		return restTemplate.exchange(rootUrl.concat("projects"), HttpMethod.POST, requestEntity,
				ProjectDetails.class).getBody();

	}

	@Override
	public ChatMessage markMessageAsPostIt(LinkedMultiValueMap<String, String> parameters) {

		final HttpEntity<LinkedMultiValueMap<String, String>> requestEntity = new HttpEntity<LinkedMultiValueMap<String, String>>(
				parameters);

		return restTemplate.exchange(rootUrl.concat("messages/mark_as_post_it"), HttpMethod.POST, requestEntity,
				ChatMessage.class).getBody();

	}

	
	@Override
	public ChatMessage sendMessage(LinkedMultiValueMap<String, String> parameters) {

		final HttpEntity<LinkedMultiValueMap<String, String>> requestEntity = new HttpEntity<LinkedMultiValueMap<String, String>>(
				parameters);

		return restTemplate.exchange(rootUrl.concat("messages"), HttpMethod.POST, requestEntity,
				ChatMessage.class).getBody();

	}

	@Override
	public BaseResponse login(LinkedMultiValueMap<String, String> parameters) {

		final HttpEntity<LinkedMultiValueMap<String, String>> requestEntity = new HttpEntity<LinkedMultiValueMap<String, String>>(
				parameters);

		return restTemplate.exchange(rootUrl.concat("users"), HttpMethod.POST, requestEntity,
				BaseResponse.class).getBody();

	}

	@Override
	public Map<String, Integer> getTotalUnreadByProject(LinkedMultiValueMap<String, String> parameters) {

		final HttpEntity<LinkedMultiValueMap<String, String>> requestEntity = new HttpEntity<LinkedMultiValueMap<String, String>>(
				parameters);

		// Unread counts are fetched with POST and form parameters, and the body is read into a
		// Map_StringInteger so the map keeps String keys and Integer values.
		return restTemplate.exchange(rootUrl.concat("messages/get_total_unread_by_project"), HttpMethod.POST, requestEntity,
				Map_StringInteger.class).getBody();

	}

	@Override
	public ProjectDetails editProject(LinkedMultiValueMap<String, String> parameters, long project_id) {

		final HttpEntity<LinkedMultiValueMap<String, String>> requestEntity = new HttpEntity<LinkedMultiValueMap<String, String>>(
				parameters);

		// PUT calls combine a form body with a path variable. For example, project_id 42 targets
		// "projects/42".
		final Map<String, Object> formVars = new HashMap<String, Object>();
		formVars.put("project_id", project_id);

		return restTemplate.exchange(rootUrl.concat("projects/{project_id}"), HttpMethod.PUT, requestEntity,
				ProjectDetails.class, formVars).getBody();

	}

	@Override
	public BaseResponse finishProject(LinkedMultiValueMap<String, String> parameters, long project_id) {

		final HttpEntity<LinkedMultiValueMap<String, String>> requestEntity = new HttpEntity<LinkedMultiValueMap<String, String>>(
				parameters);

		final Map<String, Object> formVars = new HashMap<String, Object>();
		formVars.put("project_id", project_id);

		// The same project_id expansion as editProject, but the response is read as a
		// BaseResponse.
		return restTemplate.exchange(rootUrl.concat("projects/{project_id}/mark_project_as_finalized"), HttpMethod.PUT, requestEntity,
				BaseResponse.class, formVars).getBody();

	}

	@Override
	public BaseResponse quitProject(LinkedMultiValueMap<String, String> parameters, long project_id) {

		final HttpEntity<LinkedMultiValueMap<String, String>> requestEntity = new HttpEntity<LinkedMultiValueMap<String, String>>(
				parameters);

		final Map<String, Object> formVars = new HashMap<String, Object>();
		formVars.put("project_id", project_id);

		return restTemplate.exchange(rootUrl.concat("projects/{project_id}/remove_user_from_project"), HttpMethod.PUT, requestEntity,
				BaseResponse.class, formVars).getBody();

	}

	@Override
	public ProjectDetails setProjectDates(LinkedMultiValueMap<String, String> parameters, long project_id) {

		final HttpEntity<LinkedMultiValueMap<String, String>> requestEntity = new HttpEntity<LinkedMultiValueMap<String, String>>(
				parameters);

		final Map<String, Object> formVars = new HashMap<String, Object>();
		formVars.put("project_id", project_id);

		return restTemplate.exchange(rootUrl.concat("projects/{project_id}/set_dates"), HttpMethod.PUT, requestEntity,
				ProjectDetails.class, formVars).getBody();

	}

	@Override
	public Delivery updateDelivery(LinkedMultiValueMap<String, String> parameters, long delivery_id) {

		final HttpEntity<LinkedMultiValueMap<String, String>> requestEntity = new HttpEntity<LinkedMultiValueMap<String, String>>(
				parameters);

		final Map<String, Object> formVars = new HashMap<String, Object>();
		formVars.put("delivery_id", delivery_id);

		// The key delivery_id fills the {delivery_id} path segment.
		return restTemplate.exchange(rootUrl.concat("deliveries/{delivery_id}"), HttpMethod.PUT, requestEntity,
				Delivery.class, formVars).getBody();

	}

	@Override
	public ChatMessage unlikeMessage(long messageId, long userId) {

		final Map<String, Object> formVars = new HashMap<String, Object>();
		formVars.put("messageId", messageId);
		formVars.put("userId", userId);

		// DELETE sends no body; both ids go in the query. For example, messageId 5 and userId 9
		// give "likes?message_id=5&user_id=9".
		return restTemplate.exchange(rootUrl.concat("likes?message_id={messageId}&user_id={userId}"), HttpMethod.DELETE,
				null, ChatMessage.class, formVars).getBody();

	}

	@Override
	public ChatMessage deleteMessage(long messageId) {

		final Map<String, Object> formVars = new HashMap<String, Object>();
		formVars.put("messageId", messageId);

		// The response body of the DELETE is read as a ChatMessage and returned.
		return restTemplate.exchange(rootUrl.concat("messages/{messageId}"), HttpMethod.DELETE, null, ChatMessage.class,
				formVars).getBody();

	}
}
