import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the online score server that ScoreUploader posts to, which can't be had. It takes
 * the form body "&uid=..&gid=..&pm=..&vc=..&sc=<score>&total=<n>", keeps each player's best score
 * per game in memory and answers "1|<score sent>|<its rank>|<name 1>|<score 1>|..." with n pairs,
 * best first, or "0|<message>" for a request it cannot use.
 * Start: java -cp target/game-stubs.jar ScoreServer [port], default port 8777.
 */
public final class ScoreServer implements HttpHandler {
    /** gid -> (uid -> best score) */
    private final Hashtable games = new Hashtable();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8777;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new ScoreServer());
        server.start();
        System.out.println("score server on port " + port);
    }

    public void handle(HttpExchange exchange) throws java.io.IOException {
        String reply;
        try {
            reply = answer(readAll(exchange.getRequestBody()));
        } catch (Exception e) {
            reply = "0|Bad request";
        }
        System.out.println("score server: " + reply);
        byte[] bytes = reply.getBytes("ISO-8859-1");
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    synchronized String answer(String body) throws Exception {
        Hashtable fields = new Hashtable();
        String[] pairs = body.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0) {
                fields.put(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
            }
        }
        String uid = (String) fields.get("uid");
        String gid = (String) fields.get("gid");
        if (uid == null || gid == null || uid.length() == 0 || gid.length() == 0
                || fields.get("sc") == null || fields.get("total") == null) {
            return "0|Missing player or game";
        }
        int score;
        int total;
        try {
            score = Integer.parseInt((String) fields.get("sc"));
            total = Integer.parseInt((String) fields.get("total"));
        } catch (NumberFormatException e) {
            return "0|Bad score";
        }
        if (score < 0 || total < 0) {
            return "0|Bad score";
        }

        Hashtable players = (Hashtable) games.get(gid);
        if (players == null) {
            players = new Hashtable();
            games.put(gid, players);
        }
        Integer best = (Integer) players.get(uid);
        if (best == null || score > best.intValue()) {
            players.put(uid, new Integer(score));
        }

        // players sorted by best score, highest first, then by name
        Vector names = new Vector();
        for (Enumeration e = players.keys(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            int at = 0;
            while (at < names.size() && before((String) names.elementAt(at), name, players)) {
                at++;
            }
            names.insertElementAt(name, at);
        }
        int rank = 1;
        for (int i = 0; i < names.size(); i++) {
            if (((Integer) players.get(names.elementAt(i))).intValue() > score) {
                rank++;
            }
        }

        StringBuffer reply = new StringBuffer("1|").append(score).append('|').append(rank);
        for (int i = 0; i < total; i++) {
            if (i < names.size()) {
                reply.append('|').append(names.elementAt(i)).append('|').append(players.get(names.elementAt(i)));
            } else {
                reply.append("|-|0");
            }
        }
        return reply.toString();
    }

    private static boolean before(String a, String b, Hashtable players) {
        int sa = ((Integer) players.get(a)).intValue();
        int sb = ((Integer) players.get(b)).intValue();
        return sa > sb || sa == sb && a.compareTo(b) < 0;
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int read;
        while ((read = in.read()) != -1) {
            out.write(read);
        }
        return new String(out.toByteArray(), "ISO-8859-1");
    }
}
