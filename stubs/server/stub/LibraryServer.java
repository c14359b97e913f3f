/*
 * Stand-in for the library server the app talks to (R.string.eLibMobileApiUrl = http://localhost:8089/api,
 * files and pages under R.string.base_url). The real server can't be had here, so this one answers only
 * the paths the app calls, with the keys the app reads, computed from stubs/server/stub/library-data.json
 * and from what the app sends. State (sessions, favourites, read notifications, logs) is kept in memory.
 *
 * By hand:  mvn -q test-compile exec:java -Dexec.mainClass=stub.LibraryServer -Dexec.classpathScope=test
 * In tests: LibraryServer.start(8089) once, LibraryServer.reset() for a clean state, LibraryServer.stop().
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class LibraryServer {

    public static final String DATA_FILE = "stubs/server/stub/library-data.json";
    static final String[] RESULT_TYPES = {"catalog", "N&M", "section"};
    static final String[] FACETS = {"access_type", "sub_category_name", "publisher_source", "publication_year",
            "source_type_code", "author", "listname"};

    private static HttpServer server;
    private static int port = 8089;
    private static JsonObject data;
    private static JsonObject org;
    private static final Map<String, String> sessions = new HashMap<>();              // loginId -> deviceId
    private static final Map<String, List<JsonObject>> favourites = new HashMap<>();  // loginId -> docAttrs
    private static final Map<String, Set<Integer>> readNotifications = new HashMap<>(); // loginId -> ids
    /** What /genErrorLog.do, /mgenDebugLog.do and /sendMobileAccessRequest.do received, for tests. */
    public static final List<Map<String, String>> errorLogs = new ArrayList<>();
    public static final List<Map<String, String>> debugLogs = new ArrayList<>();
    public static final List<Map<String, String>> accessRequests = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in library server: http://localhost:" + port + "/api (data " + DATA_FILE + ")");
        Thread.currentThread().join();
    }

    public static synchronized void start(int p) throws IOException {
        if (server != null) {
            return;
        }
        port = p;
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), p), 0);
        server.createContext("/", LibraryServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Reloads the data file and forgets every session, favourite, read mark and log. */
    public static synchronized void reset() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
        org = data.getAsJsonObject("organisation");
        sessions.clear();
        favourites.clear();
        readNotifications.clear();
        errorLogs.clear();
        debugLogs.clear();
        accessRequests.clear();
    }

    // ------------------------------------------------------------------ transport

    private static void handle(HttpExchange ex) throws IOException {
        // Raw, so that /getFilters/<field>/<filter> is decoded once, as AppServiceImpl encoded it.
        String path = ex.getRequestURI().getRawPath();
        try {
            if (path.startsWith("/api/")) {
                JsonObject answer;
                synchronized (LibraryServer.class) {
                    answer = api(path.substring(4), request(ex));
                }
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                file(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", error(500, "Server Error").toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query string, then the body: JSON for communicate(), form-urlencoded for executeHttpPost(). */
    private static JsonObject request(HttpExchange ex) throws IOException {
        JsonObject req = new JsonObject();
        form(ex.getRequestURI().getRawQuery(), req);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                req.add(e.getKey(), e.getValue());
            }
        } else {
            form(body, req);
        }
        return req;
    }

    private static void form(String text, JsonObject into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static JsonObject ok(JsonObject payload, String message) {
        JsonObject response = new JsonObject();
        response.addProperty("responseCode", 100);
        response.addProperty("responseMessage", message);
        payload.add("response", response);
        return payload;
    }

    private static JsonObject ok(JsonObject payload) {
        return ok(payload, "success");
    }

    private static JsonObject error(int code, String message) {
        JsonObject response = new JsonObject();
        response.addProperty("responseCode", code);
        response.addProperty("responseMessage", message);
        JsonObject answer = new JsonObject();
        answer.add("response", response);
        return answer;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int num(JsonObject o, String key, int fallback) {
        String s = str(o, key);
        return empty(s) ? fallback : (int) Double.parseDouble(s);
    }

    private static String url(String pathOrUrl) {
        return pathOrUrl.startsWith("/") ? "http://localhost:" + port + pathOrUrl : pathOrUrl;
    }

    // ------------------------------------------------------------------ API

    private static JsonObject api(String path, JsonObject req) {
        if (!path.equals("/login") && !path.equals("/forgotPassword")) {
            String loginId = str(req, "loginId");
            String deviceId = str(req, "deviceId");
            if (loginId != null && deviceId != null && sessions.containsKey(loginId) && !sessions.get(loginId).equals(deviceId)) {
                return error(108, "Logged In on different device");
            }
            String orgId = str(req, "orgId");
            if (orgId != null && !orgId.equals(str(org, "orgId"))) {
                return error(109, "No record found");
            }
        }
        if (path.startsWith("/getFilters/")) {
            return filterValues(path.substring("/getFilters/".length()));
        }
        switch (path) {
            case "/login": return login(req);
            case "/forgotPassword": return forgotPassword(req);
            case "/getOrgAssetsDetails": return orgAssets();
            case "/getOrgIpDetails": return orgIp();
            case "/getContentTypes": return contentTypes();
            case "/getUserMobileRAResources": return remoteAccess();
            case "/listBqlVisibilityData": return visibility();
            case "/getStaticPageInfo": return staticPages();
            case "/listNotifications": return listNotifications(req);
            case "/readNotification": return readNotification(req);
            case "/getSubjects": return subjects(req);
            case "/getSources": return sources(req);
            case "/getAllSection": return sections(req);
            case "/searchAvlTabs": return availableTabs(req);
            case "/performSearch":
            case "/search.do": return search(req);
            case "/saveIndividualItem": return saveFavourite(str(req, "loginId"), findDoc(req.get("docAttrs")), req.get("docAttrs"));
            case "/addBookMarkFromElib.do": return saveFavourite(str(req, "loginId"), docById(str(req, "itemId")), null);
            case "/getDocsFromLc":
            case "/myLibSearch.do": return myLibrary(req);
            case "/deleteDataFromLc": return deleteFavourite(req);
            case "/changePassword.do": return changePassword(req);
            case "/genErrorLog.do": return log(errorLogs, req);
            case "/mgenDebugLog.do": return log(debugLogs, req);
            case "/sendMobileAccessRequest.do": return accessRequest(req);
            case "/logout.do": return logout(req);
            default: return error(404, "Unknown path " + path);
        }
    }

    private static JsonObject user(String key, String value) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (!empty(value) && value.trim().equalsIgnoreCase(str(u, key))) {
                return u;
            }
        }
        return null;
    }

    private static JsonObject login(JsonObject req) {
        String name = str(req, "userName");
        String password = str(req, "password");
        String deviceId = str(req, "deviceId");
        if (empty(name) || empty(password) || empty(deviceId)) {
            return error(101, "Please enter valid registered Email ID");
        }
        if (str(req, "orgId") != null && !str(req, "orgId").equals(str(org, "orgId"))) {
            return error(104, "The Email Id or Password is Incorrect.");
        }
        if (str(req, "consortiumId") != null && !org.getAsJsonArray("consortiumIds").toString().contains("\"" + str(req, "consortiumId") + "\"")) {
            return error(118, "Not a member of this consortium");
        }
        String type = str(req, "type");
        JsonObject u = "mobile".equals(type) ? user("mobile", name) : "email".equals(type) ? user("email", name)
                : user("email", name) != null ? user("email", name) : user("mobile", name);
        if (u == null || !password.equals(str(u, "password"))) {
            return error(104, "The Email Id or Password is Incorrect.");
        }
        String loginId = str(u, "loginId");
        boolean clear = req.has("clearMobileSession") && "true".equals(str(req, "clearMobileSession"));
        if (sessions.containsKey(loginId) && !sessions.get(loginId).equals(deviceId) && !clear) {
            return error(108, "Logged In on different device");
        }
        sessions.put(loginId, deviceId);
        JsonObject d = new JsonObject();
        d.addProperty("libraryId", str(u, "libraryId"));
        d.addProperty("orgId", str(org, "orgId"));
        d.addProperty("profilePic", str(u, "profilePic"));
        d.addProperty("orgName", str(org, "orgName"));
        d.addProperty("userName", str(u, "name"));
        d.addProperty("email", str(u, "email"));
        d.addProperty("contactNos", str(u, "mobile"));
        d.addProperty("loginId", loginId);
        d.add("consortiumIds", org.get("consortiumIds"));
        JsonObject answer = new JsonObject();
        answer.add("data", d);
        return ok(answer);
    }

    private static JsonObject forgotPassword(JsonObject req) {
        String typed = str(req, "email");
        if (empty(typed)) {
            return error(101, "Please enter your registered e-mail or mobile number");
        }
        JsonObject u = user("email", typed) != null ? user("email", typed) : user("mobile", typed);
        if (u == null) {
            return error(117, "Please enter registered email address");
        }
        String message = empty(str(u, "email"))
                ? "Your password has been sent by SMS to " + str(u, "mobile")
                : "A link to reset your password has been sent to " + str(u, "email");
        return ok(new JsonObject(), message);
    }

    /** Login reads nothing of this answer; it only goes on with its chain. */
    private static JsonObject orgAssets() {
        return ok(new JsonObject());
    }

    private static JsonObject orgIp() {
        JsonObject answer = new JsonObject();
        answer.add("orgIpAddressData", org.get("ipRanges"));
        answer.add("orgPublicIpData", org.get("publicIp"));
        answer.addProperty("proxyPort", str(org, "proxyPort"));
        return ok(answer);
    }

    private static JsonObject contentTypes() {
        JsonArray names = new JsonArray();
        JsonObject codes = new JsonObject();
        for (JsonElement e : org.getAsJsonArray("contentTypes")) {
            names.add(str(e.getAsJsonObject(), "name"));
            codes.add(str(e.getAsJsonObject(), "name"), e.getAsJsonObject().get("code"));
        }
        JsonObject answer = new JsonObject();
        answer.add("orgContentTypes", names);
        answer.add("data", codes);
        return ok(answer);
    }

    private static JsonObject remoteAccess() {
        JsonArray list = new JsonArray();
        for (JsonElement e : org.getAsJsonArray("remoteAccessDomains")) {
            JsonObject d = new JsonObject();
            d.add("domainUrl", e);
            list.add(d);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", list);
        return ok(answer);
    }

    private static JsonObject visibility() {
        JsonObject answer = new JsonObject();
        answer.add("data", org.get("menuVisibility"));
        return ok(answer);
    }

    private static JsonArray pages(JsonArray source) {
        JsonArray list = new JsonArray();
        for (JsonElement e : source) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.remove("linkBody");
            if (p.get("isLink").getAsBoolean()) {
                p.addProperty("staticPageBlob", url(str(p, "staticPageBlob")));
            }
            p.add("subPages", pages(p.getAsJsonArray("subPages")));
            list.add(p);
        }
        return list;
    }

    private static JsonObject staticPages() {
        JsonArray list = pages(org.getAsJsonArray("staticPages"));
        if (list.size() == 0) {
            return error(109, "No record found");
        }
        JsonObject answer = new JsonObject();
        answer.add("data", list);
        return ok(answer);
    }

    private static JsonObject listNotifications(JsonObject req) {
        Set<Integer> read = readNotifications.getOrDefault(str(req, "loginId"), new HashSet<>());
        List<JsonObject> all = new ArrayList<>();
        int unread = 0;
        for (JsonElement e : data.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            int id = n.get("id").getAsInt();
            int readers = 0;
            for (Set<Integer> s : readNotifications.values()) {
                readers += s.contains(id) ? 1 : 0;
            }
            unread += read.contains(id) ? 0 : 1;
            if (read.contains(id)) {
                continue; // the app's list holds the unread ones: it drops what it opens and counts the rest
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("orgId", str(org, "orgId"));
            item.addProperty("title", str(n, "title"));
            item.addProperty("description", str(n, "description"));
            item.addProperty("createdDate", System.currentTimeMillis() - n.get("daysAgo").getAsLong() * 86400000L - id * 60000L);
            item.addProperty("userCount", readers);
            all.add(item);
        }
        all.sort(Comparator.comparingLong((JsonObject n) -> n.get("createdDate").getAsLong()).reversed());
        JsonObject answer = new JsonObject();
        answer.add("data", page(all, req));
        answer.addProperty("totalCount", unread);
        return ok(answer);
    }

    private static JsonObject readNotification(JsonObject req) {
        int id = num(req, "notificationId", 0);
        if (id == 0 || empty(str(req, "loginId"))) {
            return error(101, "Insufficient inputs");
        }
        for (JsonElement e : data.getAsJsonArray("notifications")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                readNotifications.computeIfAbsent(str(req, "loginId"), k -> new HashSet<>()).add(id);
                return ok(new JsonObject());
            }
        }
        return error(109, "No record found");
    }

    private static JsonArray page(List<? extends JsonElement> list, JsonObject req) {
        int offset = Math.max(0, num(req, "offset", 0));
        int limit = num(req, "limit", list.size());
        JsonArray out = new JsonArray();
        for (int i = offset; i < list.size() && i < offset + limit; i++) {
            out.add(list.get(i));
        }
        return out;
    }

    /** Items of data[key] without the "subscribed" flag; only subscribed ones when wanted. */
    private static List<JsonObject> listOf(String key, Boolean subscribed) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            boolean s = o.has("subscribed") && o.remove("subscribed").getAsBoolean();
            if (subscribed == null || subscribed == s) {
                list.add(o);
            }
        }
        return list;
    }

    private static JsonObject imagePaths(JsonObject answer, String kind) {
        answer.addProperty("squarePath", "/resources/images/" + kind + "/square/");
        answer.addProperty("rectanglePath", "/resources/images/" + kind + "/rectangle/");
        answer.addProperty("imgExtension", "jpg");
        return answer;
    }

    private static JsonObject subjects(JsonObject req) {
        List<JsonObject> list = listOf("subjects", "bql".equals(str(req, "show")) ? Boolean.TRUE : null);
        if (list.isEmpty()) {
            return error(109, "No record found");
        }
        JsonObject answer = imagePaths(new JsonObject(), "API_Subject");
        answer.add("data", page(list, req));
        answer.addProperty("totalCount", list.size());
        return ok(answer);
    }

    private static JsonObject sources(JsonObject req) {
        List<JsonObject> subscribed = listOf("sources", Boolean.TRUE);
        List<JsonObject> open = "bql".equals(str(req, "show")) ? new ArrayList<>() : listOf("sources", Boolean.FALSE);
        if (subscribed.isEmpty() && open.isEmpty()) {
            return error(109, "No record found");
        }
        JsonObject answer = imagePaths(new JsonObject(), "API_Publisher");
        JsonArray subscribedPage = page(subscribed, req);
        JsonArray openPage = page(open, req);
        JsonArray both = new JsonArray();
        both.addAll(subscribedPage);
        both.addAll(openPage);
        answer.add("data", both);
        answer.add("subscribedData", subscribedPage);
        answer.add("openData", openPage);
        answer.addProperty("totalCount", subscribed.size() + open.size());
        answer.addProperty("subscribedTotalCount", subscribed.size());
        answer.addProperty("openTotalCount", open.size());
        return ok(answer);
    }

    private static JsonObject sections(JsonObject req) {
        List<JsonObject> list = listOf("sections", null);
        if (list.isEmpty()) {
            return error(109, "No record found");
        }
        list.sort(Comparator.comparingInt(s -> s.get("sequence").getAsInt()));
        for (JsonObject s : list) {
            s.addProperty("orgId", str(org, "orgId"));
        }
        JsonObject answer = new JsonObject();
        answer.add("data", page(list, req));
        answer.addProperty("totalCount", list.size());
        answer.addProperty("sectionDefaultLogo", str(org, "sectionDefaultLogo"));
        return ok(answer);
    }

    // ------------------------------------------------------------------ documents

    private static String nameOf(String listKey, String idKey, String id, String nameKey) {
        for (JsonElement e : data.getAsJsonArray(listKey)) {
            if (id.equals(str(e.getAsJsonObject(), idKey))) {
                return str(e.getAsJsonObject(), nameKey);
            }
        }
        return id;
    }

    private static JsonArray one(String value) {
        JsonArray a = new JsonArray();
        a.add(value);
        return a;
    }

    /** The document's docAttrs as the app reads them: every value an array but sub_category_code. */
    private static JsonObject attrs(JsonObject doc) {
        JsonObject a = new JsonObject();
        a.add("unique_id", one(str(doc, "id")));
        a.add("doc_title", one(str(doc, "title")));
        a.add("author", doc.get("authors"));
        JsonArray subjectNames = new JsonArray();
        for (JsonElement code : doc.getAsJsonArray("subjects")) {
            subjectNames.add(nameOf("subjects", "subjectCode", code.getAsString(), "subjectName"));
        }
        a.add("sub_category_name", subjectNames);
        a.addProperty("sub_category_code", doc.getAsJsonArray("subjects").get(0).getAsString());
        a.add("publisher_source", one(nameOf("sources", "publisherId", str(doc, "source"), "publisherName")));
        a.add("publication_year", one(str(doc, "year")));
        String type = str(doc, "contentType");
        for (JsonElement e : org.getAsJsonArray("contentTypes")) {
            if (type.equals(str(e.getAsJsonObject(), "name"))) {
                a.add("source_type_code", one(str(e.getAsJsonObject(), "code")));
            }
        }
        a.add("source_type_name", one(type));
        a.add("access_type", one("Open".equals(str(doc, "access")) ? "2" : "1"));
        a.add("org_id", one(doc.get("subscribed").getAsBoolean() ? str(org, "orgId") : "2044"));
        if (doc.has("consortia")) {
            a.add("consortia_id", doc.get("consortia"));
        }
        a.add("publication_url", one(url(str(doc, "url"))));
        if (doc.getAsJsonArray("sections").size() > 0) {
            a.add("listname", doc.get("sections"));
        }
        for (Map.Entry<String, JsonElement> e : doc.getAsJsonObject("attrs").entrySet()) {
            // A null in the data leaves that attribute out, as the real server does for some documents.
            if (e.getValue().isJsonNull()) {
                a.remove(e.getKey());
                continue;
            }
            a.add(e.getKey(), one(e.getKey().endsWith("_url") ? url(e.getValue().getAsString()) : e.getValue().getAsString()));
        }
        return a;
    }

    private static List<String> values(JsonObject attrs, String key) {
        List<String> list = new ArrayList<>();
        JsonElement e = attrs.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement v : e.getAsJsonArray()) {
                list.add(v.getAsString());
            }
        } else if (e != null && !e.isJsonNull()) {
            list.add(e.getAsString());
        }
        return list;
    }

    private static String text(JsonObject doc) {
        JsonObject a = attrs(doc);
        StringBuilder sb = new StringBuilder();
        for (String key : new String[]{"doc_title", "author", "sub_category_name", "publisher_source", "publication_name", "source_type_name"}) {
            sb.append(' ').append(String.join(" ", values(a, key)));
        }
        return sb.toString().toLowerCase(Locale.ROOT);
    }

    /** Every word of the query occurs in the document's title, authors, subjects, source, publication or type. */
    private static boolean wordsMatch(String text, String query) {
        for (String word : query.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!word.isEmpty() && !text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static boolean matches(JsonObject doc, String from, String term, String sectionId) {
        JsonObject a = attrs(doc);
        if (!empty(sectionId)) {
            return values(a, "listname").contains(sectionId);
        }
        if (empty(term)) {
            return true;
        }
        switch (from == null ? "" : from) {
            case "Subject": return values(a, "sub_category_name").stream().anyMatch(term::equalsIgnoreCase);
            case "Source": return values(a, "publisher_source").stream().anyMatch(term::equalsIgnoreCase);
            case "Content Type": return values(a, "source_type_name").stream().anyMatch(term::equalsIgnoreCase);
            case "Section": return values(a, "listname").stream().anyMatch(id -> term.equalsIgnoreCase(nameOf("sections", "sectionId", id, "sectionName")));
            default: return wordsMatch(text(doc), term);
        }
    }

    private static List<JsonObject> matching(JsonObject req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("documents")) {
            if (matches(e.getAsJsonObject(), str(req, "searchedFrom"), str(req, "searchTermFilter"), str(req, "sectionId"))) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonObject availableTabs(JsonObject req) {
        List<JsonObject> docs = matching(req);
        JsonArray tabs = new JsonArray();
        for (String type : RESULT_TYPES) {
            if (docs.stream().anyMatch(d -> type.equals(str(d, "resultType")))) {
                tabs.add(type);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", tabs);
        return ok(answer);
    }

    /** Each filter entry is {"field":{"type":..,"filter":{"field":{"operations":{"<op>":{"values":[..],"joinOpr":"OR"}}}}}}. */
    private static boolean passes(JsonObject attrs, JsonElement filterEntry) {
        JsonObject f = filterEntry.isJsonPrimitive() ? JsonParser.parseString(filterEntry.getAsString()).getAsJsonObject() : filterEntry.getAsJsonObject();
        for (Map.Entry<String, JsonElement> field : f.entrySet()) {
            JsonObject operations = field.getValue().getAsJsonObject().getAsJsonObject("filter")
                    .getAsJsonObject(field.getKey()).getAsJsonObject("operations");
            List<String> have = values(attrs, field.getKey());
            for (Map.Entry<String, JsonElement> op : operations.entrySet()) {
                boolean any = false;
                for (JsonElement v : op.getValue().getAsJsonObject().getAsJsonArray("values")) {
                    any |= have.contains(v.getAsString());
                }
                if (!any) {
                    return false;
                }
            }
        }
        return true;
    }

    private static String sortValue(JsonObject doc, String key) {
        switch (key) {
            case "sequence": return String.format("%08d", doc.get("sequence").getAsInt());
            case "doc_title_str": return str(doc, "title").toLowerCase(Locale.ROOT);
            default:
                List<String> v = values(attrs(doc), key);
                return v.isEmpty() ? "" : v.get(0).toLowerCase(Locale.ROOT);
        }
    }

    private static JsonObject search(JsonObject req) {
        String resultType = str(req, "resultType");
        List<JsonObject> docs = new ArrayList<>();
        for (JsonObject doc : matching(req)) {
            boolean keep = empty(resultType) || resultType.equals(str(doc, "resultType"));
            if (keep && req.has("filter") && req.get("filter").isJsonArray()) {
                for (JsonElement f : req.getAsJsonArray("filter")) {
                    keep &= passes(attrs(doc), f);
                }
            }
            if (keep) {
                docs.add(doc);
            }
        }
        if (req.has("sortBy") && req.get("sortBy").isJsonArray() && req.getAsJsonArray("sortBy").size() > 0) {
            for (Map.Entry<String, JsonElement> s : req.getAsJsonArray("sortBy").get(0).getAsJsonObject().entrySet()) {
                Comparator<JsonObject> c = Comparator.comparing(d -> sortValue(d, s.getKey()));
                docs.sort("desc".equalsIgnoreCase(s.getValue().getAsString()) ? c.reversed() : c);
            }
        }
        JsonObject facetMap = new JsonObject();
        for (String facet : FACETS) {
            Map<String, Integer> counts = new TreeMap<>();
            for (JsonObject doc : docs) {
                for (String v : new HashSet<>(values(attrs(doc), facet))) {
                    counts.merge(v, 1, Integer::sum);
                }
            }
            List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
            entries.sort((x, y) -> y.getValue() - x.getValue());
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Integer> e : entries) {
                JsonObject item = new JsonObject();
                item.addProperty("value", e.getKey());
                item.addProperty("count", e.getValue());
                list.add(item);
            }
            if (list.size() > 0) {
                facetMap.add(facet, list);
            }
        }
        List<JsonObject> docList = new ArrayList<>();
        for (JsonObject doc : docs) {
            docList.add(wrap(attrs(doc)));
        }
        JsonObject documentList = new JsonObject();
        documentList.add("doclist", page(docList, req));
        documentList.addProperty("totalHits", docs.size());
        JsonObject d = new JsonObject();
        d.add("documentList", documentList);
        d.add("facetMap", facetMap);
        JsonObject answer = new JsonObject();
        answer.add("data", d);
        return ok(answer);
    }

    private static JsonObject wrap(JsonObject attrs) {
        JsonObject item = new JsonObject();
        item.add("docAttrs", attrs);
        return item;
    }

    private static JsonObject docById(String id) {
        for (JsonElement e : data.getAsJsonArray("documents")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String first(JsonObject attrs, String key) {
        if (attrs == null || !attrs.has(key) || attrs.get(key).isJsonNull()) {
            return null;
        }
        JsonElement e = attrs.get(key);
        if (e.isJsonArray()) {
            return e.getAsJsonArray().size() == 0 ? null : e.getAsJsonArray().get(0).getAsString();
        }
        return e.getAsString();
    }

    private static JsonObject asObject(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? JsonParser.parseString(e.getAsString()).getAsJsonObject() : e.getAsJsonObject();
    }

    /** The data document that posted docAttrs name, by unique_id, publication_url or title. */
    private static JsonObject findDoc(JsonElement posted) {
        JsonObject sent = asObject(posted);
        if (sent == null) {
            return null;
        }
        for (JsonElement e : data.getAsJsonArray("documents")) {
            JsonObject a = attrs(e.getAsJsonObject());
            for (String key : new String[]{"unique_id", "publication_url", "doc_title"}) {
                if (first(sent, key) != null && first(sent, key).equals(first(a, key))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject saveFavourite(String loginId, JsonObject doc, JsonElement posted) {
        JsonObject saved = doc != null ? attrs(doc) : asObject(posted);
        if (empty(loginId) || saved == null || first(saved, "doc_title") == null && first(saved, "publication_name") == null) {
            return error(101, "Insufficient inputs");
        }
        List<JsonObject> list = favourites.computeIfAbsent(loginId, k -> new ArrayList<>());
        for (JsonObject f : list) {
            if (String.valueOf(first(f, "unique_id")).equals(String.valueOf(first(saved, "unique_id")))
                    && String.valueOf(first(f, "publication_url")).equals(String.valueOf(first(saved, "publication_url")))) {
                return error(110, "Item already saved to MyLibrary");
            }
        }
        list.add(saved);
        return ok(new JsonObject());
    }

    private static JsonObject myLibrary(JsonObject req) {
        List<JsonObject> docList = new ArrayList<>();
        String query = str(req, "searchTermFilter");
        for (JsonObject f : favourites.getOrDefault(str(req, "loginId"), new ArrayList<>())) {
            if (empty(query) || wordsMatch(f.toString().toLowerCase(Locale.ROOT), query)) {
                docList.add(wrap(f));
            }
        }
        JsonObject d = new JsonObject();
        d.add("doclist", page(docList, req));
        d.addProperty("totalHits", docList.size());
        JsonObject answer = new JsonObject();
        answer.add("data", d);
        return ok(answer);
    }

    private static JsonObject deleteFavourite(JsonObject req) {
        List<JsonObject> list = favourites.getOrDefault(str(req, "loginId"), new ArrayList<>());
        String itemId = str(req, "itemId");
        String itemUrl = str(req, "itemUrl");
        boolean removed = list.removeIf(f -> itemId != null && itemId.equals(first(f, "unique_id"))
                || itemUrl != null && itemUrl.equals(first(f, "publication_url")));
        return removed ? ok(new JsonObject()) : error(109, "No record found");
    }

    /** /getFilters/<field>/<filter>: the field's values over all documents that contain the filter text. */
    private static JsonObject filterValues(String rest) {
        int slash = rest.indexOf('/');
        String field = slash < 0 ? rest : rest.substring(0, slash);
        String filter = slash < 0 ? "" : URLDecoder.decode(rest.substring(slash + 1), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
        Set<String> found = new java.util.TreeSet<>();
        for (JsonElement e : data.getAsJsonArray("documents")) {
            for (String v : values(attrs(e.getAsJsonObject()), field)) {
                if (v.toLowerCase(Locale.ROOT).contains(filter)) {
                    found.add(v);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("json_content", new Gson().toJsonTree(found));
        return ok(answer);
    }

    private static JsonObject changePassword(JsonObject req) {
        JsonObject u = user("loginId", str(req, "loginId"));
        String oldPassword = str(req, "oldPassword");
        String newPassword = str(req, "newPassword");
        if (u == null || empty(oldPassword) || empty(newPassword)) {
            return error(101, "Insufficient inputs");
        }
        if (!oldPassword.equals(str(u, "password"))) {
            return error(104, "The Email Id or Password is Incorrect.");
        }
        u.addProperty("password", newPassword);
        return ok(new JsonObject(), "Password changed");
    }

    private static Map<String, String> params(JsonObject req) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            map.put(e.getKey(), str(req, e.getKey()));
        }
        return map;
    }

    private static JsonObject log(List<Map<String, String>> into, JsonObject req) {
        into.add(params(req));
        return ok(new JsonObject());
    }

    private static JsonObject accessRequest(JsonObject req) {
        if (user("loginId", str(req, "loginId")) == null) {
            return error(101, "Insufficient inputs");
        }
        accessRequests.add(params(req));
        return ok(new JsonObject(), "Your request has been sent to the library");
    }

    private static JsonObject logout(JsonObject req) {
        String loginId = str(req, "loginId");
        if (loginId == null || !sessions.containsKey(loginId)) {
            return error(107, "Not logged In on device");
        }
        sessions.remove(loginId);
        return ok(new JsonObject());
    }

    // ------------------------------------------------------------------ files

    private static void file(HttpExchange ex, String path) throws IOException {
        for (JsonElement e : data.getAsJsonArray("documents")) {
            JsonObject doc = e.getAsJsonObject();
            if (path.equals(str(doc, "url")) && path.endsWith(".pdf") || path.equals(str(doc, "pdfLink"))) {
                send(ex, 200, "application/pdf", pdf(str(doc, "title")));
                return;
            }
            if (path.equals(str(doc, "url"))) {
                String link = doc.has("pdfLink") ? "<p><a href=\"" + url(str(doc, "pdfLink")) + "\">Download PDF</a></p>" : "";
                send(ex, 200, "text/html; charset=utf-8", html(str(doc, "title"), "<p>" + String.join(", ", values(doc, "authors"))
                        + "</p><p>" + (doc.has("description") ? str(doc, "description") : "") + "</p>" + link));
                return;
            }
        }
        List<JsonElement> pages = new ArrayList<>();
        for (JsonElement p : org.getAsJsonArray("staticPages")) {
            pages.add(p);
            p.getAsJsonObject().getAsJsonArray("subPages").forEach(pages::add);
        }
        for (JsonElement p : pages) {
            if (path.equals(str(p.getAsJsonObject(), "staticPageBlob")) && p.getAsJsonObject().has("linkBody")) {
                send(ex, 200, "text/html; charset=utf-8", html(str(p.getAsJsonObject(), "staticPageName"), str(p.getAsJsonObject(), "linkBody")));
                return;
            }
        }
        send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** A one-page PDF showing the title. */
    static byte[] pdf(String title) {
        String text = title.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        List<String> objects = Arrays.asList(
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(sb.length());
            sb.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            sb.append(String.format("%010d 00000 n \n", offset));
        }
        sb.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
