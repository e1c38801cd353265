package app.oss;

import com.common.route.oss.OSSProvider;

/**
 * The file store's client: set up for a bucket, then uploads one local file under a remote name.
 */
public interface OssUploaderProvider {
    void configure(String bucket, String bucketConfig, DeviceInfo deviceInfo);

    /**
     * With async false the listener has its answer when this returns.
     */
    void upload(boolean async, String remoteName, String localPath, boolean encrypted, OSSProvider.OnUploadListener listener);
}
