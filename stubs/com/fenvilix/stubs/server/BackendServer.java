// Stands in for the app's REST backend (v5 device, user, subscription, settings and customer services, and the device-health uploads, trade-in and BYOD services, and the cloud backup storage API): an in-process HTTP server on the loopback address that stores what it is sent and answers from it.
package com.fenvilix.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.imageio.ImageIO;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every request must carry the HMAC headers (Authorization, X-date). A signature made with a key
 * this server issued is checked against its secret; others (customer keys) can't be checked.
 * Errors answer {"ErrorCode": ..., "Errors": [...]}. To add a resource, add a route in routes() and
 * one handler method.
 */
public class BackendServer {

	static final long CODE_LIFETIME = 10 * 60 * 1000L;
	static final long TOKEN_LIFETIME = 30L * 24 * 60 * 60 * 1000;
	static final long SUBSCRIPTION_LIFETIME = 365L * 24 * 60 * 60 * 1000;

	protected final Gson gson = new Gson();
	private final SecureRandom random = new SecureRandom();
	private final List<Route> routes = new ArrayList<>();
	private HttpServer http;
	private ExecutorService executor;

	/** brand id -> {"Settings": CustomerSettings, "Config": device config, optional "SubscriptionQuota", "Level", "Expiry" (ms), "ClientIds": [...]} */
	protected final Map<String, JsonObject> customers = new HashMap<>();
	/** tag code -> device as sent (DeviceDTO names) plus what the server adds */
	protected final Map<String, JsonObject> devices = new HashMap<>();
	/** tag code -> {"Components": [...]} */
	protected final Map<String, JsonObject> configs = new HashMap<>();
	/** tag code -> when its config last changed (ms) */
	protected final Map<String, Long> configChanged = new HashMap<>();
	/** tag code -> {"SubscriptionId", "Level", "Expiry", "Customer"} */
	protected final Map<String, JsonObject> subscriptions = new HashMap<>();
	/** email -> {"Email", "Password" or "Google": true, "Country", "Language", "Devices": [tag codes]} */
	protected final Map<String, JsonObject> users = new HashMap<>();
	/** issued key -> its secret */
	protected final Map<String, String> secrets = new HashMap<>();
	/** tag code -> {"PhoneNumber", "Code", "Issued"} */
	protected final Map<String, JsonObject> pendingCodes = new HashMap<>();
	/** tag code -> the engagement metrics events it sent */
	protected final Map<String, JsonArray> engagementEvents = new HashMap<>();
	/** tag code -> the metrics events (analytics, transfer stats) it sent */
	protected final Map<String, JsonArray> metricsEvents = new HashMap<>();
	/** tag code -> what the device-health uploads sent: "DeviceInfo", "Summaries", "Apps" (by package), "Uninstalls", "ScreenTests", "Estimate", "Quotes", "Byod" */
	protected final Map<String, JsonObject> diagnostics = new HashMap<>();
	/** The trade-in data: the up-to price by model number, what each failed test takes off it, and the condition questions with what each answer takes off. */
	protected final JsonObject trade = JsonParser.parseString(TRADE_DATA).getAsJsonObject();

	static final long QUOTE_LIFETIME = 7L * 24 * 60 * 60 * 1000;
	/** share of dark pixels (%) from which a screen photo counts as cracked */
	static final double CRACK_PERCENTAGE = 1.0;
	static final String TRADE_DATA = "{\"Currency\": \"USD\","
			+ " \"Prices\": {\"Pixel 8\": 350, \"SM-S911B\": 420, \"iPhone14,7\": 380, \"robolectric\": 200},"
			+ " \"Deductions\": {\"ScreenCracked\": {\"TRUE\": 0.4}, \"LcdBroken\": {\"TRUE\": 0.3}, \"BatteryHoldingCharge\": {\"FALSE\": 0.15},"
			+ "  \"PowerButton\": {\"FAIL\": 0.1}, \"HomeButton\": {\"FAIL\": 0.05}, \"VolumeUpButton\": {\"FAIL\": 0.05}, \"VolumeDownButton\": {\"FAIL\": 0.05}},"
			+ " \"Questions\": ["
			+ "  {\"QuestionId\": \"CASING\", \"Label\": \"Is the casing free of dents and deep scratches?\", \"Category\": \"CONDITION\","
			+ "   \"Notes\": \"Look at the back and the sides in good light.|Casing undamaged\", \"Metrics\": [\"CASING\"], \"Answers\": ["
			+ "   {\"AnswerId\": \"CASING_YES\", \"AnswerValue\": \"TRUE\", \"Label\": \"Yes\", \"PositiveAnswer\": true, \"Deduction\": 0},"
			+ "   {\"AnswerId\": \"CASING_NO\", \"AnswerValue\": \"FALSE\", \"Label\": \"No\", \"PositiveAnswer\": false, \"Deduction\": 0.2}]},"
			+ "  {\"QuestionId\": \"LIQUID\", \"Label\": \"Has the device been free of liquid damage?\", \"Category\": \"CONDITION\","
			+ "   \"Notes\": \"Water, drinks or other liquids.|No liquid damage\", \"Metrics\": [\"LIQUIDDAMAGE\"], \"Answers\": ["
			+ "   {\"AnswerId\": \"LIQUID_YES\", \"AnswerValue\": \"TRUE\", \"Label\": \"Yes\", \"PositiveAnswer\": true, \"Deduction\": 0},"
			+ "   {\"AnswerId\": \"LIQUID_NO\", \"AnswerValue\": \"FALSE\", \"Label\": \"No\", \"PositiveAnswer\": false, \"Deduction\": 1}]},"
			+ "  {\"QuestionId\": \"SCREEN\", \"Label\": \"Is the screen free of cracks and chips?\", \"Category\": \"TESTED\","
			+ "   \"Notes\": \"The screen test checks the glass.|Screen not cracked\", \"Metrics\": [\"SCREENCRACKED\"], \"Answers\": ["
			+ "   {\"AnswerId\": \"SCREEN_YES\", \"AnswerValue\": \"TRUE\", \"Label\": \"Yes\", \"PositiveAnswer\": true, \"Deduction\": 0},"
			+ "   {\"AnswerId\": \"SCREEN_NO\", \"AnswerValue\": \"FALSE\", \"Label\": \"No\", \"PositiveAnswer\": false, \"Deduction\": 0.4}]}]}";

	/** The app's own customer (its brand id, customer settings and device config), beside this file; paths are from the project directory. */
	static final String CUSTOMER_FILE = "stubs/com/fenvilix/stubs/server/customer.json";

