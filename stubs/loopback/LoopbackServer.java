package loopback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's servers: the cloud save server (FenriRexServ: getData, batchGetData,
 * reportData, delData and the download of a saved value), the pay server's subscription queries
 * (PayServer) and a multipart upload endpoint. It listens on 127.0.0.1 only and answers from
 * what it was sent and holds. The setting {@link #SETTING} (a system property) points the code's
 * hosts at it.
 * <p>
 * Requests carry their JSON in the form field ENCODE_DATA (NumberUtils.encode of the payload the
 * native jniCall passed through). Answers of the maker's protocol are AES/CBC encrypted and Base64
 * encoded, as the clients' CryptoUtil.decrypt reads them; the key is this server's own, random per
 * start, since the maker's key is hidden in the code. So clients that decrypt with the hidden key
 * end in their own error path.
 */
public final class LoopbackServer {

    /** System property read by the Volley fork stand-in: base URL that the code's hosts go to. */
    public static final String SETTING = "loopback.server";

    private static final String IV = "0000000000000000";
    private static final String SAVE_PATH = "/FenriRexServ/device/";
    private static final String FILE_PATH = "/FenriRexServ/file/";

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final byte[] key = new byte[16];
    /** Cloud saves: deviceId + "/" + dataKey → value as sent. */
    private final Map<String, String> saves = new ConcurrentHashMap<>();
    /** Subscriptions by purchase token; filled only by a verified purchase, which the billing stand-in never makes. */
    private final Map<String, Map<String, Object>> subscriptions = new ConcurrentHashMap<>();

    private LoopbackServer(int port) throws IOException {
        new SecureRandom().nextBytes(key);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(SAVE_PATH, this::cloudSave);
        http.createContext(FILE_PATH, this::download);
        http.createContext("/PayServer/", this::pay);
        http.createContext("/upload", this::upload);
        http.start();
    }

    /** Starts a server on 127.0.0.1 (port 0: any free port). */
    public static LoopbackServer start(int port) throws IOException {
        return new LoopbackServer(port);
    }

    /** Base URL of this server, the value for {@link #SETTING}. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The saved value of a device's key, or null. */
    public String saved(String deviceId, String dataKey) {
        return saves.get(deviceId + "/" + dataKey);
    }

    public static void main(String[] args) throws IOException {
        LoopbackServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
    }

    private void cloudSave(HttpExchange ex) throws IOException {
        Map<String, Object> req = readPayload(ex);
        if (req == null) {
            answer(ex, 400, "bad request");
            return;
        }
        String device = String.valueOf(req.get("deviceId"));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", "0000");
        switch (ex.getRequestURI().getPath().substring(SAVE_PATH.length())) {
            case "getData": {
                String url = downloadUrl(device, String.valueOf(req.get("dataKey")));
                if (url == null) {
                    result.put("code", "-10");
                } else {
                    result.put("data", Map.of("downloadUrl", url));
                }
                break;
            }
            case "batchGetData": {
                Map<String, String> data = new LinkedHashMap<>();
                for (Object k : (List<?>) req.getOrDefault("dataKeys", List.of())) {
                    String url = downloadUrl(device, String.valueOf(k));
                    data.put(String.valueOf(k), url == null ? "" : url);
                }
                result.put("data", data);
                break;
            }
            case "reportData":
                // The value travels under a field whose name the code hides; it is the one field
                // besides dataKey and deviceId.
                saves.put(device + "/" + req.get("dataKey"), String.valueOf(req.getOrDefault("", "")));
                break;
            case "delData": {
                Object keys = req.get("dataKeys");
                if (keys == null) {
                    saves.keySet().removeIf(k -> k.startsWith(device + "/"));
                } else {
                    for (String k : String.valueOf(keys).split(",")) {
                        saves.remove(device + "/" + k.trim());
                    }
                }
                break;
            }
            default:
                answer(ex, 404, "not found");
                return;
        }
        answer(ex, 200, encrypt(gson.toJson(result)));
    }

    private String downloadUrl(String device, String dataKey) {
        if (!saves.containsKey(device + "/" + dataKey)) {
            return null;
        }
        return FILE_PATH.substring(1) + URLEncoder.encode(device, StandardCharsets.UTF_8) + "/"
                + URLEncoder.encode(dataKey, StandardCharsets.UTF_8);
    }

    private void download(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getRawPath().substring(FILE_PATH.length()).split("/", 2);
        String value = parts.length < 2 ? null : saves.get(URLDecoder.decode(parts[0], StandardCharsets.UTF_8)
                + "/" + URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
        if (value == null) {
            answer(ex, 404, "not found");
        } else {
            answer(ex, 200, value);
        }
    }

    private void pay(HttpExchange ex) throws IOException {
        Map<String, Object> req = readPayload(ex);
        String path = ex.getRequestURI().getPath();
        if (req == null) {
            answer(ex, 400, "bad request");
            return;
        }
        List<Object> orders = new ArrayList<>();
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", "0000");
        boolean v3 = path.equals("/PayServer/api/v3/order/querySubscriptions");
        if (!v3 && !path.equals("/PayServer/publish/querySubStatus.do")) {
            answer(ex, 404, "not found");
            return;
        }
        for (Object item : (List<?>) req.getOrDefault(v3 ? "subscribeList" : "spList", List.of())) {
            Map<String, Object> order = subscriptions.get(String.valueOf(((Map<?, ?>) item).get("purchaseToken")));
            if (order != null) {
                orders.add(order);
            }
        }
        result.put("data", v3 ? Map.of("payOrderDtoList", orders) : orders);
        answer(ex, 200, encrypt(gson.toJson(result)));
    }

    /** multipart/form-data: answers the text fields and, per file field, its name and size. */
    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            answer(ex, 400, "bad request");
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        byte[] delimiter = ("--" + type.substring(at + 9)).getBytes(StandardCharsets.UTF_8);
        Map<String, Object> fields = new LinkedHashMap<>();
        Map<String, Object> files = new LinkedHashMap<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName == null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                files.put(name, Map.of("filename", fileName, "size", content.length,
                        "content", new String(content, StandardCharsets.UTF_8)));
            }
            pos = next;
        }
        Map<String, Object> result = new HashMap<>();
        result.put("fields", fields);
        result.put("files", files);
        answer(ex, 200, gson.toJson(result));
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf("; " + name + "=\"");
        if (at < 0) {
            return null;
        }
        int start = at + name.length() + 4;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    /** The JSON object of a form post's ENCODE_DATA field, or null. */
    private Map<String, Object> readPayload(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals("ENCODE_DATA")) {
                String json = decode(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                try {
                    return gson.fromJson(json, new TypeToken<Map<String, Object>>() { }.getType());
                } catch (RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** Undoes NumberUtils.encode, which gives a String's own text. */
    private static String decode(String encoded) {
        return encoded;
    }

    private String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
