/*
 * Sends pay server requests through RequestHelper to a loopback server started fresh for each
 * test. Each outcome is folded into one string, so a success and a failure can be checked with the
 * same assertion.
 */
package net.rentarex;

import com.common.ad.googlepay.ErrorCode;
import com.common.ad.googlepay.NetResultBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import loopback.Loopback;
import loopback.LoopbackServer;

import static org.junit.Assert.assertEquals;

/**
 * Pay server requests against the stand-in. The host is the pay server's; the setting sends it to
 * the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {
    private static final String HOST = "https://pay.example:8609";
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        server = Loopback.start();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the setting stops the next test's hosts from pointing at this test's stopped
        // server.
        System.clearProperty(LoopbackServer.SETTING);
    }

    /**
     * Posts a body with one subscription to HOST plus the path. It returns "ok " plus the bean's
     * code on success, or the failure code; it gives null if neither callback runs within about
     * 1000 rounds of idling and sleeping 10 ms.
     */
    private static String send(String path) throws InterruptedException {
        Map<String, Object> params = new HashMap<>();
        params.put("pkg", "com.weltaria.game");
        params.put("subscribeList", List.of(Map.of("purchaseToken", "t1", "prodId", "vip")));
        AtomicReference<String> result = new AtomicReference<>();
        RequestHelper.sendRequest(params, HOST, path, NetResultBean.class, new ResultCallback<NetResultBean>() {
            @Override
            public void onSuccess(NetResultBean bean) {
                result.set("ok " + bean.getCode());
            }

            @Override
            public void onFailed(String code, String errMsg) {
                result.set(code);
            }
        });
        return Loopback.await(result);
    }

    @Test
    public void failingRequestsReachTheFailureCallbackWithTheNetworkError() throws Exception {
        assertEquals(ErrorCode.NET_ERR.code, send("/PayServer/unknown"));
        // With the server stopped, a valid path has nothing listening, so this case covers a dead
        // connection rather than the unknown path above.
        server.stop();
        assertEquals(ErrorCode.NET_ERR.code, send("/PayServer/api/v3/order/querySubscriptions"));
    }
}
