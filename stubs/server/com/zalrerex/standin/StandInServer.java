/*
 * Stand-in for the live-class backend that the SDK talks to: its HTTP APIs (on loopback ports 80 and
 * 443, reached through the hosts file and trust store that the test JVM is given) and its Socket.IO
 * room (on a loopback port that the live init reply names). It is no copy of the real server: it
 * answers only from the rooms and playbacks a test or the example sets up, and from what it receives.
 */
package com.zalrerex.standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zalrerex.sdk.consts.MtConsts;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;

/**
 * Start it with {@code new StandInServer().start()}, set up {@link #room} or {@link #playback} for an
 * access token, and read back {@link #requests} and what the rooms received. Values that tests give
 * as objects (Maps, or JSON text starting with '{' or '[') are sent as JSON objects.
 */
public class StandInServer {
    static final ObjectMapper JSON = new ObjectMapper();

    /** Origin of the API that the playback and preload URLs it hands out name. */
    public String origin = "https://" + MtConsts.OPEN_ORIGIANL_DOMAIN;
    private final Map<String, Room> rooms = new ConcurrentHashMap<>();
    private final Map<String, Playback> playbacks = new ConcurrentHashMap<>();
    /** Files served on every host by path, with byte ranges. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Invite code to the access token it gives. */
    public final Map<String, String> inviteCodes = new ConcurrentHashMap<>();
    /** Host groups of both init replies. */
    public final List<Object> hostGroup = new CopyOnWriteArrayList<>();
    /** Stream IPs of the CDN line switch and of the IP lookups after a live stream fails. */
    public final List<String> ips = new CopyOnWriteArrayList<>();
    /** The "logger" of the log config reply; while null the log config is refused. */
    public Object logger;
    /** Every HTTP request received, log uploads included. */
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    private final List<Http> http = new ArrayList<>();
    private SocketIOServer io;
    /** The URL of the Socket.IO room that the live init reply names. */
    public String socketUrl;
    /** Ids of asked questions: process-wide, as the SDK's question dedupe is. */
    private static final AtomicInteger ids = new AtomicInteger();

    public StandInServer start() throws Exception {
        Http plain = new Http(80), secure = new Http(443);
        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        secure.makeSecure(NanoHTTPD.makeSSLSocketFactory(keys, factory), null);
        http.add(plain);
        http.add(secure);
        for (Http server : http) {
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        }

        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        try (ServerSocket free = new ServerSocket(0)) {
            config.setPort(free.getLocalPort());
        }
        socketUrl = "http://127.0.0.1:" + config.getPort();
        io = new SocketIOServer(config);
        io.addConnectListener(client -> {
            String token = client.getHandshakeData().getSingleUrlParam("access_token");
            if (!rooms.containsKey(token)) {
                client.disconnect();
                return;
            }
            client.joinRoom(token);
            client.sendEvent("member:join:me", obj("online", obj("total", rooms.get(token).online())));
        });
        io.addEventListener("income", Map.class, (client, data, ack) -> {
            Room room = rooms.get(client.getHandshakeData().getSingleUrlParam("access_token"));
            room.income.add(data);
            List<?> args = (List<?>) data.get("args");
            Object arg = args == null || args.isEmpty() ? null : args.get(0);
            if ("chat:send".equals(data.get("cmd")) && room.chatRefused != null) {
                ack.sendAckData(obj("code", 1, "msg", room.chatRefused));
                return;
            }
            if ("chat:send".equals(data.get("cmd"))) {
                Map<String, Object> chat = room.sender(client.getHandshakeData().getSingleUrlParam("xid"));
                chat.put("msg", ((Map<?, ?>) arg).get("msg"));
                room.chat.add(chat);
                io.getRoomOperations(room.token).sendEvent("_broadcast", client, obj("cmd", "chat:send", "args", chat));
                arg = chat;
            }
            ack.sendAckData(obj("code", 0, "msg", "", "data", arg));
        });
        io.start();
        return this;
    }

    public void stop() {
        for (Http server : http) {
            server.stop();
        }
        // Netty waits out a quiet period while it stops: let that pass off the test's thread.
        new Thread(io::stop).start();
    }

