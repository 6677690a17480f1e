package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.StringJoiner;
import java.util.UUID;

/**
 * Stand-in for the app's server, which can't be had here: a plain JDK HTTP server answering every
 * endpoint the app calls from a store kept in memory and seeded at start from seed.txt (see its
 * head for the records). Every answer is {"flag", "code", "message", "data"}: code "1" on
 * success, "0" on a refusal, "5" when the user is blocked. Calls that carry a token ("token"
 * header) act for the user who holds it. It stands in for the SMS gateway too: each OTP it sends
 * is printed on its output. Files under images/ beside the seed are served as they are.
 *
 * Start: java -cp target/classes stubserver.StubServer PORT [SEED_FILE]
 */
public class StubServer {

    static class User {
        String id, name, mobile, password, referralCode, referredBy, status, token, otp;
        int earning, extra;
        /** click, impression, download: total, right, fake */
        int[][] tasks = new int[3][3];
        List<Map<String, Object>> recharges = new ArrayList<>(), wallets = new ArrayList<>();
        List<Map<String, Object>> chat = new ArrayList<>(), messages = new ArrayList<>();
    }

    private final HttpServer server;
    private final PrintStream out;
    private final File seedDir;
    private final Random random = new Random();
    private final Map<String, String> settings = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final List<Map<String, Object>> notifications = new ArrayList<>(), videos = new ArrayList<>();

