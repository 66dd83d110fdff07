// Stand-in for the fax app's REST server, for local runs and tests: the endpoints the app
// calls, on the JDK's built-in HTTP server, bound to 127.0.0.1 only. State is in memory (FaxState),
// loaded at start from the seed JSON (classpath resource faxserver/seed.json by default).
package faxserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start with {@link #start(int)} (port 0 picks a free one) and point the app's base URL at
 * {@link #getBaseUrl()}. Every call but the sign-in one needs the header
 * {@code Authorization: <token>} (the raw token from /oauth2/auth/framework); the fax file URL
 * also works without it, as the app fetches it through DownloadManager and Glide, which send none.
 * Errors answer {"description": "..."}.
 */
public final class FaxServer {
    /** Optional fields of a fax send, sent as form fields (POST) or query parameters (PUT). */
    private static final List<String> COVER_FIELDS = Arrays.asList("sender_name", "company_name",
            "fax_Attention", "fax_message", "fax_subject", "cp_footer", "cp_header");

    /** PDFBox logs font fallbacks through java.util.logging; kept to errors only. */
    private static final java.util.logging.Logger PDFBOX_LOG = java.util.logging.Logger.getLogger("org.apache.pdfbox");

    private final ObjectMapper mapper = new ObjectMapper();
    private final FaxState state;
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();

    private FaxServer(FaxState state, int port) throws IOException {
        this.state = state;
        addRoutes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "faxserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the port (0 for any free one) with the bundled seed. */
    public static FaxServer start(int port) throws IOException {
        try (InputStream seed = FaxServer.class.getResourceAsStream("/faxserver/seed.json")) {
            if (seed == null) throw new IOException("faxserver/seed.json not on the classpath");
            return start(port, seed);
        }
    }

    /** Starts on the port (0 for any free one) with the given seed JSON. */
    public static FaxServer start(int port, InputStream seed) throws IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        PDFBOX_LOG.setLevel(java.util.logging.Level.SEVERE);
        return new FaxServer(FaxState.load(seed), port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        FaxServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.getBaseUrl());
    }

    // ---- routing ----

    private interface Handler {
        void handle(Call c) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final boolean needsAuth;
        final Handler handler;

        Route(String method, String path, boolean needsAuth, Handler handler) {
            this.method = method;
            this.segments = splitPath(path);
            this.needsAuth = needsAuth;
            this.handler = handler;
        }

        Map<String, String> match(String[] path) {
            if (path.length != segments.length) return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < path.length; i++) {
                String s = segments[i];
                if (s.startsWith("{")) {
                    params.put(s.substring(1, s.length() - 1), path[i]);
                } else if (!s.equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private void addRoutes() {
        // sign-in: only this one comes before the app has a token
        route("GET", "/oauth2/auth/framework", false, this::signIn);
        route("GET", "/users/email/{email}", true, this::userInfo);
        route("GET", "/checkpassword", true, this::checkPassword);
        route("GET", "/portal/user/customer/list", true, this::customerList);
        route("POST", "/users/{userId}/changepassword", true, this::changePassword);
        // options and feature codes
        route("GET", "/users/{userId}/options", true, this::getOptions);
        route("POST", "/useroptions/user/{userId}", true, this::saveOptions);
        route("GET", "/customers/{customerId}/featurecodes", true, this::featureCodes);
        // directory
        route("GET", "/customers/{customerId}/users", true, this::users);
        route("GET", "/customers/{customerId}/locations", true, this::locations);
        route("GET", "/locations/{locationId}/extensions", true, this::extensions);
        route("GET", "/users/{userId}/groups/users", true, this::groups);
        route("GET", "/users/{userId}/favorites", true, this::favorites);
        route("POST", "/users/{userId}/favorites/add", true, c -> changeFavorites(c, true));
        route("POST", "/users/{userId}/favorites/remove", true, c -> changeFavorites(c, false));
        route("GET", "/faxdids/customers/{customerId}", true, this::faxDids);
        // push registration
        route("POST", "/softdevice", true, this::registerDevice);
        route("DELETE", "/softdevice/{application}/{deviceId}", true, this::unregisterDevice);
        // faxes
        route("GET", "/users/fax/fileurl", false, this::faxFile);
        route("GET", "/users/{userId}/faxes/{folderId}", true, this::listFaxes);
        route("GET", "/users/{userId}/fax/token", true, this::faxToken);
        route("POST", "/users/{userId}/faxes", true, this::sendFax);
        route("POST", "/users/{userId}/faxes/{folderId}/fax/{faxId}", true, this::moveFax);
        route("PUT", "/users/{userId}/faxes/{folderId}/fax/{faxId}", true, this::forwardFax);
    }

    private void route(String method, String path, boolean needsAuth, Handler handler) {
        routes.add(new Route(method, path, needsAuth, handler));
    }

    /** Path segments, percent-decoded; empty ones (trailing or doubled slashes) dropped. */
    private static String[] splitPath(String rawPath) {
        List<String> out = new ArrayList<>();
        for (String s : rawPath.split("/")) {
            if (!s.isEmpty()) out.add(decode(s.replace("+", "%2B")));
        }
        return out.toArray(new String[0]);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String[] path = splitPath(ex.getRequestURI().getRawPath());
            boolean pathKnown = false;
            for (Route r : routes) {
                Map<String, String> params = r.match(path);
                if (params == null) continue;
                pathKnown = true;
                if (!r.method.equals(ex.getRequestMethod())) continue;
                Call c = new Call(ex, params, body);
                if (r.needsAuth && c.user == null) {
                    throw new ApiError(401, "Missing or invalid authorization token");
                }
                r.handler.handle(c);
                return;
            }
            if (pathKnown) throw new ApiError(405, "Method not allowed");
            throw new ApiError(404, "Not found");
        } catch (ApiError e) {
            sendError(ex, e.status, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            sendError(ex, 500, "Server error: " + e);
        } finally {
            ex.close();
        }
    }

    private static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String description) {
            super(description);
            this.status = status;
        }
    }

    /** One request: path parameters, query, body, and the signed-in user (null if none). */
    private final class Call {
        final HttpExchange ex;
        final Map<String, String> params;
        final Map<String, String> query;
        final byte[] body;
        final Integer user;

        Call(HttpExchange ex, Map<String, String> params, byte[] body) {
            this.ex = ex;
            this.params = params;
            this.query = parseQuery(ex.getRequestURI().getRawQuery());
            this.body = body;
            this.user = sessionUser();
        }

        boolean hasAuthHeader() {
            return ex.getRequestHeaders().getFirst("Authorization") != null;
        }

        private Integer sessionUser() {
            String token = ex.getRequestHeaders().getFirst("Authorization");
            if (token == null) return null;
            synchronized (state) {
                return state.sessions.get(token.trim());
            }
        }

        String query(String name) {
            return query.get(name);
        }

        int pathInt(String name) throws ApiError {
            return toInt(params.get(name), name);
        }

        String requireQuery(String name) throws ApiError {
            String v = query.get(name);
            if (v == null || v.isEmpty()) throw new ApiError(400, "Missing parameter " + name);
            return v;
        }

        /** Form fields of a multipart/form-data (or url-encoded) body. */
        Map<String, Multipart.Part> form() throws ApiError {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            try {
                if (Multipart.isFormData(type)) return Multipart.parse(type, body);
            } catch (IOException e) {
                throw new ApiError(400, "Malformed multipart body: " + e.getMessage());
            }
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                Map<String, Multipart.Part> parts = new LinkedHashMap<>();
                parseQuery(new String(body, StandardCharsets.UTF_8)).forEach((k, v) ->
                        parts.put(k, new Multipart.Part(k, null, null, v.getBytes(StandardCharsets.UTF_8))));
                return parts;
            }
            throw new ApiError(415, "Expected a form body");
        }

        JsonNode json() throws ApiError {
            try {
                return mapper.readTree(body);
            } catch (IOException e) {
                throw new ApiError(400, "Malformed JSON body");
            }
        }

        /** The path's user must be the signed-in one. */
        int self() throws ApiError {
            int id = pathInt("userId");
            requireSelf(id);
            return id;
        }

        void requireSelf(int userId) throws ApiError {
            synchronized (state) {
                if (!state.users.containsKey(userId)) throw new ApiError(404, "Unknown user " + userId);
            }
            if (user == null || user != userId) throw new ApiError(403, "Access denied");
        }

        void requireCustomer() throws ApiError {
            int id = pathInt("customerId");
            if (id != state.customer.id) throw new ApiError(404, "Unknown customer " + id);
        }

        void json(Object value) throws IOException {
            send(ex, 200, "application/json; charset=utf-8", mapper.writeValueAsBytes(value));
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            q.putIfAbsent(k, v);
        }
        return q;
    }

    private static int toInt(String value, String name) throws ApiError {
        try {
            return Integer.parseInt(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Invalid " + name + ": " + value);
        }
    }

    private static String field(Map<String, Multipart.Part> form, String name) {
        Multipart.Part p = form.get(name);
        return p == null ? null : p.text();
    }

    private static String requireField(Map<String, Multipart.Part> form, String name) throws ApiError {
        String v = field(form, name);
        if (v == null || v.isEmpty()) throw new ApiError(400, "Missing field " + name);
        return v;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private void sendError(HttpExchange ex, int status, String description) throws IOException {
        ObjectNode node = mapper.createObjectNode();
        node.put("description", description);
        send(ex, status, "application/json; charset=utf-8", mapper.writeValueAsBytes(node));
    }

    // ---- sign-in and password ----

    private void signIn(Call c) throws Exception {
        String email = c.query("email");
        String pwd = c.query("pwd");
        FaxState.User u = state.userByEmail(email);
        if (u == null || pwd == null || !FaxState.sha1(u.password).equalsIgnoreCase(pwd.trim())) {
            throw new ApiError(401, "Invalid email or password");
        }
        ObjectNode out = mapper.createObjectNode();
        out.put("token", state.newSession(u.id));
        c.json(out);
    }

    private void userInfo(Call c) throws Exception {
        FaxState.User u = state.userByEmail(c.params.get("email"));
        if (u == null) throw new ApiError(404, "Unknown user");
        c.requireSelf(u.id);
        ObjectNode out = mapper.createObjectNode();
        out.put("id", u.id);
        out.put("firstName", u.firstName);
        out.put("lastName", u.lastName);
        out.put("email", u.email);
        c.json(out);
    }

    private void checkPassword(Call c) throws Exception {
        FaxState.User u = state.userByEmail(c.requireQuery("email"));
        if (u == null) throw new ApiError(404, "Unknown user");
        c.requireSelf(u.id);
        ObjectNode out = mapper.createObjectNode();
        synchronized (state) {
            out.put("displayNotNowOption", u.mustChangePassword && u.allowNotNow);
            out.put("displayPasswordChange", u.mustChangePassword);
            out.put("help_message", u.mustChangePassword
                    ? "Your password has expired and must be changed. " + state.passwordHelp
                    : state.passwordHelp);
        }
        c.json(out);
    }

    private void customerList(Call c) throws Exception {
        int userId = toInt(c.requireQuery("userid"), "userid");
        c.requireSelf(userId);
        ObjectNode out = mapper.createObjectNode();
        out.putObject(Integer.toString(userId)).put(Integer.toString(state.customer.id), state.customer.name);
        c.json(out);
    }

    private void changePassword(Call c) throws Exception {
        int userId = c.self();
        Map<String, Multipart.Part> form = c.form();
        String email = requireField(form, "email");
        String oldData = requireField(form, "old_data");
        String newData = requireField(form, "new_data");
        synchronized (state) {
            FaxState.User u = state.users.get(userId);
            if (!u.email.equalsIgnoreCase(email.trim())) {
                throw new ApiError(400, "Email does not match the user");
            }
            if (!FaxState.sha1(u.password).equalsIgnoreCase(oldData.trim())) {
                throw new ApiError(400, "Current password is incorrect");
            }
            if (newData.length() < 8 || !newData.matches(".*[A-Za-z].*") || !newData.matches(".*[0-9].*")) {
                throw new ApiError(400, state.passwordHelp);
            }
            if (newData.equals(u.password)) {
                throw new ApiError(400, "The new password must differ from the current one");
            }
            u.password = newData;
            u.mustChangePassword = false;
            u.allowNotNow = false;
        }
        ObjectNode out = mapper.createObjectNode();
        out.put("userId", userId);
        out.put("passwordChanged", true);
        c.json(out);
    }

    // ---- options and feature codes ----

    private ArrayNode optionsJson(int userId, String category, String filter) {
        ArrayNode out = mapper.createArrayNode();
        synchronized (state) {
            for (FaxState.Option o : state.optionsOf(userId).values()) {
                if (category != null && !category.isEmpty() && !category.equals(o.categoryName)) continue;
                if (filter != null && !filter.isEmpty()
                        && !o.key.toLowerCase(Locale.ROOT).contains(filter.toLowerCase(Locale.ROOT))) continue;
                ObjectNode n = out.addObject();
                n.put("key", o.key);
                n.put("value", o.value);
                n.put("categoryName", o.categoryName);
            }
        }
        return out;
    }

    private void getOptions(Call c) throws Exception {
        int userId = c.self();
        c.json(optionsJson(userId, c.query("category"), c.query("filter")));
    }

    private void saveOptions(Call c) throws Exception {
        int userId = c.self();
        String jsondata = requireField(c.form(), "jsondata");
        JsonNode items;
        try {
            items = mapper.readTree(jsondata);
        } catch (IOException e) {
            throw new ApiError(400, "jsondata is not valid JSON");
        }
        if (items == null || !items.isArray()) throw new ApiError(400, "jsondata must be a JSON array");
        List<FaxState.Option> parsed = new ArrayList<>();
        for (JsonNode item : items) {
            JsonNode key = item.get("key");
            if (key == null || !key.isValueNode() || key.asText().isEmpty()) {
                throw new ApiError(400, "Each option needs a key");
            }
            FaxState.Option o = new FaxState.Option();
            o.key = key.asText();
            JsonNode value = item.get("value");
            o.value = value == null || value.isNull() ? null : value.asText();
            JsonNode category = item.get("categoryName");
            o.categoryName = category == null || category.isNull() ? "starPhone" : category.asText();
            parsed.add(o);
        }
        synchronized (state) {
            Map<String, FaxState.Option> options = state.optionsOf(userId);
            for (FaxState.Option o : parsed) options.put(o.key, o);
        }
        c.json(optionsJson(userId, null, null));
    }

    private void featureCodes(Call c) throws Exception {
        c.requireCustomer();
        ObjectNode out = mapper.createObjectNode();
        ArrayNode entity = out.putArray("entity");
        synchronized (state) {
            for (FaxState.Feature f : state.featureCodes) {
                entity.addObject().put("feature", f.feature).put("code", f.code);
            }
        }
        c.json(out);
    }

    // ---- directory ----

    private void users(Call c) throws Exception {
        c.requireCustomer();
        ArrayNode out = mapper.createArrayNode();
        synchronized (state) {
            for (FaxState.User u : state.users.values()) {
                ObjectNode n = out.addObject();
                n.put("id", u.id);
                n.put("firstName", u.firstName);
                n.put("lastName", u.lastName);
                n.put("prefix", u.prefix);
                n.put("title", u.title);
                n.put("email", u.email);
                n.put("address", u.address);
                n.put("address2", u.address2);
                n.put("city", u.city);
                n.put("stateId", u.stateId);
                n.put("zip", u.zip);
                n.put("countryName", u.countryName);
                n.put("addressType", u.addressType);
                n.put("suffix", u.suffix);
                ObjectNode info = n.putObject("firstcontactUsersInfo");
                info.put("status", u.status);
                info.put("statusMessage", u.statusMessage);
            }
        }
        c.json(out);
    }

    private void locations(Call c) throws Exception {
        c.requireCustomer();
        synchronized (state) {
            c.json(new ArrayList<>(state.locations.values()));
        }
    }

    private void extensions(Call c) throws Exception {
        int locationId = c.pathInt("locationId");
        List<FaxState.Extension> list = new ArrayList<>();
        synchronized (state) {
            if (!state.locations.containsKey(locationId)) {
                throw new ApiError(404, "Unknown location " + locationId);
            }
            for (FaxState.Extension e : state.extensions) {
                if (e.locationId == locationId) list.add(e);
            }
            c.json(list);
        }
    }

    private void groups(Call c) throws Exception {
        c.self();
        ArrayNode out = mapper.createArrayNode();
        synchronized (state) {
            for (FaxState.SeedGroup g : state.groups.values()) {
                ObjectNode n = out.addObject();
                n.put("id", g.id);
                n.put("name", g.name);
                ArrayNode members = n.putArray("memberId");
                for (int member : g.members) members.addObject().put("userId", member);
            }
        }
        c.json(out);
    }

    private ObjectNode favoritesJson(int userId) {
        ObjectNode out = mapper.createObjectNode();
        ArrayNode ids = out.putArray("userIds");
        synchronized (state) {
            for (int id : state.favoritesOf(userId)) ids.add(id);
        }
        return out;
    }

    private void favorites(Call c) throws Exception {
        c.json(favoritesJson(c.self()));
    }

    private void changeFavorites(Call c, boolean add) throws Exception {
        int userId = c.self();
        String favIds = requireField(c.form(), "fav_ids");
        List<Integer> ids = new ArrayList<>();
        for (String s : favIds.split("\\|")) {
            if (!s.trim().isEmpty()) ids.add(toInt(s, "fav_ids"));
        }
        synchronized (state) {
            if (add) state.favoritesOf(userId).addAll(ids);
            else state.favoritesOf(userId).removeAll(ids);
        }
        c.json(favoritesJson(userId));
    }

    private void faxDids(Call c) throws Exception {
        c.requireCustomer();
        synchronized (state) {
            c.json(new ArrayList<>(state.faxDids));
        }
    }

    // ---- push registration ----

    private ObjectNode deviceJson(FaxState.Device d) {
        ObjectNode n = mapper.createObjectNode();
        n.put("deviceToken", d.deviceToken);
        n.put("deviceId", d.deviceId);
        n.put("application", d.application);
        n.put("service", d.service);
        if (d.options != null) n.put("options", d.options);
        n.put("userId", d.userId);
        return n;
    }

    private void registerDevice(Call c) throws Exception {
        JsonNode body = c.json();
        if (body == null || !body.isObject()) throw new ApiError(400, "Expected a JSON object");
        FaxState.Device d = new FaxState.Device();
        d.userId = c.user;
        d.deviceToken = requireText(body, "deviceToken");
        d.deviceId = requireText(body, "deviceId");
        d.application = requireText(body, "application");
        d.service = requireText(body, "service");
        JsonNode options = body.get("options");
        if (options != null && !options.isNull()) {
            d.options = options.isTextual() ? options.asText() : options.toString();
        }
        synchronized (state) {
            state.devices.put(d.application + "/" + d.deviceId, d);
        }
        c.json(deviceJson(d));
    }

    private static String requireText(JsonNode body, String name) throws ApiError {
        JsonNode n = body.get(name);
        if (n == null || !n.isValueNode() || n.isNull() || n.asText().isEmpty()) {
            throw new ApiError(400, "Missing " + name);
        }
        return n.asText();
    }

    private void unregisterDevice(Call c) throws Exception {
        FaxState.Device d;
        synchronized (state) {
            d = state.devices.remove(c.params.get("application") + "/" + c.params.get("deviceId"));
        }
        if (d == null) throw new ApiError(404, "Device not registered");
        c.json(deviceJson(d));
    }

    // ---- faxes ----

    private ObjectNode faxJson(FaxState.Fax f, int folderId) {
        ObjectNode n = mapper.createObjectNode();
        n.put("id", f.id);
        n.put("termDid", f.termDid);
        n.put("toUsersID", f.toUserId);
        n.put("callerId", f.callerId);
        n.put("fromUsersID", f.fromUserId);
        n.put("pageCount", f.pageCount);
        n.put("faxTimestamp", f.timestamp);
        n.put("orionRenameFile", f.fileName);
        n.put("folderId", folderId);
        n.put("currentWorkflowStateId", f.workflowStateId);
        n.put("workflowDescription", f.workflowDescription);
        if (!f.coverPage.isEmpty()) {
            ObjectNode cover = n.putObject("coverPage");
            f.coverPage.forEach(cover::put);
        }
        return n;
    }

    private int folderParam(Call c) throws ApiError {
        int folderId = c.pathInt("folderId");
        if (!FaxState.isFolder(folderId)) throw new ApiError(404, "Unknown folder " + folderId);
        return folderId;
    }

    private void listFaxes(Call c) throws Exception {
        int userId = c.self();
        int folderId = folderParam(c);
        ArrayNode out = mapper.createArrayNode();
        synchronized (state) {
            for (FaxState.Fax f : state.folder(userId, folderId)) out.add(faxJson(f, folderId));
        }
        c.json(out);
    }

    private void faxToken(Call c) throws Exception {
        int userId = c.self();
        ObjectNode out = mapper.createObjectNode();
        out.put("token", state.newFaxToken(userId));
        c.json(out);
    }

    /** The org DID must be one of the user's fax numbers; the term DIDs a non-empty list. */
    private List<String> checkNumbers(int userId, String orgDid, String termDid) throws ApiError {
        Integer owner = state.didOwner(orgDid);
        if (owner == null || owner != userId) {
            throw new ApiError(400, "org_did " + orgDid + " is not a fax number of this user");
        }
        List<String> terms = new ArrayList<>();
        for (String t : termDid.split(",")) {
            if (t.trim().isEmpty()) continue;
            if (FaxState.normalizeDid(t).isEmpty()) throw new ApiError(400, "Invalid fax number " + t.trim());
            terms.add(t.trim());
        }
        if (terms.isEmpty()) throw new ApiError(400, "Missing parameter term_did");
        return terms;
    }

    private ArrayNode sentJson(List<FaxState.Fax> sent) {
        ArrayNode out = mapper.createArrayNode();
        synchronized (state) {
            for (FaxState.Fax f : sent) out.add(faxJson(f, FaxState.SENT));
        }
        return out;
    }

    private void sendFax(Call c) throws Exception {
        int userId = c.self();
        Map<String, Multipart.Part> form = c.form();
        String orgDid = requireField(form, "org_did");
        List<String> terms = checkNumbers(userId, orgDid, requireField(form, "term_did"));
        String token = requireField(form, "token");
        Multipart.Part file = form.get("file");
        if (file == null || file.data.length == 0) throw new ApiError(400, "Missing file");
        try {
            FaxState.pageCount(file.data);
        } catch (IOException e) {
            throw new ApiError(400, "file is not a readable PDF");
        }
        Integer faxJobId = null;
        String job = field(form, "faxjob_id");
        if (job != null && !job.isEmpty()) faxJobId = toInt(job, "faxjob_id");
        Map<String, String> cover = new LinkedHashMap<>();
        for (String name : COVER_FIELDS) {
            String v = field(form, name);
            if (v != null && !v.isEmpty()) cover.put(name, v);
        }
        List<FaxState.Fax> sent;
        synchronized (state) {
            if (!state.takeFaxToken(userId, token)) throw new ApiError(403, "Invalid or used fax token");
            sent = state.send(userId, orgDid, terms, file.data, cover);
            // a resend of a failed job replaces it in the Outbox
            if (faxJobId != null) {
                FaxState.Placement old = state.placement(userId, faxJobId, FaxState.OUTBOX);
                if (old != null) state.placements.remove(old);
            }
        }
        c.json(sentJson(sent));
    }

    private void moveFax(Call c) throws Exception {
        int userId = c.self();
        int from = folderParam(c);
        int faxId = c.pathInt("faxId");
        int to = toInt(requireField(c.form(), "tofolder"), "tofolder");
        if (!FaxState.isFolder(to)) throw new ApiError(400, "Unknown folder " + to);
        synchronized (state) {
            if (!state.move(userId, faxId, from, to)) throw new ApiError(404, "Fax " + faxId + " not in folder " + from);
            c.json(faxJson(state.faxes.get(faxId), to));
        }
    }

    /** PUT: forwards (or resends) a copy of the fax's file to new numbers, like a send. */
    private void forwardFax(Call c) throws Exception {
        int userId = c.self();
        int folderId = folderParam(c);
        int faxId = c.pathInt("faxId");
        String orgDid = c.requireQuery("org_did");
        List<String> terms = checkNumbers(userId, orgDid, c.requireQuery("term_did"));
        Map<String, String> cover = new LinkedHashMap<>();
        for (String name : COVER_FIELDS) {
            String v = c.query(name);
            if (v != null && !v.isEmpty()) cover.put(name, v);
        }
        List<FaxState.Fax> sent;
        synchronized (state) {
            if (state.placement(userId, faxId, folderId) == null) {
                throw new ApiError(404, "Fax " + faxId + " not in folder " + folderId);
            }
            sent = state.send(userId, orgDid, terms, state.faxes.get(faxId).pdf, cover);
            if ("true".equals(c.query("resend")) && folderId == FaxState.OUTBOX) {
                state.placements.remove(state.placement(userId, faxId, folderId));
            }
        }
        c.json(sentJson(sent));
    }

    /**
     * The fax file itself (the app asks with redirect=true). Without an Authorization header it is
     * still served, since the app's DownloadManager and Glide requests carry none; a header that
     * is given must be valid and belong to user_id.
     */
    private void faxFile(Call c) throws Exception {
        int userId = toInt(c.requireQuery("user_id"), "user_id");
        int faxId = toInt(c.requireQuery("fax_job_id"), "fax_job_id");
        if (c.hasAuthHeader()) {
            if (c.user == null) throw new ApiError(401, "Missing or invalid authorization token");
            c.requireSelf(userId);
        }
        String extension = c.query("extension") == null ? "pdf" : c.query("extension").toLowerCase(Locale.ROOT);
        FaxState.Fax f;
        synchronized (state) {
            if (!state.canSee(userId, faxId)) throw new ApiError(404, "Fax " + faxId + " not found");
            f = state.faxes.get(faxId);
        }
        String base = f.fileName.replaceAll("\\.pdf$", "");
        if (extension.equals("pdf")) {
            c.ex.getResponseHeaders().set("Content-Disposition", "inline; filename=\"" + base + ".pdf\"");
            send(c.ex, 200, "application/pdf", f.pdf);
        } else if (extension.equals("png")) {
            byte[] png = FaxState.firstPagePng(f.pdf);
            c.ex.getResponseHeaders().set("Content-Disposition", "inline; filename=\"" + base + ".png\"");
            send(c.ex, 200, "image/png", png);
        } else {
            throw new ApiError(400, "Unsupported extension " + extension);
        }
    }
}
