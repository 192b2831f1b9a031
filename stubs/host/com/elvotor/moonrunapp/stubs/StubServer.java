package com.elvotor.moonrunapp.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the app's own server (retrofit/ApiService against RetofitClient's Base_URL) and
 * for the e-mail service's mail/send (RetofitClient's Base_URL_Email), neither of which can be had
 * here. It runs on the loopback address with the JDK's HTTP server:
 * <ul>
 *   <li>GET tutorials.json, apps_android.json, firmware.json, api_status.json: files of the data
 *       folder (stubs/server-data, or the folder named by the system property
 *       "moonrun.server.data"). firmware.json's firmwareDownloadURL is written there relative to
 *       the server and is answered as an absolute URL on this server's real address;</li>
 *   <li>GET firmware/&lt;file&gt;: a file of the data folder's firmware/ folder, with its
 *       Content-Length; after {@link #cutFirmwareDownloads(long)} the connection drops after
 *       that many bytes, as a lost network does;</li>
 *   <li>POST user_signup_studio.php, user_signup_personal.php, save_session_data.php: the JSON
 *       body is kept in memory (one list per endpoint) and answered with 200 and the stored
 *       record, which gets an id (studio_id, user_id, session_id) when it came without one;</li>
 *   <li>POST mail/send: the multipart message is kept (its text parts and its files) and answered
 *       in the e-mail service's shape {"result", "statusCode", "message", "info": {"emailIdList"}}.
 *   </li>
 * </ul>
 * After {@link #answerLate(long)} every answer comes that much later, as on a slow network; after
 * {@link #answerWithStatus(int, String...)} the paths named get that HTTP status instead.
 * {@link #start()} also sets the system properties "moonrun.server.url" and "moonrun.mail.url" to
 * its base URL, which RetofitClient reads, and {@link #stop()} puts back what they were.
 */
public class StubServer {

    public static final String URL_PROPERTY = "moonrun.server.url";
    public static final String MAIL_URL_PROPERTY = "moonrun.mail.url";
    public static final String DATA_PROPERTY = "moonrun.server.data";
    public static final int DEFAULT_PORT = 8089;

    /** A message posted to mail/send: its text parts by name, and its files. */
    public static class Mail {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final List<Attachment> attachments = new ArrayList<>();
    }

    /** A file part of a mail/send message. */
    public static class Attachment {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Attachment(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private static HttpServer server;
    private static String baseUrl;
    private static Path dataDir;
    private static final List<JsonObject> studios = Collections.synchronizedList(new ArrayList<>());
    private static final List<JsonObject> personalUsers = Collections.synchronizedList(new ArrayList<>());
    private static final List<JsonObject> sessions = Collections.synchronizedList(new ArrayList<>());
    private static final List<Mail> mails = Collections.synchronizedList(new ArrayList<>());
    private static volatile long firmwareCut = -1;
    private static volatile long answerDelay;
    private static final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    private static String previousUrl;
    private static String previousMailUrl;

    /** Starts on any free port and returns the base URL, "http://127.0.0.1:&lt;port&gt;/". */
    public static String start() throws IOException {
        return start(0);
    }

    /**
     * Starts on the given port (0 for any free one), with nothing posted yet, and returns the
     * base URL. A server already running is stopped first.
     */
    public static synchronized String start(int port) throws IOException {
        stop();
        dataDir = Paths.get(System.getProperty(DATA_PROPERTY, "stubs/server-data")).toAbsolutePath();
        studios.clear();
        personalUsers.clear();
        sessions.clear();
        mails.clear();
        firmwareCut = -1;
        answerDelay = 0;
        statuses.clear();

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        previousUrl = System.setProperty(URL_PROPERTY, baseUrl);
        previousMailUrl = System.setProperty(MAIL_URL_PROPERTY, baseUrl);
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            baseUrl = null;
            restore(URL_PROPERTY, previousUrl);
            restore(MAIL_URL_PROPERTY, previousMailUrl);
        }
    }

    private static void restore(String property, String value) {
        if (value == null) System.clearProperty(property);
        else System.setProperty(property, value);
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /** Firmware downloads end after this many bytes of the file (-1: whole files, as after start). */
    public static void cutFirmwareDownloads(long bytes) {
        firmwareCut = bytes;
    }

    /** Every answer comes this many milliseconds late (0: at once, as after start). */
    public static void answerLate(long millis) {
        answerDelay = millis;
    }

    /** These paths (such as "tutorials.json") are answered with this status and an error body (none after start). */
    public static void answerWithStatus(int code, String... paths) {
        for (String path : paths) statuses.put(path, code);
    }

    /** The records posted to user_signup_studio.php, oldest first. */
    public static List<JsonObject> getStudios() {
        return new ArrayList<>(studios);
    }

    /** The records posted to user_signup_personal.php, oldest first. */
    public static List<JsonObject> getPersonalUsers() {
        return new ArrayList<>(personalUsers);
    }

    /** The records posted to save_session_data.php, oldest first. */
    public static List<JsonObject> getSessions() {
        return new ArrayList<>(sessions);
    }

    /** The messages posted to mail/send, oldest first. */
    public static List<Mail> getMails() {
        return new ArrayList<>(mails);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            Thread.sleep(answerDelay);
            String path = exchange.getRequestURI().getPath().substring(1);
            String method = exchange.getRequestMethod();
            if (statuses.containsKey(path)) {
                send(exchange, statuses.get(path), "{\"error\":\"server error\"}");
            } else if (method.equals("GET") && path.startsWith("firmware/")) {
                sendFile(exchange, path);
            } else if (method.equals("GET") && path.equals("firmware.json")) {
                JsonObject firmware = JsonParser.parseString(readData(path)).getAsJsonObject();
                String url = firmware.get("firmwareDownloadURL").getAsString();
                firmware.addProperty("firmwareDownloadURL", URI.create(baseUrl).resolve(url).toString());
                send(exchange, 200, gson.toJson(firmware));
            } else if (method.equals("GET") && (path.equals("tutorials.json") || path.equals("apps_android.json")
                    || path.equals("api_status.json"))) {
                send(exchange, 200, readData(path));
            } else if (method.equals("POST") && path.equals("user_signup_studio.php")) {
                keep(exchange, studios, "studio_id");
            } else if (method.equals("POST") && path.equals("user_signup_personal.php")) {
                keep(exchange, personalUsers, "user_id");
            } else if (method.equals("POST") && path.equals("save_session_data.php")) {
                keep(exchange, sessions, "session_id");
            } else if (method.equals("POST") && path.equals("mail/send")) {
                mail(exchange);
            } else {
                send(exchange, 404, "{\"error\":\"not found\"}");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            send(exchange, 400, gson.toJson(Collections.singletonMap("error", e.toString())));
        } finally {
            exchange.close();
        }
    }

    private static String readData(String name) throws IOException {
        return new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8);
    }

    private static void sendFile(HttpExchange exchange, String path) throws IOException {
        Path file = dataDir.resolve(path).normalize();
        if (!file.startsWith(dataDir.resolve("firmware")) || !Files.isRegularFile(file)) {
            send(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        byte[] bytes = Files.readAllBytes(file);
        long cut = firmwareCut;
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            // Fewer bytes than the Content-Length: closing drops the connection.
            out.write(bytes, 0, cut >= 0 && cut < bytes.length ? (int) cut : bytes.length);
        }
    }

    /** Keeps the posted JSON object, giving it the next id when it has none, and echoes it. */
    private static void keep(HttpExchange exchange, List<JsonObject> store, String idKey) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        JsonObject record = JsonParser.parseString(body).getAsJsonObject();
        synchronized (store) {
            JsonElement id = record.get(idKey);
            if (id == null || id.isJsonNull() || id.getAsInt() == 0) {
                record.addProperty(idKey, store.size() + 1);
            }
            store.add(record);
        }
        send(exchange, 200, gson.toJson(record));
    }

    /** Keeps a multipart/form-data message and answers as the e-mail service does. */
    private static void mail(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length())
                .replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so binary file parts survive the split.
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        Mail mail = new Mail();
        String delimiter = "--" + boundary;
        int start = body.indexOf(delimiter);
        while (start >= 0) {
            int partStart = start + delimiter.length();
            if (body.startsWith("--", partStart)) {
                break;
            }
            partStart += 2; // CRLF after the delimiter
            int end = body.indexOf("\r\n" + delimiter, partStart);
            int headersEnd = body.indexOf("\r\n\r\n", partStart);
            String headers = body.substring(partStart, headersEnd);
            String content = body.substring(headersEnd + 4, end);
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if (fileName != null) {
                mail.attachments.add(new Attachment(name, fileName, header(headers, "Content-Type"),
                        content.getBytes(StandardCharsets.ISO_8859_1)));
            } else {
                mail.fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            start = end + 2;
        }
        mails.add(mail);

        JsonObject answer = new JsonObject();
        answer.addProperty("result", true);
        answer.addProperty("statusCode", 200);
        answer.addProperty("message", "request succeeded");
        JsonObject info = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add("stub-mail-" + mails.size());
        info.add("emailIdList", ids);
        answer.add("info", info);
        send(exchange, 200, gson.toJson(answer));
    }

    private static String header(String headers, String name) {
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /** A parameter such as name="x" of the part's Content-Disposition header. */
    private static String headerParam(String headers, String param) {
        String disposition = header(headers, "Content-Disposition");
        if (disposition == null) {
            return null;
        }
        for (String piece : disposition.split(";")) {
            String p = piece.trim();
            if (p.startsWith(param + "=")) {
                return p.substring(param.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the stand-in on its own: the port is the first argument, 8089 by default. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        System.out.println("Stand-in server at " + start(port) + " serving " + dataDir);
    }
}
