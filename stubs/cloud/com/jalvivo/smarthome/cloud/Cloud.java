// Replacement for the smart-home cloud, which can't be had here: its REST API (network/APIService),
// its WebSocket (services/VGSocket, message/*) and, as a stand-in for the devices themselves, their
// mDNS announcements and the hotspot's wifisave URL. Data is kept in memory. Run it on its own with
// main(); the app reaches it when the system property smarthome.host names host() (utils/Config).
package com.jalvivo.smarthome.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

public class Cloud {
    /** Refusal codes; res/raw/message*.properties holds their texts. */
    public static final int WRONG_LOGIN = 100, EMAIL_TAKEN = 101, NO_ACCOUNT = 102, TOKEN_EXPIRED = 103,
            WRONG_PASSWORD = 104, BAD_DATA = 105, NO_DEVICE = 106, NO_PERMISSION = 107,
            ALREADY_REGISTERED = 108, NO_GROUP = 109, NO_USER = 110, NO_CUSTOM_DEVICE = 111, NO_RULE = 112;
    private static final String MDNS_TYPE = "_vigreen._tcp.local.";
    private static final Pattern DEVICE_PATH = Pattern.compile("api/devices/([^/]+)(?:/(\\w+)(?:/(\\d+))?)?");
    private static final Pattern RULE_PATH = Pattern.compile("api/rules/(?:devices/([^/]+)(?:/connections/(\\d+)/add)?|([^/]+)/(enable|delete))");
    private static final Pattern ITEM_PATH = Pattern.compile("api/(groups|customdevices)/([^/]+?)(/delete)?");

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, JsonObject> groups = new LinkedHashMap<>();
    private final Map<String, Custom> customs = new LinkedHashMap<>();
    private final Map<String, Rule> rules = new LinkedHashMap<>();
    private final Map<String, String[]> fcms = new HashMap<>();
    private final Map<String, Hardware> hardware = new LinkedHashMap<>();
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> failing = new HashMap<>();
    private final List<String> handled = new ArrayList<>();
    private JmDNS mdns;
    private int nextId = 1;

    static class Account {
        String id, name, email, password, facebookId;
    }

    static class Connection {
        int index;
        String name, type;
        double value;
        JsonObject pair;
    }

    static class Device {
        String id, name, serial, owner, group;
        boolean enable = true;
        List<Connection> connections = new ArrayList<>();
        Map<String, Integer> shares = new LinkedHashMap<>();
    }

    static class Custom {
        String id, name, owner;
        List<JsonObject> members = new ArrayList<>();
    }

    static class Rule {
        String id, name, owner, device, timeValue;
        int index, action, status = 1;
        Boolean repeat;
    }

    /** A device as the stand-in plays it: on Wi-Fi or waiting on its hotspot. */
    static class Hardware {
        String serial, ssid, password;
        boolean online;
    }

    static class Socket {
        WebSocket ws;
        String user;
    }

    /**
     * Starts a cloud on 127.0.0.1 (port: cloud.port, 8080 by default) with the devices that
     * cloud.devices lists, comma-separated, on Wi-Fi.
     */
    public static void main(String[] args) throws Exception {
        Cloud cloud = new Cloud();
        for (String serial : System.getProperty("cloud.devices", "").split(",")) {
            if (!serial.isEmpty()) {
                cloud.addHardware(serial, true);
            }
        }
        cloud.start(Integer.getInteger("cloud.port", 8080));
        System.out.println("Cloud at " + cloud.host() + "; start the app with -Dsmarthome.host=" + cloud.host());
        Thread.currentThread().join();
    }

