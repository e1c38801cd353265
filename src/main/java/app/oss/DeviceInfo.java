package app.oss;

import com.common.common.UserAppHelper;
import com.common.common.utils.DevicesUtils;

/**
 * Where this install's files go in a bucket: "bucket/package/deviceId".
 */
public class DeviceInfo {

    public String getBucketConfig(String bucket) {
        return bucket + "/" + UserAppHelper.getApplication().getPackageName() + "/" + DevicesUtils.getDeviceId();
    }
}
