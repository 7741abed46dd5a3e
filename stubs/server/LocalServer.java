package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welnedor.common.ConfigKeystore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Stand-in for the maker's servers, run on this machine (127.0.0.1): the feedback service, the
 * speech-to-text account service and the speech model service, with the state they keep in memory,
 * and on request the speech recognition service (SpeechService). Replies carry their "data" AES-encrypted with the keys of the
 * native key store stand-in, as the app expects. The app reaches it through the settings that
 * hold their base URLs (the system properties app.feedback.base and app.account.base).
 */
public class LocalServer {
    public final HttpServer http;
    public final FeedbackService feedback = new FeedbackService(this);
    public final AccountService account = new AccountService(this);
    public final ModelService models;

    public LocalServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        feedback.register(http);
        account.register(http);
        models = new ModelService(this);
        models.register(http);
        // downloads run beside the other requests
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "local-server");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private SpeechService speech;

    /**
     * The speech recognition service (gRPC), started on first use.
     */
    public synchronized SpeechService speech() throws Exception {
        if (speech == null) {
            speech = new SpeechService(this);
        }
        return speech;
    }

    public synchronized void stop() {
        http.stop(0);
        if (speech != null) {
            speech.stop();
        }
    }

    /**
     * A request's fields: the query string, and for a multipart POST its parts; file parts are
     * kept in files.
     */
    public static class Request {
        public final Map<String, String> fields = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        Request(HttpExchange exchange) throws IOException {
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                parseMultipart(readAll(exchange.getRequestBody()), type.substring(type.indexOf("boundary=") + 9));
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + boundary)) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                String value = part.substring(headerEnd + 4, part.length() - 2);
                int nameAt = headers.indexOf("name=\"") + 6;
                String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
                byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
                if (headers.contains("filename=")) {
                    files.put(name + (files.containsKey(name) ? files.size() : ""), bytes);
                } else {
                    fields.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }
    }

    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    /**
     * Answers path with the envelope {"status", "data", "msg"}: status 0 with the encrypted JSON
     * of what the endpoint returns, or the ApiError's status and message.
     */
    public void route(HttpServer server, String path, Endpoint endpoint) {
        server.createContext(path, exchange -> {
            int status = 0;
            String msg = "";
            String data = "";
            try {
                data = encrypt(String.valueOf(endpoint.handle(new Request(exchange))));
            } catch (AccountService.Insufficient e) {
                status = e.status;
                msg = e.getMessage();
                data = encryptQuietly(e.data.toString());
            } catch (ApiError e) {
                status = e.status;
                msg = e.getMessage();
            } catch (Exception e) {
                status = 500;
                msg = String.valueOf(e);
            }
            String reply = "{\"status\":" + status + ",\"msg\":" + JSONObject.quote(msg)
                    + ",\"data\":" + JSONObject.quote(data) + "}";
            send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
        });
    }

    public static class ApiError extends Exception {
        public final int status;

        public ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String encryptQuietly(String text) {
        try {
            return encrypt(text);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * AES/CBC with the key store's key (as the lowercase MD5 hex of the key string) and IV;
     * the text is padded with spaces to whole blocks, which the app trims.
     */
    public static String encrypt(String text) throws Exception {
        ConfigKeystore keys = new ConfigKeystore();
        byte[] digest = MessageDigest.getInstance("MD5").digest(keys.getAESKey().getBytes(StandardCharsets.UTF_8));
        StringBuilder key = new StringBuilder();
        for (byte b : digest) {
            key.append(String.format("%02x", b));
        }
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        byte[] padded = new byte[(plain.length + 15) / 16 * 16];
        java.util.Arrays.fill(padded, (byte) ' ');
        System.arraycopy(plain, 0, padded, 0, plain.length);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.toString().getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(keys.getAESIv().getBytes(StandardCharsets.UTF_8)));
        return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(padded));
    }
}
