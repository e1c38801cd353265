/*
 * Runs the cloud save client against a loopback server that starts before each test and stops
 * after it. Each helper turns the asynchronous callback into one pipe-joined string and blocks in
 * Loopback.await until it is set. That lets one assertion compare status, message, key and value
 * together. server.saved shows what a request left on the server for this device.
 */
package app.fenrirex;

import com.common.common.utils.DevicesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import loopback.Loopback;
import loopback.LoopbackServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Cloud save against the stand-in server. Its answers are encrypted and the client's key is hidden,
 * so every answer ends in the client's own "unknow" failure; a request that gets no answer ends in
 * "server interface fail".
 */
@RunWith(RobolectricTestRunner.class)
public class FenriRexClientTest {
    private LoopbackServer server;
    private String device;

    @Before
    public void setUp() throws Exception {
        server = Loopback.start();
        device = DevicesUtils.getDeviceId();
    }

    @After
    public void tearDown() {
        // Stops the server and clears its setting property so the next test starts with a fresh
        // server.
        server.stop();
        System.clearProperty(LoopbackServer.SETTING);
    }

    private static String upload(String key, String value) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        // The callback result becomes status, message and key joined by pipes.
        FenriRexClient.uploadFenriRex(key, value, (status, message, dataKey) ->
                result.set(status + "|" + message + "|" + dataKey));
        return Loopback.await(result);
    }

    private static String get(String key) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        FenriRexClient.getFenriRex(key, (status, message, dataKey, value) ->
                result.set(status + "|" + message + "|" + dataKey + "|" + value));
        return Loopback.await(result);
    }

    @Test
    public void uploadIsStoredByTheServer() throws Exception {
        assertEquals("0|upload cloud archive fail|slot1", upload("slot1", "gold=10"));
        // The save reaches the server even though the client reports failure.
        assertNotNull(server.saved(device, "slot1"));
    }

    @Test
    public void getOfAStoredKeyIsAnsweredAndEndsInTheClientsFailure() throws Exception {
        upload("slot1", "gold=10");
        assertEquals("0|get cloud archive fail, reason：unknow|slot1|", get("slot1"));
    }

    @Test
    public void batchGetIsAnsweredAndEndsInTheClientsFailure() throws Exception {
        upload("a", "1");
        AtomicReference<String> result = new AtomicReference<>();
        FenriRexClient.batchGetFenriRex("a, b,a", (status, message, dataKey, value) ->
                result.set(status + "|" + message + "|" + dataKey + "|" + value));
        // The keys a, b, a are trimmed and deduplicated into a,b, and the value is an empty JSON
        // object.
        assertEquals("0|get cloud archive fail, reason：unknow|a,b|{}", Loopback.await(result));
    }

    @Test
    public void deleteRemovesTheSave() throws Exception {
        upload("slot1", "gold=10");
        AtomicReference<String> result = new AtomicReference<>();
        FenriRexClient.deleteFenriRex("slot1", (status, message, dataKey) ->
                result.set(status + "|" + message + "|" + dataKey));
        assertEquals("0|delete cloud archive fail|slot1", Loopback.await(result));
        // The save is gone from the server despite the failure message.
        assertNull(server.saved(device, "slot1"));
    }

    @Test
    public void serverDownEndsInServerInterfaceFail() throws Exception {
        // With the server stopped before the request, no answer arrives, which gives the server
        // interface fail reason.
        server.stop();
        assertEquals("0|get cloud archive fail, reason：server interface fail|slot1|", get("slot1"));
    }
}
