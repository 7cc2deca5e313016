package com.pv.stubs.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the cloud REST server the app talks to (R.string.cfg_mf_default_server_addr).
 * A small HTTP server on 127.0.0.1 that answers the /rest/... GET calls from the catalog file
 * stubs/cloud/catalog.json: searches filter the catalog, creates, updates and deletes change it
 * in memory, paging follows start_item/max_items. User calls need HTTP Basic auth, asked for by a
 * 401 challenge. It also serves the catalog's image and stream files (stubs/cloud/files),
 * master.lua for the Lua service, and the help and account pages. A share network's link page
 * calls back the portal under its own name, PORTAL, which the phone resolves to this machine.
 */
public final class CloudServer {

    private static final String SCRIPT = "/resources/shared/scripts/unravel/lua/v1/master.lua";

    private final File dir;
    private HttpServer http;
    private JSONObject cat;
    private String base;
    private int nextId = 1000;
    private final java.util.Set<String> linked = new java.util.HashSet<>();
    private String portal;
    /** The portal's host name, which the app knows its share callback pages by. */
    public static final String PORTAL = "media-portal.example";
    /** The statuses posted to the share networks: "network user: status url". */
    public final List<String> posts = java.util.Collections.synchronizedList(new ArrayList<>());

    /** dir holds catalog.json, master.lua, files/, help/ and account/. */
    public CloudServer(File dir) {
        this.dir = dir;
    }

