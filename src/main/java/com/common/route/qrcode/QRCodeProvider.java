/*
 * Declares making a QR bitmap of a message at a size, and a path for a named QR code.
 */
package com.common.route.qrcode;

import android.graphics.Bitmap;

public interface QRCodeProvider {
    Bitmap Create2DCode(String msg, int size);

    String getPathQRCode(String name, int width, int height);
}