	/** Starts holding the app's own customer. */
	public BackendServer() {
		routes();
		try {
			JsonObject customer = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(CUSTOMER_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
			putCustomer(string(customer, "BrandId"), customer.get("Settings").toString(), customer.get("Config").toString(), null);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	protected void routes() {
		route("POST", "/api/v5/device", this::createDevice);
		route("GET|PUT", "/api/v5/device/([^/]+)", this::device);
		route("GET", "/api/v5/device/([^/]+)/token", this::deviceToken);
		route("GET|PUT", "/api/v5/device/([^/]+)/settings", this::deviceSettings);
		route("GET", "/api/v5/device/([^/]+)/ping", this::ping);
		route("PUT", "/api/v5/device/([^/]+)/model", this::deviceModel);
		route("PUT", "/api/v5/device/([^/]+)/location", this::deviceLocation);
		route("POST", "/api/v5/device/([^/]+)/command", this::deviceCommand);
		route("POST", "/api/v5/device/([^/]+)/user", this::deviceUser);
		route("POST", "/api/v5/device/([^/]+)/subscription", this::subscription);
		route("POST", "/api/v5/device/([^/]+)/phonenumber", this::phoneNumber);
		route("POST", "/api/v5/device/([^/]+)/phonenumber/verify", this::verifyCode);
		route("GET", "/api/v5/customer/([^/]+)/settings/([^/]+)", this::customerSettings);
		route("GET", "/services/rest/accounts/customer/validateClientId2/([^/]+)/([^/]+)", this::clientId);
		route("POST", "/api/v5/user", this::createUser);
		route("POST", "/api/v5/user/authenticate", this::authenticateUser);
		route("POST", "/api/v5/user/google", this::googleSignIn);
		route("POST", "/api/v5/user/google/authenticate", this::googleAuth);
		route("GET", "/api/v5/user/([^/]+)/devices", this::userDevices);
		route("POST", "/services/rest/client/metrics/v2/engagementEvent/([^/]+)", this::engagementEvent);
		route("POST", "/api/metrics/v4/([^/]+)", this::metricsEvent);
		route("POST", "/services/rest/report/record/dataTransfer", this::transferReport);
		route("POST", "/api/device/v4/([^/]+)/diagnostics/config", this::diagnosticsConfig);
		route("POST", "/api/device/v4/([^/]+)/diagnostics/dailySummary", this::dailySummary);
		route("POST", "/api/device/v4/([^/]+)/diagnostics/appInfo", this::appInfo);
		route("POST", "/api/device/v4/([^/]+)/diagnostics/appUninstalls", this::appUninstalls);
		route("POST", "/api/v4/diagnostics/([^/]+)/(?:multi)?[sS]creenTestImage", this::screenTestImage);
		route("POST", "/api/v5/tradein/client/estimation/([^/]+)", this::tradeEstimate);
		route("POST", "/api/v5/tradein/client/diagnosticsquote/([^/]+)", this::tradeQuote);
		route("GET", "/api/v5/byod/client/checktype/([^/]+)/([^/]+)", this::byodCheckType);
		route("POST", "/api/v5/byod/client/validateInsuarance/([^/]+)", this::byodValidate);
		route("POST", "/api/v1/enroll", this::cloudEnroll);
		route("GET", "/api/v1/([^/]+)/quota", this::cloudQuota);
		route("GET", "/api/v1/([^/]+)/files", this::cloudFiles);
		route("PUT", "/api/v1/([^/]+)/upload/([^/]+)", this::cloudUpload);
		route("GET|HEAD|PUT", "/api/v1/([^/]+)/upload/resumable/([^/]+)", this::cloudResumable);
		route("GET", "/api/v1/([^/]+)/download/([^/]+)", this::cloudDownload);
		route("GET", "/api/v1/([^/]+)/thumbnail/([^/]+)/(\\d+)", this::cloudDownload);
		route("POST", "/api/v5/device/([^/]+)/cloudTransferStats", this::cloudTransferStats);
	}

	// ------------------------------------------------------------------ life cycle and seeding

	/** Starts on a free loopback port and returns the base URL. */
	public synchronized String start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::exchange);
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		http.start();
		return getUrl();
	}

	public String getUrl() {
		InetSocketAddress address = http.getAddress();
		return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			executor.shutdownNow();
			http = null;
		}
	}

	/**
	 * Adds a customer (brand): its settings for every device type, the device configuration its
	 * devices start from, and extras such as "SubscriptionQuota" or "ClientIds" (a JSON object, may
	 * be null).
	 */
	public synchronized void putCustomer(String brandId, String settingsJson, String configJson, String extrasJson) {
		JsonObject customer = extrasJson == null ? new JsonObject() : JsonParser.parseString(extrasJson).getAsJsonObject();
		customer.add("Settings", JsonParser.parseString(settingsJson));
		customer.add("Config", JsonParser.parseString(configJson));
		customers.put(brandId, customer);
	}

	/** The code last sent to a device's phone number (the server's SMS), or null. */
	public synchronized String getVerificationCode(String tagCode) {
		JsonObject pending = pendingCodes.get(tagCode);
		return pending == null ? null : pending.get("Code").getAsString();
	}

	/** Adds or changes a row of the trade-in price table. */
	public synchronized void putTradePrice(String modelNumber, double upTo) {
		trade.getAsJsonObject("Prices").addProperty(modelNumber, upTo);
	}

	/** The metrics events a device sent (a copy), or null. */
	public synchronized JsonArray getMetrics(String tagCode) {
		JsonArray stored = metricsEvents.get(tagCode);
		return stored == null ? null : stored.deepCopy();
	}

	/** What the device-health uploads of a device left on the server (a copy), or null. */
	public synchronized JsonObject getDiagnostics(String tagCode) {
		JsonObject stored = diagnostics.get(tagCode);
		return stored == null ? null : stored.deepCopy();
	}

	// ------------------------------------------------------------------ devices

	Reply createDevice(Call call) {
		JsonObject device = call.object();
		String tagCode;
		do {
			tagCode = Long.toString(Math.abs(random.nextLong()) % 2821109907456L, 36).toUpperCase(Locale.US);
		} while (devices.containsKey(tagCode));
		device.addProperty("TagCode", tagCode);
		device.addProperty("MarketingName", marketingName(device));
		devices.put(tagCode, device);
		setConfig(tagCode, customerConfig(string(device, "Customer")));

		JsonObject access = new JsonObject();
		access.add("AccessToken", token());
		access.addProperty("TagCode", tagCode);
		access.addProperty("MarketingName", string(device, "MarketingName"));
		return new Reply(201, access);
	}

	/** GET reads the device; PUT changes the values the body carries. */
	Reply device(Call call) {
		JsonObject device = devices.get(call.group(1));
		if (device == null) return notFound();
		if (call.method.equals("PUT")) {
			for (Map.Entry<String, JsonElement> value : call.object().entrySet()) {
				if (!value.getKey().equals("TagCode")) device.add(value.getKey(), value.getValue());
			}
		}
		return new Reply(200, device);
	}

	Reply deviceToken(Call call) {
		return devices.containsKey(call.group(1)) ? new Reply(200, token()) : notFound();
	}

