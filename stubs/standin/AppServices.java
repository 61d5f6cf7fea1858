/*
 * Stands in for the IoT platform's app services (the AppServiceThing services the phone app posts to,
 * and its training page). The platform is a server that commands other machines, so it is not rebuilt:
 * users, bound devices and records live in memory, seeded from seed.json, and every reply is computed
 * from the requests. Replies have the InfoTable shape {"dataShape":…,"rows":[…]}.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.util.CharsetUtil;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppServices {

    public static final String SERVICES = "/Brilabex/Things/AppServiceThing/Services/";
    public static final String TRAINING = "/PushManage/mobileWeb";
    public static final String VERSION = "/api/common/getVersion";
    /** The app's releases the platform offers (versionCode, versionName), latest last. */
    private static final String[][] RELEASES = {{"1", "1.0"}};
    public static final Path SEED = Path.of("stubs/standin/seed.json");
    private static final String TEXT = "text/plain; charset=UTF-8", JSON_TYPE = "application/json; charset=UTF-8";
    /** Component state bits 1..8 (bit 0 set = normal operation). */
    private static final String[] STATE_BITS = {null, "火警", "故障", "屏蔽", "监管", "启动", "反馈", "延时", "电源故障"};
    private static final String[][] TRAININGS = {
            {"灭火器的使用", "提起灭火器，拔掉保险销，站在上风方向，一手握住喷管对准火焰根部，另一手压下压把，由近及远左右扫射。"},
            {"火灾报警控制器的操作", "控制器报火警时，先到现场确认。确认为误报时按“消音”再按“复位”；确认有火情时立即拨打119，启动应急广播并组织疏散。"},
            {"火场疏散与逃生", "用湿毛巾捂住口鼻，弯腰低姿沿疏散指示标志撤离；不乘电梯，不返回取物；被困时关门堵缝，向外发出求救信号。"}};

    private final String appKey;
    private final JSONObject infoKeys;
    private final JSONArray contacts;
    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<JSONObject> records = new ArrayList<>(), maintains = new ArrayList<>(),
            questions = new ArrayList<>(), feedbacks = new ArrayList<>();
    private final Random random = new Random();
    private int nextUserId = 1, nextRecordId = 1;
    private static AppServices latest;

    /** Loads the seed: appKey, infoKeys, contacts, devices (info, states in setDeviceState form), users. */
    public AppServices(JSONObject seed) {
        latest = this;
        appKey = seed.getString("appKey");
        infoKeys = seed.getJSONObject("infoKeys");
        contacts = seed.getJSONArray("contacts");
        for (Object o : seed.getJSONArray("devices")) {
            JSONObject d = (JSONObject) o;
            d.put("states", new LinkedHashMap<String, JSONObject>());
            devices.put(d.getString("bluetoothName"), d);
            for (Object s : d.getJSONArray("seedStates")) {
                JSONObject state = (JSONObject) s;
                state.put("description", gbkHex(state.getString("place")));
                setDeviceState(d, state);
            }
        }
        for (Object o : seed.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            u.put("password", md5(u.getString("password")));
            addUser(u);
        }
    }

    public static AppServices fromSeed() throws Exception {
        return new AppServices(JSON.parseObject(Files.readString(SEED), Feature.OrderedField));
    }

    public String getAppKey() {
        return appKey;
    }

    /** The code last sent to a phone ("SMS"), as a person would read it from the phone. */
    public synchronized String verificationCode(String phone) {
        for (String type : new String[]{"0", "1", "2"}) {
            if (codes.containsKey(type + phone)) return codes.get(type + phone);
        }
        return null;
    }

    /** The code the latest stand-in sent to a phone. */
    public static String sentCode(String phone) {
        return latest.verificationCode(phone);
    }

    /** A user's record as the stand-in keeps it (e.g. the push id the app registered). */
    public synchronized JSONObject user(String phone) {
        return byPhone(phone);
    }

    public PlatformServer register(PlatformServer server) {
        return server.http(SERVICES, this::service).http(TRAINING, this::training).http(VERSION, this::version);
    }

    private synchronized FullHttpResponse service(FullHttpRequest request) {
        String name = request.getUri().substring(SERVICES.length()).replaceAll("[?#].*", "");
        if (!appKey.equals(request.headers().get("appKey"))) {
            return PlatformServer.response(HttpResponseStatus.UNAUTHORIZED, TEXT, "appKey not accepted");
        }
        String body = request.content().toString(CharsetUtil.UTF_8);
        JSONObject in = body.isBlank() ? new JSONObject() : JSON.parseObject(body);
        if (name.equals("getHeartBeat")) return PlatformServer.response(HttpResponseStatus.OK, TEXT, "200");
        List<JSONObject> rows = rows(name, in);
        if (rows == null) return PlatformServer.response(HttpResponseStatus.NOT_FOUND, TEXT, "no service " + name);
        return PlatformServer.response(HttpResponseStatus.OK, JSON_TYPE, table(rows).toJSONString());
    }

    private List<JSONObject> rows(String service, JSONObject in) {
        JSONObject u = users.get(in.getInteger("userID"));
        JSONObject d = devices.get(in.getString("bluetoothName"));
        boolean bound = u != null && d != null && u.getJSONArray("devices").contains(d.getString("bluetoothName"));
        String phone = in.getString("phoneNumber");
        List<JSONObject> rows = new ArrayList<>();
        switch (service) {
            case "appUserLogin": {
                JSONObject user = byPhone(phone);
                boolean ok = user != null && user.getString("password").equalsIgnoreCase(in.getString("password"));
                return List.of(row("result", ok ? user.getIntValue("id") : 0));
            }
            case "getVerificationCode": {
                String type = in.getString("codeType");
                boolean known = byPhone(phone) != null, ok = phone != null && phone.matches("1\\d{10}")
                        && ("1".equals(type) ? known : !known && ("0".equals(type) || "2".equals(type)));
                if (ok) {
                    String code = String.format("%06d", random.nextInt(1000000));
                    codes.put(type + phone, code);
                    System.out.println("[standin] verification code for " + phone + ": " + code);
                }
                return result(ok);
            }
            case "addAppUser": {
                String text = byPhone(phone) != null ? "该手机号已注册"
                        : !checkCode("0", phone, in.getString("securityCode")) ? "验证码错误" : null;
                if (text != null) return List.of(row("value", 0, "text", text));
                JSONObject user = addUser(row("phoneNumber", phone, "password", in.getString("password")));
                return List.of(row("value", user.getIntValue("id"), "text", "注册成功"));
            }
            case "forgetPassword": {
                JSONObject user = byPhone(phone);
                boolean ok = user != null && checkCode("1", phone, in.getString("securityCode"));
                if (ok) user.put("password", in.getString("password"));
                return result(ok);
            }
            case "changePassword": {
                boolean ok = u != null && u.getString("password").equalsIgnoreCase(in.getString("oldPassword"));
                if (ok) u.put("password", in.getString("newPassword"));
                return result(ok);
            }
            case "getUserInfomation":
                if (u == null) return rows;
                return List.of(row("password", u.getString("password"), "email", u.getString("email"),
                        "phoneNumber", u.getString("phoneNumber"), "name", u.getString("name"),
                        "birthdate", u.getString("birthdate"), "bluetoothNames", table(bindings(u))));
            case "updateAppUser":
                if (u != null) {
                    if (in.containsKey("username")) u.put("name", in.getString("username"));
                    if (in.containsKey("birthdate")) u.put("birthdate", in.getString("birthdate"));
                    if (in.containsKey("email")) u.put("email", in.getString("email"));
                }
                return result(u != null);
            case "changePhoneNumber": {
                String newNumber = in.getString("newNumber");
                boolean ok = u != null && u.getString("phoneNumber").equals(in.getString("oldNumber"))
                        && newNumber != null && newNumber.matches("1\\d{10}") && byPhone(newNumber) == null
                        && checkCode("2", newNumber, in.getString("securityCode"));
                if (ok) u.put("phoneNumber", newNumber);
                return result(ok);
            }
            case "changeUserName":
                return result(set(u, "name", in.getString("newName")));
            case "changeEmail":
                return result(set(u, "email", in.getString("newEmail")));
            case "changeJPushID":
                return result(set(u, "jpushId", in.getString("newJPushID")));
            case "getUserBindBluetooth":
                return u == null ? rows : bindings(u);
            case "changeProjectName":
                return result(bound && set(d, "projectName", in.getString("newProjectName")));
            case "getProjectNameFromBluetooth":
                return bound ? List.of(row("result", d.getString("projectName"))) : rows;
            case "getProjectInforByBluetoothName":
                if (d == null) return rows;
                rows.add(row("key", infoKeys.getString("projectName"), "value", d.getString("projectName")));
                for (Map.Entry<String, Object> e : d.getJSONObject("info").entrySet()) {
                    rows.add(row("key", e.getKey(), "value", e.getValue()));
                }
                rows.add(row("key", infoKeys.getString("projectStatus"), "value", projectStatus(d)));
                rows.add(row("key", "刷新状态", "value", ""));
                return rows;
            case "getDeviceStatus":
            case "getFaultDeviceStatus":
                if (d == null) return rows;
                for (JSONObject s : states(d).values()) {
                    if (service.equals("getDeviceStatus") || !s.getString("statusType").equals("正常")) rows.add(s);
                }
                return rows;
            case "setDeviceState":
                if (d != null) setDeviceState(d, in);
                return result(d != null);
            case "setOperatorInfomation":
                if (d != null && (in.getIntValue("OperatorMark") & 1) != 0) {
                    states(d).values().removeIf(s -> s.getIntValue("controllerID") == in.getIntValue("ControllerID"));
                }
                return result(d != null);
            case "addMaintainingRecord":
            case "addMaintainingOrder": {
                if (!bound) return result(false);
                StringBuilder devicesText = new StringBuilder();
                if (in.containsKey("DeviceStatus")) {
                    for (Object o : JSON.parseObject(in.getString("DeviceStatus")).getJSONArray("rows")) {
                        devicesText.append(devicesText.length() > 0 ? "，" : "").append(((JSONObject) o).getString("deviceDisplayName"));
                    }
                }
                maintains.add(0, row("bluetoothName", d.getString("bluetoothName"), "OrderTitle", in.getString("Title"),
                        "OrderContent", in.containsKey("Content") ? in.getString("Content") : in.getString("Description"),
                        "AdditionInfo", devicesText.toString(), "ProjectName", d.getString("projectName"),
                        "ProjectAddr", d.getJSONObject("info").getString(infoKeys.getString("address")),
                        "SubmitStaffName", u.getString("name"), "SubmitStaffPhone", u.getString("phoneNumber"),
                        "timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                return result(true);
            }
            case "getMaintainingRecord":
                return filter(maintains, "bluetoothName", in.getString("bluetoothName"));
            case "addQuestion":
            case "addFeedback": {
                boolean ok = u != null && !isEmpty(in.getString("title")) && !isEmpty(in.getString("content"));
                if (ok) (service.equals("addQuestion") ? questions : feedbacks).add(0,
                        row("userID", u.getIntValue("id"), "title", in.getString("title"), "content", in.getString("content")));
                return result(ok);
            }
            case "getUserQuestions":
                return filter(questions, "userID", in.getInteger("userID"));
            case "getRecord":
                return filter(records, "userID", in.getInteger("userID"));
            case "setRecord": {
                long now = System.currentTimeMillis();
                JSONObject today = null;
                for (JSONObject r : filter(records, "userID", in.getInteger("userID"))) {
                    if (LocalDate.ofInstant(Instant.ofEpochMilli(r.getLongValue("timestamp")), ZoneId.systemDefault())
                            .equals(LocalDate.now())) today = r;
                }
                int flag = in.getIntValue("flag");
                if (u == null || (flag == 0) != (today == null) || (today != null && today.containsKey("offWorkTime"))) {
                    return rows;
                }
                if (flag == 0) {
                    records.add(0, row("userID", u.getIntValue("id"), "recordID", nextRecordId++, "goWorkTime", now, "timestamp", now));
                } else {
                    today.put("offWorkTime", now);
                }
                return List.of(row("recordTime", now, "userID", u.getIntValue("id")));
            }
            case "getContactNumber":
                return contacts.toJavaList(JSONObject.class);
            default:
                return null;
        }
    }

    /** The update check: the latest release. */
    private FullHttpResponse version(FullHttpRequest request) {
        String[] latest = RELEASES[RELEASES.length - 1];
        System.out.println("[standin] update check (" + request.getMethod() + " " + request.getUri() + "): latest " + latest[1]);
        return PlatformServer.response(HttpResponseStatus.OK, JSON_TYPE,
                table(List.of(row("versionCode", Integer.parseInt(latest[0]), "versionName", latest[1]))).toJSONString());
    }

    private FullHttpResponse training(FullHttpRequest request) {
        String origin = "http://" + request.headers().get("Host") + TRAINING;
        String item = request.getUri().substring(TRAINING.length()).replaceAll("[?#].*|^/", "");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>消防培训</title></head><body>");
        if (item.isEmpty()) {
            html.append("<h3>消防培训</h3><ul>");
            for (int i = 0; i < TRAININGS.length; i++) {
                String u = origin + "/" + (i + 1);
                html.append("<li><a href=\"").append(u).append("\" onclick=\"if(window.jsAndroidUtils){jsAndroidUtils.jumpToServiceTrainItem('")
                        .append(u).append("');return false}\">").append(TRAININGS[i][0]).append("</a></li>");
            }
            html.append("</ul>");
        } else if (item.matches("\\d+") && Integer.parseInt(item) >= 1 && Integer.parseInt(item) <= TRAININGS.length) {
            String[] t = TRAININGS[Integer.parseInt(item) - 1];
            html.append("<h3>").append(t[0]).append("</h3><p>").append(t[1]).append("</p><button onclick=\"if(window.jsAndroidUtils)"
                    + "jsAndroidUtils.toastContent('已学习：").append(t[0]).append("')\">学完了</button>");
        } else {
            return PlatformServer.response(HttpResponseStatus.NOT_FOUND, TEXT, "no training " + item);
        }
        return PlatformServer.response(HttpResponseStatus.OK, "text/html; charset=UTF-8", html.append("</body></html>").toString());
    }

    /** Keeps the latest state of each controller / loop / address, as the device reported it. */
    private void setDeviceState(JSONObject d, JSONObject in) {
        int state = in.getIntValue("deviceState"), cid = in.getIntValue("controllerID");
        int loop = in.getIntValue("deviceLoopID"), addr = in.getIntValue("deviceAddr");
        StringBuilder name = new StringBuilder();
        for (int bit = 1; bit < STATE_BITS.length; bit++) {
            if ((state & (1 << bit)) != 0) name.append(name.length() > 0 ? "，" : "").append(STATE_BITS[bit]);
        }
        String type = (state & 2) != 0 ? "火警" : (state & 0x104) != 0 ? "故障" : "正常";
        boolean part = in.getIntValue("flag") == 3;
        String desc = in.getString("description");
        states(d).put(cid + "/" + (part ? loop + "/" + addr : ""), row("deviceDisplayName",
                cid + "号控制器" + (part ? " " + loop + "回路" + addr + "号" : ""), "statusType", type,
                "statusName", name.length() > 0 ? name.toString() : "正常",
                "deviceDescription", desc == null ? "" : desc.replaceAll("(00)+$", ""),
                "controllerID", cid, "deviceLoopID", loop, "deviceAddr", addr, "deviceType", in.getIntValue("deviceType"),
                "channelID", in.getString("channelID"), "updateTime", in.containsKey("currentTime")
                        ? in.getLongValue("currentTime") : System.currentTimeMillis()));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, JSONObject> states(JSONObject d) {
        return (Map<String, JSONObject>) d.get("states");
    }

    private static String projectStatus(JSONObject d) {
        String status = "在线";
        for (JSONObject s : states(d).values()) {
            if (s.getString("statusType").equals("火警")) return "火警";
            if (s.getString("statusType").equals("故障")) status = "故障";
        }
        return status;
    }

    private JSONObject addUser(JSONObject u) {
        u.put("id", nextUserId++);
        for (String key : new String[]{"name", "birthdate", "email"}) u.putIfAbsent(key, "");
        u.putIfAbsent("devices", new JSONArray());
        users.put(u.getIntValue("id"), u);
        return u;
    }

    private JSONObject byPhone(String phone) {
        for (JSONObject u : users.values()) {
            if (u.getString("phoneNumber").equals(phone)) return u;
        }
        return null;
    }

    private boolean checkCode(String type, String phone, String code) {
        boolean ok = code != null && code.equals(codes.get(type + phone));
        if (ok) codes.remove(type + phone);
        return ok;
    }

    private List<JSONObject> bindings(JSONObject u) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object name : u.getJSONArray("devices")) {
            JSONObject d = devices.get(name);
            if (d != null) rows.add(row("bluetoothName", name, "projectName", d.getString("projectName")));
        }
        return rows;
    }

    private static boolean set(JSONObject o, String key, String value) {
        if (o == null || isEmpty(value)) return false;
        o.put(key, value);
        return true;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static List<JSONObject> result(boolean ok) {
        return List.of(row("result", ok ? 1 : 0));
    }

    private static List<JSONObject> filter(List<JSONObject> list, String key, Object value) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : list) {
            if (value != null && value.equals(o.get(key))) rows.add(o);
        }
        return rows;
    }

    private static JSONObject row(Object... keyValues) {
        JSONObject row = new JSONObject(true);
        for (int i = 0; i < keyValues.length; i += 2) row.put((String) keyValues[i], keyValues[i + 1]);
        return row;
    }

    /** An InfoTable: a data shape whose field definitions are taken from the rows' values, and the rows. */
    private static JSONObject table(List<JSONObject> rows) {
        JSONObject fields = new JSONObject(true);
        for (JSONObject r : rows) {
            for (Map.Entry<String, Object> e : r.entrySet()) {
                Object v = e.getValue();
                String baseType = v instanceof Integer ? "INTEGER" : v instanceof Long ? "LONG" : v instanceof Number
                        ? "NUMBER" : v instanceof Boolean ? "BOOLEAN" : v instanceof Map ? "INFOTABLE" : "STRING";
                if (!fields.containsKey(e.getKey())) fields.put(e.getKey(), row("name", e.getKey(), "description", "",
                        "baseType", baseType, "ordinal", fields.size(), "aspects", new JSONObject()));
            }
        }
        return row("dataShape", row("fieldDefinitions", fields), "rows", rows);
    }

    private static String gbkHex(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(Charset.forName("GBK"))) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
