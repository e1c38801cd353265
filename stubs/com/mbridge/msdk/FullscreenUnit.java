/* Stand-in for the Mintegral (Mbridge) ads SDK, com.mbridge.msdk: only the members the project calls. */
package com.mbridge.msdk;

import com.mbridge.msdk.out.MBridgeIds;

/**
 * A full-screen ad of one unit, loaded from the ad server (by a bid's token or payload, or not),
 * then shown once. Each format tells its own listener through the hooks.
 */
public abstract class FullscreenUnit {
    protected final String unitId;
    private boolean ready;
    private String requestId = "";

    protected FullscreenUnit(String unitId) {
        this.unitId = unitId;
    }

    public boolean isReady() {
        return ready;
    }

    public String getRequestId() {
        return requestId;
    }

    public void load() {
        load(null);
    }

    protected void load(String token) {
        MBridgeIds ids = MBridgeAdServer.ids(unitId);
        MBridgeAdServer.answerLoad(unitId, token, () -> {
            ready = true;
            requestId = MBridgeAdServer.newRequestId();
            loaded(ids);
        }, msg -> loadFailed(ids, msg));
    }

    public void show() {
        MBridgeIds ids = MBridgeAdServer.ids(unitId);
        if (!ready) {
            MBridgeAdServer.main.post(() -> showFailed(ids, "no ad ready"));
            return;
        }
        ready = false;
        MBridgeAdServer.play(() -> shown(ids), () -> completed(ids), () -> closed(ids));
    }

    protected abstract void loaded(MBridgeIds ids);

    protected abstract void loadFailed(MBridgeIds ids, String msg);

    protected abstract void showFailed(MBridgeIds ids, String msg);

    protected abstract void shown(MBridgeIds ids);

    protected abstract void completed(MBridgeIds ids);

    protected abstract void closed(MBridgeIds ids);
}
