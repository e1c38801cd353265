/*
 * encode turns text into a ZXing bit matrix, using UTF-8 and a one-module margin, then paints each
 * module black or white into an ARGB bitmap. Create2DCode returns that bitmap square.
 * getPathQRCode saves it as a PNG named from the text's hash and the size. Empty or null text, a
 * size of zero or less, or an encoding error gives null, which getPathQRCode turns into "".
 */
package app.route.impl;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.common.common.UserAppHelper;
import com.common.common.utils.DevLog;
import com.common.route.qrcode.QRCodeProvider;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/** QR codes made with ZXing: as a Bitmap, or as a PNG file in the app's files. */
public class QRCodeProviderImpl implements QRCodeProvider {

    @Override
    public Bitmap Create2DCode(String msg, int size) {
        return encode(msg, size, size);
    }

    /** Encodes name and saves it under files/qrcode; "" when it can't be made. */
    @Override
    public String getPathQRCode(String name, int width, int height) {
        Bitmap bitmap = encode(name, width, height);
        if (bitmap == null) return "";
        File file = new File(UserAppHelper.getApplication().getFilesDir(),
                "qrcode/qr_" + Integer.toHexString(name.hashCode()) + "_" + width + "x" + height + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            DevLog.logDebugTagged("QRCodeProvider", "save failed: " + e);
            return "";
        }
    }

    private static Bitmap encode(String content, int width, int height) {
        if (content == null || content.isEmpty() || width <= 0 || height <= 0) return null;
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            DevLog.logDebugTagged("QRCodeProvider", "encode failed: " + e);
            return null;
        }
        // The size is read back from the matrix, which can be larger than the one asked for when
        // the code needs more modules.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Pixels are stored row by row, so (x, y) sits at y*w+x; for example, with w=3,
                // pixel (1, 2) is index 7.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
