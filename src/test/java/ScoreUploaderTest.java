/*
 * Runs a local HTTP server that records each posted body and answers with a status and text chosen
 * per call, then points a ScoreUploader at it. One test checks the form body and how a success
 * reply becomes rows. The other covers every failure row: a server refusal, an HTTP error, an
 * oversized reply, an unreachable host and a busy uploader.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** ScoreUploader: what it posts, how it reads the reply into rows, and its failure rows. */
public class ScoreUploaderTest {
    /**
     * Shared by the server handler and upload: the tests set status and reply before each request,
     * and the handler fills posted.
     */
    static HttpServer server;
    static int status;
    static String reply;
    static String posted;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, which upload reads back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1;) {
                body.write(b);
            }
            // ISO-8859-1 maps each byte to one char, so the posted bytes survive unchanged as
            // text.
            posted = body.toString("ISO-8859-1");
            byte[] bytes = reply.getBytes("ISO-8859-1");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        Phone.start();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    static String[][] upload(int statusCode, String body, int score, int count) throws Exception {
        status = statusCode;
        reply = body;
        Object uploader = Phone.make("ScoreUploader", Phone.midlet);
        Phone.set(uploader, "url", "http://localhost:" + server.getAddress().getPort() + "/score");
        return (String[][]) Phone.call(uploader, "fetchScores", score, count);
    }

    @Test
    public void postsScoreAndReadsReplyRows() throws Exception {
        // Reply "1|345|2|ann|900|bob|345" with count 2 becomes four rows: the status row
        // ["true",""], then [score, rank] = ["345","2"], then one row for each of the two
        // name/score pairs.
        String[][] rows = upload(200, "1|345|2|ann|900|bob|345", 345, 2);
        assertTrue(posted, posted.startsWith("&uid=player1&gid=game1&pm="));
        assertTrue(posted, posted.endsWith("&sc=345&total=2"));
        assertEquals(4, rows.length);
        assertArrayEquals(new String[] {"true", ""}, rows[0]);
        assertArrayEquals(new String[] {"345", "2"}, rows[1]);
        assertArrayEquals(new String[] {"ann", "900"}, rows[2]);
        assertArrayEquals(new String[] {"bob", "345"}, rows[3]);
    }

    @Test
    public void failuresGiveOneFalseRowWithMessage() throws Exception {
        assertArrayEquals(new String[] {"false", "Bad score"}, upload(200, "0|Bad score", 1, 2)[0]);
        assertArrayEquals(new String[] {"false", "Server connection error. Please try again."}, upload(500, "", 1, 2)[0]);
        // Six name/score pairs arrive where two were asked for, and the uploader answers with the
        // out-of-memory row instead of rows.
        assertArrayEquals(new String[] {"false", "Out of memory. Close the application and try again."},
                upload(200, "1|1|1|a|1|b|1|c|1|d|1|e|1", 1, 2)[0]);

        Object uploader = Phone.make("ScoreUploader", Phone.midlet);
        Phone.set(uploader, "url", "http://localhost:1/score");
        // Only the first cell is checked, because the message depends on how the connection to
        // port 1 fails.
        assertEquals("false", ((String[][]) Phone.call(uploader, "fetchScores", 1, 2))[0][0]);
        // With busy already set, the call returns the single "Connecting" row.
        Phone.set(uploader, "busy", true);
        assertArrayEquals(new String[][] {{"false", "Connecting. Please wait..."}}, (String[][]) Phone.call(uploader, "fetchScores", 1, 2));
    }
}
