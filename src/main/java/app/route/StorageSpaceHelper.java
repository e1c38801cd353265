/*
 * Asks the storage-space provider to check free space and report back through the callback.
 * Without a provider it calls onWindowClosed straight away, so the caller's flow continues as if
 * the check had finished.
 */
package app.route;

import com.common.route.storagespace.ICheckStorageSpaceCallback;
import com.common.route.storagespace.StorageSpaceProvider;

import router.ProviderRouter;

public class StorageSpaceHelper {
    public static void checkStorage(ICheckStorageSpaceCallback cb) {
        StorageSpaceProvider storageSpaceProvider = ProviderRouter.getInstance().getProvider(StorageSpaceProvider.class);
        if (storageSpaceProvider != null) storageSpaceProvider.checkStorage(cb);
        else {
            cb.onWindowClosed();
        }
    }
}