    /** The live room of this access token, made on first use. */
    public Room room(String token) {
        return rooms.computeIfAbsent(token, Room::new);
    }

    /** The playback of this access token, made on first use. */
    public Playback playback(String token) {
        return playbacks.computeIfAbsent(token, Playback::new);
    }

    /** The requests whose path ends with this text. */
    public List<Request> requests(String pathEnd) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.endsWith(pathEnd)) {
                found.add(request);
            }
        }
        return found;
    }

    /** A live room: what the init reply and the room's APIs give, and what it received. */
    public class Room {
        public final String token;
        /** The "user" of the init reply; chat, questions and flowers from this xid carry its fields. */
        public final Map<String, Object> user = Collections.synchronizedMap(new LinkedHashMap<>());
        public String action = "wait", title = "";
        /** While set, chat:send is refused with this msg and code 1. */
        public String chatRefused;
        /** InitData's step fields (stepStart, stepPage, stepCamera, stepDesktop): live command JSON replayed at init while the action is "start". */
        public final Map<String, String> steps = Collections.synchronizedMap(new LinkedHashMap<>());
        /** Other keys of the init reply (live, cmdDelay, ext, initEvent, flower, zhuBo, announce, course, room, modules...). */
        public final Map<String, Object> extra = Collections.synchronizedMap(new LinkedHashMap<>());
        /** Drawing commands of each page. */
        public final Map<Integer, List<Object>> pages = new ConcurrentHashMap<>();
        /** Votes (the only ones it takes answers for) and room events, as the history lists them. */
        public final List<Object> votes = new CopyOnWriteArrayList<>(), events = new CopyOnWriteArrayList<>();
        /** Questions with their "answer" arrays; asked ones are added. */
        public final List<Object> questions = new CopyOnWriteArrayList<>();
        /** CDN lines: CDNItem objects, named by their sourceName. */
        public final List<Object> lines = new CopyOnWriteArrayList<>();

        /** Socket emits received, and the chat messages, votes, flowers and sign-ins they and the APIs carried. */
        public final List<Map<?, ?>> income = new CopyOnWriteArrayList<>();
        public final List<Map<String, Object>> chat = new CopyOnWriteArrayList<>();
        public final Map<String, Map<String, Integer>> voteCounts = new ConcurrentHashMap<>();
        public final AtomicInteger flowers = new AtomicInteger();
        public final List<String> signIns = new CopyOnWriteArrayList<>();

        Room(String token) {
            this.token = token;
        }

        /** Clients in the room's socket. */
        public int online() {
            return io.getRoomOperations(token).getClients().size();
        }

        /** Sends {@code _broadcast {cmd, args}} to the room. */
        public void push(String cmd, Object args) {
            io.getRoomOperations(token).sendEvent("_broadcast", obj("cmd", cmd, "args", tree(args)));
        }

        /** Sends a live command (JSON text) to the room as video:whiteboard metadata. */
        public void command(String liveCommand) {
            push("video:whiteboard", obj("metadata", liveCommand));
        }

        Map<String, Object> sender(Object xid) {
            Map<String, Object> sender = obj("xid", xid);
            if (String.valueOf(user.get("xid")).equals(String.valueOf(xid))) {
                for (String key : new String[]{"uid", "nickname", "role", "avatar", "a"}) {
                    if (user.containsKey(key)) {
                        sender.put(key, user.get(key));
                    }
                }
            }
            sender.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            return sender;
        }

        Object reply(String name, Map<String, String> params) {
            if (name.contains("init")) {
                Map<String, Object> initData = new LinkedHashMap<>(steps);
                initData.put("action", action);
                initData.put("title", title);
                Map<String, Object> init = obj("code", 0, "msg", "", "websocket", Collections.singletonList(socketUrl),
                        "hostGroup", hostGroup, "user", user, "InitData", initData, "announce", obj(), "modules", obj(), "initEvent", new ArrayList<>());
                for (Map.Entry<String, Object> entry : extra.entrySet()) {
                    init.put(entry.getKey(), tree(entry.getValue()));
                }
                return init;
            }
            if (name.contains("command")) {
                List<Object> commands = pages.get(Integer.valueOf(params.get("page")));
                return obj("code", 0, "data", trees(commands == null ? new ArrayList<>() : commands));
            }
            if (name.contains("event")) {
                boolean vote = "vote".equals(params.get("type"));
                return obj("code", 0, "data", obj(vote ? "votes" : "events", trees(vote ? votes : events)));
            }
            if (name.contains("question") && params.containsKey("msg")) {
                Map<String, Object> question = sender(user.get("xid"));
                question.put("id", "asked" + ids.incrementAndGet());
                question.put("msg", params.get("msg"));
                questions.add(question);
                return obj("code", 0, "msg", "", "data", question);
            }
            if (name.contains("question")) {
                ObjectNode list = JSON.createObjectNode();
                for (Object question : questions) {
                    JsonNode node = tree(question);
                    list.set(node.path("id").asText(), node);
                }
                return obj("code", 0, "data", list);
            }
            if (name.contains("sign")) {
                signIns.add(params.get("sign_id"));
                return obj("code", 0, "msg", "", "data", obj("sign_id", params.get("sign_id"), "xid", user.get("xid")));
            }
            if (name.contains("vote")) {
                for (Object vote : votes) {
                    if (tree(vote).path("vid").asText().equals(params.get("vid"))) {
                        voteCounts.computeIfAbsent(params.get("vid"), vid -> new ConcurrentHashMap<>()).merge(params.get("option"), 1, Integer::sum);
                        return obj("code", 0, "msg", "");
                    }
                }
                return error("no vote " + params.get("vid"));
            }
            if (name.contains("flower")) {
                Map<String, Object> flower = sender(user.get("xid"));
                flower.put("amount", flowers.incrementAndGet());
                return obj("code", 0, "msg", "", "data", flower);
            }
            if (name.equals("network.php")) {
                if ("list".equals(params.get("act"))) {
                    return obj("code", 0, "data", trees(lines));
                }
                for (Object line : lines) {
                    if (tree(line).path("sourceName").asText().equals(params.get("sourceName"))) {
                        return obj("code", 0, "data", ips);
                    }
                }
                return error("no line " + params.get("sourceName"));
            }
            return null;
        }
    }

    /** A recorded class: its init reply, command index, chat, questions, draw files and preload list. */
    public class Playback {
        public final String token;
        public String id, title = "", thumb = "";
        /** Seconds. */
        public int duration;
        public final Map<String, Object> user = Collections.synchronizedMap(new LinkedHashMap<>());
        /** Other keys of the init reply's data (rid, pid, type, album, avatarHost, defaultAvatar...). */
        public final Map<String, Object> extra = Collections.synchronizedMap(new LinkedHashMap<>());
        public final List<Object> medias = new CopyOnWriteArrayList<>(), cameras = new CopyOnWriteArrayList<>();
        /** Chapters: {page: page command, draw: [drawing commands]}. */
        public final List<Map<String, Object>> pages = new CopyOnWriteArrayList<>();
        public final List<Object> chat = new CopyOnWriteArrayList<>(), questions = new CopyOnWriteArrayList<>();
        /** URLs of its files, listed by the preload reply (the media ones as video). */
        final List<String> fileUrls = new CopyOnWriteArrayList<>();

        Playback(String token) {
            this.token = token;
            this.id = token;
        }

        public void media(String name, double start, double end, String... urls) {
            medias.add(obj("name", name, "start", start, "end", end, "filesize", "", "url", Arrays.asList(urls)));
        }

        public void page(Object pageCommand, Object... draws) {
            pages.add(obj("page", tree(pageCommand), "draw", trees(Arrays.asList(draws))));
        }

        /** Serves the bytes at the URL's path; the preload reply lists the URL unless it is a media URL. */
        public void file(String url, byte[] bytes) {
            files.put(URI.create(url).getPath(), bytes);
            fileUrls.add(url);
        }

        String commandsUrl() {
            return origin + "/playback/commands.json?access_token=" + token;
        }

        /** The chat file is named over http: the SDK requests it as given, through the offline proxy too. */
        String chatUrl() {
            return origin.replace("https://", "http://") + "/playback/chat.json";
        }

        Object reply(String path, String name) {
            if (name.equals("playback.php")) {
                Map<String, Object> data = obj("id", id, "liveid", id, "title", title, "duration", String.valueOf(duration),
                        "commandsV3", commandsUrl(), "hostGroup", hostGroup, "user", user, "medias", trees(medias));
                for (Map.Entry<String, Object> entry : extra.entrySet()) {
                    data.put(entry.getKey(), tree(entry.getValue()));
                }
                return obj("code", 0, "data", data);
            }
            if (name.equals("commands.json")) {
                List<Object> index = new ArrayList<>();
                for (int i = 0; i < pages.size(); i++) {
                    Map<String, Object> page = obj("page", pages.get(i).get("page"));
                    if (!((List<?>) pages.get(i).get("draw")).isEmpty()) {
                        page.put("drawfile", "p" + i + ".json");
                    }
                    index.add(page);
                }
                return obj("pages", index, "cameras", trees(cameras), "videos", new ArrayList<>(),
                        "msg", Collections.singletonList(obj("start", "0", "end", String.valueOf(duration), "length", chat.size(), "loc", chatUrl())),
                        "qa", Collections.singletonList(obj("start", 0, "end", duration, "length", questions.size(), "loc", "qa.json")));
            }
            if (name.equals("chat.json")) {
                return obj("list", trees(chat));
            }
            if (path.contains("/qa/")) {
                return obj("list", trees(questions));
            }
            if (path.contains("/draw/")) {
                return pages.get(Integer.parseInt(name.replaceAll("\\D", ""))).get("draw");
            }
            if (!name.equals("preload.php")) {
                return null;
            }
            // Every URL the playback will request (the WebView SDK's page in its default mode too), then its files and media.
            String query = "?access_token=" + token;
            List<String> data = new ArrayList<>(Arrays.asList(origin + "/live/playback.php?callback=vodCallback&access_token=" + token,
                    commandsUrl(), chatUrl() + query, origin + "/playback/qa/qa.json" + query,
                    String.format(MtConsts.MAIN_PLAY_BACK_BOARD, token, MtConsts.MT_MODE_DEFAULT)));
            for (int i = 0; i < pages.size(); i++) {
                if (!((List<?>) pages.get(i).get("draw")).isEmpty()) {
                    data.add(origin + "/playback/draw/p" + i + ".json" + query);
                }
            }
            List<Object> video = new ArrayList<>();
            List<String> mediaUrls = new ArrayList<>();
            for (Object media : medias) {
                List<String> urls = new ArrayList<>();
                tree(media).path("url").forEach(url -> urls.add(url.asText()));
                video.add(urls);
                mediaUrls.addAll(urls);
            }
            List<String> ppt = new ArrayList<>();
            long size = 0;
            for (String url : fileUrls) {
                size += files.get(URI.create(url).getPath()).length;
                if (!mediaUrls.contains(url)) {
                    ppt.add(url);
                }
            }
            return obj("info", obj("title", title, "id", id, "totalDuration", String.valueOf(duration), "filesize", String.valueOf(size), "user", user),
                    "data", data, "ppt", ppt, "static", new ArrayList<>(), "video", video, "playList", new ArrayList<>(), "thumb", thumb);
        }
    }

    /** One HTTP request as received. */
    public static class Request {
        public final String path, body;
        /** Query and form parameters. */
        public final Map<String, String> params;

        Request(String path, Map<String, String> params, String body) {
            this.path = path;
            this.params = params;
            this.body = body;
        }
    }

    Response reply(String path, Map<String, String> params, String range) throws IOException {
        byte[] file = files.get(path);
        if (file != null) {
            return file(path, file, range);
        }
        if (path.contains("/stats/")) {
            return NanoHTTPD.newFixedLengthResponse("");
        }
        if (path.equals("/room.php") || path.equals("/playback.html")) {
            // The room and playback page of the WebView entry points: a plain page; its script side is not run.
            return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html", "<html><body></body></html>");
        }
        if (params.containsKey("get_url")) {
            return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/plain", String.join("\n", ips));
        }
        String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
        String token = String.valueOf(params.get("access_token"));
        Room room = rooms.get(token);
        Playback playback = playbacks.get(token);
        Object reply;
        if (name.equals("dnget")) {
            reply = obj("type", "", "sug", ips, "bak", new ArrayList<>());
        } else if (name.equals("access.php")) {
            String given = inviteCodes.get(String.valueOf(params.get("accessAuth")));
            reply = given == null ? error("unknown invite code") : obj("code", 0, "msg", "", "data", obj("access_token", given));
        } else if (name.equals("sdk.php")) {
            reply = logger == null ? error("no log config") : obj("code", 0, "msg", "", "logger", tree(logger),
                    "user", room != null ? room.user : playback != null ? playback.user : null);
        } else if (name.equals("player.php")) {
            // The player's licence-like check of appId/accessKey: always refused.
            reply = error("this app may not play this URL");
        } else if (name.equals("playback.php") || name.equals("preload.php") || path.startsWith("/playback/")) {
            reply = playback == null ? error("no playback for this access_token") : playback.reply(path, name);
        } else if (!name.endsWith(".php")) {
            reply = null;
        } else {
            reply = room == null ? error("no room for this access_token") : room.reply(name, params);
        }
        if (reply == null) {
            return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json", JSON.writeValueAsString(error("not found")));
        }
        String text = JSON.writeValueAsString(reply);
        if (params.containsKey("callback")) {
            text = params.get("callback") + "(" + text + ");";
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", new ByteArrayInputStream(bytes), bytes.length);
    }

    static Response file(String path, byte[] file, String range) {
        String mime = NanoHTTPD.getMimeTypeForFile(path);
        if (range == null) {
            Response response = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(file), file.length);
            response.addHeader("Accept-Ranges", "bytes");
            return response;
        }
        String[] bounds = range.replace("bytes=", "").split("-", -1);
        int from = Integer.parseInt(bounds[0].trim());
        int to = bounds[1].trim().isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(bounds[1].trim()), file.length - 1);
        if (from >= file.length) {
            Response response = NanoHTTPD.newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, mime, "");
            response.addHeader("Content-Range", "bytes */" + file.length);
            return response;
        }
        Response response = NanoHTTPD.newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime,
                new ByteArrayInputStream(file, from, to - from + 1), to - from + 1);
        response.addHeader("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        return response;
    }

    static Map<String, Object> error(String msg) {
        return obj("code", 1, "msg", msg);
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** JSON text starting with '{' or '[' is parsed; anything else is converted as it is. */
    static JsonNode tree(Object value) {
        try {
            if (value instanceof String && ((String) value).trim().matches("(?s)[\\[{].*")) {
                return JSON.readTree((String) value);
            }
            return JSON.valueToTree(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static List<JsonNode> trees(List<?> values) {
        List<JsonNode> nodes = new ArrayList<>();
        for (Object value : values) {
            nodes.add(tree(value));
        }
        return nodes;
    }

    /** One NanoHTTPD server (http or https) handing every request to {@link #reply}. */
    class Http extends NanoHTTPD {
        Http(int port) {
            super("127.0.0.1", port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            try {
                Map<String, String> params = new HashMap<>();
                for (Map.Entry<String, List<String>> entry : session.getParameters().entrySet()) {
                    params.put(entry.getKey(), entry.getValue().get(0));
                }
                String length = session.getHeaders().get("content-length");
                byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
                new DataInputStream(session.getInputStream()).readFully(body);
                String text = new String(body, StandardCharsets.UTF_8);
                if (String.valueOf(session.getHeaders().get("content-type")).contains("x-www-form-urlencoded")) {
                    for (Map.Entry<String, List<String>> entry : decodeParameters(text).entrySet()) {
                        params.put(entry.getKey(), entry.getValue().get(0));
                    }
                }
                requests.add(new Request(session.getUri(), params, text));
                return reply(session.getUri(), params, session.getHeaders().get("range"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
