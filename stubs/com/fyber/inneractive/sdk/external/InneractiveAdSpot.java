/* Stand-in for the Fyber (DT Exchange) Inneractive SDK, com.fyber.inneractive.sdk.external: only the members the project calls. */
package com.fyber.inneractive.sdk.external;

/** One ad request and its full-screen unit. */
public class InneractiveAdSpot {
    private RequestListener requestListener;
    private InneractiveUnitController unitController;
    private InneractiveAdRequest request;
    private boolean ready;
    private boolean destroyed;

    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }

    InneractiveAdSpot() {
    }

    public void setMediationName(InneractiveMediationName name) {
    }

    public void addUnitController(InneractiveUnitController controller) {
        unitController = controller;
        if (controller instanceof InneractiveFullscreenUnitController) {
            ((InneractiveFullscreenUnitController) controller).spot = this;
        }
    }

    public void setRequestListener(RequestListener listener) {
        requestListener = listener;
    }

    public void requestAd(InneractiveAdRequest request) {
        this.request = request;
        // Fill is decided locally by FyberAdServer.fill from the spot id and floor price, where
        // the SDK asks its ad server over the network; a SILENT spot never calls the listener.
        int fill = FyberAdServer.fill(request.spotId, request.floorPrice);
        if (fill == FyberAdServer.SILENT) {
            return;
        }
        FyberAdServer.main.post(() -> {
            if (destroyed || requestListener == null) {
                return;
            }
            if (fill == FyberAdServer.FILL) {
                ready = true;
                requestListener.onInneractiveSuccessfulAdRequest(this);
            } else {
                requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public InneractiveUnitController getSelectedUnitController() {
        return unitController;
    }

    public void destroy() {
        destroyed = true;
        ready = false;
    }

    String getSpotId() {
        return request == null ? null : request.spotId;
    }

    void consume() {
        ready = false;
    }
}
