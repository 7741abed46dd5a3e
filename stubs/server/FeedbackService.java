/*
 * Keeps feedback threads and uploaded pictures only in memory, so nothing outlasts the process;
 * the routed handlers are synchronized on the service because they share both maps. create opens a
 * thread with the user's first message. append and reply add messages to a thread. history
 * summarizes each of a user's threads by its last message, and detail lists a thread's messages.
 * Parts whose names start with "image" are stored as p1.jpg, p2.jpg and so on, and served back by
 * path under /files/.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the maker's feedback service: feedback threads, each with the user's messages
 * (type 1) and the support side's replies (type 2), kept in memory. Pictures are stored and served
 * back under /files/.
 */
public class FeedbackService {
    public final LocalServer server;
    public final Map<String, Feed> feeds = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();

    public static class Message {
        public final int type;
        public final String content;
        public final List<String> images = new ArrayList<>();
        public final long time;

        Message(int type, String content, long time) {
            this.type = type;
            this.content = content;
            this.time = time;
        }
    }

    public static class Feed {
        public String id;
        public String userId;
        public int category;
        public String contact;
        public Map<String, String> fields;
        public boolean hasLog;
        public final List<Message> messages = new ArrayList<>();
    }

    public FeedbackService(LocalServer server) {
        this.server = server;
    }

    void register(HttpServer http) {
        server.route(http, "/v1.0/feedback/create_feed/", this::create);
        server.route(http, "/v1.0/feedback/append_feed/", this::append);
        server.route(http, "/v1.0/feedback/history/", this::history);
        server.route(http, "/v1.0/feedback/detail/", this::detail);
        http.createContext("/files/", exchange -> {
            byte[] file = files.get(exchange.getRequestURI().getPath().substring(7));
            LocalServer.send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
        });
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    synchronized Object create(LocalServer.Request request) throws Exception {
        String content = request.fields.get("content");
        if (content == null || request.fields.get("user_id") == null) {
            throw new LocalServer.ApiError(400, "content and user_id are required");
        }
        Feed feed = new Feed();
        feed.id = "f" + (feeds.size() + 1);
        feed.userId = request.fields.get("user_id");
        feed.category = Integer.parseInt(request.fields.get("category"));
        feed.contact = request.fields.get("contact");
        feed.fields = request.fields;
        feed.hasLog = request.files.keySet().stream().anyMatch(name -> name.startsWith("log"));
        Message message = new Message(1, content, now());
        addImages(request, message);
        feed.messages.add(message);
        feeds.put(feed.id, feed);
        return new JSONObject().put("id", feed.id).put("update_time", message.time);
    }

    private void addImages(LocalServer.Request request, Message message) {
        for (Map.Entry<String, byte[]> file : request.files.entrySet()) {
            if (file.getKey().startsWith("image")) {
                String name = "p" + (files.size() + 1) + ".jpg";
                files.put(name, file.getValue());
                message.images.add(server.url() + "/files/" + name);
            }
        }
    }

    private Feed feed(LocalServer.Request request) throws LocalServer.ApiError {
        Feed feed = feeds.get(request.fields.get("feed_id"));
        if (feed == null || !feed.userId.equals(request.fields.get("user_id"))) {
            throw new LocalServer.ApiError(404, "no such feedback");
        }
        return feed;
    }

    synchronized Object append(LocalServer.Request request) throws Exception {
        Feed feed = feed(request);
        Message message = new Message(1, request.fields.get("content"), now());
        addImages(request, message);
        feed.messages.add(message);
        return new JSONObject().put("time", message.time);
    }

    /**
     * The support side answers a thread.
     */
    public synchronized void reply(String feedId, String text) {
        feeds.get(feedId).messages.add(new Message(2, text, now()));
    }

    synchronized Object history(LocalServer.Request request) throws Exception {
        JSONArray list = new JSONArray();
        for (Feed feed : feeds.values()) {
            if (feed.userId.equals(request.fields.get("user_id"))) {
                Message last = feed.messages.get(feed.messages.size() - 1);
                list.put(new JSONObject().put("id", feed.id).put("category", feed.category)
                        .put("update_time", last.time)
                        .put("last_reply", last.content != null ? last.content : "[img]"));
            }
        }
        return new JSONObject().put("list", list);
    }

    synchronized Object detail(LocalServer.Request request) throws Exception {
        JSONArray list = new JSONArray();
        for (Message message : feed(request).messages) {
            JSONObject item = new JSONObject().put("type", message.type).put("time", message.time);
            if (message.content != null) {
                item.put("content", message.content);
            }
            if (!message.images.isEmpty()) {
                item.put("image", new JSONArray(message.images));
            }
            list.put(item);
        }
        return new JSONObject().put("list", list);
    }
}
