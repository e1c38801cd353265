package app.route;

import com.common.route.oss.OSSProvider;

import router.ProviderRouter;

/**
 * Uploads a file through the registered OSSProvider, synchronously: the listener has its answer
 * when this returns. Without a provider the listener gets onFailed.
 */
public class OssFileUploader {

    public static void uploadFile(String bucket, String dir, String name, String path, boolean encrypt, OSSProvider.OnUploadListener listener) {
        OSSProvider provider = ProviderRouter.getInstance().getProvider(OSSProvider.class);
        if (provider == null) {
            if (listener != null) {
                listener.onFailed(new IllegalStateException("OSSProvider is null"));
            }
            return;
        }
        provider.uploadFile(bucket, dir, name, path, encrypt, listener);
    }
}
