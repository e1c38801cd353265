/*
 * Holds one bitmap found on a page; BigImageScanner.addBitmap fills every field. `withoutBitmap`
 * returns a copy carrying all fields except the bitmap, so a holder of the copy does not reference
 * the pixel data.
 */
package app.bigimage;

import android.graphics.Bitmap;

/**
 * One image shown on a page: its bitmap and sizes, the view showing it and where it came from.
 */
public class BigImageInfo {
    public Bitmap bitmap;
    /**
     * Bitmap.getAllocationByteCount, which can exceed the pixel size when the bitmap is reused.
     */
    public long allocationBytes;
    /**
     * The drawable sizes are the bitmap's pixels; `width` and `height` are the view's size in
     * pixels at scan time.
     */
    public int drawableWidth;
    public int drawableHeight;
    public int width;
    public int height;
    public String pageName;
    public String viewIdName;
    public String parentPath;
    public String drawableKind;
    public String sourceHash;
    public String tag;
    public String className;
    public String viewDescription;
    public String scaleType;
    public String configName;
    public String sourceType;
    /**
     * "tag", "provider" or "unknown", with quality "high", "medium" or "low" to match.
     */
    public String sourceName;
    public String sourceQuality;

    public BigImageInfo withoutBitmap() {
        // `copy.bitmap` stays null.
        BigImageInfo copy = new BigImageInfo();
        copy.allocationBytes = allocationBytes;
        copy.drawableWidth = drawableWidth;
        copy.drawableHeight = drawableHeight;
        copy.width = width;
        copy.height = height;
        copy.pageName = pageName;
        copy.viewIdName = viewIdName;
        copy.parentPath = parentPath;
        copy.drawableKind = drawableKind;
        copy.sourceHash = sourceHash;
        copy.tag = tag;
        copy.className = className;
        copy.viewDescription = viewDescription;
        copy.scaleType = scaleType;
        copy.configName = configName;
        copy.sourceType = sourceType;
        copy.sourceName = sourceName;
        copy.sourceQuality = sourceQuality;
        return copy;
    }
}
