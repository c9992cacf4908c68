/*
 * Runs the online score path against a local HttpServer. The game's JAD is copied with its url
 * entry pointed at that server, and the endless run ends with 345. The returned table is checked
 * both in levelData and in store game1. The server is then stopped so that a second run with 10
 * takes the failure path, whose flag survives FIRE and the left soft key and clears on the right
 * soft key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;

/** Job 14: the end of an endless run posts the score, stores the returned table, or shows failure. */
public class OnlineScoreTest {
    @Test
    public void scoreSentAndTableStoredThenFailurePath() throws Exception {
        ScoreServer scores = new ScoreServer();
        // Port 0 lets the system choose a free port, which is read back through getAddress when
        // the JAD is rewritten.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", scores);
        server.start();
        String jad = new String(Files.readAllBytes(new File("target/game.jad").toPath()), "UTF-8");
        // Each url: entry is replaced, so the game posts to this server's /score path.
        jad = jad.replaceAll("url: .*", "url: http://localhost:" + server.getAddress().getPort() + "/score");
        File online = new File("target/online.jad");
        Files.write(online.toPath(), jad.getBytes("UTF-8"));

        Phone.start(online.getPath());
        Phone.toGame();
        endRun(345);
        // Screen 33 must appear before the score screen (50) for the upload to count as started.
        Phone.waitFor("screenId", Integer.valueOf(33), 20000);
        Phone.waitScreen(50);
        String[][] table = (String[][]) Phone.get(Phone.get("levelData"), "labels");
        // The labels table is filled from the server's reply, with this run's name and score in
        // row 2.
        assertEquals("true", table[0][0]);
        assertEquals("1", table[1][1]);
        assertEquals("player1", table[2][0]);
        assertEquals("345", table[2][1]);
        String[][] stored = (String[][]) Phone.get(Phone.make("LevelData", "game1"), "labels");
        assertEquals("player1", stored[2][0]);
        assertEquals("345", stored[2][1]);
        // A reply built for a different uid starts with this run's entry, showing that the post
        // reached the server.
        assertTrue(scores.answer("&uid=other&gid=game1&sc=0&total=1").startsWith("1|0|2|player1|345"));

        server.stop(0);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScreen(14);
        // With the server stopped, the next run's upload fails.
        Phone.playEndless();
        endRun(10);
        Phone.waitScreen(50);
        assertEquals(Boolean.TRUE, Phone.get("uploadFailed"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(Boolean.TRUE, Phone.get("uploadFailed"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(Boolean.FALSE, Phone.get("uploadFailed"));
        assertEquals(50, Phone.get("screenId"));
        // After the failure, the table shown is the same object as levelData's labels and still
        // holds the earlier entry.
        assertSame(Phone.get(Phone.get("levelData"), "labels"), Phone.get("scoreTable"));
        assertEquals("player1", ((String[][]) Phone.get("scoreTable"))[2][0]);
    }

    static void endRun(int score) throws Exception {
        Phone.set("timeLeft", 0);
        Phone.waitFor("bonusActive", Boolean.TRUE, 20000);
        Phone.set("score", score);
    }
}
