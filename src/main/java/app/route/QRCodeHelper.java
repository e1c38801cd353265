/*
 * Builds QR codes through the QR-code provider, which the router supplies at each call. One method
 * returns a bitmap and the other returns a path.
 */
package app.route;

import android.graphics.Bitmap;

import com.common.route.qrcode.QRCodeProvider;

import router.ProviderRouter;

public class QRCodeHelper {
    public static Bitmap createQrCode(String msg , int size) {
        QRCodeProvider qrCodeProvider = ProviderRouter.getInstance().getProvider(QRCodeProvider.class);
        // size goes to Create2DCode as given; null comes back when no provider exists.
        if (qrCodeProvider != null) return qrCodeProvider.Create2DCode(msg,size);
        return null;
    }
    //获取二维码图片的路径
    public static String getQrCodePath(String name , int width, int height) {
        QRCodeProvider qrCodeProvider = ProviderRouter.getInstance().getProvider(QRCodeProvider.class);
        // Returns an empty string, not null, when no provider is registered.
        if (qrCodeProvider != null) return qrCodeProvider.getPathQRCode(name,width,height);
        return "";
    }
}
