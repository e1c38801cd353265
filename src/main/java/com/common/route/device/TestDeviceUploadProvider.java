/*
 * Declares one call that uploads the device, taking no arguments and returning nothing.
 */
package com.common.route.device;

public interface TestDeviceUploadProvider {
    void uploadDevice();
}
