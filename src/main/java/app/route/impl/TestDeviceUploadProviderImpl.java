/*
 * Collects device and app identifiers into one JSON object and uploads it through
 * TestDeviceServer. The answer is only logged, and nothing is returned to the caller.
 */
package app.route.impl;

import android.content.Context;
import android.os.Build;

import com.common.common.UserAppHelper;
import com.common.common.utils.DevLog;
import com.common.common.utils.DevicesUtils;
import com.common.route.device.TestDeviceUploadProvider;

import org.json.JSONException;
import org.json.JSONObject;

import app.route.GaidHelper;
import routeserver.TestDeviceServer;

/** Registers this device, with its ids, as a test device on the maker's server. */
public class TestDeviceUploadProviderImpl implements TestDeviceUploadProvider {

    @Override
    public void uploadDevice() {
        Context context = UserAppHelper.getApplication();
        JSONObject device;
        try {
            // String.valueOf turns a null GAID into the text "null", so the gaid key is always
            // present.
            device = new JSONObject()
                    .put("device_id", DevicesUtils.getDeviceId())
                    .put("gaid", String.valueOf(GaidHelper.getGAID()))
                    .put("model", Build.MODEL)
                    .put("brand", Build.BRAND)
                    .put("os_version", DevicesUtils.getOsVersion())
                    .put("package", context.getPackageName())
                    .put("app_version", UserAppHelper.getAppVersion(context))
                    .put("channel", UserAppHelper.getChannel());
        } catch (JSONException e) {
            DevLog.logDebugTagged("TestDeviceUpload", "device info: " + e);
            // A JSON build error is logged and nothing is uploaded.
            return;
        }
        TestDeviceServer.upload(device, answer -> DevLog.logDebugTagged("TestDeviceUpload", "answer " + answer));
    }
}
