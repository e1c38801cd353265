/*
 * Lazily created singleton that uploads the device through the test-device provider. The provider
 * is resolved once, in the constructor, into a final instance field, so a provider registered with
 * the router later is not picked up. uploadDevice does nothing if the field is null.
 */
package app.route;

import com.common.route.device.TestDeviceUploadProvider;

import router.ProviderRouter;

public class TestDeviceUploadHelper {
    private volatile static TestDeviceUploadHelper instance;
    private final TestDeviceUploadProvider provider;

    private TestDeviceUploadHelper() {
        provider = ProviderRouter.getInstance().getProvider(TestDeviceUploadProvider.class);
    }

    public static TestDeviceUploadHelper getInstance() {
        if (instance == null) {
            synchronized (TestDeviceUploadHelper.class) {
                if (instance == null) {
                    instance = new TestDeviceUploadHelper();
                }
            }
        }
        return instance;
    }

    public void uploadDevice() {
        if (provider!= null) provider.uploadDevice();
    }
}
