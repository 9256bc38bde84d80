/*
 * Stand-in for the reseller backend, which can't be had here. It answers the app's form POSTs on
 * /sdk/s1 as the app's SDK expects: it checks the SDK credentials, app_key and hash of every call,
 * dispatches on namespace/action, and answers {response_code, error_message, response}. Its data
 * starts from stubs/backend/seed.json; what changes while it runs (devices, codes, sales, balances)
 * is kept in memory, and every answer is computed from the request and that state. An SMS is
 * printed to its log in place of being sent. It also serves the pages of the menu entries.
 * Start: mvn -q test-compile exec:java -Dexec.args=PORT (the app's tests start it on a free port).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInBackend {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Every line the stand-in printed, the SMS it would have sent among them. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;
    private final JsonObject sdk;
    private final JsonArray agents;
    private final JsonArray countries;
    private final JsonArray products;
    private final JsonArray menu;
    private final JsonArray translations;
    /** Agent id to {device, code} of the device code it asked for and has not entered. */
    private final Map<String, String[]> pendingCodes = new HashMap<>();
    private final List<JsonObject> sales = new ArrayList<>();
    private final Random random = new SecureRandom();
    private int nextInvoice = 100001;

    public StandInBackend(int port, String seedFile) throws IOException {
        JsonObject seed;
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(seedFile), UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        sdk = seed.getAsJsonObject("sdk");
        agents = seed.getAsJsonArray("agents");
        countries = seed.getAsJsonArray("countries");
        products = seed.getAsJsonArray("products");
        menu = seed.getAsJsonArray("menu");
        translations = seed.getAsJsonArray("translations");

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sdk/s1", this::handleCall);
        server.createContext("/page/", this::handlePage);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StandInBackend backend = new StandInBackend(Integer.parseInt(args[0]), "stubs/backend/seed.json");
        backend.log("Listening on " + backend.url());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The endpoint that Http._url names. */
    public String url() {
        return baseUrl() + "/sdk/s1";
    }

    public void stop() {
        server.stop(0);
    }

    private void log(String line) {
        log.add(line);
        System.out.println("[stand-in] " + line);
    }

    private void handleCall(HttpExchange exchange) throws IOException {
        Map<String, String> p = form(exchange);
        JsonObject reply = authorize(exchange, p);
        if (reply == null) {
            reply = dispatch(p.get("namespace") + "/" + p.get("action"), p);
        }
        log(p.get("namespace") + "/" + p.get("action") + " -> " + reply.get("response_code"));
        send(exchange, 200, "application/json", reply.toString());
    }

    private JsonObject authorize(HttpExchange exchange, Map<String, String> p) {
        String key = sdk.get("key").getAsString();
        String credentials = sdk.get("user").getAsString() + ":" + sdk.get("password").getAsString();
        String basic = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(UTF_8));
        if (!basic.equals(exchange.getRequestHeaders().getFirst("Authorization"))
                || !key.equals(exchange.getRequestHeaders().getFirst("app_key"))) {
            return answer(401, "Invalid SDK credentials", null);
        }
        if (!md5((p.get("namespace") + p.get("action") + key).toUpperCase()).equals(p.get("hash"))) {
            return answer(403, "Invalid hash", null);
        }
        return null;
    }

    private JsonObject dispatch(String call, Map<String, String> p) {
        switch (call) {
            case "Agent/Login":
                return login(p);
            case "Agent/validateDevice":
                return validateDevice(p);
            case "Agent/requestDeviceValidation":
                return requestDeviceValidation(p);
            case "Agent/deviceValidation":
                return deviceValidation(p);
            case "Agent/setMobileVersion":
                return setMobileVersion(p);
            case "Agent/accountInformation":
                return accountInformation(p);
            case "Agent/getPendingCodes":
                return pendingCodes(p);
            case "Utility/getMenu":
                return menu();
            case "Utility/getTranslator":
                return ok(translations);
            case "Report/getTransactionsCurrentWeek":
                return transactionsCurrentWeek(p);
            case "Topups/getCountries":
                return countries();
            case "Topups/send":
                return sell(p, p.get("product"), true);
            case "Topups/sendInternational":
                return sell(p, p.get("productID"), false);
            case "Topups/detectProduct":
                return detectProduct(p);
            case "Topups/notifyRequest":
                return notifyRequest(p);
            default:
                return answer(404, "Unknown action " + call, null);
        }
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject agent = agentByLogin(p);
        if (agent == null) {
            return answer(401, "Invalid user name or password", null);
        }
        JsonObject r = new JsonObject();
        r.add("id", agent.get("id"));
        r.add("owenerID", agent.get("ownerID"));
        r.add("reseller_manager_id", agent.get("resellerManagerID"));
        r.add("avaliableCredit", agent.get("credit"));
        r.add("balanceDue", agent.get("due"));
        for (String field : new String[]{"created", "lastLogin", "billingType", "userType", "name", "lastName",
                "userName", "country", "phone", "email", "token", "currencyValue", "currency", "lang"}) {
            r.add(field, agent.get(field));
        }
        agent.addProperty("lastLogin", LocalDateTime.now().format(TIME));
        return ok(r);
    }

    private JsonObject validateDevice(Map<String, String> p) {
        JsonObject agent = agentByLogin(p);
        if (agent == null) {
            return answer(401, "Invalid user name or password", null);
        }
        if (agent.getAsJsonArray("devices").contains(new JsonPrimitive(p.get("device")))) {
            return ok(new JsonObject());
        }
        return answer(1004, "Device not registered", null);
    }

    private JsonObject requestDeviceValidation(Map<String, String> p) {
        JsonObject agent = agentByLogin(p);
        if (agent == null) {
            return answer(401, "Invalid user name or password", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        pendingCodes.put(agent.get("id").getAsString(), new String[]{p.get("device"), code});
        log("SMS to " + agent.get("phone").getAsString() + ": " + p.get("sms").replace("{{code}}", code));
        return ok(new JsonObject());
    }

    private JsonObject deviceValidation(Map<String, String> p) {
        JsonObject agent = agentByLogin(p);
        if (agent == null) {
            return answer(401, "Invalid user name or password", null);
        }
        String[] pending = pendingCodes.get(agent.get("id").getAsString());
        if (pending == null || !pending[0].equals(p.get("device")) || !pending[1].equals(p.get("code"))) {
            return answer(400, "Invalid code", null);
        }
        pendingCodes.remove(agent.get("id").getAsString());
        agent.getAsJsonArray("devices").add(pending[0]);
        return ok(new JsonObject());
    }

    private JsonObject setMobileVersion(Map<String, String> p) {
        JsonObject agent = agentById(p.get("userId"));
        if (agent == null) {
            return answer(404, "Unknown agent", null);
        }
        agent.addProperty("mobileVersion", p.get("mobile_version"));
        log("Agent " + p.get("userId") + " runs mobile version " + p.get("mobile_version"));
        return ok(new JsonObject());
    }

    private JsonObject accountInformation(Map<String, String> p) {
        JsonObject agent = agentById(p.get("userID"));
        if (agent == null) {
            return answer(404, "Unknown agent", null);
        }
        JsonObject r = new JsonObject();
        r.add("balance", agent.get("credit"));
        r.add("balanceDue", agent.get("due"));
        return ok(r);
    }

    private JsonObject pendingCodes(Map<String, String> p) {
        JsonArray r = new JsonArray();
        for (JsonElement e : agents) {
            JsonObject agent = e.getAsJsonObject();
            String[] pending = pendingCodes.get(agent.get("id").getAsString());
            if (pending != null && agent.get("ownerID").getAsString().equals(p.get("masterID"))) {
                JsonObject code = new JsonObject();
                code.add("id", agent.get("id"));
                code.addProperty("code", pending[1]);
                code.add("name", agent.get("name"));
                code.add("last_name", agent.get("lastName"));
                r.add(code);
            }
        }
        return ok(r);
    }

    private JsonObject menu() {
        JsonArray r = new JsonArray();
        for (JsonElement e : menu) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("menu", entry.get("menu"));
            item.addProperty("url", baseUrl() + entry.get("path").getAsString());
            item.add("icon", entry.get("icon"));
            r.add(item);
        }
        return ok(r);
    }

    /** The agent's sales since Monday 00:00 of this week: their count and the sales. */
    private JsonObject transactionsCurrentWeek(Map<String, String> p) {
        LocalDateTime monday = LocalDate.now().with(DayOfWeek.MONDAY).atStartOfDay();
        JsonArray list = new JsonArray();
        for (JsonObject sale : sales) {
            if (sale.get("userID").getAsString().equals(p.get("userID"))
                    && !LocalDateTime.parse(sale.get("created").getAsString(), TIME).isBefore(monday)) {
                list.add(sale);
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("total", list.size());
        r.add("transactions", list);
        return ok(r);
    }

    /** Every country with the products sold for it; the pinless product is not among them. */
    private JsonObject countries() {
        JsonArray r = new JsonArray();
        for (JsonElement e : countries) {
            JsonObject country = e.getAsJsonObject().deepCopy();
            JsonArray list = new JsonArray();
            for (JsonElement pe : products) {
                JsonObject product = pe.getAsJsonObject();
                if (!product.has("pinless") && product.get("country").equals(country.get("iso"))) {
                    JsonObject item = new JsonObject();
                    for (String field : new String[]{"id", "name", "amounts", "fx", "fx_cad"}) {
                        item.add(field, product.get(field));
                    }
                    list.add(item);
                }
            }
            country.add("products", list);
            r.add(country);
        }
        return ok(r);
    }

    /**
     * A sale of an offered amount of the product to a number that fits its country's mask. The
     * amount comes off the agent's credit, and an agent that doesn't prepay owes it too.
     */
    private JsonObject sell(Map<String, String> p, String productID, boolean pinless) {
        JsonObject agent = agentById(p.get("userID"));
        if (agent == null) {
            return answer(404, "Unknown agent", null);
        }
        JsonObject product = find(products, "id", productID);
        if (product == null || product.has("pinless") != pinless) {
            return answer(404, "Unknown product " + productID, null);
        }
        JsonObject country = find(countries, "iso", product.get("country").getAsString());
        String phone = p.get("phone");
        if (!phone.matches(country.get("mask").getAsString())) {
            return answer(400, "Invalid phone number for " + country.get("name").getAsString(), null);
        }
        double amount = -1; // an empty amount or one that is not a number is never offered
        try {
            amount = Double.parseDouble(p.get("amount"));
        } catch (NumberFormatException notANumber) {
        }
        boolean offered = false;
        for (String a : product.get("amounts").getAsString().split(",")) {
            offered |= Double.parseDouble(a) == amount;
        }
        if (!offered) {
            return answer(400, "Amount not offered for " + product.get("name").getAsString(), null);
        }
        double credit = agent.get("credit").getAsDouble();
        if (credit < amount) {
            return answer(402, "Insufficient credit", null);
        }
        agent.addProperty("credit", cents(credit - amount));
        if (!agent.get("billingType").getAsString().equals("PREPAY")) {
            agent.addProperty("due", cents(agent.get("due").getAsDouble() + amount));
        }

        JsonObject ticket = new JsonObject();
        ticket.addProperty("invoice", String.valueOf(nextInvoice++));
        ticket.addProperty("iCreated", LocalDateTime.now().format(TIME));
        ticket.addProperty("phone", phone);
        ticket.add("country", country.get("name"));
        ticket.addProperty("amount", String.format(Locale.US, "%.2f USD", amount));
        ticket.add("product", product.get("name"));
        ticket.addProperty("deliveryAmount", String.format(Locale.US, "%.2f %s",
                amount * product.get("fx").getAsDouble(), country.get("currency").getAsString()));

        JsonObject sale = new JsonObject();
        sale.addProperty("userID", p.get("userID"));
        sale.add("product", ticket.get("product"));
        sale.addProperty("phone", phone);
        sale.add("amount", ticket.get("amount"));
        sale.add("created", ticket.get("iCreated"));
        sales.add(sale);
        log("Sale " + ticket.get("invoice").getAsString() + ": " + ticket);
        return ok(ticket);
    }

    private JsonObject detectProduct(Map<String, String> p) {
        for (JsonElement e : products) {
            for (JsonElement prefix : e.getAsJsonObject().getAsJsonArray("prefixes")) {
                if (p.get("phone").startsWith(prefix.getAsString())) {
                    JsonObject r = new JsonObject();
                    r.add("product_id", e.getAsJsonObject().get("id"));
                    return ok(r);
                }
            }
        }
        return answer(404, "No product for " + p.get("phone"), null);
    }

    private JsonObject notifyRequest(Map<String, String> p) {
        if (agentById(p.get("userID")) == null) {
            return answer(404, "Unknown agent", null);
        }
        log("Agent " + p.get("userID") + " updated its local database");
        return ok(new JsonObject());
    }

    /** A menu entry's page: the app posts the agent's uid and token (auth) to it. */
    private void handlePage(HttpExchange exchange) throws IOException {
        Map<String, String> p = form(exchange);
        JsonObject entry = find(menu, "path", exchange.getRequestURI().getPath());
        JsonObject agent = agentById(p.get("uid"));
        if (entry == null || agent == null || !agent.get("token").getAsString().equals(p.get("auth"))) {
            send(exchange, 401, "text/html", "<html><body><h1>Not authorized</h1></body></html>");
            return;
        }
        send(exchange, 200, "text/html", "<html><body><h1>" + entry.get("menu").getAsString() + "</h1><p>"
                + agent.get("name").getAsString() + " " + agent.get("lastName").getAsString() + "</p></body></html>");
    }

    private JsonObject agentByLogin(Map<String, String> p) {
        JsonObject agent = find(agents, "userName", p.get("username"));
        return agent != null && agent.get("password").getAsString().equals(p.get("upassword")) ? agent : null;
    }

    private JsonObject agentById(String id) {
        return find(agents, "id", id);
    }

    private static JsonObject find(JsonArray array, String field, String value) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject ok(JsonElement response) {
        return answer(200, "", response);
    }

    private static JsonObject answer(int code, String message, JsonElement response) {
        JsonObject reply = new JsonObject();
        reply.addProperty("response_code", code);
        reply.addProperty("error_message", message);
        if (response != null) {
            reply.add("response", response);
        }
        return reply;
    }

    private static double cents(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
