package backend;

import static java.nio.charset.StandardCharsets.UTF_8;

import br.com.lansavel.conn.MyGsonHttpMessageConverter;
import br.com.lansavel.enums.Enums;
import br.com.lansavel.model.BaseResponse;
import br.com.lansavel.model.ChatMessage;
import br.com.lansavel.model.Component;
import br.com.lansavel.model.Delivery;
import br.com.lansavel.model.Project;
import br.com.lansavel.model.ProjectDetails;
import br.com.lansavel.model.User;
import br.com.lansavel.model.UserWrapper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Stands in for the app's backend: the REST API under /api/v2/ (the paths RestConnection_ calls)
 * and the push service that the PubNub client subscribes to (v2 subscribe long-polls and leave).
 * In-memory, on 127.0.0.1; answers are the app's model classes written by the app's Gson. Every
 * API call but the three login calls needs "Authorization: Token token=<a token it gave>".
 * A push is {"pn_message"|"pn_deliverable": ChatMessage}, {"pn_project": ProjectDetails} or
 * {"pn_deleted_message_id": id}, on the channel named after the component id (project dates: the
 * deliverables group's).
 * Java API for tests: apiUrl(), port(), user(name, email) (made if new), token(user) (a sign-in),
 * lastCode(email) (the last verification code mailed), createProject(manager, pitch, members...),
 * project(id), postMessage(author, componentId, text), message(id), markPostIt(id, on),
 * deleteMessage(id), setDates(projectId, start, end), isSubscribed(channel).
 * Run: main [port] (default 8080).
 */
public class BackendServer {

	private static final Logger LOG = Logger.getLogger("backend");
	private static final String API = "/api/v2/";

	private final Gson gson = MyGsonHttpMessageConverter.createGson();
	private final HttpServer http;
	private final Random random = new Random();
	private long nextId = 1;
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, User> tokens = new HashMap<>();
	private final Map<Integer, ProjectDetails> projects = new LinkedHashMap<>();
	private final Map<Long, ChatMessage> messages = new LinkedHashMap<>();
	/** When each message was last changed, for listing messages from a date. */
	private final Map<Long, Long> changedAt = new HashMap<>();
	/** When a user last fetched a component ("userId:componentId"), for the project list's unread count. */
	private final Map<String, Long> lastRead = new HashMap<>();
	/** Pushes as {channel, payload}; the timetoken after a push is its index + 2. */
	private final List<String[]> pushes = new ArrayList<>();
	private final Set<String> listening = new HashSet<>();

	public BackendServer(int port) {
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::handle);
		http.start();
	}

	public static void main(String[] args) {
		BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		LOG.info("API at " + server.apiUrl() + "; push origin 127.0.0.1:" + server.port());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String apiUrl() {
		return "http://127.0.0.1:" + port() + API;
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			Map<String, List<String>> form = parse(exchange.getRequestURI().getRawQuery(), new HashMap<>());
			parse(new String(exchange.getRequestBody().readAllBytes(), UTF_8), form);
			String path = exchange.getRequestURI().getRawPath();
			body = path.startsWith(API)
					? api(exchange.getRequestMethod(), path.substring(API.length()), form,
							exchange.getRequestHeaders().getFirst("Authorization"))
					: push(path, form);
		} catch (Failure e) {
			status = e.status;
			body = gson.toJson(Map.of("error", e.getMessage()));
		} catch (Exception e) {
			LOG.warning(e.toString());
			status = 500;
			body = gson.toJson(Map.of("error", e.toString()));
		}
		byte[] bytes = body.getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		try {
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
		} finally {
			exchange.close();
		}
	}

	private static Map<String, List<String>> parse(String encoded, Map<String, List<String>> into) {
		for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
			int eq = pair.indexOf('=');
			into.computeIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8), k -> new ArrayList<>())
					.add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
		}
		return into;
	}

	private static String one(Map<String, List<String>> form, String key) {
		List<String> values = form.get(key);
		return values == null ? null : values.get(0);
	}

	private synchronized String api(String method, String path, Map<String, List<String>> form, String auth) {
		String route = method + " " + path.replaceAll("/\\d+", "/#");
		long id = path.matches("\\D*\\d+.*") ? Long.parseLong(path.replaceAll("^\\D*(\\d+).*$", "$1")) : 0;
		switch (route) {
		case "POST users":
			return gson.toJson(askCode(one(form, "user[name]"), one(form, "user[email]")));
		case "POST users/verify": {
			String email = one(form, "user[email]");
			String code = codes.get(email);
			if (code == null || !code.equals(one(form, "user[verification_code]"))) {
				throw new Failure(422, "wrong verification code");
			}
			codes.remove(email);
			return gson.toJson(response(users.get(email), token(users.get(email))));
		}
		case "POST users/verify_facebook_user": {
			// Sign-in stand-in: the Facebook token is taken as given.
			User user = user(null, one(form, "email"));
			return gson.toJson(response(user, token(user)));
		}
		}
		User me = auth == null ? null : tokens.get(auth.replaceFirst("^Token token=", ""));
		if (me == null) {
			throw new Failure(401, "not signed in");
		}
		return gson.toJson(call(route, id, form, me));
	}

	private Object call(String route, long id, Map<String, List<String>> form, User me) {
		switch (route) {
		case "GET projects/find_projects_by_user": {
			User user = user(Long.parseLong(one(form, "user_id")));
			List<Project> list = new ArrayList<>();
			for (ProjectDetails pd : projects.values()) {
				if (pd.getUsers().contains(user)) {
					int unread = 0;
					for (Component c : pd.getComponents()) {
						unread += unread(c.getId(), user, lastRead.getOrDefault(user.getId() + ":" + c.getId(), 0L));
					}
					list.add(set(set(new Project(), "projectDetails", pd), "unreadMessages", unread));
				}
			}
			return list;
		}
		case "POST projects":
			return saveProject(null, form);
		case "PUT projects/#":
			return saveProject(project((int) id), form);
		case "PUT projects/#/mark_project_as_finalized":
			set(project((int) id), "finalized", Boolean.parseBoolean(one(form, "mark_as_finalized")));
			return new BaseResponse();
		case "PUT projects/#/remove_user_from_project": {
			User user = user(Long.parseLong(one(form, "user_id")));
			project((int) id).getUsers().remove(user);
			return new BaseResponse();
		}
		case "PUT projects/#/set_dates":
			return setDates((int) id, one(form, "start_date"), one(form, "end_date"));
		case "GET messages/list_by_component": {
			long componentId = Long.parseLong(one(form, "component_id"));
			long from = seconds(date(one(form, "from_date")));
			lastRead.put(me.getId() + ":" + componentId, System.currentTimeMillis());
			return messages.values().stream()
					.filter(m -> m.getComponent_id() == componentId && seconds(changedAt.get(m.getId())) >= from)
					.collect(Collectors.toList());
		}
		case "POST messages":
			return post(user(Long.parseLong(one(form, "message[user_id]"))), Long.parseLong(one(form, "message[component_id]")),
					one(form, "message[text]"), one(form, "message[hash_code]"));
		case "DELETE messages/#":
			return deleteMessage(id);
		case "POST messages/mark_as_post_it":
			return markPostIt(Long.parseLong(one(form, "message_id")), Boolean.parseBoolean(one(form, "mark_as_post_it")));
		case "POST likes":
			return like(Long.parseLong(one(form, "like[message_id]")), user(Long.parseLong(one(form, "like[user_id]"))), true);
		case "DELETE likes":
			return like(Long.parseLong(one(form, "message_id")), user(Long.parseLong(one(form, "user_id"))), false);
		case "GET messages/get_deliveries_by_project": {
			long componentId = project(Integer.parseInt(one(form, "project_id"))).findComponent(Enums.Components.DELIVERABLES_GROUP)
					.getId();
			lastRead.put(me.getId() + ":" + componentId, System.currentTimeMillis());
			List<ChatMessage> deliveries = messages.values().stream()
					.filter(m -> m.getComponent_id() == componentId && m.getDelivery() != null).collect(Collectors.toList());
			return set(new Project(), "deliveries", deliveries);
		}
		case "POST messages/get_total_unread_by_project": {
			Map<String, Integer> counts = new LinkedHashMap<>();
			for (Component c : project(Integer.parseInt(one(form, "project_id"))).getComponents()) {
				counts.put(c.getComponent_type(), unread(c.getId(), me, date(one(form, "components[" + c.getId() + "]"))));
			}
			return counts;
		}
		case "PUT deliveries/#":
			return updateDelivery(id, form);
		default:
			throw new Failure(404, "no such call: " + route);
		}
	}

	/** Messages of the component by others, created after the date (to the second). */
	private int unread(long componentId, User user, long from) {
		return (int) messages.values().stream().filter(m -> m.getComponent_id() == componentId
				&& m.getUser().getId() != user.getId() && seconds(m.getCreated_at().getTime()) > seconds(from)).count();
	}

	private static long seconds(long millis) {
		return millis / 1000;
	}

	/** An RSS date or the app's fallback pattern; none (or unreadable) is the start of time. */
	private static long date(String value) {
		for (String pattern : new String[] { "EEE, dd MMM yyyy HH:mm:ss z", "yyyy-MM-dd HH:mm:ss Z" }) {
			try {
				return new SimpleDateFormat(pattern, Locale.US).parse(value).getTime();
			} catch (Exception e) {
				// try the next pattern
			}
		}
		return 0;
	}

	/** Sets a model field that has no setter (the model holds only the members the app uses). */
	private static <T> T set(T target, String field, Object value) {
		try {
			Field f = target.getClass().getDeclaredField(field);
			f.setAccessible(true);
			f.set(target, value);
			return target;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static BaseResponse response(User user, String token) {
		return set(set(new BaseResponse(), "user", user), "token", token);
	}

	private BaseResponse askCode(String name, String email) {
		User user = user(name, email);
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(user.getEmail(), code);
		LOG.info("Mail to " + user.getEmail() + ": your verification code is " + code);
		return new BaseResponse();
	}

	/** The user with that e-mail, made if new; a name given replaces the one stored. */
	public synchronized User user(String name, String email) {
		User user = users.get(email.toLowerCase());
		if (user == null) {
			user = new User();
			user.setId(nextId++);
			user.setEmail(email.toLowerCase());
			user.setName(email.split("@")[0]);
			users.put(user.getEmail(), user);
		}
		if (name != null && !name.isEmpty()) {
			user.setName(name);
		}
		return user;
	}

	private User user(long id) {
		return users.values().stream().filter(u -> u.getId() == id).findFirst()
				.orElseThrow(() -> new Failure(404, "no user " + id));
	}

	/** A new sign-in token for the user. */
	public synchronized String token(User user) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, user);
		return token;
	}

	public synchronized String lastCode(String email) {
		return codes.get(email.toLowerCase());
	}

	public synchronized ProjectDetails project(int id) {
		ProjectDetails pd = projects.get(id);
		if (pd == null) {
			throw new Failure(404, "no project " + id);
		}
		return pd;
	}

	public synchronized ProjectDetails createProject(User manager, String pitch, User... members) {
		List<User> team = new ArrayList<>(Arrays.asList(members));
		team.add(0, manager);
		return saveProject(null, pitch, team, manager);
	}

	/** The form of a new or edited canvas: pitch, members[] and pm by e-mail; the sender is a member. */
	private ProjectDetails saveProject(ProjectDetails pd, Map<String, List<String>> form) {
		List<User> team = new ArrayList<>();
		team.add(user(Long.parseLong(one(form, "current_user_id"))));
		for (String email : form.getOrDefault("members[]", List.of())) {
			if (!email.isEmpty()) {
				team.add(user(null, email));
			}
		}
		return saveProject(pd, one(form, "pitch"), team, user(null, one(form, "pm")));
	}

	private ProjectDetails saveProject(ProjectDetails pd, String pitch, List<User> team, User manager) {
		if (pd == null) {
			pd = new ProjectDetails();
			set(pd, "id", (int) nextId++);
			set(pd, "hashedCode", Long.toHexString(random.nextLong()));
			ArrayList<Component> components = new ArrayList<>();
			for (Enums.Components type : Enums.Components.values()) {
				Component c = set(new Component(), "component_type", type.name());
				c.setId(nextId++);
				components.add(c);
			}
			set(pd, "components", components);
			projects.put(pd.getId(), pd);
		}
		ArrayList<User> users = new ArrayList<>();
		for (User user : team) {
			if (!users.contains(user)) {
				users.add(user);
			}
		}
		if (!users.contains(manager)) {
			users.add(manager);
		}
		set(pd, "pitch", pitch);
		set(pd, "users", users);
		return set(pd, "projectManager", manager);
	}

	/** Sets the project's dates (yyyy-MM-dd; empty or null clears) and pushes them. */
	public synchronized ProjectDetails setDates(int projectId, String start, String end) {
		ProjectDetails pd = project(projectId);
		pd.setStartDate(start == null || start.isEmpty() ? null : start);
		pd.setEndDate(end == null || end.isEmpty() ? null : end);
		publish(pd.findComponent(Enums.Components.DELIVERABLES_GROUP).getId(), "pn_project", pd);
		return pd;
	}

	public synchronized ChatMessage message(long id) {
		ChatMessage m = messages.get(id);
		if (m == null) {
			throw new Failure(404, "no message " + id);
		}
		return m;
	}

	public synchronized ChatMessage postMessage(User author, long componentId, String text) {
		return post(author, componentId, text, UUID.randomUUID().toString());
	}

	private ChatMessage post(User author, long componentId, String text, String hashCode) {
		ChatMessage m = new ChatMessage();
		m.setId(nextId++);
		m.setText(text);
		m.setUser(author);
		m.setComponent_id(componentId);
		m.setHash_code(hashCode);
		m.setCreated_at(new Date());
		m.setLikes(new ArrayList<UserWrapper>());
		messages.put(m.getId(), m);
		return changed(m);
	}

	private ChatMessage changed(ChatMessage m) {
		changedAt.put(m.getId(), System.currentTimeMillis());
		publish(m.getComponent_id(), m.getDelivery() != null ? "pn_deliverable" : "pn_message", m);
		return m;
	}

	public synchronized ChatMessage deleteMessage(long id) {
		ChatMessage m = message(id);
		messages.remove(id);
		changedAt.remove(id);
		publish(m.getComponent_id(), "pn_deleted_message_id", id);
		return m;
	}

	/** A post-it in the deliverables group is a deliverable: it gets a delivery, which goes when it is unmarked. */
	public synchronized ChatMessage markPostIt(long id, boolean postIt) {
		ChatMessage m = set(message(id), "post_it", postIt);
		boolean deliverable = postIt && projects.values().stream().anyMatch(
				pd -> pd.findComponent(Enums.Components.DELIVERABLES_GROUP).getId() == m.getComponent_id());
		if (!deliverable) {
			m.setDelivery(null);
		} else if (m.getDelivery() == null) {
			Delivery d = set(new Delivery(), "id", nextId++);
			d.setFinish(1);
			d.setPosition((int) messages.values().stream()
					.filter(x -> x.getComponent_id() == m.getComponent_id() && x.getDelivery() != null).count());
			m.setDelivery(d);
		}
		return changed(m);
	}

	private ChatMessage like(long id, User user, boolean like) {
		ChatMessage m = message(id);
		m.getLikes().removeIf(w -> w.getUser().getId() == user.getId());
		if (like) {
			m.getLikes().add(new UserWrapper(user));
		}
		return changed(m);
	}

	private Delivery updateDelivery(long id, Map<String, List<String>> form) {
		ChatMessage m = messages.values().stream().filter(x -> x.getDelivery() != null && x.getDelivery().getId() == id)
				.findFirst().orElseThrow(() -> new Failure(404, "no delivery " + id));
		Delivery d = m.getDelivery();
		String v;
		if ((v = one(form, "delivery[cost_of_input]")) != null) d.setCost_of_input(Long.parseLong(v));
		if ((v = one(form, "delivery[cost_of_labor]")) != null) d.setCost_of_labor(Long.parseLong(v));
		if ((v = one(form, "delivery[start]")) != null) d.setStart(Integer.parseInt(v));
		if ((v = one(form, "delivery[finish]")) != null) d.setFinish(Integer.parseInt(v));
		if ((v = one(form, "delivery[position]")) != null) move(m, Integer.parseInt(v));
		changed(m);
		return d;
	}

	/** A deliverable moved to a place: the ones it passes shift by one toward its old place. */
	private void move(ChatMessage m, int to) {
		int from = m.getDelivery().getPosition();
		for (ChatMessage x : messages.values()) {
			if (x == m || x.getDelivery() == null || x.getComponent_id() != m.getComponent_id()) {
				continue;
			}
			int p = x.getDelivery().getPosition();
			if (p != from && Math.min(from, to) <= p && p <= Math.max(from, to)) {
				x.getDelivery().setPosition(p + Integer.signum(from - to));
				changed(x);
			}
		}
		m.getDelivery().setPosition(to);
	}

	private void publish(long channel, String key, Object value) {
		JsonObject payload = new JsonObject();
		payload.add(key, gson.toJsonTree(value));
		pushes.add(new String[] { String.valueOf(channel), payload.toString() });
		notifyAll();
	}

	/** True once a client holds a timetoken for the channel (so it gets every later push) and has not left. */
	public synchronized boolean isSubscribed(String channel) {
		return listening.contains(channel);
	}

	/**
	 * The push service (PubNub subscribe v2): GET /v2/subscribe/<key>/<channels>/0?tt=<timetoken> answers
	 * {"t":{"t":timetoken,"r":0},"m":[{"c":channel,"b":channel,"d":payload}...]} with the pushes after the
	 * timetoken once there are any (or none after 20 s); tt=0 answers the current timetoken at once.
	 * .../channel/<channels>/leave ends a subscription.
	 */
	private synchronized String push(String path, Map<String, List<String>> query) throws InterruptedException {
		String[] parts = path.split("/");
		if (path.startsWith("/v2/subscribe/") && parts.length == 6) {
			List<String> channels = Arrays.asList(URLDecoder.decode(parts[4], UTF_8).split(","));
			int from = Integer.parseInt(one(query, "tt")) - 1;
			if (from >= 0) {
				listening.addAll(channels);
			}
			long deadline = System.currentTimeMillis() + 20000;
			List<String> found = new ArrayList<>();
			while (from >= 0 && found.isEmpty() && System.currentTimeMillis() < deadline) {
				for (String[] p : pushes.subList(Math.min(from, pushes.size()), pushes.size())) {
					if (channels.contains(p[0])) {
						// Each envelope holds only c, b and d, whereas PubNub's v2 subscribe
						// envelopes also carry fields such as the publish timetoken p and the
						// subscribe key k.
						found.add("{\"c\":\"" + p[0] + "\",\"b\":\"" + p[0] + "\",\"d\":" + p[1] + "}");
					}
				}
				if (found.isEmpty()) {
					wait(Math.max(1, deadline - System.currentTimeMillis()));
				}
			}
			// Timetokens here are the push count plus one (e.g. 3 after two pushes), whereas
			// PubNub's are 17-digit times in units of 100 ns.
			return "{\"t\":{\"t\":\"" + (pushes.size() + 1) + "\",\"r\":0},\"m\":[" + String.join(",", found) + "]}";
		}
		if (path.endsWith("/leave")) {
			listening.removeAll(Arrays.asList(URLDecoder.decode(parts[parts.length - 2], UTF_8).split(",")));
			return "{\"status\":200,\"action\":\"leave\",\"message\":\"OK\",\"service\":\"Presence\"}";
		}
		throw new Failure(404, "no such push call: " + path);
	}

	private static class Failure extends RuntimeException {
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}
}
