/*
 * Sends a MultipartRequest with two form fields and one file through the shared request queue to a
 * local loopback server, which answers with JSON describing what it parsed. The test checks that a
 * non-ASCII field, an empty field and the file's name, size and CRLF bytes all arrive unchanged.
 * Each test gets its own server and queue, started in setUp and stopped in tearDown.
 */
package app.net;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import loopback.Loopback;
import loopback.LoopbackServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MultipartRequestTest {
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        server = Loopback.start();
    }

    @After
    public void tearDown() {
        // Stops the shared queue before the server, so no request is left running against a
        // stopped server.
        RequestQueueHolder.stopQueue();
        server.stop();
        // Clears the system property under LoopbackServer.SETTING so the next test does not
        // inherit it.
        System.clearProperty(LoopbackServer.SETTING);
    }

    @Test
    public void uploadsFieldsAndAFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "report.txt");
        // "line one" (8 bytes) plus CR LF (2) plus "line two" (8) gives the 18 bytes asserted
        // below; the CRLF shows line endings are sent as they are.
        Files.write(file.toPath(), "line one\r\nline two".getBytes(StandardCharsets.UTF_8));
        AtomicReference<String> result = new AtomicReference<>();
        // Both listeners write to result, the error one as "error", so await always ends and a
        // failure shows up in the assertion message.
        RequestQueueHolder.getRequestQueue(app).add(new MultipartRequest(server.url() + "/upload",
                Map.of("user", "ü1", "note", ""), "file", file, null, result::set, error -> result.set("error")));
        String answer = Loopback.await(result);
        // The server's answer is the assertion message, so a failure prints what arrived; "ü1"
        // checks the field is sent in UTF-8, and the empty note must still be sent as a field.
        assertTrue(answer, answer.contains("\"fields\":{") && answer.contains("\"user\":\"ü1\"") && answer.contains("\"note\":\"\""));
        // In the JSON answer the file's CR LF appears escaped as \r\n.
        assertTrue(answer, answer.contains("\"filename\":\"report.txt\"") && answer.contains("\"size\":18")
                && answer.contains("line one\\r\\nline two"));
    }
}
