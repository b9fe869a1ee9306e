/*
 * Tests the game's online high-score table end to end. Each test points the JVM's default proxy at
 * a local HTTP port, opens the table from the main menu with key presses, and reads the table's
 * private fields through reflection until it shows the expected rows or state. The first test runs
 * a separate score-server process, posts a rival score, then submits the best score under a name
 * containing '&' and spaces. The second test answers from an in-test socket that sends no
 * Content-Length, and the third has nothing listening. proxyToStandIn runs before any connection,
 * and each started server is shut down in a finally block.
 */
package com.garlevel.jetpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.garlevel.phone.OnPhone;
import com.garlevel.phone.Phone;

/** The main menu's Scores row: the online table (HighScoreScreen) against the stand-in score server. */
@RunWith(OnPhone.class)
@OnPhone.Midlet("com.garlevel.jetpack.JetPackMidlet")
public class HighScoreTest {

    static final int PORT = 18767;

    /** The JVM's proxy setting, as http.proxyHost/http.proxyPort give it: scores.example is reached at the stand-in's port. */
    static void proxyToStandIn() {
        ProxySelector.setDefault(new ProxySelector() {
            public List select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", PORT)));
            }

            public void connectFailed(URI uri, SocketAddress address, java.io.IOException e) {
            }
        });
    }

    static Process startStandIn() throws Exception {
        Process server = new ProcessBuilder(new String[] { "java", "stubs/ScoreServer.java", "" + PORT }).redirectErrorStream(true).start();
        String line;
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Blocks until the server prints its ready line, so no request is made before it listens.
        // If the process ends first, readLine returns null and the loop stops.
        while ((line = out.readLine()) != null && !line.startsWith("ScoreServer on")) {
        }
        return server;
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, so the field must be declared
        // there and not inherited.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** What the table shows: its rows as drawn ("rank name: score"), or its state while it shows none. */
    static String shown() throws Exception {
        // The view's state 2 is taken as the one with rows drawn. Any other state comes back as
        // "state N", so waits can match an error state such as "state 3".
        Object table = field(field(GameCanvas.getInstance(), "highScores"), "view");
        int state = ((Integer) field(table, "state")).intValue();
        if (state != 2) {
            return "state " + state;
        }
        String[] labels = (String[]) field(table, "rowLabels");
        int[] scores = (int[]) field(table, "scores");
        StringBuffer rows = new StringBuffer();
        for (int i = 0; i < labels.length; i++) {
            // Each label already carries its rank, so only ": score" and a separator are added,
            // with none after the last row. Two rows give "1 Jo & Ann: 1250, 2 Ace: 900".
            rows.append(labels[i]).append(": ").append(scores[i]).append(i + 1 < labels.length ? ", " : "");
        }
        return rows.toString();
    }

    static void waitShown(final String what) throws Exception {
        Phone.waitFor(what, new Phone.Condition() {
            public boolean holds() throws Exception { return shown().equals(what); }
        });
    }

    static void waitCurrent(final Class screen) throws Exception {
        Phone.waitFor(screen.getName(), new Phone.Condition() {
            // isInstance also accepts subclasses of the screen class.
            public boolean holds() { return screen.isInstance(Phone.current()); }
        });
    }

    /** The main menu's new row (the fourth: three steps down from Play). */
    static void openScores() throws Exception {
        FacebookLikeTest.toMenu();
        Phone.key(-3);
        Phone.key(-3);
        Phone.key(-3);
        // In MenusTest's key table -3 is LEFT and -5 is FIRE; on the turned display LEFT moves
        // down the list.
        Phone.key(-5);
    }

    @Test
    public void showsSubmitsAndRanksScores() throws Throwable {
        proxyToStandIn();
        Process server = startStandIn();
        try {
            // a second player, posted as the game posts (an empty ranking is the table's error screen, HighScoreScreen:449)
            HttpConnection post = (HttpConnection) Connector.open("http://scores.example/PostScore.aspx?type=postscore&UserId=&UserName=Ace&Score=900&Additional=null&GameKey=jetpack");
            assertEquals(200, post.getResponseCode());
            post.close();
            // Fixes the score the table will submit, so the final ranking is known: 1250 above
            // Ace's 900.
            GameScreen.bestScore = 1250;
            openScores();
            waitShown("1 Ace: 900");

            // Key -7 opens the name entry. Submitting the box while it is still empty must raise
            // the validation alert.
            Phone.key(-7);
            waitCurrent(TextBox.class);
            TextBox name = (TextBox) Phone.current();
            Phone.command("Submit");
            waitCurrent(Alert.class);
            assertEquals("Please enter valid name.", ((Alert) Phone.current()).getString());
            // the name goes to the server whole, its '&' and spaces with it
            name.setString("Jo & Ann");
            // OK dismisses the alert back to the same TextBox, so the name set above is still
            // there for the second Submit.
            Phone.command("OK");
            waitCurrent(TextBox.class);
            Phone.command("Submit");
            waitShown("1 Jo & Ann: 1250, 2 Ace: 900");
            assertSame(GameCanvas.getInstance(), Phone.current());
        } finally {
            // Waiting for the process to end makes sure the port is free before another test binds
            // it.
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void showsARankingSentWithoutALength() throws Exception {
        proxyToStandIn();
        // a server that ends its answer by closing the connection, with no Content-Length
        final ServerSocket server = new ServerSocket(PORT, 0, InetAddress.getLoopbackAddress());
        new Thread() {
            public void run() {
                try {
                    while (true) {
                        Socket socket = server.accept();
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        // Reads and discards the request line and headers up to the blank line.
                        for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
                        }
                        // With HTTP/1.0 and no Content-Length, the body ends only when the socket
                        // closes.
                        socket.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Type: text/xml\r\n\r\n<ranking><row><username>Ace</username>"
                                + "<score>900</score><additionaldata>null</additionaldata><userid>1</userid></row></ranking>").getBytes("UTF-8"));
                        socket.close();
                    }
                } catch (IOException e) {
                    // the server is closed
                }
            }
        }.start();
        try {
            openScores();
            waitShown("1 Ace: 900");
        } finally {
            // Closing the ServerSocket makes accept throw, which ends the thread's loop.
            server.close();
        }
    }

    @Test
    public void errorScreenWhenTheServerIsDownGoesBackToTheMenu() throws Exception {
        // Nothing listens on PORT here, so the table must reach its error state 3.
        proxyToStandIn();
        openScores();
        waitShown("state 3");
        // Key -6 leaves the error screen; canvas state 5 is the main menu, as the wait's label
        // says.
        Phone.key(-6);
        Phone.waitFor("the main menu", new Phone.Condition() {
            public boolean holds() { return GameCanvas.getInstance().getState() == 5; }
        });
    }
}