	/** GET reads the configuration; PUT sets {"Component", "Feature", "On"} items in it. */
	Reply deviceSettings(Call call) {
		String tagCode = call.group(1);
		JsonObject config = configs.get(tagCode);
		if (config == null) return notFound();
		if (call.method.equals("PUT")) {
			for (JsonElement item : call.body.getAsJsonArray()) {
				JsonObject setting = item.getAsJsonObject();
				JsonObject component = named(config, "Components", "Name", string(setting, "Component"));
				JsonObject feature = named(component, "Features", "Feature", string(setting, "Feature"));
				feature.add("On", setting.get("On"));
			}
			configChanged.put(tagCode, System.currentTimeMillis());
		}
		return new Reply(200, config);
	}

	/** The heartbeat: marks the device seen and says when its configuration last changed. */
	Reply ping(Call call) {
		JsonObject device = devices.get(call.group(1));
		if (device == null) return notFound();
		device.addProperty("LastSeen", iso(System.currentTimeMillis()));
		JsonObject reply = new JsonObject();
		reply.addProperty("SettingsTimestamp", configChanged.get(call.group(1)));
		return new Reply(200, reply);
	}

	Reply deviceModel(Call call) {
		return putOnDevice(call, "DeviceModel");
	}

	Reply deviceLocation(Call call) {
		Reply reply = putOnDevice(call, "Location");
		if (reply.status == 200) list(devices.get(call.group(1)), "Locations").add(call.body);
		return reply;
	}

	Reply deviceCommand(Call call) {
		JsonObject device = devices.get(call.group(1));
		if (device == null) return notFound();
		list(device, "Commands").add(call.body);
		return new Reply(200, null);
	}

	/** Attaches the device to the account of an email (made if new); 301 when already attached. */
	Reply deviceUser(Call call) {
		String tagCode = call.group(1);
		if (!devices.containsKey(tagCode)) return notFound();
		String email = string(call.object(), "Email");
		if (email == null || email.isEmpty()) return error(400, "101", "Email required");
		JsonObject user = users.get(email);
		if (user == null) {
			user = new JsonObject();
			user.addProperty("Email", email);
			users.put(email, user);
		}
		JsonArray userDevices = list(user, "Devices");
		for (JsonElement attached : userDevices) {
			if (attached.getAsString().equals(tagCode)) return error(409, "301", "Device already attached");
		}
		userDevices.add(tagCode);
		return new Reply(200, null);
	}

	/**
	 * Subscribes the device to the customer's product; its configuration becomes the customer's.
	 * 301 when the customer's quota is used up, 302 when the customer's contract has expired.
	 */
	Reply subscription(Call call) {
		String tagCode = call.group(1);
		if (!devices.containsKey(tagCode)) return notFound();
		JsonObject request = call.object();
		String brandId = string(request, "Customer");
		JsonObject customer = customers.get(brandId);
		if (customer == null) return error(404, "UNKNOWN_CUSTOMER", "No customer " + brandId);
		if (customer.has("Expiry") && customer.get("Expiry").getAsLong() < System.currentTimeMillis()) {
			return error(409, "302", "Subscription expired");
		}
		if (customer.has("SubscriptionQuota") && !subscriptions.containsKey(tagCode)) {
			int used = 0;
			for (JsonObject subscription : subscriptions.values()) {
				if (brandId.equals(string(subscription, "Customer"))) used++;
			}
			if (used >= customer.get("SubscriptionQuota").getAsInt()) return error(409, "301", "Subscription quota exceeded");
		}

		JsonObject subscription = new JsonObject();
		subscription.addProperty("SubscriptionId", UUID.randomUUID().toString());
		subscription.addProperty("Level", customer.has("Level") ? string(customer, "Level") : string(request, "ProductCode"));
		subscription.addProperty("Expiry", iso(System.currentTimeMillis() + SUBSCRIPTION_LIFETIME));
		subscription.addProperty("Customer", brandId);
		subscriptions.put(tagCode, subscription);
		setConfig(tagCode, customerConfig(brandId));

		JsonObject reply = new JsonObject();
		reply.add("Subscription", subscription);
		reply.add("Config", configs.get(tagCode));
		reply.add("CustomerSettings", customerSettingsOf(customer));
		return new Reply(201, reply);
	}

	/** Sends (here: stores) a verification code for the number; 201 when sent. */
	Reply phoneNumber(Call call) {
		String tagCode = call.group(1);
		if (!devices.containsKey(tagCode)) return notFound();
		String number = string(call.object(), "PhoneNumber");
		if (number == null || number.isEmpty()) return error(400, "INVALID_NUMBER", "Phone number required");
		JsonObject pending = new JsonObject();
		pending.addProperty("PhoneNumber", number);
		pending.addProperty("Code", String.format(Locale.US, "%06d", random.nextInt(1000000)));
		pending.addProperty("Issued", System.currentTimeMillis());
		pendingCodes.put(tagCode, pending);
		return new Reply(201, null);
	}

	/** A matching, fresh code verifies the number on the device; else INVALID_CODE or EXPIRED. */
	Reply verifyCode(Call call) {
		String tagCode = call.group(1);
		JsonObject pending = pendingCodes.get(tagCode);
		String code = string(call.object(), "VerificationCode");
		if (pending == null || !string(pending, "Code").equals(code)) return error(400, "INVALID_CODE", "Invalid code");
		if (System.currentTimeMillis() - pending.get("Issued").getAsLong() > CODE_LIFETIME) return error(400, "EXPIRED", "Code expired");
		pendingCodes.remove(tagCode);
		JsonObject device = devices.get(tagCode);
		device.addProperty("PhoneNumber", string(pending, "PhoneNumber"));
		device.addProperty("PhoneNumberVerified", true);
		return new Reply(200, null);
	}

	// ------------------------------------------------------------------ customers

	Reply customerSettings(Call call) {
		JsonObject customer = customers.get(call.group(1));
		return customer == null ? error(404, "UNKNOWN_CUSTOMER", "No customer " + call.group(1)) : new Reply(200, customerSettingsOf(customer));
	}

	/** Error code 1 when no customer lists the client id. */
	Reply clientId(Call call) {
		JsonObject reply = new JsonObject();
		reply.addProperty("ErrorCode", 1);
		for (Map.Entry<String, JsonObject> customer : customers.entrySet()) {
			for (JsonElement clientId : list(customer.getValue(), "ClientIds")) {
				if (clientId.getAsString().equals(call.group(2))) {
					reply.addProperty("ErrorCode", 0);
					reply.addProperty("BrandId", customer.getKey());
				}
			}
		}
		return new Reply(200, reply);
	}

	// ------------------------------------------------------------------ users

