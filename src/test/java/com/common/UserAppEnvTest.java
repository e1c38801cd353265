/*
 * Checks that, with the SDK app type, the static library setup runs and the UserAppEnv facade's
 * two helpers work: one returns its payload, the other sends a message to a local socket peer and
 * returns the peer's reply.
 */
package com.common;

import com.common.common.AppType;
import com.common.common.CoreBoot;
import com.common.common.MarketConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserAppEnvTest {

    /** A peer that reads until the client stops sending, then answers "ack:" + what it read. */
    private static CompletableFuture<String> peer(ServerSocket server) {
        // Runs on another thread, so the test thread can act as the client while this side waits
        // in accept.
        return CompletableFuture.supplyAsync(() -> {
            try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                // readAllBytes returns only at end of stream, so the client must end its output
                // before the ack can be written back.
                String got = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                s.getOutputStream().write(("ack:" + got).getBytes(StandardCharsets.UTF_8));
                return got;
            } catch (Exception e) {
                // Wrapped so that a failure here comes out of got.get() as an ExecutionException
                // and fails the test.
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void sdkAppTypeLoadsItsLibrariesAndUsesTheFacadesNatives() throws Exception {
        CoreBoot.boot();
        MarketConfig.currentAppType = AppType.SDK;
        com.common.common.UserAppEnv.initStaticLibrary(UserAppEnv.getAppMain());
        com.common.common.UserAppEnv facade = new com.common.common.UserAppEnv();
        assertEquals("payload", facade.jniCallHelper("3", "payload"));
        // Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
        // connection on loopback.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<String> got = peer(server);
            assertEquals("ack:ping", facade.sendAndRecvByClientHelper("127.0.0.1",
                    String.valueOf(server.getLocalPort()), "ping", 1));
            // Confirms the peer received exactly ping, not only that some reply came back.
            assertEquals("ping", got.get());
        }
    }
}
