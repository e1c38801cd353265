/*
 * Declares a storage check that answers through a window-closed callback.
 */
package com.common.route.storagespace;

public interface StorageSpaceProvider {
    void checkStorage(ICheckStorageSpaceCallback callback);
}