	/** 101 for an email without @, 102 without a password, 301 when the account exists. */
	Reply createUser(Call call) {
		JsonObject request = call.object();
		String email = string(request, "Email");
		if (email == null || !email.contains("@")) return error(400, "101", "Invalid email");
		if (string(request, "Password") == null || string(request, "Password").isEmpty()) return error(400, "102", "Password required");
		JsonObject user = users.get(email);
		if (user != null && user.has("Password")) return error(409, "301", "Account exists");
		if (user != null) request.add("Devices", list(user, "Devices"));
		users.put(email, request);
		JsonObject reply = new JsonObject();
		reply.add("AccessToken", token());
		return new Reply(201, reply);
	}

	/** 101 for an unknown account, 105 for a wrong password. */
	Reply authenticateUser(Call call) {
		JsonObject request = call.object();
		JsonObject user = users.get(string(request, "Email"));
		if (user == null || !user.has("Password")) return error(404, "101", "Account not found");
		if (!string(user, "Password").equals(string(request, "Password"))) return error(401, "105", "Login failed");
		return new Reply(200, token());
	}

	/**
	 * The id token can't be checked here: its payload's "email" claim is taken as the identity, and
	 * the account of that email is made (or joined) as a Google account; 301 when it is one already.
	 */
	Reply googleSignIn(Call call) {
		JsonObject request = call.object();
		String email = googleEmail(string(request, "IdToken"));
		if (email == null) return error(400, "102", "Id token required");
		JsonObject user = users.get(email);
		if (user != null && user.has("Google")) return error(409, "301", "Account exists");
		if (user == null) {
			user = new JsonObject();
			user.addProperty("Email", email);
			users.put(email, user);
		}
		user.addProperty("Google", true);
		user.add("Country", request.get("Country"));
		user.add("Language", request.get("Language"));
		JsonObject reply = new JsonObject();
		reply.add("AccessToken", token());
		return new Reply(201, reply);
	}

	/** 204 when the id token's email has no Google account. */
	Reply googleAuth(Call call) {
		JsonObject user = users.get(googleEmail(string(call.object(), "IdToken")));
		return user != null && user.has("Google") ? new Reply(200, token()) : error(404, "204", "Account not found");
	}

