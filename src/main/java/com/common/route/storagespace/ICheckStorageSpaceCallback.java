/*
 * Told when the storage-space window closes; it carries no result.
 */
package com.common.route.storagespace;

public interface ICheckStorageSpaceCallback {
    void onWindowClosed();
}