    public void start(int port) throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                MockResponse response = handle(request);
                if (response.getSocketPolicy() == SocketPolicy.DISCONNECT_AFTER_REQUEST) {
                    // A lost connection shows late, as a timeout does, after the other answers.
                    Thread.sleep(300);
                }
                return response;
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
        mdns = JmDNS.create(InetAddress.getByName("127.0.0.1"), "cloud-devices");
        for (Hardware h : hardware.values()) {
            if (h.online) {
                announce(h);
            }
        }
    }

    public String host() {
        return "127.0.0.1:" + server.getPort();
    }

    // ---- What a run sets up and reads back ----

    /** A device that the stand-in plays: online on Wi-Fi, or offline on its "VG-" hotspot. */
    public synchronized void addHardware(String serial, boolean onWifi) {
        Hardware h = new Hardware();
        h.serial = serial;
        h.online = onWifi;
        hardware.put(serial, h);
        if (onWifi && mdns != null) {
            announce(h);
        }
    }

    /** The device is switched on or off: its owner's and shared users' sockets hear of it. */
    public synchronized void setOnline(String serial, boolean online) {
        hardware.get(serial).online = online;
        Device d = deviceBySerial(serial);
        if (d != null) {
            pushDevice(d, "online", online);
        }
    }

    public synchronized String addAccount(String name, String email, String password) {
        Account a = new Account();
        a.id = newId("u");
        a.name = name;
        a.email = email;
        a.password = password;
        accounts.put(a.id, a);
        return a.id;
    }

    /** The network a device got through wifisave, or null. */
    public synchronized String wifiOf(String serial) {
        Hardware h = hardware.get(serial);
        return h == null || h.ssid == null ? null : h.ssid + "/" + h.password;
    }

    /** The push tokens kept for the account with this e-mail. */
    public synchronized List<String> fcmTokensOf(String email) {
        List<String> result = new ArrayList<>();
        for (String[] entry : fcms.values()) {
            if (accounts.get(entry[0]).email.equals(email)) {
                result.add(entry[1]);
            }
        }
        return result;
    }

    /**
     * Requests to this path are refused with this code, or lose their connection when it is 0,
     * until it is set back to null.
     */
    public synchronized void fail(String path, Integer code) {
        if (code == null) {
            failing.remove(path);
        } else {
            failing.put(path, code);
        }
    }

    /** How many requests to a path ending with this have been answered. */
    public synchronized int requests(String pathEnd) {
        int count = 0;
        for (String path : handled) {
            if (path.endsWith(pathEnd)) {
                count++;
            }
        }
        return count;
    }

    /** Ends every session, as when tokens expire. */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    // ---- REST ----

    private synchronized MockResponse handle(RecordedRequest request) {
        HttpUrl url = HttpUrl.parse("http://" + host() + request.getPath());
        String path = url.encodedPath().substring(1);
        if (path.isEmpty()) {
            return new MockResponse().withWebSocketUpgrade(new Listener());
        }
        handled.add(path);
        Integer fail = failing.get(path);
        if (fail != null && fail == 0) {
            return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        }
        Map<String, String> p = new HashMap<>();
        for (String name : url.queryParameterNames()) {
            p.put(name, url.queryParameter(name));
        }
        p.putAll(form(request.getBody().readUtf8()));
        if (path.equals("wifisave")) {
            return wifiSave(p);
        }
        JsonObject answer;
        try {
            if (fail != null) {
                throw new Refusal(fail);
            }
            answer = route(path, p);
        } catch (Refusal r) {
            answer = refuse(r.code);
            answer.addProperty("token_expired", r.code == TOKEN_EXPIRED);
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString());
    }

    private JsonObject route(String path, Map<String, String> p) {
        switch (path) {
            case "api/accounts/login": return login(p);
            case "api/accounts/Register": return register(p);
            case "api/accounts/loginWithfacebook": return loginFacebook(p);
            case "api/accounts/forgotPassword": return forgotPassword(p);
            case "api/accounts/logout": tokens.remove(p.get("token")); return ok();
            case "api/accounts/getUser": return with(ok(), "user", user(auth(p)));
            case "api/accounts/verifyToken": auth(p); return ok();
            case "api/accounts/changePassword": return changePassword(p);
            case "api/accounts/getaccountwithemail": return accountsByEmail(p);
            case "api/fcms": fcms.put(need(p, "device_id"), new String[]{auth(p).id, need(p, "fcm_token")}); return ok();
            case "api/fcms/logout": fcms.remove(need(p, "device_id")); return ok();
            case "api/devices": return listDevices(auth(p));
            case "api/devices/add": return addDevice(auth(p), p);
            case "api/devices/registered": return registered(auth(p), need(p, "device_id"));
            case "api/groups": return listGroups(auth(p));
            case "api/groups/add": return addGroup(auth(p), p);
            case "api/customdevices": return listCustoms(auth(p));
            case "api/customdevices/add": return saveCustom(auth(p), new Custom(), p);
            default:
        }
        Matcher m = DEVICE_PATH.matcher(path);
        if (m.matches()) {
            return device(auth(p), m.group(1), m.group(2), m.group(3), p);
        }
        m = RULE_PATH.matcher(path);
        if (m.matches()) {
            return rule(auth(p), m, p);
        }
        m = ITEM_PATH.matcher(path);
        if (m.matches()) {
            Account me = auth(p);
            return m.group(1).equals("groups") ? group(me, m.group(2), m.group(3) != null, p)
                    : custom(me, m.group(2), m.group(3) != null, p);
        }
        throw new Refusal(BAD_DATA);
    }

    private JsonObject login(Map<String, String> p) {
        Account a = accountByEmail(p.get("Email"));
        if (a == null || a.password == null || !a.password.equals(p.get("Password"))) {
            throw new Refusal(WRONG_LOGIN);
        }
        return session(a);
    }

    private JsonObject register(Map<String, String> p) {
        if (accountByEmail(need(p, "email")) != null) {
            throw new Refusal(EMAIL_TAKEN);
        }
        return session(accounts.get(addAccount(need(p, "name"), p.get("email"), need(p, "password"))));
    }

    private JsonObject loginFacebook(Map<String, String> p) {
        String facebookId = need(p, "fbid");
        Account found = null;
        for (Account a : accounts.values()) {
            if (facebookId.equals(a.facebookId)) {
                found = a;
            }
        }
        if (found == null) {
            found = accountByEmail(p.get("email"));
        }
        if (found == null) {
            found = accounts.get(addAccount(need(p, "fbName"), p.get("email"), null));
        }
        found.facebookId = facebookId;
        return session(found);
    }

    private JsonObject forgotPassword(Map<String, String> p) {
        Account a = accountByEmail(p.get("email"));
        if (a == null) {
            throw new Refusal(NO_ACCOUNT);
        }
        a.password = UUID.randomUUID().toString().substring(0, 8);
        return ok();
    }

    private JsonObject changePassword(Map<String, String> p) {
        Account a = auth(p);
        if (a.password == null || !a.password.equals(p.get("oldpassword"))) {
            throw new Refusal(WRONG_PASSWORD);
        }
        a.password = need(p, "newpassword");
        return ok();
    }

    private JsonObject accountsByEmail(Map<String, String> p) {
        Account me = auth(p);
        String query = need(p, "email").toLowerCase();
        JsonArray users = new JsonArray();
        for (Account a : accounts.values()) {
            if (a != me && a.email != null && a.email.toLowerCase().contains(query)) {
                users.add(user(a));
            }
        }
        return with(ok(), "users", users);
    }

    // ---- Devices ----

    private JsonObject listDevices(Account me) {
        JsonArray list = new JsonArray();
        for (Device d : devices.values()) {
            if (d.owner.equals(me.id) || d.shares.containsKey(me.id)) {
                list.add(device(d));
            }
        }
        return with(ok(), "devices", list);
    }

    private JsonObject registered(Account me, String serial) {
        Device d = deviceBySerial(serial);
        JsonObject data = new JsonObject();
        data.addProperty("serial_number", serial);
        data.addProperty("registered", d != null);
        data.addProperty("owner", d != null && d.owner.equals(me.id));
        return with(ok(), "data", data);
    }

    private JsonObject addDevice(Account me, Map<String, String> p) {
        String serial = need(p, "serial_number");
        if (deviceBySerial(serial) != null) {
            throw new Refusal(ALREADY_REGISTERED);
        }
        Device d = new Device();
        d.id = newId("d");
        d.serial = serial;
        d.owner = me.id;
        applyDevice(me, d, p);
        devices.put(d.id, d);
        return with(ok(), "device_id", d.id);
    }

    private void applyDevice(Account me, Device d, Map<String, String> p) {
        String group = p.get("group");
        if (group != null && !ownedGroup(me, group)) {
            throw new Refusal(NO_GROUP);
        }
        List<Connection> connections = new ArrayList<>();
        for (JsonElement e : array(need(p, "connections"))) {
            JsonObject c = e.getAsJsonObject();
            Connection connection = new Connection();
            connection.index = c.get("index").getAsInt();
            connection.name = c.get("name").getAsString();
            connection.type = c.get("type").getAsString();
            Connection old = connection(d, connection.index);
            connection.value = old != null ? old.value : 0;
            connection.pair = old != null ? old.pair : null;
            connections.add(connection);
        }
        Collections.sort(connections, (a, b) -> a.index - b.index);
        d.name = need(p, "name");
        d.group = group;
        d.connections = connections;
    }

    private JsonObject device(Account me, String id, String action, String index, Map<String, String> p) {
        Device d = devices.get(id);
        if (d == null) {
            throw new Refusal(NO_DEVICE);
        }
        if ("unshareForSharedUser".equals(action)) {
            if (!me.id.equals(p.get("user_id")) || d.shares.remove(me.id) == null) {
                throw new Refusal(NO_PERMISSION);
            }
            return ok();
        }
        if (!d.owner.equals(me.id)) {
            throw new Refusal(NO_PERMISSION);
        }
        if (action == null) {
            applyDevice(me, d, p);
            return ok();
        }
        switch (action) {
            case "delete":
                // Custom devices keep their members; a member whose device is gone lists no device.
                devices.remove(id);
                rules.values().removeIf(r -> r.device.equals(id));
                return ok();
            case "enable":
                d.enable = "1".equals(need(p, "enable"));
                pushDevice(d, "enable", d.enable);
                return ok();
            case "share":
            case "changeRoleToUser":
                String user = action.equals("share") ? need(p, "user_id") : need(p, "uid");
                int role = Integer.parseInt(need(p, "role"));
                if (!accounts.containsKey(user) || user.equals(me.id) || (role != 0 && role != 1)) {
                    throw new Refusal(NO_USER);
                }
                d.shares.put(user, role);
                return ok();
            case "unshare":
                if (d.shares.remove(need(p, "user_id")) == null) {
                    throw new Refusal(NO_USER);
                }
                return ok();
            case "pair":
            case "unpair":
                return pair(me, d, Integer.parseInt(index), action.equals("pair"), p);
            default:
                throw new Refusal(BAD_DATA);
        }
    }

    /** Pairs a connection with one of another owned device both ways, or undoes that. */
    private JsonObject pair(Account me, Device d, int index, boolean pair, Map<String, String> p) {
        Device other = devices.get(need(p, "device_id"));
        int otherIndex = Integer.parseInt(need(p, "index"));
        Connection mine = connection(d, index);
        Connection theirs = other == null || !other.owner.equals(me.id) ? null : connection(other, otherIndex);
        if (mine == null || theirs == null || (other == d && index == otherIndex)) {
            throw new Refusal(BAD_DATA);
        }
        mine.pair = pair ? pairTo(other, otherIndex) : null;
        theirs.pair = pair ? pairTo(d, index) : null;
        return ok();
    }

    private JsonObject pairTo(Device d, int index) {
        JsonObject pair = new JsonObject();
        pair.addProperty("device_id", d.id);
        pair.addProperty("index", index);
        return pair;
    }

    // ---- Groups and custom devices ----

    private JsonObject listGroups(Account me) {
        JsonArray list = new JsonArray();
        for (JsonObject g : groups.values()) {
            if (g.get("user_owned").getAsString().equals(me.id)) {
                list.add(g);
            }
        }
        return with(ok(), "groups", list);
    }

    private JsonObject addGroup(Account me, Map<String, String> p) {
        JsonObject g = new JsonObject();
        g.addProperty("_id", newId("g"));
        g.addProperty("name", need(p, "name"));
        g.addProperty("user_owned", me.id);
        groups.put(g.get("_id").getAsString(), g);
        return with(ok(), "group_id", g.get("_id").getAsString());
    }

    private JsonObject group(Account me, String id, boolean delete, Map<String, String> p) {
        if (!ownedGroup(me, id)) {
            throw new Refusal(NO_GROUP);
        }
        if (delete) {
            groups.remove(id);
            for (Device d : devices.values()) {
                if (id.equals(d.group)) {
                    d.group = null;
                }
            }
        } else {
            groups.get(id).addProperty("name", need(p, "name"));
        }
        return ok();
    }

    private boolean ownedGroup(Account me, String id) {
        JsonObject g = groups.get(id);
        return g != null && g.get("user_owned").getAsString().equals(me.id);
    }

    private JsonObject listCustoms(Account me) {
        JsonArray list = new JsonArray();
        for (Custom c : customs.values()) {
            if (c.owner.equals(me.id)) {
                JsonObject json = new JsonObject();
                json.addProperty("_id", c.id);
                json.addProperty("name", c.name);
                json.add("owned_user", user(me));
                json.addProperty("status", false);
                JsonArray members = new JsonArray();
                for (JsonObject member : c.members) {
                    JsonObject m = new JsonObject();
                    m.addProperty("_id", c.id + "-" + members.size());
                    m.add("nodeIndex", member.get("nodeIndex"));
                    Device d = devices.get(member.get("device").getAsString());
                    m.add("device", d == null ? JsonNull.INSTANCE : device(d));
                    members.add(m);
                }
                json.add("connections", members);
                list.add(json);
            }
        }
        return with(ok(), "devices", list);
    }

    private JsonObject custom(Account me, String id, boolean delete, Map<String, String> p) {
        Custom c = customs.get(id);
        if (c == null || !c.owner.equals(me.id)) {
            throw new Refusal(NO_CUSTOM_DEVICE);
        }
        if (delete) {
            customs.remove(id);
            return ok();
        }
        return saveCustom(me, c, p);
    }

    private JsonObject saveCustom(Account me, Custom c, Map<String, String> p) {
        List<JsonObject> members = new ArrayList<>();
        for (JsonElement e : array(need(p, "connections"))) {
            JsonObject member = e.getAsJsonObject();
            Device d = devices.get(member.get("device").getAsString());
            if (d == null || !d.owner.equals(me.id) || connection(d, member.get("nodeIndex").getAsInt()) == null) {
                throw new Refusal(NO_DEVICE);
            }
            members.add(member);
        }
        c.name = need(p, "name");
        c.members = members;
        if (c.id == null) {
            c.id = newId("c");
            c.owner = me.id;
            customs.put(c.id, c);
        }
        return ok();
    }

    // ---- Rules ----

    private JsonObject rule(Account me, Matcher m, Map<String, String> p) {
        if (m.group(1) != null) {
            Device d = devices.get(m.group(1));
            if (d == null || !(d.owner.equals(me.id) || d.shares.containsKey(me.id))) {
                throw new Refusal(NO_DEVICE);
            }
            return m.group(2) != null ? addRule(me, d, Integer.parseInt(m.group(2)), p)
                    : listRules(d, Integer.parseInt(need(p, "index")));
        }
        Rule r = rules.get(m.group(3));
        if (r == null || !r.owner.equals(me.id)) {
            throw new Refusal(NO_RULE);
        }
        if (m.group(4).equals("delete")) {
            rules.remove(r.id);
        } else {
            r.status = "1".equals(need(p, "enable")) ? 1 : 0;
        }
        return ok();
    }

    private JsonObject addRule(Account me, Device d, int index, Map<String, String> p) {
        JsonObject time = JsonParser.parseString(need(p, "time_value")).getAsJsonObject();
        if (connection(d, index) == null || !time.has("d") || !time.has("h") || !time.has("m")) {
            throw new Refusal(BAD_DATA);
        }
        Rule r = new Rule();
        r.id = newId("r");
        r.name = need(p, "name");
        r.owner = me.id;
        r.device = d.id;
        r.index = index;
        r.timeValue = time.toString();
        r.action = Integer.parseInt(need(p, "a_value"));
        r.repeat = p.containsKey("repeat") ? Boolean.valueOf(p.get("repeat")) : null;
        rules.put(r.id, r);
        return ok();
    }

    private JsonObject listRules(Device d, int index) {
        JsonArray list = new JsonArray();
        for (Rule r : rules.values()) {
            if (r.device.equals(d.id) && r.index == index) {
                JsonObject json = new JsonObject();
                json.addProperty("_id", r.id);
                json.addProperty("name", r.name);
                json.addProperty("status", r.status);
                json.addProperty("repeat", r.repeat);
                json.addProperty("owner", r.owner);
                JsonObject action = new JsonObject();
                action.addProperty("a_type", 1);
                action.addProperty("device_id", d.id);
                action.addProperty("a_data", "{\"value\":" + r.action + "}");
                action.add("node_index", indexes(index));
                JsonObject condition = new JsonObject();
                condition.addProperty("c_type", 1);
                condition.addProperty("c_data", "{\"value\":" + r.timeValue + "}");
                condition.addProperty("c_index", 0);
                condition.add("node_index", indexes(index));
                json.add("actions", single(action));
                json.add("conditions", single(condition));
                list.add(json);
            }
        }
        return with(ok(), "rules", list);
    }

    // ---- The device stand-in ----

    /** The hotspot's wifisave: every device still on its hotspot takes the network and joins it. */
    private MockResponse wifiSave(Map<String, String> p) {
        if (p.get("s") == null || p.get("s").isEmpty()) {
            return new MockResponse().setResponseCode(400);
        }
        for (Hardware h : hardware.values()) {
            if (!h.online) {
                h.ssid = p.get("s");
                h.password = p.get("p");
                announce(h);
                setOnline(h.serial, true);
            }
        }
        return new MockResponse().setBody("saved");
    }

    private void announce(Hardware h) {
        Map<String, String> txt = new HashMap<>();
        txt.put("device-id", Base64.getEncoder().encodeToString(h.serial.getBytes()));
        try {
            mdns.registerService(ServiceInfo.create(MDNS_TYPE, "VG-" + h.serial, server.getPort(), 0, 0, txt));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- WebSocket ----

    private class Listener extends WebSocketListener {
        private final Socket socket = new Socket();

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket.ws = webSocket;
            sockets.add(socket);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject message = JsonParser.parseString(text).getAsJsonObject();
            JsonObject data = message.getAsJsonObject("data");
            String type = message.get("type").getAsString();
            synchronized (Cloud.this) {
                if (type.equals("connection")) {
                    socket.user = data.has("user_id") ? data.get("user_id").getAsString() : null;
                } else if (type.equals("vg:control")) {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("type", "vg:control:response");
                    answer.add("data", control(data));
                    webSocket.send(answer.toString());
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            sockets.remove(socket);
            webSocket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sockets.remove(socket);
        }
    }

    /** Sets the named connections of an online device that the sender may control. */
    private JsonObject control(JsonObject data) {
        Account me = accounts.get(tokens.get(data.get("tk").getAsString()));
        Device d = deviceBySerial(data.get("deviceid").getAsString());
        String node = data.get("nodeindex").getAsString();
        int code = 1;
        if (me == null) {
            code = TOKEN_EXPIRED;
        } else if (d == null) {
            code = NO_DEVICE;
        } else if (!d.owner.equals(me.id) && !Integer.valueOf(1).equals(d.shares.get(me.id))) {
            code = NO_PERMISSION;
        } else if (!hardware.containsKey(d.serial) || !hardware.get(d.serial).online
                || (!node.equals("*") && connection(d, Integer.parseInt(node)) == null)) {
            code = BAD_DATA;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", code == 1);
        answer.addProperty("code", code);
        if (code == 1) {
            int value = data.get("value").getAsInt();
            for (Connection c : d.connections) {
                if (node.equals("*") || c.index == Integer.parseInt(node)) {
                    c.value = value;
                    JsonObject push = pushData(d);
                    push.addProperty("deviceid", d.id);
                    push.addProperty("nodeindex", c.index);
                    push.addProperty("property", "value");
                    push.addProperty("value", value);
                    push(d, "connection-updated", push);
                }
            }
        }
        return answer;
    }

    private void pushDevice(Device d, String property, boolean value) {
        JsonObject data = pushData(d);
        data.addProperty("property", property);
        data.addProperty("value", value);
        push(d, "device-updated", data);
    }

    private JsonObject pushData(Device d) {
        JsonObject data = new JsonObject();
        JsonArray users = new JsonArray();
        users.add(d.owner);
        for (String user : d.shares.keySet()) {
            users.add(user);
        }
        data.add("user_id", users);
        data.addProperty("serial_number", d.serial);
        return data;
    }

    /** Sends to every socket of the device's owner and shared users. */
    private void push(Device d, String type, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.add("data", data);
        for (Socket s : sockets) {
            if (s.user != null && (s.user.equals(d.owner) || d.shares.containsKey(s.user))) {
                s.ws.send(message.toString());
            }
        }
    }

    // ---- JSON ----

    private JsonObject device(Device d) {
        JsonObject json = new JsonObject();
        json.addProperty("_id", d.id);
        json.addProperty("name", d.name);
        json.addProperty("serial_number", d.serial);
        json.add("owned_user", user(accounts.get(d.owner)));
        if (d.group != null) {
            json.add("group", groups.get(d.group));
        }
        JsonArray shares = new JsonArray();
        for (Map.Entry<String, Integer> share : d.shares.entrySet()) {
            JsonObject s = new JsonObject();
            s.add("user", user(accounts.get(share.getKey())));
            s.addProperty("role", share.getValue());
            shares.add(s);
        }
        json.add("share_users", shares);
        JsonArray connections = new JsonArray();
        for (Connection c : d.connections) {
            JsonObject cj = new JsonObject();
            cj.addProperty("index", c.index);
            cj.addProperty("name", c.name);
            cj.addProperty("type", c.type);
            cj.addProperty("value", c.value);
            if (c.pair != null) {
                cj.add("pair", c.pair);
            }
            connections.add(cj);
        }
        json.add("connections", connections);
        json.addProperty("status", hardware.containsKey(d.serial) && hardware.get(d.serial).online);
        json.addProperty("enable", d.enable);
        return json;
    }

    private JsonObject user(Account a) {
        JsonObject json = new JsonObject();
        json.addProperty("_id", a.id);
        json.addProperty("name", a.name);
        json.addProperty("email", a.email);
        return json;
    }

    private JsonObject session(Account a) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, a.id);
        JsonObject answer = with(ok(), "access_token", token);
        answer.addProperty("user_id", a.id);
        return answer;
    }

    private static JsonObject ok() {
        JsonObject json = new JsonObject();
        json.addProperty("success", true);
        json.addProperty("code", 1);
        return json;
    }

    private static JsonObject refuse(int code) {
        JsonObject json = new JsonObject();
        json.addProperty("success", false);
        json.addProperty("code", code);
        json.addProperty("message", "refused: " + code);
        return json;
    }

    private static JsonObject with(JsonObject json, String key, JsonElement value) {
        json.add(key, value);
        return json;
    }

    private static JsonObject with(JsonObject json, String key, String value) {
        json.addProperty(key, value);
        return json;
    }

    private static JsonArray single(JsonObject element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private static JsonArray indexes(int index) {
        JsonArray array = new JsonArray();
        array.add(index);
        return array;
    }

    private static JsonArray array(String json) {
        try {
            return JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Refusal(BAD_DATA);
        }
    }

    // ---- Lookups ----

    private Account auth(Map<String, String> p) {
        Account a = accounts.get(tokens.get(p.get("token")));
        if (a == null) {
            throw new Refusal(TOKEN_EXPIRED);
        }
        return a;
    }

    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Refusal(BAD_DATA);
        }
        return value;
    }

    private Account accountByEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email != null && a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    private Device deviceBySerial(String serial) {
        for (Device d : devices.values()) {
            if (d.serial.equals(serial)) {
                return d;
            }
        }
        return null;
    }

    private static Connection connection(Device d, int index) {
        for (Connection c : d.connections) {
            if (c.index == index) {
                return c;
            }
        }
        return null;
    }

    private String newId(String prefix) {
        return prefix + (nextId++);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return fields;
    }

    private static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code) {
            this.code = code;
        }
    }
}
