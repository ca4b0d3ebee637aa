/*
 * Drives the app through its launcher and login form under Robolectric, using the helpers
 * inherited from AppTest, and checks which main screen each code reaches and what it shows. Codes
 * 1001 and 2001 reach the student and staff main screens, while 9999 keeps the splash screen in
 * front with a toast. One test runs its own one-shot HTTP server on the loopback address, to check
 * that a reply cut off partway makes RequestHandler.request return null.
 */
package iq.alkafeel.smartschools;

import android.app.Activity;

import iq.alkafeel.smartschools.utils.getters.RequestHandler;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A1, A2: the app starts from its launcher, shows the login form and logs in with a code. */
public class LoginTest extends AppTest {

    @Test
    public void studentLogsInFromTheLauncher() throws Exception {
        Activity splash = launch();
        // launch() must stop at SplashActivity, the screen holding the login form, before any code
        // is typed.
        assertEquals(SplashActivity.class, splash.getClass());
        Activity main = login(splash, "1001");
        assertEquals(iq.alkafeel.smartschools.student.activities.MainActivity.class, main.getClass());
        // The failure message prints every text on screen, so a mismatch shows what was rendered
        // instead.
        assertTrue(texts(main).toString(), texts(main).contains("علي حسين جاسم"));
    }

    @Test
    public void teacherLogsInToTheStaffSide() throws Exception {
        Activity main = login(launch(), "2001");
        assertEquals(iq.alkafeel.smartschools.staff.MainActivity.class, main.getClass());
        assertTrue(texts(main).toString(), texts(main).toString().contains("حسن كاظم عبد الله"));
    }

    @Test
    public void loginReplyCutOffPartwayIsNoReply() throws Exception {
        // Port 0 lets the system pick a free port. A backlog of 1 is enough because only the
        // single login request connects, and the socket closes when the try block ends.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = socket.accept()) {
                    // ISO-8859-1 maps each byte to one char, so the Content-Length byte count can
                    // be skipped as chars.
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
                    int length = 0;
                    // Header lines are read up to the blank line that ends them, keeping the body
                    // length so the body can be drained before the reply.
                    for (String line; !(line = in.readLine()).isEmpty(); )
                        if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
                    // Drains the form body. The chunk size b in the reply is hex 11: the ten
                    // characters from the brace through the colon, plus the newline. No closing
                    // zero-size chunk follows before the socket closes.
                    in.skip(length);
                    // the first line of the reply, then the connection drops before its last chunk
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\nb\r\n{\"status\":\n\r\n".getBytes("ISO-8859-1"));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }).start();
            // Points the app's requests at the local socket, so the school host in the URL below
            // is not the one that answers.
            System.setProperty("smartschools.server", "http://127.0.0.1:" + socket.getLocalPort());

            // the login request of the splash screen (GetConfigAndLogin)
            Map<String, String> post = new HashMap<>();
            post.put("code", "1001");
            // Half a JSON body must give null, the same as no reply, rather than a partial result.
            assertNull(RequestHandler.request("https://school.example/mobile/login", post));
        }
    }

    @Test
    public void unknownCodeStaysOnTheLoginForm() throws Exception {
        Activity splash = launch();
        // A rejected code keeps the splash screen in front and reports the error in a toast.
        assertEquals(SplashActivity.class, login(splash, "9999").getClass());
        assertEquals("رمز الدخول غير صحيح", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
