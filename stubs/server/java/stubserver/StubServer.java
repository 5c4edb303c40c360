// Stand-in for the app's server (server.example, app-server.example) and the map tile hosts:
// accounts, SQL statements, uploads, land-type plists, the version file and placeholder tiles.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StubServer {
    static final String APP_ID = "YOUR_APP_ID";
    static final String APP_KEY = "YOUR_APP_KEY";
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
    private static final long TOKEN_LIFETIME_S = 7 * 24 * 3600L;

    private static final String VALUE = "\"((?:[^\"\\\\]++|\\\\.|\"\")*+)\"|(-?\\d+(?:\\.\\d+)?)";
    private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CHARACTER_CLASS;
    private static final Pattern INSERT = Pattern.compile(
            "INSERT\\s+INTO\\s+`file-api`\\.(\\w+)\\s*\\(([^)]*)\\)\\s*VALUES\\s*(.+?)\\s*;?\\s*", FLAGS);
    private static final Pattern DELETE = Pattern.compile(
            "DELETE\\s+FROM\\s+`file-api`\\.(\\w+)\\s+WHERE\\s+(.+?)\\s*;?\\s*", FLAGS);
    private static final Pattern SELECT = Pattern.compile(
            "SELECT\\s+(\\w+(?:\\s*,\\s*\\w+)*)\\s+FROM\\s+`file-api`\\.(\\w+)\\s+WHERE\\s+(.+?)\\s*;?\\s*", FLAGS);
    private static final Pattern FIRST_TUPLE = Pattern.compile("\\s*\\(");
    private static final Pattern NEXT_TUPLE = Pattern.compile("\\s*,\\s*\\(");
    private static final Pattern ITEM = Pattern.compile("\\s*(?:" + VALUE + ")\\s*([,)])", Pattern.DOTALL);
    private static final Pattern CONDITION = Pattern.compile(
            "\\s*(\\w+)\\s*=\\s*(?:" + VALUE + ")\\s*(?:and\\s+|$)", FLAGS);
    private static final Pattern BOUNDARY = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))");
    private static final Pattern TILE_PARAM = Pattern.compile("(?:^|[/?&])[xyz]=\\d+");
    private static final Pattern SAFE_SEGMENT = Pattern.compile("[A-Za-z0-9_.-]+");

    private record Envelope(String method, Map<String, Object> body) { }
    private record Code(String value, long time) { }
    private record Session(String userId, long expire) { }
    private record Part(String filename, byte[] content) { }

    /** A refused request: answered with HTTP 200 and this code, msg and desc in the header. */
    private static final class Refusal extends RuntimeException {
        final int code;
        final String desc;

        Refusal(int code, String msg, String desc) {
            super(msg);
            this.code = code;
            this.desc = desc;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Path dataDir;
    private final Path uploadDir;
    private final byte[] tile;
    private final byte[] apk;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, Session> tokens = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private long nextUserId = 1;
    private long nextRowId = 1;

    private StubServer(int port) throws IOException {
        dataDir = Paths.get(System.getProperty("stubserver.data", "stubs/server/data"));
        uploadDir = Paths.get(System.getProperty("stubserver.uploads", "target/stubserver/uploads"));
        tile = placeholderTile();
        apk = "Placeholder package from the stand-in server.\n".getBytes(StandardCharsets.UTF_8);
        for (String name : List.of("c_user", "user_feedback", "Site_Data", "Site_Data_Ext", "files_auto_collect")) {
            tables.put(name, new ArrayList<>());
        }
        // The server listens on the loopback address only, so only programs on the same machine
        // can reach it, unlike a public server.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The code last sent to tel and not yet used, or null (for tests, in place of reading the log). */
    public synchronized String lastCode(String tel) {
        Code code = codes.get(tel);
        return code == null ? null : code.value();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("stub server on 127.0.0.1:" + server.port() + ", data " + server.dataDir.toAbsolutePath());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            boolean get = "GET".equals(ex.getRequestMethod());
            if (path.matches("/yapi/app/(auth|data|file|auto-file)")) {
                sendJson(ex, 200, api(ex, path.substring("/yapi/app/".length()), query));
            } else if (get && path.startsWith("/zmgvg/plist/")) {
                String[] parts = path.substring("/zmgvg/plist/".length()).split("/");
                if (parts.length == 2 && safe(parts[0]) && safe(parts[1])) {
                    serveFile(ex, dataDir.resolve("plist").resolve(parts[0]).resolve(parts[1]), "application/x-plist");
                } else {
                    notFound(ex, path);
                }
            } else if (get && path.equals("/zmgvg/app/apkcheckversion.txt")) {
                serveFile(ex, dataDir.resolve("app/apkcheckversion.txt"), "application/json; charset=utf-8");
            } else if (get && path.equals("/zmgvg/app/gvg.apk")) {
                // The bytes sent here are a line of text, not an installable Android package, so
                // only the download itself can be exercised against this server.
                send(ex, 200, apk, "application/vnd.android.package-archive");
            } else if (get && isTile(path, query)) {
                // Every request that isTile accepts gets the same flat 256×256 PNG, whatever its
                // x, y or zoom, unlike a real tile host, which returns the map image for that
                // tile.
                send(ex, 200, tile, "image/png");
            } else {
                notFound(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, result(500, "服务器错误", String.valueOf(e), null));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> api(HttpExchange ex, String action, String rawQuery) throws IOException {
        try {
            Map<String, String> query = parseQuery(rawQuery);
            Envelope env = decode(query.get("data"));
            return switch (action) {
                case "auth" -> auth(query, env);
                case "data" -> data(env);
                default -> upload(ex, env, action.equals("auto-file"));
            };
        } catch (Refusal r) {
            return result(r.code, r.getMessage(), r.desc, null);
        }
    }

    private synchronized Envelope decode(String data) {
        if (data == null) {
            throw new Refusal(400, "缺少参数", "missing query parameter data");
        }
        Map<String, Object> outer;
        try {
            byte[] raw = Base64.getDecoder().decode(data.replaceAll("\\s", ""));
            outer = asMap(Json.parse(new String(raw, StandardCharsets.UTF_8)));
        } catch (IllegalArgumentException e) {
            throw new Refusal(400, "参数错误", "data is not Base64 JSON: " + e.getMessage());
        }
        Map<String, Object> header = asMap(outer.get("header"));
        if (!(outer.get("body") instanceof String)) {
            throw new Refusal(400, "参数错误", "body is not a string");
        }
        String body = (String) outer.get("body");
        if (!APP_ID.equals(header.get("appid"))
                || !md5Upper(APP_ID + body + APP_KEY).equals(header.get("sign"))) {
            throw new Refusal(401, "签名错误", "sign does not match appid + body + key");
        }
        Object token = header.get("token");
        if (token != null) {
            Session session = tokens.get(token.toString());
            if (session == null || session.expire() < System.currentTimeMillis() / 1000) {
                throw new Refusal(401, "登录已失效，请重新登录", "unknown or expired token");
            }
        }
        try {
            return new Envelope(String.valueOf(header.get("method")), asMap(Json.parse(body)));
        } catch (IllegalArgumentException e) {
            throw new Refusal(400, "参数错误", "body is not JSON: " + e.getMessage());
        }
    }

    private synchronized Map<String, Object> auth(Map<String, String> query, Envelope env) {
        String tel = str(env.body(), "tel");
        if (tel.isEmpty()) {
            throw new Refusal(400, "手机号或邮箱不能为空", "tel is empty");
        }
        Map<String, Object> user = findUser(tel);
        String marker = query.containsKey("captcha") ? "captcha" : query.containsKey("password") ? "password" : "";
        switch (marker + " " + env.method()) {
            case "captcha post": {
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(tel, new Code(code, System.currentTimeMillis()));
                // The code is only printed to the console and kept in codes for lastCode; nothing
                // is delivered to the phone number or mailbox given as tel.
                System.out.println("code for " + tel + ": " + code);
                return result(200, "验证码已发送", "code sent to " + tel, null);
            }
            case "password put": {
                if (user == null) {
                    throw new Refusal(404, "用户不存在", "no user " + tel);
                }
                String password = required(env.body(), "password");
                useCode(tel, str(env.body(), "captcha"));
                passwords.put(tel, password);
                return result(200, "密码已修改", "password changed", null);
            }
            case " post": {
                String password = required(env.body(), "password");
                if (user != null) {
                    throw new Refusal(400, "用户已存在", "user " + tel + " exists");
                }
                useCode(tel, str(env.body(), "captcha"));
                user = new LinkedHashMap<>();
                user.put("id", nextUserId++);
                user.put("tel", tel);
                user.put("enable", 0L);
                tables.get("c_user").add(user);
                passwords.put(tel, password);
                System.out.println("registered user " + user.get("id") + " (" + tel + ")");
                return result(200, "注册成功", "user " + user.get("id"), null);
            }
            case " put": {
                if (user == null) {
                    throw new Refusal(404, "用户不存在", "no user " + tel);
                }
                if (!passwords.get(tel).equals(str(env.body(), "password"))) {
                    throw new Refusal(401, "密码错误", "wrong password for " + tel);
                }
                byte[] bytes = new byte[16];
                random.nextBytes(bytes);
                String token = HexFormat.of().formatHex(bytes);
                long expire = System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_S;
                tokens.put(token, new Session(user.get("id").toString(), expire));
                return result(200, "登录成功", "token issued",
                        map("token", token, "expire", expire, "username", tel, "userid", user.get("id").toString()));
            }
            default:
                throw new Refusal(400, "不支持的请求", "no auth action for method " + env.method() + " with " + query.keySet());
        }
    }

    private Map<String, Object> findUser(String tel) {
        return tables.get("c_user").stream().filter(row -> tel.equals(row.get("tel"))).findFirst().orElse(null);
    }

    private void useCode(String tel, String captcha) {
        Code code = codes.get(tel);
        if (code == null || !code.value().equals(captcha)) {
            throw new Refusal(400, "验证码错误", "no such code for " + tel);
        }
        if (System.currentTimeMillis() - code.time() > CODE_LIFETIME_MS) {
            codes.remove(tel);
            throw new Refusal(400, "验证码已过期", "code for " + tel + " is older than 10 minutes");
        }
        codes.remove(tel);
    }

    /**
     * Only INSERT, DELETE and SELECT on the listed `file-api` tables are understood, with
     * conditions of the form col=value joined by and. Any other statement, which a SQL database
     * would run, is refused with code 400. All rows live only in memory, so they are gone once the
     * process ends.
     */
    private synchronized Map<String, Object> data(Envelope env) {
        String sql = str(env.body(), "sql").trim();
        Map<String, Object> body = new LinkedHashMap<>();
        Matcher m;
        if ((m = INSERT.matcher(sql)).matches()) {
            List<Map<String, Object>> table = table(m.group(1), true);
            String[] columns = m.group(2).replace("`", "").trim().split("\\s*,\\s*");
            List<List<Object>> rows = tuples(m.group(3));
            if (rows.stream().anyMatch(row -> row.size() != columns.length)) {
                throw new Refusal(400, "SQL错误", "the number of values differs from the " + columns.length + " columns");
            }
            for (List<Object> values : rows) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", nextRowId++);
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i], values.get(i));
                }
                table.add(row);
            }
            body.put("affectedRows", rows.size());
        } else if ((m = DELETE.matcher(sql)).matches()) {
            List<Map<String, Object>> table = table(m.group(1), true);
            Map<String, Object> where = conditions(m.group(2));
            int before = table.size();
            table.removeIf(row -> matches(row, where));
            body.put("affectedRows", before - table.size());
        } else if ((m = SELECT.matcher(sql)).matches()) {
            List<Map<String, Object>> table = table(m.group(2), false);
            String[] columns = m.group(1).split("\\s*,\\s*");
            Map<String, Object> where = conditions(m.group(3));
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> row : table) {
                if (matches(row, where)) {
                    Map<String, Object> out = new LinkedHashMap<>();
                    for (String column : columns) {
                        out.put(column, row.get(column));
                    }
                    rows.add(out);
                }
            }
            body.put("cnt", rows.size());
            body.put("rows", rows);
        } else {
            throw new Refusal(400, "不支持的SQL语句", sql.length() > 200 ? sql.substring(0, 200) + "..." : sql);
        }
        System.out.println("sql " + sql.substring(0, Math.min(sql.length(), 80)).replaceAll("\\s+", " ") + " -> " + Json.write(body));
        return result(200, "成功", "ok", body);
    }

    /** A known table; the user table is never written through SQL. */
    private List<Map<String, Object>> table(String name, boolean write) {
        if (!tables.containsKey(name) || (write && name.equals("c_user"))) {
            throw new Refusal(400, "SQL错误", "table " + name + (write ? " cannot be written" : " does not exist"));
        }
        return tables.get(name);
    }

    /** Parses ("a",1,...),("b",2,...) into rows of values. */
    private static List<List<Object>> tuples(String text) {
        List<List<Object>> rows = new ArrayList<>();
        int pos = 0;
        while (pos < text.length()) {
            Matcher open = (rows.isEmpty() ? FIRST_TUPLE : NEXT_TUPLE).matcher(text).region(pos, text.length());
            if (!open.lookingAt()) {
                throw new Refusal(400, "SQL错误", "bad VALUES list at " + pos);
            }
            pos = open.end();
            List<Object> row = new ArrayList<>();
            Matcher item;
            do {
                item = ITEM.matcher(text).region(pos, text.length());
                if (!item.lookingAt()) {
                    throw new Refusal(400, "SQL错误", "bad value at " + pos);
                }
                row.add(value(item, 1));
                pos = item.end();
            } while (item.group(3).equals(","));
            rows.add(row);
        }
        return rows;
    }

    /** Parses col="x" and col=1 joined by and. */
    private static Map<String, Object> conditions(String text) {
        Map<String, Object> where = new LinkedHashMap<>();
        int pos = 0;
        while (pos < text.length()) {
            Matcher m = CONDITION.matcher(text).region(pos, text.length());
            if (!m.lookingAt()) {
                throw new Refusal(400, "SQL错误", "bad WHERE clause at " + pos);
            }
            where.put(m.group(1), value(m, 2));
            pos = m.end();
        }
        return where;
    }

    /** A quoted value without its backslash escapes and doubled quotes, or a bare number as Long or Double. */
    private static Object value(Matcher m, int group) {
        String quoted = m.group(group);
        return quoted != null ? quoted.replaceAll("(?s)\\\\(.)|\"(\")", "$1$2") : Json.parse(m.group(group + 1));
    }

    /** Compares as text, so id=1 matches a number 1 and userid="1" a string "1". */
    private static boolean matches(Map<String, Object> row, Map<String, Object> where) {
        return where.entrySet().stream().allMatch(e -> row.containsKey(e.getKey())
                && String.valueOf(e.getValue()).equals(String.valueOf(row.get(e.getKey()))));
    }

    private Map<String, Object> upload(HttpExchange ex, Envelope env, boolean auto) throws IOException {
        Path dir = uploadDir.resolve(checkName(str(env.body(), "u_id")));
        if (auto) {
            dir = dir.resolve(checkName(str(env.body(), "name")));
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = BOUNDARY.matcher(type);
        if (!type.toLowerCase().startsWith("multipart/form-data") || !b.find()) {
            throw new Refusal(400, "参数错误", "not multipart/form-data: " + type);
        }
        String boundary = b.group(1) != null ? b.group(1) : b.group(2);
        Part part = filePart(ex.getRequestBody().readAllBytes(), boundary);
        if (part == null) {
            throw new Refusal(400, "缺少文件", "no part named file");
        }
        String name = part.filename().substring(Math.max(part.filename().lastIndexOf('/'), part.filename().lastIndexOf('\\')) + 1);
        Path target = dir.resolve(checkName(name));
        Files.createDirectories(dir);
        Files.write(target, part.content());
        System.out.println("stored " + target + " (" + part.content().length + " bytes)");
        return result(200, "上传成功", "stored " + name, null);
    }

    /** Finds the part named "file" in a multipart body, read as Latin-1 so that bytes map 1:1 to chars. */
    private static Part filePart(byte[] bytes, String boundary) {
        String body = new String(bytes, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = body.indexOf(delimiter);
        while (pos >= 0) {
            pos += delimiter.length();
            if (body.startsWith("--", pos)) {
                return null;
            }
            int headersEnd = body.indexOf("\r\n\r\n", pos);
            int next = headersEnd < 0 ? -1 : body.indexOf("\r\n" + delimiter, headersEnd + 4);
            if (next < 0) {
                return null;
            }
            String headers = new String(body.substring(pos, headersEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            Matcher disposition = Pattern.compile("(?im)^content-disposition:(.*)$").matcher(headers);
            if (disposition.find()) {
                Matcher name = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"").matcher(disposition.group(1));
                Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(disposition.group(1));
                if (name.find() && name.group(1).equals("file") && filename.find()) {
                    return new Part(filename.group(1), Arrays.copyOfRange(bytes, headersEnd + 4, next));
                }
            }
            pos = next + 2;
        }
        return null;
    }

    private static String checkName(String name) {
        if (name.isEmpty() || name.equals(".") || name.equals("..") || name.matches(".*[/\\\\\\x00].*")) {
            throw new Refusal(400, "参数错误", "bad name: " + name);
        }
        return name;
    }

    private static boolean safe(String segment) {
        return SAFE_SEGMENT.matcher(segment).matches() && !segment.contains("..");
    }

    private static boolean isTile(String path, String query) {
        return path.startsWith("/vt") || path.endsWith(".png")
                || TILE_PARAM.matcher(path + "?" + (query == null ? "" : query)).find();
    }

    private static void serveFile(HttpExchange ex, Path file, String type) throws IOException {
        if (Files.isRegularFile(file)) {
            send(ex, 200, Files.readAllBytes(file), type);
        } else {
            notFound(ex, ex.getRequestURI().getPath());
        }
    }

    private static void notFound(HttpExchange ex, String path) throws IOException {
        sendJson(ex, 404, result(404, "未找到", "no such path: " + path, null));
    }

    private static void sendJson(HttpExchange ex, int status, Map<String, Object> json) throws IOException {
        send(ex, status, Json.write(json).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, Object> result(int code, String msg, String desc, Object body) {
        Map<String, Object> result = map("header", map("code", code, "msg", msg, "desc", desc));
        if (body != null) {
            result.put("body", body);
        }
        return result;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Splits a raw query; keys without '=' get "", %XX is decoded and '+' stays '+'. */
    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                query.put(percentDecode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : percentDecode(pair.substring(eq + 1)));
            } catch (IllegalArgumentException e) {
                throw new Refusal(400, "参数错误", "bad percent escape in the query");
            }
        }
        return query;
    }

    private static String percentDecode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        if (!(o instanceof Map)) {
            throw new Refusal(400, "参数错误", "expected a JSON object");
        }
        return (Map<String, Object>) o;
    }

    private static String str(Map<String, Object> body, String key) {
        Object v = body.get(key);
        return v == null ? "" : v.toString();
    }

    private static String required(Map<String, Object> body, String key) {
        String v = str(body, key);
        if (v.isEmpty()) {
            throw new Refusal(400, "参数错误", key + " is empty");
        }
        return v;
    }

    static String md5Upper(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return HexFormat.of().withUpperCase().formatHex(md5.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] placeholderTile() throws IOException {
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[256 * 256];
        Arrays.fill(pixels, 0xE8ECE0);
        image.setRGB(0, 0, 256, 256, pixels, 0, 256);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
