// Stand-in for the library's web server (it can't be had here): answers what the app asks, from the data file
// (stubs/library-data.json) and the request, on 127.0.0.1 at a free port. Compiled with the tests.
package libraryserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kr.elrivia.library.LCCommon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryServer {
    private final JSONObject data;
    private final byte[] picture;
    private final AtomicInteger starts = new AtomicInteger();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private HttpServer server;

    public LibraryServer(File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        picture = Files.readAllBytes(new File(dataFile.getParentFile(), "placeholder.png").toPath());
    }

    /** Starts the server and gives its base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** How many app starts were reported. */
    public int starts() {
        return starts.get();
    }

    /** The push token kept for a user, or null. */
    public String token(String userId) {
        return tokens.get(userId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            if (path.equals("/appstart")) {
                answer(exchange, "application/json", new JSONObject().put("l_count", starts.incrementAndGet()).toString());
            } else if (path.equals("/Clicker/GetMyInformation")) {
                answer(exchange, "application/json", logon(unsponge(query.get("userid")), unsponge(query.get("userpass"))).toString());
            } else if (path.equals("/M/indexMobile")) {
                answer(exchange, "application/json", index().toString());
            } else if (path.equals("/PushService") && exchange.getRequestMethod().equals("POST")) {
                Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                answer(exchange, "text/plain", push(unsponge(form.get("userid")), form.get("pushid")));
            } else if (path.equals(menuPath("msg_true"))) {
                answer(exchange, "application/json", messages(unsponge(query.get("userid"))).toString());
            } else if (isPicture(path)) {
                answer(exchange, "image/png", picture);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private JSONObject logon(String id, String password) throws JSONException {
        JSONObject user = user(id);
        JSONObject answer = new JSONObject();
        if (user == null || !user.getString("password").equals(password.replace("＆", "&"))) {
            return answer.put("l_communication_status", user == null ? "1" : "2")
                    .put("l_communication_message", user == null ? "등록되지 않은 아이디입니다." : "비밀번호가 일치하지 않습니다.")
                    .put("l_clicker_user_note3", "-");
        }
        return answer.put("l_communication_status", "0")
                .put("l_communication_message", "")
                .put("l_clicker_user_id", user.getString("id"))
                .put("l_clicker_user_name", user.getString("name"))
                .put("l_clicker_user_phone", user.getString("phone"))
                .put("l_clicker_user_level", user.getString("level"))
                .put("l_user_status", user.getString("status"))
                .put("g_is_clicker_admin", "N")
                .put("l_clicker_user_note3", user.getString("smsCheckedOn"));
    }

    private JSONObject index() throws JSONException {
        JSONObject menu = new JSONObject()
                .put("TopMenu", menu(data.getJSONArray("topMenu")))
                .put("CenterMenu", menu(data.getJSONArray("centerMenu")));
        List<JSONObject> notices = new ArrayList<>();
        JSONArray all = data.getJSONArray("notices");
        for (int i = 0; i < all.length(); i++) notices.add(all.getJSONObject(i));
        notices.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        JSONArray board = new JSONArray();
        for (JSONObject notice : notices) {
            board.put(new JSONObject().put("l_id", notice.getString("id")).put("l_title", notice.getString("title")));
        }
        JSONArray books = new JSONArray();
        JSONArray newBooks = data.getJSONArray("newBooks");
        for (int i = 0; i < newBooks.length(); i++) {
            JSONObject book = newBooks.getJSONObject(i);
            books.put(new JSONObject().put("l_mast_id", book.getString("mastId")).put("l_image_url", book.getString("cover")));
        }
        return new JSONObject()
                .put("l_android_app_version", data.getString("storeVersion"))
                .put("userLoginParamEncrypt", data.getString("loginParamEncrypt"))
                .put("_ModelMobileMenu", menu)
                .put("BoardDatas", board)
                .put("NewBooks", books);
    }

    private static JSONArray menu(JSONArray entries) throws JSONException {
        JSONArray menu = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            menu.put(new JSONObject().put("l_menutitle", entry.getString("title"))
                    .put("l_menuurl", entry.getString("url")).put("l_note", entry.getString("note")));
        }
        return menu;
    }

    private JSONObject messages(String id) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray kept = data.getJSONObject("pushMessages").optJSONArray(id);
        for (int i = 0; kept != null && i < kept.length(); i++) {
            JSONObject message = kept.getJSONObject(i);
            list.put(new JSONObject().put("PushStringId", message.getString("id"))
                    .put("PushStringTitle", message.getString("title")).put("PushStringMessage", message.getString("message")));
        }
        return new JSONObject().put("_MyPushData", list);
    }

    private String push(String id, String token) throws JSONException {
        if (user(id) == null) return "fail";
        if (token == null || token.isEmpty()) tokens.remove(id);
        else tokens.put(id, token);
        return "success";
    }

    private String menuPath(String note) throws JSONException {
        JSONArray centre = data.getJSONArray("centerMenu");
        for (int i = 0; i < centre.length(); i++) {
            if (centre.getJSONObject(i).getString("note").equals(note)) return centre.getJSONObject(i).getString("url").split("\\?")[0];
        }
        return null;
    }

    private boolean isPicture(String path) throws JSONException {
        if (path.matches("/users/[^/]+/images/main/sponge-logo\\.png")) return true;
        JSONArray books = data.getJSONArray("newBooks");
        for (int i = 0; i < books.length(); i++) {
            if (books.getJSONObject(i).getString("cover").equals(path)) return true;
        }
        return false;
    }

    private JSONObject user(String id) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("id").equals(id)) return users.getJSONObject(i);
        }
        return null;
    }

    /** The Sponge encoding of the protocol: the text reversed, three filler characters after every other character, two after the rest. */
    static String unsponge(String value) {
        if (value == null || !value.startsWith(LCCommon.SpongeEncryptIdStart) || !value.endsWith(LCCommon.SpongeEncryptIdStop)) return value == null ? "" : value;
        String body = value.substring(LCCommon.SpongeEncryptIdStart.length(), value.length() - LCCommon.SpongeEncryptIdStop.length());
        StringBuilder text = new StringBuilder();
        for (int i = 0, n = 0; i < body.length(); i += (n++ % 2 == 0) ? 4 : 3) text.append(body.charAt(i));
        return text.reverse().toString();
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, String type, String body) throws IOException {
        answer(exchange, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
