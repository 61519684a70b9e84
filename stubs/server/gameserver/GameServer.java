// Stand-in for the game server, which is not part of this code and is not rebuilt: a plain HTTP
// server on 127.0.0.1 that keeps players, rooms, answers, cards, boosts and each player's rows of
// them in memory, seeded from stubs/gameserver-data.json, and answers every endpoint the app calls
// (/kastana/mobile/<name>.php) from that state and the request. It serves the pictures of its data
// from stubs/pics/ under /kastana/pics/. start() points the JVM's HTTP proxy at it, so the app's
// URLs reach it unchanged.
package gameserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {
    static final Path STUBS = Paths.get("stubs");

    static class Player {
        int id;
        String username, email, image, status = "notready", wins, points1, points2;
    }

    static class Card {
        int id;
        String imageUrl, category, boostValue, price1, price2;
    }

    static class Owned {
        String boostId, quantity, owned, duration, bDate;
    }

    static class Question {
        int id;
        String questionEn, questionAr, imgUrl, answer1, answer2, answer3, answer4;
    }

    static class Category {
        String name, image, bundle, bundleImage;
        List<Question> questions;
    }

    static class Room {
        int id;
        String code;
        Integer adminId;
        String shareQuestion, onlyMain, language, numOfPlayers, status;
        transient Set<Integer> players = new LinkedHashSet<>();
        transient List<Category> categories;
    }

    static class Answer {
        String userId, answer, cardimg, boostvalue;
    }

    static class Seed {
        List<Player> players;
        List<Card> cards;
        Map<String, List<Owned>> owned;
        List<Category> categories;
    }

    private final Gson gson = new Gson();
    private final Map<Integer, Player> players = new LinkedHashMap<>();
    private final List<Card> cards;
    private final List<Category> categories;
    private final Map<Integer, Map<String, Owned>> owned = new HashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final Map<String, Map<String, Answer>> answers = new HashMap<>();
    private final Random random = new Random();
    private HttpServer server;

    public GameServer() throws IOException {
        Seed seed;
        try (InputStreamReader in = new InputStreamReader(Files.newInputStream(STUBS.resolve("gameserver-data.json")), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(in, Seed.class);
        }
        for (Player player : seed.players) players.put(player.id, player);
        for (Map.Entry<String, List<Owned>> rows : seed.owned.entrySet()) {
            for (Owned row : rows.getValue()) rowsOf(Integer.parseInt(rows.getKey())).put(row.boostId, row);
        }
        cards = seed.cards;
        categories = seed.categories;
    }

    /** Starts a fresh stand-in on a free port and points the JVM's HTTP proxy at it. */
    public static GameServer start() throws IOException {
        GameServer game = new GameServer();
        game.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        game.server.createContext("/", game::handle);
        game.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + game.port());
        return game;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        try {
            if (path.startsWith("/kastana/pics/")) {
                Path picture = STUBS.resolve("pics").resolve(Paths.get(path).getFileName().toString());
                if (Files.exists(picture)) {
                    body = Files.readAllBytes(picture);
                    exchange.getResponseHeaders().set("Content-Type", "image/png");
                } else {
                    status = 404;
                    body = "no picture".getBytes(StandardCharsets.UTF_8);
                }
            } else {
                Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
                String reply;
                synchronized (this) {
                    reply = answer(name, params);
                }
                if (reply == null) {
                    status = 404;
                    reply = "no such endpoint";
                }
                body = reply.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            }
        } catch (RuntimeException e) {
            status = 500;
            body = ("error: " + e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** The reply to one endpoint, or null for an unknown one. */
    String answer(String name, Map<String, String> p) {
        switch (name) {
            case "getuserbyid": {
                Player player = player(p.get("id"));
                return player == null ? "no user" : json(player);
            }
            case "addroom": {
                if (player(p.get("admin_id")) == null) return "no room";
                Room room = new Room();
                room.id = rooms.size() + 1;
                do {
                    room.code = "" + (10000 + random.nextInt(90000));
                } while (rooms.containsKey(room.code));
                room.adminId = Integer.parseInt(p.get("admin_id"));
                room.shareQuestion = p.get("share_question");
                room.onlyMain = p.get("only_main");
                room.language = p.get("language");
                room.numOfPlayers = p.get("num_of_players");
                room.status = p.get("status");
                rooms.put(room.code, room);
                return json(room);
            }
            case "getroom": {
                Room room = rooms.get(p.get("code"));
                return room == null ? "no room" : json(room);
            }
            case "keeponline": {
                Room room = rooms.get(p.get("code"));
                if (room == null) return "no room";
                if (player(p.get("userid")) != null) room.players.add(Integer.parseInt(p.get("userid")));
                return json(room);
            }
            case "getroomusers": {
                Room room = rooms.get(p.get("code"));
                if (room == null || room.players.isEmpty()) return "no users";
                List<Player> list = new ArrayList<>();
                for (int id : room.players) list.add(players.get(id));
                return gson.toJson(list);
            }
            case "getready":
            case "notready": {
                Player player = player(p.get("userid"));
                if (player == null) return "no user";
                player.status = name.equals("getready") ? "ready" : "notready";
                return player.status;
            }
            case "setroomready": {
                Room room = rooms.get(p.get("code"));
                if (room == null) return "no room";
                room.status = "ready";
                return room.status;
            }
            case "sub50": {
                Player player = player(p.get("admin_id"));
                if (player == null) return "no user";
                player.points2 = p.get("points");
                return player.points2;
            }
            case "getqbybundle":
            case "getqbyroom": {
                Room room = roomById(p.get(name.equals("getqbybundle") ? "roomid" : "room_id"));
                if (room == null) return "no room";
                if (name.equals("getqbybundle")) room.categories = new ArrayList<>(categories.subList(0, Math.min(4, categories.size())));
                return questions(room);
            }
            case "getboosts":
                return gson.toJson(cards);
            case "getuserboosts": {
                List<Owned> rows = new ArrayList<>(rowsOf(number(p.get("user_id"))).values());
                for (Owned row : rows) {
                    if (!row.quantity.equals("-1")) row.owned = Integer.parseInt(row.quantity) > 0 ? "owned" : "notowned";
                }
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                return (rows.isEmpty() ? "no boost" : gson.toJson(rows)) + now;
            }
            case "updateuserboost": {
                Player player = player(p.get("user_id"));
                if (player == null) return "no user";
                player.points2 = p.get("points");
                player.wins = p.get("wins");
                Matcher tuple = Pattern.compile("\\((\\d+),(\\d+),(-?\\d+),'([^']*)','([^']*)','([^']*)'\\)").matcher(p.getOrDefault("mquery", ""));
                while (tuple.find()) {
                    Owned row = new Owned();
                    row.boostId = tuple.group(2);
                    row.quantity = tuple.group(3);
                    row.duration = tuple.group(4);
                    row.bDate = tuple.group(5);
                    row.owned = tuple.group(6);
                    rowsOf(Integer.parseInt(tuple.group(1))).put(row.boostId, row);
                }
                return "updated";
            }
            case "consumecard": {
                Owned row = rowsOf(number(p.get("user_id"))).get(p.get("boost_id"));
                if (row == null || Integer.parseInt(row.quantity) <= 0) return "not owned";
                row.quantity = "" + (Integer.parseInt(row.quantity) - 1);
                return row.quantity;
            }
            case "setanswer": {
                Answer answer = new Answer();
                answer.userId = p.get("user_id");
                answer.answer = p.get("answer");
                answer.cardimg = p.get("cardimg");
                answer.boostvalue = p.get("boostvalue");
                answersTo(p).put(answer.userId, answer);
                return "saved";
            }
            case "isallanswered": {
                boolean all = answersTo(p).size() >= number(p.get("num_of_users"));
                return "{\"success\":\"true\",\"data\":\"" + (all ? "ready" : "notready") + "\"}";
            }
            case "getanswers":
                return gson.toJson(answersTo(p).values());
            case "setpoints": {
                for (int n = 1; n <= 4; n++) {
                    Player player = player(p.get("user_id" + n));
                    if (player != null && p.get("user_points" + n) != null) player.points2 = p.get("user_points" + n);
                }
                Player winner = player(p.get("muser_id"));
                if (winner != null) winner.wins = p.get("muser_points");
                Matcher tied = Pattern.compile("OR id=(\\d+)").matcher(p.getOrDefault("mysqlquery", ""));
                while (tied.find()) {
                    Player player = player(tied.group(1));
                    if (player != null) player.wins = "" + (Integer.parseInt(player.wins) + 1);
                }
                return "saved";
            }
            default:
                return null;
        }
    }

    /** The marker format: category pictures, bundle pictures, category names, bundle names, then the JSON. */
    private String questions(Room room) {
        StringBuilder pictures = new StringBuilder(), bundles = new StringBuilder(), names = new StringBuilder(), bundleNames = new StringBuilder();
        List<Question> list = new ArrayList<>();
        List<Category> chosen = room.categories != null ? room.categories : categories.subList(0, 4);
        for (Category category : chosen) {
            pictures.append("---").append(category.image).append("---");
            bundles.append("ppp").append(category.bundleImage).append("ppp");
            names.append("zzz").append(category.name).append("zzz");
            bundleNames.append("yyy").append(category.bundle).append("yyy");
            if (room.categories != null) list.addAll(category.questions.subList(0, Math.min(5, category.questions.size())));
        }
        return pictures + "" + bundles + names + bundleNames + (list.isEmpty() ? "no questions" : gson.toJson(list));
    }

    private String json(Object one) {
        return "[" + gson.toJson(one) + "]";
    }

    private Player player(String id) {
        try {
            return players.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Room roomById(String id) {
        for (Room room : rooms.values()) {
            if (("" + room.id).equals(id)) return room;
        }
        return null;
    }

    private Map<String, Owned> rowsOf(int userId) {
        return owned.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    private Map<String, Answer> answersTo(Map<String, String> p) {
        return answers.computeIfAbsent(p.get("room_id") + ":" + p.get("question_id"), k -> new LinkedHashMap<>());
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The state's player, as the app would read it back (for checks from outside). */
    public synchronized Map<String, String> player(int id) {
        Player player = players.get(id);
        Map<String, String> view = new LinkedHashMap<>();
        view.put("username", player.username);
        view.put("status", player.status);
        view.put("wins", player.wins);
        view.put("points2", player.points2);
        return view;
    }
}