    /** Loads the catalog afresh and serves it on 127.0.0.1:port. */
    public synchronized void start(int port) throws IOException, JSONException {
        cat = new JSONObject(new String(Files.readAllBytes(new File(dir, "catalog.json").toPath()),
                StandardCharsets.UTF_8));
        base = "http://127.0.0.1:" + port;
        portal = "http://" + PORTAL + ":" + port;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/rest/", this::rest);
        http.createContext("/account/link", this::link);
        http.createContext("/account/linked", ex -> send(ex, 200, "text/xml", "<stat>ok</stat>".getBytes(StandardCharsets.UTF_8)));
        http.createContext("/account/new", this::newUser);
        http.createContext("/", this::file);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    // ---- static files: images, streams, pages, master.lua

    private void file(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals(SCRIPT)) {
            path = "/master.lua";
        } else if (path.startsWith("/account/") || path.startsWith("/help/")) {
            path = path.endsWith(".html") ? path : path + ".html";
        }
        File f = new File(dir, path);
        if (path.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4"
                : path.endsWith(".html") ? "text/html" : "text/plain";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    /**
     * The sign-in page a token's authorization URL opens: links the network, then calls back the
     * portal, whose page reads "ok".
     */
    private void link(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        synchronized (this) {
            linked.add(q.get("network") + ":" + q.get("user"));
        }
        ex.getResponseHeaders().add("Location", portal + "/account/linked");
        send(ex, 302, "text/plain", new byte[0]);
    }

    /** The sign-up page: its form comes back with user and password, which become a new user. */
    private void newUser(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (!q.containsKey("user")) {
            file(ex);
            return;
        }
        String page;
        try {
            synchronized (this) {
                boolean taken = q.get("user").isEmpty();
                for (JSONObject u : objects(cat.getJSONArray("users"))) {
                    taken |= u.getString("username").equals(q.get("user"));
                }
                if (!taken) {
                    cat.getJSONArray("users").put(new JSONObject().put("username", q.get("user"))
                            .put("password", q.getOrDefault("password", "")).put("id", String.valueOf(nextId++))
                            .put("enabled", "1"));
                }
                page = taken ? "<p>That name is taken.</p><a href=\"/account/new\">Back</a>"
                        : "<p>Account created.</p><script>jsInterface.accountCreated();"
                                + "jsInterface.registrationComplete();</script>";
            }
        } catch (JSONException e) {
            page = "<p>" + e.getMessage() + "</p>";
        }
        send(ex, 200, "text/html", ("<html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---- REST calls

    private void rest(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        String service = parts.length > 2 ? parts[2] : "";
        String method = parts.length > 3 ? parts[3] : "";
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        JSONObject reply;
        try {
            synchronized (this) {
                reply = answer(ex, service, method, q);
            }
        } catch (JSONException e) {
            reply = fail(service, method, "MFAPI0500", e.getMessage());
        }
        if (reply != null) {
            send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The reply for one call, or null once a 401 challenge has been sent. */
    private JSONObject answer(HttpExchange ex, String service, String method, Map<String, String> q)
            throws JSONException, IOException {
        String call = service + "/" + method;
        JSONObject user = user(ex);
        boolean userCall = call.equals("user/activeUser") || service.equals("fav")
                || call.equals("videohub/userSmartlists") || method.startsWith("createSmartlist")
                || call.equals("videohub/updateSmartlist") || call.equals("videohub/removeSmartlist")
                || method.endsWith("PrefValue") || method.equals("getPrefValues")
                || service.equals("twitter") || service.equals("facebookCommunity");
        if (userCall && user == null || ex.getRequestHeaders().containsKey("Authorization") && user == null) {
            ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"cloud\"");
            send(ex, 401, "text/plain", "authorization needed".getBytes(StandardCharsets.UTF_8));
            return null;
        }
        JSONObject r = ok(service, method);
        if (service.equals("twitter") || service.equals("facebookCommunity")) {
            return share(r, service, method, user, q);
        }
        switch (call) {
            case "user/activeUser": {
                JSONObject u = new JSONObject().put("username", user.getString("username"))
                        .put("id", user.getString("id")).put("enabled", user.optString("enabled", "1"));
                if (user.has("email")) {
                    u.put("email", user.getString("email"));
                }
                return r.put("user", u);
            }
            case "search/termSearch":
                return termSearch(r, q);
            case "search/popularPhraseSearch": {
                String text = q.getOrDefault("query", "").toLowerCase(Locale.ROOT);
                JSONArray phrases = new JSONArray();
                for (JSONObject v : videos()) {
                    if (v.getString("name").toLowerCase(Locale.ROOT).startsWith(text)) {
                        phrases.put(v.getString("name"));
                    }
                    for (String t : strings(v.getJSONArray("tags"))) {
                        if (t.startsWith(text) && !strings(phrases).contains(t)) {
                            phrases.put(t);
                        }
                    }
                }
                return r.put("phraseList", phrases);
            }
            case "videohub/videoDetails": {
                JSONObject v = video(q.get("videoId"));
                if (v == null) {
                    return fail(service, method, "MFAPI0100", "No video " + q.get("videoId"));
                }
                return r.put("video", videoJson(v));
            }
            case "videohub/relatedVideos": {
                JSONObject v = video(q.get("videoId"));
                if (v == null) {
                    return fail(service, method, "MFAPI0100", "No video " + q.get("videoId"));
                }
                List<JSONObject> related = new ArrayList<>();
                for (JSONObject o : videos()) {
                    if (o != v && shareTag(o, v)) {
                        related.add(o);
                    }
                }
                return videoList(r, related, q);
            }
            case "videohub/featuredVideos": {
                List<JSONObject> featured = new ArrayList<>();
                for (JSONObject o : videos()) {
                    if (o.optBoolean("featured")) {
                        featured.add(o);
                    }
                }
                return videoList(r, featured, q);
            }
            case "videohub/popularVideos": {
                List<JSONObject> all = videos();
                all.sort(Comparator.comparingLong((JSONObject o) -> -Long.parseLong(o.optString("views", "0"))));
                return videoList(r, all, q);
            }
            case "videohub/smartlists":
            case "videohub/userSmartlists": {
                List<JSONObject> lists = new ArrayList<>();
                for (JSONObject c : objects(cat.getJSONArray("channels"))) {
                    if (method.equals("smartlists") ? c.optBoolean("public")
                            : c.getString("owner").equals(user.getString("username"))) {
                        lists.add(c);
                    }
                }
                JSONArray out = new JSONArray();
                for (JSONObject c : page(lists, q)) {
                    out.put(channelJson(c));
                }
                return r.put("recordCount", String.valueOf(lists.size())).put("smartlistList", out);
            }
            case "videohub/smartlistDetails": {
                JSONObject c = channel(q.get("smartlist_id"));
                return c == null ? fail(service, method, "MFAPI0101", "No smartlist")
                        : r.put("smartlist", channelJson(c));
            }
            case "videohub/smartlistItems": {
                JSONObject c = channel(q.get("smartlist_id"));
                if (c == null) {
                    return fail(service, method, "MFAPI0101", "No smartlist");
                }
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject v : videos()) {
                    for (JSONObject s : objects(c.getJSONArray("seeds"))) {
                        if (matches(v, s.getString("value"))) {
                            items.add(v);
                            break;
                        }
                    }
                }
                return videoList(r, items, q);
            }
            case "videohub/updateSmartlist": {
                JSONObject c = ownChannel(q.get("smartlist_id"), user);
                if (c == null) {
                    return fail(service, method, "MFAPI0101", "No smartlist of this user");
                }
                c.put("name", q.getOrDefault("name", c.getString("name")));
                c.put("description", q.getOrDefault("description", c.getString("description")));
                if (q.containsKey("seeds")) {
                    c.put("seeds", seeds(q.get("seeds").split(","), q.getOrDefault("seedWeights", "").split(",")));
                }
                return r.put("smartlist", channelJson(c));
            }
            case "videohub/removeSmartlist": {
                JSONObject c = ownChannel(q.get("smartlist_id"), user);
                if (c == null) {
                    return fail(service, method, "MFAPI0101", "No smartlist of this user");
                }
                remove(cat.getJSONArray("channels"), c);
                return r;
            }
            case "videohub/createSmartlistFromVideo":
            case "videohub/createSmartlistFromTermSearch": {
                String[] values;
                if (method.endsWith("Video")) {
                    JSONObject v = video(q.get("video_id"));
                    if (v == null) {
                        return fail(service, method, "MFAPI0100", "No video " + q.get("video_id"));
                    }
                    values = strings(v.getJSONArray("tags")).toArray(new String[0]);
                } else {
                    values = new String[] {q.getOrDefault("query", "")};
                }
                JSONObject c = new JSONObject().put("id", String.valueOf(nextId++))
                        .put("name", q.getOrDefault("name", "")).put("description", q.getOrDefault("description", ""))
                        .put("owner", user.getString("username")).put("public", false)
                        .put("seeds", seeds(values, new String[0]));
                cat.getJSONArray("channels").put(c);
                return r.put("smartlist", channelJson(c));
            }
            case "usage/addUsage": {
                JSONObject v = video(q.get("item_id"));
                if (v == null || q.getOrDefault("action", "").isEmpty()) {
                    return fail(service, method, "MFAPI0002", "Missing action or item");
                }
                if (q.get("action").equals("PLAYED_ITEM")) {
                    v.put("views", String.valueOf(Long.parseLong(v.getString("views")) + 1));
                }
                cat.getJSONArray("usage").put(new JSONObject().put("action", q.get("action")).put("item", q.get("item_id")));
                return r;
            }
            case "flaggedcontent/flagItem": {
                JSONObject v = video(q.get("itemId"));
                if (v == null) {
                    return fail(service, method, "MFAPI0100", "No video " + q.get("itemId"));
                }
                int mask = Integer.parseInt(q.getOrDefault("explicitMask", "0").isEmpty() ? "0" : q.get("explicitMask"));
                v.put("explicit", String.valueOf(Integer.parseInt(v.getString("explicit")) | mask));
                cat.getJSONArray("flags").put(new JSONObject().put("item", q.get("itemId"))
                        .put("mask", mask).put("text", q.getOrDefault("flaggedField", "")));
                return r;
            }
            case "fav/create": {
                JSONObject v = video(q.get("itemId"));
                if (v == null || fav(user, q.get("itemId")) != null) {
                    return fail(service, method, "MFFAV0001", "Cannot bookmark " + q.get("itemId"));
                }
                String id = String.valueOf(nextId++);
                cat.getJSONArray("favourites").put(new JSONObject().put("id", id)
                        .put("user", user.getString("username")).put("itemId", q.get("itemId"))
                        .put("name", q.getOrDefault("name", "")).put("tags", q.getOrDefault("tags", ""))
                        .put("time", System.currentTimeMillis()));
                return r.put("result", id);
            }
            case "fav/delete": {
                int removed = 0;
                for (String id : q.getOrDefault("ids", "").split(",")) {
                    for (JSONObject f : objects(cat.getJSONArray("favourites"))) {
                        if (f.getString("id").equals(id) && f.getString("user").equals(user.getString("username"))) {
                            remove(cat.getJSONArray("favourites"), f);
                            removed++;
                        }
                    }
                }
                return removed == 0 ? fail(service, method, "MFFAV0002", "No such bookmark") : r;
            }
            case "fav/find":
                return findFavs(r, q, user);
            case "userPref/getApplicationID":
                return r.put("applicationID", cat.getJSONObject("app"));
            case "userPref/getPrefDefinitions": {
                JSONArray defs = new JSONArray();
                List<String> names = List.of(q.getOrDefault("pref_names", "").split(","));
                for (JSONObject d : objects(cat.getJSONArray("preferenceDefinitions"))) {
                    if (names.contains(d.getString("prefName"))) {
                        defs.put(new JSONObject(d.toString()).put("appId", cat.getJSONObject("app").getString("appId")));
                    }
                }
                return r.put("PreferenceDefinitions", defs);
            }
            case "userPref/getPrefValues": {
                JSONArray values = new JSONArray();
                List<String> ids = List.of(q.getOrDefault("pref_ids", "").split(","));
                for (JSONObject p : objects(cat.getJSONArray("preferenceValues"))) {
                    if (p.getString("user").equals(user.getString("username")) && ids.contains(p.getString("prefId"))) {
                        values.put(prefJson(p, user));
                    }
                }
                return r.put("PreferenceValues", values);
            }
            case "userPref/createPrefValue":
            case "userPref/updatePrefValue": {
                JSONObject p = pref(user, q.get("pref_id"));
                if (method.startsWith("create") == (p != null)) {
                    return fail(service, method, "MFAPI0003", "Preference value " + (p == null ? "missing" : "exists"));
                }
                if (p == null) {
                    p = new JSONObject().put("user", user.getString("username")).put("prefId", q.get("pref_id"));
                    cat.getJSONArray("preferenceValues").put(p);
                }
                p.put("value", q.getOrDefault("pref_value", ""));
                return r;
            }
            case "app/checkForUpdates": {
                String client = q.getOrDefault("client_version", "");
                String version = client.substring(client.indexOf('$') + 1);
                if (compare(version, cat.getString("minimumVersion")) < 0) {
                    JSONObject install = new JSONObject().put("command", "update")
                            .put("installUrl", base + cat.getString("installUrl"));
                    r.put("directives", new JSONObject().put("mandatory", new JSONArray().put(install)));
                }
                return r;
            }
            default:
                return fail(service, method, "MFAPI0404", "Unknown call " + call);
        }
    }

    private JSONObject termSearch(JSONObject r, Map<String, String> q) throws JSONException {
        String text = q.getOrDefault("query", "");
        JSONArray hits = new JSONArray();
        int total;
        if ("35".equals(q.get("item_types"))) {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject c : objects(cat.getJSONArray("channels"))) {
                if (c.optBoolean("public") && (contains(c.getString("name"), text) || seedText(c).contains(text.toLowerCase(Locale.ROOT)))) {
                    found.add(c);
                }
            }
            total = found.size();
            for (JSONObject c : page(found, q)) {
                hits.put(new JSONObject().put("id", c.getString("id")).put("type", "smartlist").put("itemTypeId", "35")
                        .put("score", "1").put("metadataList", new JSONArray().put(meta("name", c.getString("name")))
                                .put(meta("seeds", seedText(c))).put(meta("image", base + "/files/101.png"))));
            }
        } else {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject v : videos()) {
                if (matches(v, text)) {
                    found.add(v);
                }
            }
            String order = q.get("orderBy");
            if (order != null) {
                String key = order.equals("sourceViewCount") ? "views" : "rating";
                found.sort(Comparator.comparingDouble((JSONObject o) -> -Double.parseDouble(o.optString(key, "0"))));
            }
            total = found.size();
            for (JSONObject v : page(found, q)) {
                hits.put(new JSONObject().put("id", v.getString("id")).put("serviceName", v.getString("service"))
                        .put("score", "1").put("itemTypeId", "1").put("type", "video")
                        .put("metadataList", new JSONArray().put(meta("videoName", v.getString("name")))
                                .put(meta("explicit", v.getString("explicit"))).put(meta("sourceViewCount", v.getString("views")))
                                .put(meta("sourceRating", v.getString("rating"))).put(meta("image", base + v.getString("image")))
                                .put(meta("duration", v.getString("duration")))));
            }
        }
        JSONArray groups = new JSONArray();
        if (hits.length() > 0) {
            groups.put(new JSONObject().put("type", "1".equals(q.get("item_types")) ? "video" : "smartlist").put("hitList", hits));
        }
        return r.put("totalHits", String.valueOf(total)).put("resultGroupList", groups);
    }

    /** Twitter and Facebook: a network not linked yet answers with the token to link it. */
    private JSONObject share(JSONObject r, String service, String method, JSONObject user, Map<String, String> q)
            throws JSONException {
        String name = user.getString("username");
        String key = service + ":" + name;
        if (!linked.contains(key)) {
            String url = base + "/account/link?network=" + service + "&user=" + name;
            return r.put("stat", "fail").put("exception", new JSONObject().put("code", "1").put("token",
                    new JSONObject().put("authenticationUrl", url).put("authorizationUrl", url)
                            .put("token", "token-" + name).put("callbackUrl", portal + "/account/linked")));
        }
        if (method.equals("deleteUser")) {
            linked.remove(key);
        } else if (method.equals("updateStatus") && q.getOrDefault("status", "").isEmpty()) {
            return fail(service, method, "MFAPI0002", "Missing status");
        } else if (method.equals("updateStatus")) {
            posts.add(service + " " + name + ": " + q.get("status") + " " + q.get("url"));
        }
        return r.put("socialNetworkUser", new JSONObject().put("username", name).put("realName", name)
                .put("profileUrl", base + "/account/" + service + "/" + name));
    }

    private JSONObject findFavs(JSONObject r, Map<String, String> q, JSONObject user) throws JSONException {
        List<JSONObject> favs = new ArrayList<>();
        for (JSONObject f : objects(cat.getJSONArray("favourites"))) {
            if (f.getString("user").equals(user.getString("username"))
                    && (!q.containsKey("itemId") || f.getString("itemId").equals(q.get("itemId")))) {
                favs.add(f);
            }
        }
        // the app's bookmark lists sort by "date" or "alpha", "asc" or "desc"
        String order = q.getOrDefault("orderBy", "");
        if (order.equals("name") || order.equals("alpha") || order.equals("timeCreated") || order.equals("date")) {
            String key = order.equals("name") || order.equals("alpha") ? "name" : "time";
            favs.sort(Comparator.comparing((JSONObject f) -> f.optString(key)));
            if ("reverse".equals(q.get("orderDirection")) || "desc".equals(q.get("orderDirection"))) {
                java.util.Collections.reverse(favs);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject f : page(favs, q)) {
            JSONObject v = video(f.getString("itemId"));
            JSONObject item = new JSONObject().put("videoName", v.getString("name"))
                    .put("resourceList", new JSONArray().put(new JSONObject().put("duration", v.getString("duration"))
                            .put("serviceName", v.getString("service"))))
                    .put("imageList", new JSONArray().put(new JSONObject().put("source", base + v.getString("image"))));
            out.put(new JSONObject().put("itemTypeId", "1").put("id", f.getString("id")).put("itemId", f.getString("itemId"))
                    .put("name", f.getString("name")).put("timeCreated", new JSONObject().put("time", f.getLong("time")))
                    .put("item", new JSONArray().put(item)));
        }
        return r.put("totalResults", String.valueOf(favs.size())).put("userFavList", out);
    }

    // ---- reply shapes

    private JSONObject videoList(JSONObject r, List<JSONObject> list, Map<String, String> q) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject v : page(list, q)) {
            out.put(videoJson(v));
        }
        return r.put("totalResults", String.valueOf(list.size())).put("videoList", out);
    }

    private JSONObject videoJson(JSONObject v) throws JSONException {
        JSONObject res = new JSONObject().put("type", "resource").put("itemTypeId", "1")
                .put("duration", v.getString("duration")).put("format", "video/mp4")
                .put("mediaDate", new JSONObject().put("time", v.getLong("date")))
                .put("resourceId", v.getString("id") + "1").put("streamUrl", base + v.getString("stream"))
                .put("serviceName", v.getString("service"));
        return new JSONObject().put("type", "video").put("id", v.getString("id")).put("name", v.getString("name"))
                .put("videoName", v.getString("name")).put("description", v.getString("description"))
                .put("explicitMask", v.getString("explicit")).put("sourceRating", v.getString("rating"))
                .put("sourceViewCount", v.getString("views")).put("tagList", v.getJSONArray("tags"))
                .put("imageList", new JSONArray().put(new JSONObject().put("type", "image").put("source", base + v.getString("image"))))
                .put("resourceList", new JSONArray().put(res));
    }

    private JSONObject channelJson(JSONObject c) throws JSONException {
        JSONArray seeds = new JSONArray();
        for (JSONObject s : objects(c.getJSONArray("seeds"))) {
            seeds.put(new JSONObject().put("type", "seed").put("seedValue", s.getString("value"))
                    .put("seedWeight", s.getString("weight")).put("id", s.getString("id")));
        }
        // a user's own channel carries the user's id and no application id; the app's carry its id
        JSONObject owner = null;
        for (JSONObject u : objects(cat.getJSONArray("users"))) {
            if (u.getString("username").equals(c.getString("owner"))) {
                owner = u;
            }
        }
        String first = seeds.length() > 0 ? seeds.getJSONObject(0).getString("seedValue") : "";
        String image = "/files/101.png";
        for (JSONObject v : videos()) {
            if (matches(v, first)) {
                image = v.getString("image");
                break;
            }
        }
        return new JSONObject().put("type", "smartlist").put("id", c.getString("id")).put("name", c.getString("name"))
                .put("description", c.getString("description")).put("itemTypeId", "35")
                .put("applicationId", owner == null ? cat.getJSONObject("app").getString("appId") : "")
                .put("userId", owner == null ? "" : owner.getString("id"))
                .put("seedList", seeds).put("imageList", new JSONArray().put(new JSONObject().put("type", "image")
                        .put("isPrimary", "true").put("source", base + image).put("height", "8").put("width", "8")
                        .put("sourceType", "video")));
    }

    private JSONObject prefJson(JSONObject p, JSONObject user) throws JSONException {
        return new JSONObject().put("appId", cat.getJSONObject("app").getString("appId"))
                .put("prefId", p.getString("prefId")).put("prefValue", p.getString("value"))
                .put("userId", user.getString("id"));
    }

    private static JSONObject ok(String service, String method) throws JSONException {
        return new JSONObject().put("stat", "ok").put("response@service", service).put("response@method", method);
    }

    private static JSONObject fail(String service, String method, String code, String msg) {
        try {
            return ok(service, method).put("stat", "fail").put("error_code", code).put("error_msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject meta(String name, String value) throws JSONException {
        return new JSONObject().put("name", name).put("value", value);
    }

    // ---- catalog look-ups

    private List<JSONObject> videos() throws JSONException {
        return objects(cat.getJSONArray("videos"));
    }

    private JSONObject video(String id) throws JSONException {
        for (JSONObject v : videos()) {
            if (v.getString("id").equals(id)) {
                return v;
            }
        }
        return null;
    }

    private JSONObject channel(String id) throws JSONException {
        for (JSONObject c : objects(cat.getJSONArray("channels"))) {
            if (c.getString("id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    private JSONObject ownChannel(String id, JSONObject user) throws JSONException {
        JSONObject c = channel(id);
        return c != null && c.getString("owner").equals(user.getString("username")) ? c : null;
    }

    private JSONObject fav(JSONObject user, String itemId) throws JSONException {
        for (JSONObject f : objects(cat.getJSONArray("favourites"))) {
            if (f.getString("user").equals(user.getString("username")) && f.getString("itemId").equals(itemId)) {
                return f;
            }
        }
        return null;
    }

    private JSONObject pref(JSONObject user, String prefId) throws JSONException {
        for (JSONObject p : objects(cat.getJSONArray("preferenceValues"))) {
            if (p.getString("user").equals(user.getString("username")) && p.getString("prefId").equals(prefId)) {
                return p;
            }
        }
        return null;
    }

    /** The catalog user named by a valid Basic Authorization header, else null. */
    private JSONObject user(HttpExchange ex) throws JSONException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        String[] up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        for (JSONObject u : objects(cat.getJSONArray("users"))) {
            if (up.length == 2 && u.getString("username").equals(up[0]) && u.getString("password").equals(up[1])) {
                return u;
            }
        }
        return null;
    }

    private boolean matches(JSONObject v, String text) throws JSONException {
        if (text.isEmpty()) {
            return true;
        }
        return contains(v.getString("name"), text) || contains(v.getString("description"), text)
                || strings(v.getJSONArray("tags")).contains(text.toLowerCase(Locale.ROOT));
    }

    private static boolean shareTag(JSONObject a, JSONObject b) throws JSONException {
        for (String t : strings(a.getJSONArray("tags"))) {
            if (strings(b.getJSONArray("tags")).contains(t)) {
                return true;
            }
        }
        return false;
    }

    private static String seedText(JSONObject c) throws JSONException {
        StringBuilder sb = new StringBuilder();
        for (JSONObject s : objects(c.getJSONArray("seeds"))) {
            sb.append(sb.length() > 0 ? "," : "").append(s.getString("value"));
        }
        return sb.toString();
    }

    private JSONArray seeds(String[] values, String[] weights) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < values.length; i++) {
            if (!values[i].isEmpty()) {
                out.put(new JSONObject().put("id", String.valueOf(nextId++)).put("value", values[i])
                        .put("weight", i < weights.length && !weights[i].isEmpty() ? weights[i] : "1"));
            }
        }
        return out;
    }

    private static boolean contains(String s, String text) {
        return s.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
    }

    /** The start_item/max_items window of a list; no paging parameters give the whole list. */
    private static <T> List<T> page(List<T> list, Map<String, String> q) {
        int start = number(q.get("start_item"), 0);
        int max = number(q.get("max_items"), list.size());
        return list.subList(Math.min(start, list.size()), Math.min(start + max, list.size()));
    }

    private static int number(String s, int dflt) {
        try {
            return Math.max(0, Integer.parseInt(s));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = number(i < x.length ? x[i] : "0", 0) - number(i < y.length ? y[i] : "0", 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static List<JSONObject> objects(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getString(i));
        }
        return out;
    }

    private static void remove(JSONArray a, JSONObject o) throws JSONException {
        for (int i = 0; i < a.length(); i++) {
            if (a.get(i) == o) {
                a.remove(i);
                return;
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
