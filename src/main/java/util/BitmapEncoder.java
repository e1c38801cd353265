/*
 * Scales a bitmap down so its longer side is at most 256 px, compresses it as JPEG at quality 80,
 * and returns the bytes as Base64 without line breaks.
 */
package util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * A small JPEG preview of a bitmap, longer side at most 256 px, as Base64 text.
 */
public class BitmapEncoder {

    public static String toBase64Jpeg(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // A 1024x512 bitmap gives scale 0.25 and a 256x128 preview. A 200x100 bitmap gives 1 and
        // is compressed as it is. Each side is clamped to at least 1 px, so a very thin image
        // never gets a size of 0.
        float scale = Math.min(1f, 256f / Math.max(w, h));
        Bitmap preview = scale < 1f
                ? Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true)
                : bitmap;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        preview.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // Only the scaled copy is recycled; the caller's bitmap is left untouched.
        if (preview != bitmap) {
            preview.recycle();
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