    public StubServer(int port, String seedFile, PrintStream out) throws IOException {
        this.out = out;
        File seed = new File(seedFile);
        seedDir = seed.getAbsoluteFile().getParentFile();
        for (String line : Files.readAllLines(seed.toPath())) {
            if (!line.isBlank() && !line.startsWith("#")) {
                seed(line.split("\\|", -1));
            }
        }
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(Integer.parseInt(args[0]),
                args.length > 1 ? args[1] : "stubs/stubserver/seed.txt", System.out);
        server.start();
        System.out.println("Stand-in server listening on port " + server.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void seed(String[] f) {
        switch (f[0]) {
            case "setting":
                settings.put(f[1], f[2]);
                break;
            case "user":
                User u = new User();
                u.id = f[1];
                u.name = f[2];
                u.mobile = f[3];
                u.password = f[4];
                u.referralCode = f[5];
                u.referredBy = f[6];
                u.status = f[7];
                u.token = f[8];
                u.earning = Integer.parseInt(f[9]);
                u.extra = Integer.parseInt(f[10]);
                for (int i = 0; i < 3; i++) {
                    u.tasks[i] = Arrays.stream(f[11 + i].split(",")).mapToInt(Integer::parseInt).toArray();
                }
                users.add(u);
                break;
            case "notification":
                notifications.add(dated(row("id", f[1], "title", f[2], "message", f[3], "status", "1"), f[4]));
                break;
            case "message":
                byId(f[2]).messages.add(dated(row("id", f[1], "message", f[3], "status", "1"), f[4]));
                break;
            case "video":
                videos.add(row("id", f[1], "name", f[2], "image", f[3], "url", f[4]));
                break;
            case "chat":
                byId(f[1]).chat.add(chatRow(f[2], "1", f[3]));
                break;
            default:
                throw new IllegalArgumentException("unknown seed record " + f[0]);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.startsWith("/images/")) {
            File file = new File(seedDir, path.substring(1));
            body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
        } else {
            String answer = route(path.substring(1), params(exchange), exchange.getRequestHeaders().getFirst("token"));
            body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
        }
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The query string and the form body, both URL-encoded. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String text : new String[]{exchange.getRequestURI().getRawQuery(), body}) {
            for (String pair : text == null ? new String[0] : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private String route(String endpoint, Map<String, String> p, String token) {
        switch (endpoint) {
            case "registration":
                return registration(p);
            case "verifyotp":
                return verifyOtp(p);
            case "login":
                return login(p);
            case "forgetPwd":
                return forgetPassword(p);
            case "newpassword":
                return newPassword(p);
        }
        User user = null;
        for (User u : users) {
            if (token != null && token.equals(u.token)) {
                user = u;
            }
        }
        if (user == null) {
            return fail("Your session has ended, please log in again");
        }
        if (user.status.equals("blocked")) {
            return answer(false, "5", "Your account is blocked", List.of());
        }
        switch (endpoint) {
            case "getuserdata":
                return answer(true, "1", "User data", account(user));
            case "gettask":
                Map<String, Object> tasks = new LinkedHashMap<>();
                String[] names = {"click", "impression", "download"};
                for (int i = 0; i < 3; i++) {
                    int[] t = user.tasks[i];
                    tasks.put(names[i], row("total", t[0], "right", t[1], "fake", t[2], "remaining", t[0] - t[1]));
                }
                return answer(true, "1", "Tasks", tasks);
            case "getEarningReport":
                return answer(true, "1", "Earning report", report(user));
            case "activenotification":
                return answer(true, "1", "Notifications", notifications);
            case "activePersoanlMsg":
                return answer(true, "1", "Personal messages", user.messages);
            case "getVideo":
                return answer(true, "1", "Videos", videos);
            case "getChatRoom":
                return answer(true, "1", "Chat", user.chat.isEmpty() ? List.of() : row("data", user.chat));
            case "chateplay":
                String msg = p.getOrDefault("msg", "");
                if (msg.isBlank()) {
                    return fail("Please type message");
                }
                String now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString().replace('T', ' ');
                user.chat.add(chatRow(msg, "2", now));
                return answer(true, "1", "Message sent", List.of());
            case "getDownline":
                List<Object> members = new ArrayList<>();
                for (User m : users) {
                    if (!m.status.equals("pending") && m.referredBy.equals(p.get("user_id"))) {
                        members.add(row("user_name", m.name, "mobile_no", m.mobile, "unique_id", m.id,
                                "total_joining", joinings(m)));
                    }
                }
                return answer(true, "1", "Downline", members);
            case "debit":
                return spend(user, user.recharges, p, "mobile", "operator", "Recharge");
            case "getAllrechargeHistory":
                return answer(true, "1", "Recharge history", byDate(user.recharges));
            case "createWallet":
                return spend(user, user.wallets, p, "mobile_no", "wallet_name", "Wallet transfer");
            case "getAllWallet":
                return answer(true, "1", "Wallet history", byDate(user.wallets));
            default:
                return fail("Unknown endpoint " + endpoint);
        }
    }

    private String registration(Map<String, String> p) {
        String mobile = p.getOrDefault("mobileno", "").trim();
        String password = p.getOrDefault("password", "");
        User taken = byMobile(mobile);
        if (taken != null && !taken.status.equals("pending")) {
            return fail("Mobile number " + mobile + " is already registered");
        }
        if (!password.equals(p.get("confirmpass"))) {
            return fail("Password and confirm password do not match");
        }
        User referrer = null;
        for (User u : users) {
            if (!u.status.equals("pending") && u.referralCode.equalsIgnoreCase(p.getOrDefault("refrell_code", "").trim())) {
                referrer = u;
            }
        }
        if (referrer == null) {
            return fail("Referral code is not valid");
        }
        // a registration not yet verified is replaced by the new one
        User u = taken;
        if (u == null) {
            u = new User();
            u.id = String.valueOf(users.size() + 1);
            users.add(u);
        }
        u.name = p.getOrDefault("username", "").trim();
        u.mobile = mobile;
        u.password = password;
        u.referredBy = referrer.id;
        u.status = "pending";
        String letters = u.name.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT);
        u.referralCode = letters.substring(0, Math.min(4, letters.length())) + u.id;
        sendOtp(u);
        return answer(true, "1", "OTP sent to " + mobile, row("mobileno", mobile));
    }

    private String verifyOtp(Map<String, String> p) {
        User u = byMobile(p.getOrDefault("mobileno", ""));
        if (u == null || !u.status.equals("pending")) {
            return fail("No registration is waiting for this number");
        }
        if (!p.getOrDefault("otp", "").equals(u.otp)) {
            return fail("Wrong OTP, please try again");
        }
        u.status = "active";
        u.otp = null;
        return answer(true, "1", "Registration complete, please log in", account(u));
    }

    private String login(Map<String, String> p) {
        User u = byMobile(p.getOrDefault("mobileno", "").trim());
        if (u == null || u.status.equals("pending") || !u.password.equals(p.get("password"))) {
            return fail("Wrong mobile number or password");
        }
        if (u.status.equals("blocked")) {
            return answer(false, "5", "Your account is blocked", List.of());
        }
        u.token = UUID.randomUUID().toString();
        return answer(true, "1", "Welcome " + u.name, account(u));
    }

    private String forgetPassword(Map<String, String> p) {
        String mobile = p.getOrDefault("mobileno", "").trim();
        User u = byMobile(mobile);
        if (u == null || u.status.equals("pending")) {
            return fail("Mobile number " + mobile + " is not registered");
        }
        sendOtp(u);
        return answer(true, "1", "OTP sent to " + mobile, row("mobileno", mobile));
    }

    private String newPassword(Map<String, String> p) {
        User u = byMobile(p.getOrDefault("mobileno", ""));
        if (u == null || u.status.equals("pending") || u.otp == null || !u.otp.equals(p.get("otp"))) {
            return fail("Wrong OTP, please try again");
        }
        u.password = p.get("password");
        u.otp = null;
        return answer(true, "1", "Password changed, please log in", List.of());
    }

    private void sendOtp(User u) {
        u.otp = String.format("%06d", random.nextInt(1_000_000));
        out.println("SMS to " + u.mobile + ": your OTP is " + u.otp);
    }

    /** The user's session and the ad settings; a setting that the seed does not hold is left out. */
    private Map<String, Object> account(User u) {
        Map<String, Object> data = row("id", u.id, "token", u.token, "referral_code", u.referralCode,
                "balance", balance(u));
        if (settings.containsKey("ad_type")) {
            data.put("ad_type", settings.get("ad_type"));
        }
        for (String key : new String[]{"key1", "key2", "key3", "key4"}) {
            if (settings.containsKey(key)) {
                data.put(key, Arrays.asList(settings.get(key).split(",")));
            }
        }
        for (String key : new String[]{"current_click", "max_click", "min_ad_second", "max_ad_second"}) {
            if (settings.containsKey(key)) {
                data.put(key, Integer.valueOf(settings.get(key)));
            }
        }
        return data;
    }

    private Map<String, Object> report(User u) {
        int down = joinings(u) * Integer.parseInt(settings.get("joining_bonus"));
        int recharge = sum(u.recharges), paytm = sum(u.wallets);
        return row("earning", u.earning, "down_earning", down, "balance_variation", u.extra,
                "recharge", recharge, "paytm", paytm, "final_balance", u.earning + down + u.extra - recharge - paytm);
    }

    private int balance(User u) {
        return (Integer) report(u).get("final_balance");
    }

    /** Members who registered with u's referral code and verified it. */
    private int joinings(User u) {
        int count = 0;
        for (User m : users) {
            if (!m.status.equals("pending") && m.referredBy.equals(u.id)) {
                count++;
            }
        }
        return count;
    }

    /** A recharge or wallet transfer, paid from the balance. */
    private String spend(User u, List<Map<String, Object>> ledger, Map<String, String> p,
                         String mobileKey, String nameKey, String what) {
        String mobile = p.getOrDefault(mobileKey, "").trim(), name = p.getOrDefault(nameKey, "");
        int amount;
        try {
            amount = Integer.parseInt(p.getOrDefault("amount", "").trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (mobile.isEmpty() || name.isEmpty() || amount <= 0) {
            return fail("Enter a mobile number, " + nameKey + " and an amount above 0");
        }
        if (amount > balance(u)) {
            return fail("Insufficient balance: Rs. " + balance(u) + " left");
        }
        ledger.add(row(mobileKey, mobile, nameKey, name, "amount", amount, "status", "Success",
                "date", LocalDate.now().toString()));
        return answer(true, "1", what + " of Rs. " + amount + " to " + mobile + " is successful",
                row("balance", balance(u)));
    }

    private static int sum(List<Map<String, Object>> ledger) {
        int sum = 0;
        for (Map<String, Object> record : ledger) {
            sum += (Integer) record.get("amount");
        }
        return sum;
    }

    /** Records grouped by their date, or an empty array when there are none. */
    private static Object byDate(List<Map<String, Object>> ledger) {
        Map<String, List<Object>> days = new LinkedHashMap<>();
        for (Map<String, Object> record : ledger) {
            days.computeIfAbsent((String) record.get("date"), d -> new ArrayList<>()).add(record);
        }
        return days.isEmpty() ? List.of() : days;
    }

    private User byMobile(String mobile) {
        for (User u : users) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private User byId(String id) {
        for (User u : users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        throw new IllegalArgumentException("no user " + id);
    }

    private static Map<String, Object> chatRow(String msg, String userType, String datetime) {
        return row("msg", msg, "user_type", userType, "date", datetime.substring(0, 16), "datetime", datetime);
    }

    private static Map<String, Object> dated(Map<String, Object> row, String date) {
        LocalDate day = LocalDate.parse(date);
        row.put("date", date);
        row.put("day", String.format("%02d", day.getDayOfMonth()));
        row.put("month", day.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH));
        return row;
    }

    private static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    private static String fail(String message) {
        return answer(false, "0", message, List.of());
    }

    private static String answer(boolean flag, String code, String message, Object data) {
        return json(row("flag", String.valueOf(flag), "code", code, "message", message, "data", data));
    }

    static String json(Object value) {
        if (value == null || value instanceof Number) {
            return String.valueOf(value);
        }
        if (value instanceof Map || value instanceof List) {
            boolean map = value instanceof Map;
            StringJoiner joiner = new StringJoiner(",", map ? "{" : "[", map ? "}" : "]");
            for (Object item : map ? ((Map<?, ?>) value).entrySet() : (List<?>) value) {
                joiner.add(map ? json(((Map.Entry<?, ?>) item).getKey()) + ":" + json(((Map.Entry<?, ?>) item).getValue())
                        : json(item));
            }
            return joiner.toString();
        }
        StringBuilder text = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                text.append('\\').append(c);
            } else if (c < 0x20) {
                text.append(String.format("\\u%04x", (int) c));
            } else {
                text.append(c);
            }
        }
        return text.append('"').toString();
    }
}
