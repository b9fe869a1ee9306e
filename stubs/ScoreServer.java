// Stand-in for Jetpack's online score server, http://scores.example/PostScore.aspx
// (a game's server that cannot be had), for app.highscore.HighScoreScreen.
// It keeps the posted scores in memory only (they are lost when it stops),
// one row per player (the best score), ranked by score, ties in posting order.
//
//   java stubs/ScoreServer.java [port]        (JDK 11+, default port 8080, loopback only)
//
// The game reaches it through the JVM's proxy settings:
//   -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>
// so the requests come in proxy form (http://scores.example/PostScore.aspx?...).
//
//   ?type=displayRank&GameKey=jetpack  -> <ranking><row><username/><score/><additionaldata/><userid/></row>...</ranking>
//       the top TOP rows. HighScoreScreen shows its error screen for an empty ranking.
//   ?type=postscore&UserId=<id or empty>&UserName=<name, percent-encoded>&Score=<n>&Additional=null&GameKey=jetpack
//       -> <UserId>id</UserId>: the player's id (a new one when UserId is empty), when the player's
//          row stands in the top list; otherwise <UserId>-2</UserId>, HighScoreScreen's "no id"
//          (its :498 shows the 'not in top scorers' alert), and a new player is not kept.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    /** Rows in the top list: HighScoreScreen.formatEntry keeps room for a one-digit rank ("9 "). */
    static final int TOP = 9;

    static class Row {
        long id;
        String name;
        int score;
        String additional;
    }

    /** Every kept player, best score first. */
    static final List<Row> ranking = new ArrayList<>();
    static long nextId = 1;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/PostScore.aspx", ScoreServer::handle);
        server.start();
        System.out.println("ScoreServer on 127.0.0.1:" + port);
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
        String type = q.getOrDefault("type", "");
        String body;
        int status = 200;
        try {
            if (type.equalsIgnoreCase("displayRank")) {
                body = displayRank();
            } else if (type.equalsIgnoreCase("postscore")) {
                body = postScore(q);
            } else {
                throw new IllegalArgumentException("unknown type");
            }
        } catch (RuntimeException e) {
            status = 400;
            body = "<error>" + esc(String.valueOf(e.getMessage())) + "</error>\n";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length); // HighScoreScreen reads exactly getLength() bytes
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String displayRank() {
        StringBuilder sb = new StringBuilder("<ranking>\n");
        for (int i = 0; i < Math.min(TOP, ranking.size()); i++) {
            Row r = ranking.get(i);
            sb.append("<row><username>").append(esc(r.name)).append("</username><score>").append(r.score)
              .append("</score><additionaldata>").append(esc(r.additional)).append("</additionaldata><userid>")
              .append(r.id).append("</userid></row>\n");
        }
        return sb.append("</ranking>\n").toString();
    }

    static String postScore(Map<String, String> q) {
        int score = Integer.parseInt(q.getOrDefault("Score", "").trim());
        long id = -1;
        try {
            id = Long.parseLong(q.getOrDefault("UserId", "").trim());
        } catch (NumberFormatException e) {
            // empty: a new player
        }
        Row row = null;
        for (Row r : ranking) {
            if (id > 0 && r.id == id) {
                row = r;
            }
        }
        boolean isNew = row == null;
        if (isNew) {
            row = new Row();
            row.id = id > 0 ? id : nextId; // a known id the server lost (restart) is kept
            row.score = score;
        } else {
            ranking.remove(row);
            row.score = Math.max(row.score, score);
        }
        row.name = q.getOrDefault("UserName", "").trim();
        row.additional = q.getOrDefault("Additional", "null");
        int pos = 0;
        while (pos < ranking.size() && ranking.get(pos).score >= row.score) {
            pos++;
        }
        ranking.add(pos, row);
        if (pos >= TOP) {
            if (isNew) {
                ranking.remove(pos);
            }
            return "<UserId>-2</UserId>\n";
        }
        nextId = Math.max(nextId, row.id + 1);
        return "<UserId>" + row.id + "</UserId>\n";
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            // the game percent-encodes a name's UTF-8 bytes; any sent raw (curl) arrive as ISO-8859-1 in the request line
            raw = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                // the game sends a name's '+' as %2B; a raw '+' is kept as itself
                q.put(dec(k), dec(v));
            }
        }
        return q;
    }

    static String dec(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
