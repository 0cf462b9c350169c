package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the vendor's server, which commands the machines: it authorises devices, reports
 * stock, checks manager cards, lists roads, issues SMS codes, registers users and binds their cards,
 * finds pick-ups for the emergency opening, offers app updates and their files, and keeps a
 * WebSocket over which it can tell a machine what to do (message "1": check for an update).
 * Every answer is computed from the request and the data file (stubs/server/data.json).
 */
public class StandInServer {
    private final MockWebServer server = new MockWebServer();
    private final JsonObject data;
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    private final Random random = new Random();

    private final WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            sockets.add(webSocket);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            sockets.remove(webSocket);
            webSocket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sockets.remove(webSocket);
        }
    };

    /** Reads the data file named by the property pcyn.server.data, by default stubs/server/data.json. */
    public StandInServer() throws IOException {
        this(new File(System.getProperty("pcyn.server.data", "stubs/server/data.json")));
    }

    public StandInServer(File dataFile) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
    }

    public void start() throws IOException {
        server.start();
    }

    /** The base the app takes as Constant.HOST, ending with "/api/". */
    public String url() {
        return server.url("/api/").toString();
    }

    public void shutdown() throws IOException {
        for (WebSocket socket : sockets) {
            socket.close(1001, null);
        }
        server.shutdown();
    }

    /** The data as loaded (and as changed by registrations and bindings); a test may edit it. */
    public JsonObject data() {
        return data;
    }

    /** The last code "texted" to this phone, or null. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Sends text over every open WebSocket; returns how many there were. */
    public int sendMessage(String text) {
        for (WebSocket socket : sockets) {
            socket.send(text);
        }
        return sockets.size();
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        String path = request.getPath();
        if (path.equals("/api/ws")) {
            return new MockResponse().withWebSocketUpgrade(listener);
        }
        if (path.startsWith("/files/")) {
            JsonElement size = data.getAsJsonObject("files").get(path.substring("/files/".length()));
            return size == null ? new MockResponse().setResponseCode(404)
                    : new MockResponse().setBody(new Buffer().write(new byte[size.getAsInt()]));
        }
        JsonObject q = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        JsonObject reply;
        switch (path) {
            case "/api/AuthMachine":
                reply = authMachine(q);
                break;
            case "/api/GetIdleRoadType":
                reply = idleRoadType(q);
                break;
            case "/api/ManagerCardLogin":
                reply = managerCardLogin(q);
                break;
            case "/api/GetMachineRoad":
                reply = machineRoad(q);
                break;
            case "/api/GetPhoneSMS":
                reply = phoneSms(q);
                break;
            case "/api/CreateUser":
                reply = createUser(q);
                break;
            case "/api/UserBingCard":
                reply = bindCard(q);
                break;
            case "/api/PreEmergencyOpen":
                reply = preEmergencyOpen(q);
                break;
            case "/api/DoEmergencyOpen":
                reply = doEmergencyOpen(q);
                break;
            case "/api/CheckUpdate":
                reply = new JsonObject();
                reply.add("d", checkUpdate(q));
                break;
            default:
                return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(reply.toString());
    }

    private JsonObject authMachine(JsonObject q) {
        String id = str(q, "DeviceID");
        JsonElement m = id == null ? null : data.getAsJsonObject("machines").get(id);
        if (m == null) {
            return reply(JsonNull.INSTANCE, "Thiết bị chưa được cấp phép: " + id);
        }
        JsonObject d = new JsonObject();
        d.addProperty("IsAuth", true);
        for (String key : new String[]{"MachineCode", "Contacts", "Tel", "MachineGuid", "NewDriverBoard"}) {
            d.add(key, m.getAsJsonObject().get(key));
        }
        return reply(d, "Thành công");
    }

    private JsonObject idleRoadType(JsonObject q) {
        JsonObject m = machine(str(q, "MachineGuid"));
        if (m == null) {
            return reply(JsonNull.INSTANCE, "Không tìm thấy máy");
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> e : m.getAsJsonObject("Idle").entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("RoadType", e.getKey());
            item.add("Value", e.getValue());
            list.add(item);
        }
        JsonObject d = new JsonObject();
        d.add("RIdleRoadTypeList", list);
        d.add("EnableTcp", m.get("EnableTcp"));
        return reply(d, "Thành công");
    }

    private JsonObject managerCardLogin(JsonObject q) {
        JsonObject m = machine(str(q, "MachineGuid"));
        String card = str(q, "CardNo");
        boolean ok = m != null && card != null && m.getAsJsonArray("Cards").contains(new JsonPrimitive(card));
        return reply(new JsonPrimitive(ok), ok ? "Thành công" : "Thẻ không có quyền quản lý máy này");
    }

    private JsonObject machineRoad(JsonObject q) {
        JsonObject m = machine(str(q, "MachineGuid"));
        JsonArray list = new JsonArray();
        if (m != null) {
            for (Map.Entry<String, JsonElement> e : m.getAsJsonObject("Roads").entrySet()) {
                JsonObject road = new JsonObject();
                road.addProperty("RoadCode", e.getKey());
                road.add("RealCode", e.getValue());
                list.add(road);
            }
        }
        return reply(list, m == null ? "Không tìm thấy máy" : "Thành công");
    }

    private JsonObject phoneSms(JsonObject q) {
        String phone = str(q, "PhoneNo");
        if (data.getAsJsonObject("users").has(phone)) {
            return reply(new JsonPrimitive(false), "Số điện thoại đã được đăng ký");
        }
        smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return reply(new JsonPrimitive(true), "Đã gửi mã xác nhận");
    }

    private JsonObject createUser(JsonObject q) {
        String phone = str(q, "PhoneNo");
        JsonObject users = data.getAsJsonObject("users");
        String code = phone == null ? null : smsCodes.get(phone);
        String pwd = str(q, "Password");
        String refusal = users.has(phone) ? "Số điện thoại đã được đăng ký"
                : code == null || !code.equals(str(q, "SMS")) ? "Mã xác nhận không đúng"
                : pwd == null || !pwd.equals(str(q, "ConfirmPassword")) ? "Hai mật khẩu không khớp" : null;
        JsonObject d = new JsonObject();
        d.addProperty("IsSuccess", refusal == null);
        if (refusal != null) {
            return reply(d, refusal);
        }
        String userNo = "U" + (1001 + users.size());
        users.addProperty(phone, userNo);
        d.addProperty("UserNo", userNo);
        return reply(d, "Đăng ký thành công");
    }

    private JsonObject bindCard(JsonObject q) {
        String card = str(q, "CardNo");
        String user = str(q, "UserNo");
        JsonObject bindings = data.getAsJsonObject("bindings");
        String bound = card == null ? null : str(bindings, card);
        String refusal = card == null || user == null || !data.getAsJsonObject("users").entrySet().stream()
                .anyMatch(e -> user.equals(e.getValue().getAsString())) ? "Người dùng không tồn tại"
                : bound != null && !bound.equals(user) ? "Thẻ đã được liên kết với người dùng khác" : null;
        if (refusal != null) {
            return reply(new JsonPrimitive(false), refusal);
        }
        bindings.addProperty(card, user);
        return reply(new JsonPrimitive(true), "Liên kết thành công");
    }

    private JsonObject preEmergencyOpen(JsonObject q) {
        String phone = str(q, "PhoneNo");
        JsonElement p = phone == null ? null : data.getAsJsonObject("pickups").get(phone);
        JsonObject d = new JsonObject();
        d.addProperty("IsSuccess", p != null);
        if (p == null) {
            return reply(d, "Không có đơn lấy hàng cho số điện thoại này");
        }
        d.add("CellID", p.getAsJsonObject().get("CellID"));
        d.add("PickGUID", p.getAsJsonObject().get("PickGUID"));
        return reply(d, "Thành công");
    }

    private JsonObject doEmergencyOpen(JsonObject q) {
        String phone = str(q, "PhoneNo");
        String guid = str(q, "MachineGuid");
        JsonElement p = phone == null ? null : data.getAsJsonObject("pickups").get(phone);
        JsonObject m = machine(guid);
        String realCode = null;
        if (p != null && m != null && guid.equals(str(p.getAsJsonObject(), "MachineGuid"))
                && str(p.getAsJsonObject(), "PickGUID").equals(str(q, "PickGUID"))) {
            realCode = str(m.getAsJsonObject("Roads"), str(p.getAsJsonObject(), "CellID"));
        }
        JsonObject d = new JsonObject();
        d.addProperty("IsSuccess", realCode != null);
        if (realCode == null) {
            return reply(d, "Đơn lấy hàng không thuộc máy này");
        }
        d.addProperty("RealCode", realCode);
        return reply(d, "Thành công");
    }

    private JsonObject checkUpdate(JsonObject q) {
        JsonObject app = data.getAsJsonObject("app");
        String version = str(q, "Version");
        if (!str(app, "AppCode").equals(str(q, "AppCode")) || version == null) {
            return reply(JsonNull.INSTANCE, "Không có số phiên bản");
        }
        JsonObject d = new JsonObject();
        d.addProperty("Last", compare(str(app, "Ver"), version) <= 0);
        d.add("Ver", app.get("Ver"));
        d.addProperty("FileOSS", server.url("/files/" + str(app, "File")).toString());
        d.add("UpdateContent", app.get("UpdateContent"));
        return reply(d, "Thành công");
    }

    private JsonObject machine(String guid) {
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("machines").entrySet()) {
            JsonObject m = e.getValue().getAsJsonObject();
            if (str(m, "MachineGuid").equals(guid)) {
                return m;
            }
        }
        return null;
    }

    private static JsonObject reply(JsonElement d, String msg) {
        JsonObject reply = new JsonObject();
        reply.add("Data", d);
        reply.addProperty("Msg", msg);
        return reply;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Dotted versions compared number by number ("1.0.1" > "1.0"). */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(part(x, i), part(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