	/** The "email" claim of a JWT id token (header.payload.signature, Base64url), or null. */
	private static String googleEmail(String idToken) {
		String[] parts = idToken == null ? new String[0] : idToken.split("\\.");
		if (parts.length < 2) return null;
		try {
			JsonElement payload = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
			return payload.isJsonObject() ? string(payload.getAsJsonObject(), "email") : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	Reply userDevices(Call call) {
		JsonObject user = users.get(call.group(1));
		if (user == null) return error(404, "204", "Account not found");
		JsonArray reply = new JsonArray();
		for (JsonElement tagCode : list(user, "Devices")) {
			JsonObject device = devices.get(tagCode.getAsString());
			if (device != null) reply.add(device);
		}
		return new Reply(200, reply);
	}

	// ------------------------------------------------------------------ metrics

	/** Stores an engagement metrics event under the tag code and answers it back. */
	Reply engagementEvent(Call call) {
		JsonArray events = engagementEvents.get(call.group(1));
		if (events == null) engagementEvents.put(call.group(1), events = new JsonArray());
		events.add(call.body);
		return new Reply(200, call.body);
	}

	/** The engagement metrics events a device sent (a copy), or null. */
	public synchronized JsonArray getEngagementEvents(String tagCode) {
		JsonArray stored = engagementEvents.get(tagCode);
		return stored == null ? null : stored.deepCopy();
	}

	/** Stores a phone-to-phone transfer report with the metrics events of the tag code it names; answers it back. */
	Reply transferReport(Call call) {
		JsonObject report = call.object();
		String tagCode = string(report, "tagCode");
		if (tagCode == null) return error(400, "NO_TAGCODE", "Transfer report without a tag code");
		JsonArray events = metricsEvents.get(tagCode);
		if (events == null) metricsEvents.put(tagCode, events = new JsonArray());
		events.add(report);
		return new Reply(200, report);
	}

	/** Stores a metrics event ({"type", optional "timeStamp"}) under the tag code; answers how many of its type the device has sent. */
	Reply metricsEvent(Call call) {
		JsonArray events = metricsEvents.get(call.group(1));
		if (events == null) metricsEvents.put(call.group(1), events = new JsonArray());
		JsonObject event = call.object();
		if (string(event, "type") == null) return error(400, "NO_TYPE", "Metrics event without a type");
		events.add(event);
		int count = 0;
		for (JsonElement sent : events) {
			if (string(event, "type").equals(string(sent.getAsJsonObject(), "type"))) count++;
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("type", string(event, "type"));
		reply.addProperty("Count", count);
		return new Reply(200, reply);
	}

	// ------------------------------------------------------------------ diagnostics (device health)

	/** Stores the device profile; answers the device's phone number when the server has one. */
	Reply diagnosticsConfig(Call call) {
		diagnosticsOf(call.group(1)).add("DeviceInfo", call.body);
		JsonObject device = devices.get(call.group(1));
		if (device == null || string(device, "PhoneNumber") == null) return new Reply(200, null);
		JsonObject number = new JsonObject();
		number.addProperty("Number", string(device, "PhoneNumber"));
		return new Reply(200, number);
	}

	/** Keeps every usage summary (or partial one) the device sent; answers how many there are. */
	Reply dailySummary(Call call) {
		JsonArray summaries = list(diagnosticsOf(call.group(1)), "Summaries");
		summaries.add(call.body);
		JsonObject reply = new JsonObject();
		reply.addProperty("Summaries", summaries.size());
		return new Reply(200, reply);
	}

	/** Adds the apps (an array) to the device's installed apps by package name; answers their count. */
	Reply appInfo(Call call) {
		JsonObject apps = appsOf(call.group(1));
		for (JsonElement app : call.body.getAsJsonArray()) {
			apps.add(string(app.getAsJsonObject(), "PackageName"), app);
		}
		return appCount(apps);
	}

	/** Removes the apps (an array) from the installed ones and keeps the removals; answers the count left. */
	Reply appUninstalls(Call call) {
		JsonObject apps = appsOf(call.group(1));
		for (JsonElement removal : call.body.getAsJsonArray()) {
			apps.remove(string(removal.getAsJsonObject(), "PackageName"));
			list(diagnosticsOf(call.group(1)), "Uninstalls").add(removal);
		}
		return appCount(apps);
	}

	/**
	 * Rates the screen photos (multipart parts "image"): on a white test screen, pixels far darker
	 * than the image's mean brightness are taken as cracks and mid-dark ones as other marks. The
	 * answer carries the last photo it read, as the bytes of its file.
	 */
	Reply screenTestImage(Call call) {
		List<byte[]> images = multipartParts(call, "image");
		if (images.isEmpty()) return error(400, "NO_IMAGE", "No image part");
		long dark = 0, dim = 0, total = 0;
		JsonArray exceptions = new JsonArray();
		byte[] analysed = null;
		for (byte[] bytes : images) {
			BufferedImage image = null;
			try {
				image = ImageIO.read(new ByteArrayInputStream(bytes));
			} catch (IOException e) {
				// reported below
			}
			if (image == null) {
				JsonObject exception = new JsonObject();
				exception.addProperty("Message", "Image could not be read");
				exceptions.add(exception);
				continue;
			}
			analysed = bytes;
			double[] light = new double[image.getWidth() * image.getHeight()];
			double sum = 0;
			for (int i = 0; i < light.length; i++) {
				int rgb = image.getRGB(i % image.getWidth(), i / image.getWidth());
				light[i] = 0.299 * (rgb >> 16 & 0xff) + 0.587 * (rgb >> 8 & 0xff) + 0.114 * (rgb & 0xff);
				sum += light[i];
			}
			double mean = sum / light.length;
			for (double value : light) {
				if (value < mean * 0.5) dark++;
				else if (value < mean * 0.8) dim++;
			}
			total += light.length;
		}
		JsonObject info = new JsonObject();
		JsonArray tests = list(diagnosticsOf(call.group(1)), "ScreenTests");
		info.addProperty("FileName", call.group(1) + "-" + (tests.size() + 1) + ".jpg");
		info.addProperty("SessionId", UUID.randomUUID().toString());
		if (total > 0) {
			info.addProperty("CrackPercentage", dark * 100.0 / total);
			info.addProperty("OtherPercentage", dim * 100.0 / total);
			info.addProperty("Cracked", dark * 100.0 / total > CRACK_PERCENTAGE);
		}
		info.add("Exceptions", exceptions);
		tests.add(info.deepCopy());
		if (analysed != null) info.add("BytesImage", gson.toJsonTree(analysed));
		return new Reply(200, info);
	}

	/** The most the device's model is worth (from the price table) and the questions about its condition. */
	Reply tradeEstimate(Call call) {
		String tagCode = call.group(1);
		Double upTo = tradePrice(tagCode);
		JsonObject reply = tradeInfo(upTo != null, upTo, null, null);
		reply.add("Questions", trade.getAsJsonArray("Questions").deepCopy());
		diagnosticsOf(tagCode).add("Estimate", reply.deepCopy());
		return new Reply(200, reply);
	}

	/**
	 * The up-to price less the deductions for the failed tests and the answers given; ineligible
	 * when the model has no price or nothing is left.
	 */
	Reply tradeQuote(Call call) {
		String tagCode = call.group(1);
		Double upTo = tradePrice(tagCode);
		if (upTo == null) return new Reply(200, tradeInfo(false, null, null, null));
		JsonObject results = call.object();
		double cut = 0;
		for (Map.Entry<String, JsonElement> rule : trade.getAsJsonObject("Deductions").entrySet()) {
			String value = string(results, rule.getKey());
			if (rule.getKey().equals("BatteryHoldingCharge") && "TRUE".equals(string(results, "BatteryHoldingCharge_Override"))) continue;
			JsonObject cuts = rule.getValue().getAsJsonObject();
			if (value != null && cuts.has(value)) cut += cuts.get(value).getAsDouble();
		}
		JsonObject questionnaire = results.has("CompletedQuestionnaire") && results.get("CompletedQuestionnaire").isJsonObject()
				? results.getAsJsonObject("CompletedQuestionnaire") : new JsonObject();
		for (JsonElement given : list(questionnaire, "Answers")) {
			for (JsonElement question : trade.getAsJsonArray("Questions")) {
				if (!string(question.getAsJsonObject(), "QuestionId").equals(string(given.getAsJsonObject(), "QuestionId"))) continue;
				for (JsonElement answer : question.getAsJsonObject().getAsJsonArray("Answers")) {
					if (string(answer.getAsJsonObject(), "AnswerValue").equals(string(given.getAsJsonObject(), "AnswerValue"))) {
						cut += answer.getAsJsonObject().get("Deduction").getAsDouble();
					}
				}
			}
		}
		long quoted = Math.max(0, Math.round(upTo * (1 - cut)));
		JsonArray quotes = list(diagnosticsOf(tagCode), "Quotes");
		String quoteId = quoted > 0 ? tagCode + "-Q" + (quotes.size() + 1) : null;
		JsonObject reply = tradeInfo(quoted > 0, upTo, quoted, quoteId);
		JsonObject quote = reply.deepCopy();
		quote.add("Results", results);
		quotes.add(quote);
		return new Reply(200, reply);
	}

	/** All tests for a device the insurer hasn't approved under this IMEI; else only the glass again. */
	Reply byodCheckType(Call call) {
		JsonObject byod = diagnosticsOf(call.group(1)).has("Byod") ? diagnosticsOf(call.group(1)).getAsJsonObject("Byod") : new JsonObject();
		boolean approved = "APPROVED".equals(string(byod, "State")) && call.group(2).equals(string(byod, "Imei"));
		byod.addProperty("Imei", call.group(2));
		diagnosticsOf(call.group(1)).add("Byod", byod);
		JsonObject reply = new JsonObject();
		reply.addProperty("FlowType", approved ? "GLASSTESTONLY" : "ALLTESTS");
		return new Reply(200, reply);
	}

	/**
	 * Judges the test results (a usage summary): INCOMPLETE without a glass verdict, DECLINED with
	 * a cracked screen, a broken touch screen or a failed button, else APPROVED.
	 */
	Reply byodValidate(Call call) {
		JsonObject summary = call.object();
		JsonArray reasons = new JsonArray();
		if ("true".equals(string(summary, "screenCracked"))) reasons.add("SCREEN_CRACKED");
		if ("TRUE".equals(string(summary, "lcdBroken"))) reasons.add("LCD_BROKEN");
		for (String button : new String[] {"powerButtonFunctional", "homeButtonFunctional", "volumeUpButtonFunctional", "volumeDownButtonFunctional"}) {
			if ("FAIL".equals(string(summary, button))) reasons.add(button.replace("Functional", "").toUpperCase(Locale.US) + "_FAILED");
		}
		String state = summary.has("screenCracked") ? (reasons.size() == 0 ? "APPROVED" : "DECLINED") : "INCOMPLETE";
		JsonObject byod = diagnosticsOf(call.group(1)).has("Byod") ? diagnosticsOf(call.group(1)).getAsJsonObject("Byod") : new JsonObject();
		byod.addProperty("State", state);
		byod.add("Reasons", reasons);
		if (string(summary, "imei") != null) byod.addProperty("Imei", string(summary, "imei"));
		diagnosticsOf(call.group(1)).add("Byod", byod);
		JsonObject reply = new JsonObject();
		reply.addProperty("State", state);
		reply.add("Reasons", reasons.deepCopy());
		return new Reply(200, reply);
	}

	private JsonObject diagnosticsOf(String tagCode) {
		JsonObject stored = diagnostics.get(tagCode);
		if (stored == null) diagnostics.put(tagCode, stored = new JsonObject());
		return stored;
	}

	private JsonObject appsOf(String tagCode) {
		JsonObject stored = diagnosticsOf(tagCode);
		if (!stored.has("Apps")) stored.add("Apps", new JsonObject());
		return stored.getAsJsonObject("Apps");
	}

	private static Reply appCount(JsonObject apps) {
		JsonObject reply = new JsonObject();
		reply.addProperty("Apps", apps.size());
		return new Reply(200, reply);
	}

	/** The price table's up-to value for the device's model (from its device record, else its device profile). */
	private Double tradePrice(String tagCode) {
		JsonObject device = devices.get(tagCode);
		String model = device != null && device.has("Model") ? string(device.getAsJsonObject("Model"), "ModelNumber") : null;
		JsonObject profile = diagnosticsOf(tagCode).getAsJsonObject("DeviceInfo");
		if (model == null && profile != null) model = string(profile, "Model");
		JsonObject prices = trade.getAsJsonObject("Prices");
		return model != null && prices.has(model) ? prices.get(model).getAsDouble() : null;
	}

	private JsonObject tradeInfo(boolean eligible, Double upTo, Long quoted, String quoteId) {
		JsonObject info = new JsonObject();
		info.addProperty("Eligible", eligible ? "TRUE" : "FALSE");
		info.addProperty("QuoteId", quoteId);
		if (upTo != null) {
			JsonObject price = new JsonObject();
			price.addProperty("UpToValue", String.valueOf(Math.round(upTo)));
			if (quoted != null) price.addProperty("QuotedValue", String.valueOf(quoted));
			price.addProperty("CurrencyCode", string(trade, "Currency"));
			price.addProperty("ExpiryDate", iso(System.currentTimeMillis() + QUOTE_LIFETIME));
			info.add("Price", price);
		}
		return info;
	}

	/** The bodies of the multipart parts with the given name. */
	private static List<byte[]> multipartParts(Call call, String name) {
		List<byte[]> parts = new ArrayList<>();
		if (call.contentType == null || !call.contentType.contains("boundary=")) return parts;
		String boundary = "--" + call.contentType.substring(call.contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
		for (String part : new String(call.raw, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0 || !part.substring(0, split).contains("name=\"" + name + "\"")) continue;
			String content = part.substring(split + 4);
			if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
			parts.add(content.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}

	// ------------------------------------------------------------------ cloud storage (backup)

	/** default storage a tag code may hold (bytes) */
	static final long CLOUD_QUOTA = 100L * 1024 * 1024;
	/** tag code -> the cloud quota set for it (bytes) */
	protected final Map<String, Long> cloudQuotas = new HashMap<>();
	/** tag codes enrolled with an auth code */
	protected final List<String> cloudEnrolled = new ArrayList<>();
	/** tag code -> md5 -> the listed item (CloudItemDTO names) */
	protected final Map<String, Map<String, JsonObject>> cloudItems = new HashMap<>();
	/** tag code + "/" + md5 -> the stored bytes */
	protected final Map<String, byte[]> cloudBytes = new HashMap<>();
	/** session id -> {"TagCode", "Md5", "Item"} and the bytes received so far */
	protected final Map<Long, JsonObject> cloudSessions = new HashMap<>();
	protected final Map<Long, ByteArrayOutputStream> cloudSessionBytes = new HashMap<>();
	/** the status every upload answers while the server refuses them (0: none) */
	protected int cloudUploadRefusal;
	/** tag code -> the cloud transfer stats it sent */
	protected final Map<String, JsonArray> cloudStats = new HashMap<>();

	/** Sets how many bytes a tag code may store in the cloud. */
	public synchronized void setCloudQuota(String tagCode, long bytes) {
		cloudQuotas.put(tagCode, bytes);
	}

	/** Makes every upload (simple or resumable) answer this HTTP status, as a failing server does; 0 accepts them again. */
	public synchronized void refuseCloudUploads(int status) {
		cloudUploadRefusal = status;
	}

	/** Enrols a tag code and stores a file in its cloud, as that device's own backup would have. */
	public synchronized void putCloudFile(String tagCode, String category, String fileName, String mimeType, byte[] bytes) throws GeneralSecurityException {
		if (!cloudEnrolled.contains(tagCode)) cloudEnrolled.add(tagCode);
		StringBuilder md5 = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) md5.append(String.format("%02x", b));
		JsonObject item = new JsonObject();
		item.addProperty("category", category);
		item.addProperty("mimeType", mimeType);
		item.addProperty("md5", md5.toString());
		item.addProperty("s3Key", tagCode + "/" + md5);
		item.addProperty("tagCode", tagCode);
		JsonObject meta = new JsonObject();
		meta.addProperty("x-inhance-filename", fileName);
		meta.addProperty("x-inhance-created-date", "2024-01-02T03:04:05Z");
		item.add("meta", meta);
		cloudStore(tagCode, item, bytes);
	}

	/** The cloud transfer stats a device sent (a copy), or null. */
	public synchronized JsonArray getCloudStats(String tagCode) {
		JsonArray stored = cloudStats.get(tagCode);
		return stored == null ? null : stored.deepCopy();
	}

	Reply cloudTransferStats(Call call) {
		cloudStats.computeIfAbsent(call.group(1), key -> new JsonArray()).add(call.object());
		return new Reply(200, call.body);
	}

	/** The bytes the cloud holds for an item, or null. */
	public synchronized byte[] getCloudFile(String tagCode, String md5) {
		return cloudBytes.get(tagCode + "/" + md5);
	}

	Reply cloudEnroll(Call call) {
		JsonObject body = call.object();
		String tagCode = string(body, "tagcode");
		String authCode = string(body, "auth_code");
		if (tagCode == null || authCode == null || authCode.isEmpty() || string(body, "api_key") == null) return error(401, "UNAUTHORIZED", "No auth code");
		if (!cloudEnrolled.contains(tagCode)) cloudEnrolled.add(tagCode);
		JsonObject reply = new JsonObject();
		reply.addProperty("tagcode", tagCode);
		return new Reply(200, reply);
	}

	private long cloudUsed(String tagCode) {
		long used = 0;
		for (JsonObject item : cloudItems.getOrDefault(tagCode, new HashMap<>()).values()) used += item.get("size").getAsLong();
		return used;
	}

	Reply cloudQuota(Call call) {
		String tagCode = call.group(1);
		if (!cloudEnrolled.contains(tagCode)) return error(401, "UNAUTHORIZED", "Not enrolled");
		long quota = cloudQuotas.getOrDefault(tagCode, CLOUD_QUOTA), used = cloudUsed(tagCode);
		JsonObject reply = new JsonObject();
		reply.addProperty("quota", quota);
		reply.addProperty("quota_used", used);
		reply.addProperty("quota_remainder", Math.max(0, quota - used));
		reply.addProperty("quota_allow_free", 5);
		return new Reply(200, reply);
	}

	Reply cloudFiles(Call call) {
		String tagCode = call.group(1);
		if (!cloudEnrolled.contains(tagCode)) return error(401, "UNAUTHORIZED", "Not enrolled");
		String category = call.headers.getFirst("categories");
		JsonArray list = new JsonArray();
		for (JsonObject item : cloudItems.getOrDefault(tagCode, new HashMap<>()).values()) {
			if (category == null || category.equals(string(item, "category"))) list.add(item.deepCopy());
		}
		return new Reply(200, list);
	}

	/** The listed item an upload describes with its x-inhance-* headers. */
	private JsonObject cloudItem(Call call, String tagCode, String md5, long size) {
		JsonObject item = new JsonObject();
		item.addProperty("category", call.headers.getFirst("x-inhance-category"));
		item.addProperty("mimeType", call.contentType);
		item.addProperty("size", size);
		item.addProperty("md5", md5);
		item.addProperty("s3Key", tagCode + "/" + md5);
		item.addProperty("tagCode", tagCode);
		JsonObject meta = new JsonObject();
		for (String name : new String[]{"filename", "folder", "orientation", "created-date", "last-modified", "title"}) {
			String value = call.headers.getFirst("x-inhance-" + name);
			if (value != null) meta.addProperty("x-inhance-" + name, value);
		}
		item.add("meta", meta);
		return item;
	}

	/** 401 unless enrolled, the refusal status while uploads are refused, 409 for an md5 already held, 507 past the quota, else null. */
	private Reply cloudRefusal(String tagCode, String md5, long size) {
		if (!cloudEnrolled.contains(tagCode)) return error(401, "UNAUTHORIZED", "Not enrolled");
		if (cloudUploadRefusal != 0) return error(cloudUploadRefusal, "REFUSED", "Upload refused");
		if (cloudItems.getOrDefault(tagCode, new HashMap<>()).containsKey(md5)) return error(409, "DUPLICATE", md5);
		if (cloudUsed(tagCode) + size > cloudQuotas.getOrDefault(tagCode, CLOUD_QUOTA)) return error(507, "STORAGE_FULL", "Storage full");
		return null;
	}

	private void cloudStore(String tagCode, JsonObject item, byte[] bytes) {
		item.addProperty("size", bytes.length);
		cloudItems.computeIfAbsent(tagCode, key -> new java.util.LinkedHashMap<>()).put(string(item, "md5"), item);
		cloudBytes.put(tagCode + "/" + string(item, "md5"), bytes);
	}

	Reply cloudUpload(Call call) {
		String tagCode = call.group(1), md5 = call.group(2);
		Reply refusal = cloudRefusal(tagCode, md5, call.raw.length);
		if (refusal != null) return refusal;
		cloudStore(tagCode, cloudItem(call, tagCode, md5, call.raw.length), call.raw);
		return new Reply(200, new JsonObject());
	}

	/** GET opens a session for an md5 (headers size, content-type), HEAD probes it, PUT sends bytes "a-b/total" to a session id (308 until complete). */
	Reply cloudResumable(Call call) {
		String tagCode = call.group(1), key = call.group(2);
		if ("PUT".equals(call.method)) {
			JsonObject session = cloudSessions.get(Long.valueOf(key));
			if (session == null) return error(404, "NO_SESSION", key);
			ByteArrayOutputStream received = cloudSessionBytes.get(Long.valueOf(key));
			Matcher range = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)").matcher(String.valueOf(call.headers.getFirst("Content-Range")));
			if (!range.matches() || Long.parseLong(range.group(1)) != received.size()) return error(400, "BAD_RANGE", String.valueOf(call.headers.getFirst("Content-Range")));
			received.write(call.raw, 0, call.raw.length);
			long total = Long.parseLong(range.group(3));
			if (received.size() < total) {
				Reply more = new Reply(308, null);
				more.headers.put("range", "0-" + (received.size() - 1));
				return more;
			}
			cloudStore(tagCode, session.getAsJsonObject("Item"), received.toByteArray());
			cloudSessions.remove(Long.valueOf(key));
			cloudSessionBytes.remove(Long.valueOf(key));
			JsonObject done = new JsonObject();
			done.addProperty("sessionId", Long.valueOf(key));
			done.addProperty("range", "0-" + (total - 1));
			return new Reply(200, done);
		}
		Long open = null;
		for (Map.Entry<Long, JsonObject> entry : cloudSessions.entrySet()) {
			if (tagCode.equals(string(entry.getValue(), "TagCode")) && key.equals(string(entry.getValue(), "Md5"))) open = entry.getKey();
		}
		if ("HEAD".equals(call.method)) {
			if (open == null) return notFound();
			Reply probe = new Reply(200, null);
			probe.headers.put("sessionId", String.valueOf(open));
			probe.headers.put("range", "0-" + (cloudSessionBytes.get(open).size() - 1));
			return probe;
		}
		long size = call.headers.getFirst("size") == null ? 0 : Long.parseLong(call.headers.getFirst("size"));
		Reply refusal = cloudRefusal(tagCode, key, size);
		if (refusal != null) return refusal;
		if (open == null) {
			open = Math.abs(random.nextLong() % 1_000_000_000L) + 1;
			JsonObject session = new JsonObject();
			session.addProperty("TagCode", tagCode);
			session.addProperty("Md5", key);
			session.add("Item", cloudItem(call, tagCode, key, size));
			cloudSessions.put(open, session);
			cloudSessionBytes.put(open, new ByteArrayOutputStream());
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("sessionId", open);
		reply.addProperty("range", "0-" + Math.max(0, cloudSessionBytes.get(open).size() - 1));
		reply.addProperty("uploadStart", iso(System.currentTimeMillis()));
		return new Reply(200, reply);
	}

	/** The stored bytes of an item (download and thumbnail alike). */
	Reply cloudDownload(Call call) {
		String tagCode = call.group(1), md5 = call.group(2);
		if (!cloudEnrolled.contains(tagCode)) return error(401, "UNAUTHORIZED", "Not enrolled");
		byte[] bytes = cloudBytes.get(tagCode + "/" + md5);
		if (bytes == null) return notFound();
		Reply reply = new Reply(200, null);
		reply.bytes = bytes;
		reply.bytesType = String.valueOf(cloudItems.get(tagCode).get(md5).get("mimeType").isJsonNull() ? "application/octet-stream" : string(cloudItems.get(tagCode).get(md5), "mimeType"));
		return reply;
	}

	// ------------------------------------------------------------------ helpers

	private Reply putOnDevice(Call call, String name) {
		JsonObject device = devices.get(call.group(1));
		if (device == null) return notFound();
		device.add(name, call.body);
		return new Reply(200, null);
	}

	private void setConfig(String tagCode, JsonObject config) {
		if (!config.has("Components")) config.add("Components", new JsonArray());
		configs.put(tagCode, config);
		configChanged.put(tagCode, System.currentTimeMillis());
	}

	/** A copy of the customer's device configuration, or an empty one. */
	private JsonObject customerConfig(String brandId) {
		JsonObject customer = brandId == null ? null : customers.get(brandId);
		return customer == null ? new JsonObject() : customer.getAsJsonObject("Config").deepCopy();
	}

	/** The customer's settings; URLs it leaves out point at this server. */
	private JsonObject customerSettingsOf(JsonObject customer) {
		JsonObject settings = customer.getAsJsonObject("Settings").deepCopy();
		for (String url : new String[] {"ServerUrl", "PingUrl", "DiagnosticsUrl"}) {
			if (!settings.has(url)) settings.addProperty(url, getUrl());
		}
		return settings;
	}

	private String marketingName(JsonObject device) {
		JsonObject model = device.has("Model") ? device.getAsJsonObject("Model") : null;
		if (model != null && model.has("Manufacturer") && model.has("ModelNumber")) {
			return (string(model, "Manufacturer") + " " + string(model, "ModelNumber")).trim();
		}
		return string(device, "Name");
	}

	/** A fresh key, secret and expiry (AccessTokenDTO names). */
	private JsonObject token() {
		JsonObject token = new JsonObject();
		token.addProperty("Key", UUID.randomUUID().toString().replace("-", ""));
		token.addProperty("Secret", UUID.randomUUID().toString().replace("-", ""));
		token.addProperty("Expiry", iso(System.currentTimeMillis() + TOKEN_LIFETIME));
		secrets.put(string(token, "Key"), string(token, "Secret"));
		return token;
	}

	/** The object in parent[array] whose key equals value, added when missing. */
	private static JsonObject named(JsonObject parent, String array, String key, String value) {
		JsonArray items = list(parent, array);
		for (JsonElement item : items) {
			if (value != null && value.equals(string(item.getAsJsonObject(), key))) return item.getAsJsonObject();
		}
		JsonObject item = new JsonObject();
		item.addProperty(key, value);
		items.add(item);
		return item;
	}

	private static JsonArray list(JsonObject parent, String name) {
		if (!parent.has(name) || !parent.get(name).isJsonArray()) parent.add(name, new JsonArray());
		return parent.getAsJsonArray(name);
	}

	private static String string(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static String iso(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}

	protected static Reply notFound() {
		return error(404, "NOT_FOUND", "Not found");
	}

	protected static Reply error(int status, String code, String message) {
		JsonObject body = new JsonObject();
		body.addProperty("ErrorCode", code);
		JsonArray errors = new JsonArray();
		errors.add(message);
		body.add("Errors", errors);
		return new Reply(status, body);
	}

	// ------------------------------------------------------------------ HTTP

	protected void route(String methods, String path, Handler handler) {
		routes.add(new Route(methods, Pattern.compile(path), handler));
	}

	private void exchange(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			String date = exchange.getRequestHeaders().getFirst("X-date");
			if (authorization == null || date == null) {
				reply = error(401, "UNAUTHORIZED", "Request is not signed");
			} else if (!signatureHolds(authorization, exchange.getRequestMethod() + "\n" + date + "\n" + exchange.getRequestURI().getPath() + "\n")) {
				reply = error(401, "INVALID_SIGNATURE", "Signature does not match");
			} else {
				reply = dispatch(exchange);
			}
		} catch (RuntimeException e) {
			reply = error(400, "BAD_REQUEST", String.valueOf(e));
		}

		byte[] body = reply.bytes != null ? reply.bytes : reply.body == null ? new byte[0] : gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", reply.bytes != null ? reply.bytesType : "application/json; charset=UTF-8");
		for (Map.Entry<String, String> header : reply.headers.entrySet()) exchange.getResponseHeaders().set(header.getKey(), header.getValue());
		if ("HEAD".equals(exchange.getRequestMethod())) body = new byte[0];
		exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Authorization is Base64("key:" + hex HmacSHA1(secret, "VERB\nX-date\npath\n")). */
	private synchronized boolean signatureHolds(String authorization, String plaintext) {
		String[] keyAndSignature = new String(Base64.getDecoder().decode(authorization), StandardCharsets.UTF_8).split(":", 2);
		String secret = secrets.get(keyAndSignature[0]);
		if (secret == null) return true;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(plaintext.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
			return keyAndSignature.length == 2 && hex.toString().equals(keyAndSignature[1]);
		} catch (GeneralSecurityException e) {
			return false;
		}
	}

	private Reply dispatch(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
		String method = exchange.getRequestMethod();
		boolean known = false;
		for (Route route : routes) {
			Matcher matcher = route.path.matcher(path);
			if (!matcher.matches()) continue;
			known = true;
			if (!route.methods.contains(method)) continue;
			byte[] raw = read(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			boolean multipart = type != null && type.startsWith("multipart/");
			Call call = new Call(method, matcher, multipart || !looksJson(raw) ? null : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)));
			call.contentType = type;
			call.headers = exchange.getRequestHeaders();
			call.raw = raw;
			synchronized (this) {
				return route.handler.handle(call);
			}
		}
		return known ? error(405, "METHOD_NOT_ALLOWED", method + " " + path) : notFound();
	}

	private static boolean looksJson(byte[] raw) {
		String text = new String(raw, StandardCharsets.UTF_8).trim();
		if (text.isEmpty()) return true;
		try {
			JsonParser.parseString(text);
			return text.startsWith("{") || text.startsWith("[") || text.startsWith("\"");
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
		return bytes.toByteArray();
	}

	protected interface Handler {
		Reply handle(Call call);
	}

	protected static class Route {
		final List<String> methods = new ArrayList<>();
		final Pattern path;
		final Handler handler;

		Route(String methods, Pattern path, Handler handler) {
			for (String method : methods.split("\\|")) this.methods.add(method);
			this.path = path;
			this.handler = handler;
		}
	}

	/** One request: its method, the path's groups and its JSON body (JsonNull when empty or multipart, whose bytes are in raw). */
	protected static class Call {
		public final String method;
		public final JsonElement body;
		public String contentType;
		public byte[] raw;
		public com.sun.net.httpserver.Headers headers;
		private final Matcher path;

		Call(String method, Matcher path, JsonElement body) {
			this.method = method;
			this.path = path;
			this.body = body == null ? JsonNull.INSTANCE : body;
		}

		public String group(int index) {
			return path.group(index);
		}

		public JsonObject object() {
			return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
		}
	}

	protected static class Reply {
		public final int status;
		public final JsonElement body;

		/** raw bytes answered instead of JSON (body null) */
		public byte[] bytes;
		public String bytesType;
		public final Map<String, String> headers = new HashMap<>();

		public Reply(int status, JsonElement body) {
			this.status = status;
			this.body = body;
		}
	}
}
