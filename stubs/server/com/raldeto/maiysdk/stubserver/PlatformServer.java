// Stand-in for the game's platform server (the SDK's backend: login, game info, user data, community,
// group chat, event reports and the pages/files it hosts). Used by the tests and the example run only.
// A JDK HttpServer on 127.0.0.1: data from platform-data.json (class path), state in memory.
package com.raldeto.maiysdk.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class PlatformServer {

    private interface Handler {
        Object handle(Request r) throws Fail;
    }

    private static final class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final class Request {
        final JsonObject body;
        final String token;

        Request(JsonObject body, String token) {
            this.body = body;
            this.token = token == null ? "" : token;
        }

        String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        /** The logged-in user of the token header. */
        String user() throws Fail {
            String user = tokens.get(token);
            if (user == null) throw new Fail(401, "请先登录");
            return user;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Map<String, Handler> POST = new HashMap<>();
    private static final Map<String, Object[]> GET = new HashMap<>(); // path -> {content type, bytes}

    private static HttpServer server;
    private static String base;
    private static JsonObject data;
    private static final List<JsonObject> posts = new ArrayList<>();

    private static final Map<String, String> tokens = new HashMap<>();
    private static final Set<String> joined = new HashSet<>();
    private static final List<JsonObject> messages = new ArrayList<>();
    private static final List<String> events = new ArrayList<>();
    private static final Map<String, String> unids = new HashMap<>();

    static {
        POST.put("login", r -> {
            JsonObject account = account(r.str("username"));
            if (account == null) throw new Fail(400, "账号不存在");
            if (!account.get("password").getAsString().equals(r.str("password"))) throw new Fail(400, "密码错误");
            String token = UUID.randomUUID().toString();
            tokens.put(token, r.str("username"));
            return map("username", r.str("username"), "token", token);
        });
        POST.put("getGameInfo", PlatformServer::game);
        POST.put("getMineInfo", r -> map("mobile", account(r.user()).get("mobile"), "card_list", data.get("cards")));
        POST.put("getActiveWelfare", r -> map("list", data.get("welfare")));
        POST.put("getCommunity", r -> {
            game(r);
            int type = num(r.body, "type", 0);
            JsonObject p = r.body.has("pagination") ? r.body.getAsJsonObject("pagination") : new JsonObject();
            int page = Math.max(1, num(p, "page", 1));
            int count = Math.max(1, num(p, "count", 10));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject post : posts) {
                if (post.get("type").getAsInt() == type) list.add(post);
            }
            int from = Math.min(list.size(), (page - 1) * count);
            return map("community_list", list.subList(from, Math.min(list.size(), from + count)),
                    "pagination", map("currentPage", page, "perPage", count, "totalCount", list.size()));
        });
        POST.put("getMemberInfo", r -> {
            boolean in = joined.contains(r.user());
            // the chat page calls this server with the login token, so it doubles as the IM token
            return map("imUrl", base + "/im", "yx_account", "yx_" + r.user(), "yx_token", r.token,
                    "tid", in ? tid() : "", "is_join_cluster", in);
        });
        POST.put("joinTeam", r -> {
            joined.add(r.user());
            return map("tid", tid());
        });
        POST.put("leaveTeam", r -> {
            String user = r.user();
            team(r);
            if (!joined.remove(user)) throw new Fail(400, "未加入群聊");
            return null;
        });
        POST.put("getClusterInfo", r -> {
            r.user();
            JsonObject team = team(r);
            return map("tid", tid(), "pack_serialcode", team.get("pack_serialcode"),
                    "announcement", map("list", team.get("announcements")));
        });
        POST.put("getClusterMsg", r -> {
            r.user();
            team(r);
            return map("list", messages.subList(Math.max(0, messages.size() - 20), messages.size()));
        });
        POST.put("sendMsg", r -> {
            String user = r.user();
            team(r);
            if (!joined.contains(user)) throw new Fail(400, "未加入群聊");
            if (r.str("text").trim().isEmpty()) throw new Fail(400, "消息不能为空");
            addMessage(user, r.str("text"), base + "/icon.png");
            return null;
        });
        POST.put("unid", r -> {
            String user = r.user();
            if (!unids.containsKey(user)) unids.put(user, UUID.randomUUID().toString());
            return map("unid", unids.get(user));
        });
        POST.put("createEvents", r -> {
            if (r.str("code").isEmpty()) throw new Fail(400, "事件编码为空");
            events.add(r.str("code"));
            return null;
        });
    }

    public static synchronized void start(int port) {
        if (server != null) return;
        try {
            base = "http://127.0.0.1:" + port;
            String text = new String(readAll(PlatformServer.class.getResourceAsStream("/platform-data.json")),
                    StandardCharsets.UTF_8);
            data = GSON.fromJson(text.replace("{base}", base), JsonObject.class);
            for (JsonElement e : data.getAsJsonArray("posts")) posts.add(e.getAsJsonObject());
            for (JsonElement e : data.getAsJsonArray("post_templates")) {
                JsonObject t = e.getAsJsonObject();
                for (int n = 1; n <= t.get("count").getAsInt(); n++) {
                    JsonObject post = new JsonObject();
                    post.addProperty("type", t.get("type").getAsInt());
                    post.addProperty("id", String.valueOf(t.get("first_id").getAsInt() + n - 1));
                    post.addProperty("tagid", t.get("tagid").getAsString());
                    post.addProperty("title", String.format(t.get("title").getAsString(), n));
                    post.addProperty("content", String.format(t.get("content").getAsString(), n));
                    posts.add(post);
                }
            }
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("pages").entrySet()) {
                JsonObject page = e.getValue().getAsJsonObject();
                String title = page.get("title").getAsString();
                GET.put("/" + e.getKey(), html("<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title
                        + "</title></head><body><h3>" + title + "</h3><p>" + page.get("text").getAsString() + "</p></body></html>"));
            }
            GET.put("/im", html(IM_PAGE));
            GET.put("/im/", html(IM_PAGE));
            GET.put("/icon.png", new Object[]{"image/png", png(16, 0xFF5500)});
            byte[] apk = new byte[4096];
            for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31);
            apk[0] = 'P';
            apk[1] = 'K';
            GET.put("/gameBox.apk", new Object[]{"application/vnd.android.package-archive", apk});
            reset();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", PlatformServer::serve);
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException("platform server stand-in failed to start on " + port, e);
        }
    }

    /** The event codes reported so far (a copy). */
    public static synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    /** Back to the data file: no logins, no events, no sent messages, team members as in the file. */
    public static synchronized void reset() {
        tokens.clear();
        events.clear();
        unids.clear();
        joined.clear();
        messages.clear();
        if (data == null) return;
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("joined").getAsBoolean()) joined.add(a.get("username").getAsString());
        }
        for (JsonElement e : data.getAsJsonObject("team").getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            addMessage(m.get("from_nick").getAsString(), m.get("body").getAsString(), m.get("icon").getAsString());
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && GET.containsKey(path)) {
                send(ex, 200, (String) GET.get(path)[0], (byte[]) GET.get(path)[1]);
                return;
            }
            Handler handler = "POST".equals(ex.getRequestMethod()) ? POST.get(path.substring(1)) : null;
            if (handler == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String json;
            synchronized (PlatformServer.class) {
                Map<String, Object> out;
                try {
                    JsonObject body = GSON.fromJson(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), JsonObject.class);
                    out = map("code", 200, "msg", "ok", "data", handler.handle(new Request(body == null ? new JsonObject() : body,
                            ex.getRequestHeaders().getFirst("token"))));
                } catch (Fail f) {
                    out = map("code", f.code, "msg", f.getMessage(), "data", null);
                } catch (RuntimeException e) {
                    out = map("code", 400, "msg", "请求参数错误", "data", null);
                }
                json = GSON.toJson(out);
            }
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static JsonObject account(String username) {
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("username").getAsString().equals(username)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject game(Request r) throws Fail {
        JsonObject games = data.getAsJsonObject("games");
        if (!games.has(r.str("game_id"))) throw new Fail(400, "游戏不存在");
        return games.getAsJsonObject(r.str("game_id"));
    }

    private static String tid() {
        return data.getAsJsonObject("team").get("tid").getAsString();
    }

    private static JsonObject team(Request r) throws Fail {
        if (!tid().equals(r.str("tid"))) throw new Fail(400, "群聊不存在");
        return data.getAsJsonObject("team");
    }

    private static void addMessage(String nick, String body, String icon) {
        JsonObject m = new JsonObject();
        m.addProperty("id", messages.size() + 1); // lets the chat page tell new messages apart
        m.addProperty("from_nick", nick);
        m.addProperty("body", body);
        m.addProperty("icon", icon);
        messages.add(m);
    }

    private static int num(JsonObject o, String key, int def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : def;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static Object[] html(String page) {
        return new Object[]{"text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8)};
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** A solid-colour RGB PNG. */
    private static byte[] png(int size, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(zipped);
        z.write(raw.toByteArray());
        z.close();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.writeInt(body.length);
        out.write(t);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }

    // The group chat page: its URL hash carries tid, token and username. It polls the team's messages,
    // sends through this server and tells the SDK (window.raldeto) of new messages and of a send.
    private static final String IM_PAGE = "<!DOCTYPE html><html><head><meta charset='utf-8'>"
            + "<meta name='viewport' content='width=device-width'><title>群聊</title></head><body>"
            + "<div id='list'></div><input id='text'><button id='send'>发送</button><script>"
            + "var q={},last=0,first=true;"
            + "location.hash.replace(/^#\\/?\\?/,'').split('&').forEach(function(kv){var p=kv.split('=');q[p[0]]=decodeURIComponent(p[1]||'');});"
            + "function api(path,body,cb){var x=new XMLHttpRequest();x.open('POST','/'+path);"
            + "x.setRequestHeader('Content-Type','application/json');x.setRequestHeader('token',q.token||'');"
            + "x.onload=function(){var r=JSON.parse(x.responseText);if(r.code==200)cb(r.data);};x.send(JSON.stringify(body));}"
            + "function load(){api('getClusterMsg',{tid:q.tid},function(d){d.list.forEach(function(m){if(m.id<=last)return;last=m.id;"
            + "var p=document.createElement('p');p.textContent=m.from_nick+': '+m.body;document.getElementById('list').appendChild(p);"
            + "if(!first&&window.raldeto)raldeto.getChatItemMessage(JSON.stringify({idServer:''+m.id,text:m.body,ext:m.icon,fromNick:m.from_nick}));});first=false;});}"
            + "document.getElementById('send').onclick=function(){var t=document.getElementById('text');"
            + "api('sendMsg',{tid:q.tid,text:t.value},function(){t.value='';if(window.raldeto)raldeto.sendMessages();load();});};"
            + "load();setInterval(load,3000);</script></body></html>";
}
