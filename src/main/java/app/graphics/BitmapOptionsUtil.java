/*
 * Assigns a preferred decode color space to BitmapFactory.Options. That field exists only from API
 * level 26.
 */
package app.graphics;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

public final class BitmapOptionsUtil {

    public static void setColorSpace(
            BitmapFactory.Options options,
            ColorSpace inPreferredColorSpace) {
        options.inPreferredColorSpace = inPreferredColorSpace;
    }
}
