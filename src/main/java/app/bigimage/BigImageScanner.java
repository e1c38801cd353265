/*
 * Holds the decor view weakly and debounces layout changes into a single delayed scan. A scan
 * walks the visible tree depth first and records every usable bitmap from image sources and
 * backgrounds. A non-empty list is posted through ApmContext to the ability's thread.
 * `unregisterListener` cancels any pending scan and detaches from the view tree.
 */
package app.bigimage;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.common.apm.R;
import com.common.apm.interfaces.BigImageSourceProvider;
import com.common.apm.option.OptionConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ability.ApmContext;
import ability.BaseAbility;

/**
 * Scans one page's view tree for bitmaps (image sources and backgrounds) and hands them to the
 * big-image ability. Whether a page is scanned at all is sampled once, when the scanner is made.
 * A layout change rescans 1500 ms after the last change.
 */
public class BigImageScanner implements ViewTreeObserver.OnGlobalLayoutListener {
    public final String pageName;
    /**
     * Weak so the scanner does not keep a closed page alive; once the view is cleared, a scan does
     * nothing.
     */
    public final WeakReference<View> viewRef;
    public final OptionConfig optionConfig;
    /**
     * Only pages that are not secure may hand over the bitmap itself for previews.
     */
    public final boolean notSecure;
    public final ApmContext apmContext;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so `removeCallbacks` can cancel the scan that is already queued.
     */
    public final Runnable scanRunnable = this::scan;
    /**
     * An unsampled page still schedules scans on layout, but they return at once.
     */
    private final boolean sampled;

    public BigImageScanner(String pageName, View decorView, OptionConfig optionConfig, boolean notSecure, ApmContext apmContext) {
        this.pageName = pageName;
        this.viewRef = new WeakReference<>(decorView);
        this.optionConfig = optionConfig;
        this.notSecure = notSecure;
        this.apmContext = apmContext;
        this.sampled = BaseAbility.isSampled(optionConfig.getBigImageSampling());
    }

    @Override
    public void onGlobalLayout() {
        // Removing before reposting restarts the delay; layouts at 0, 400 and 900 ms give one scan
        // at 2400 ms.
        mainHandler.removeCallbacks(scanRunnable);
        mainHandler.postDelayed(scanRunnable, 1500L);
    }

    public void unregisterListener() {
        mainHandler.removeCallbacks(scanRunnable);
        View view = viewRef.get();
        if (view != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    private void scan() {
        View root = viewRef.get();
        if (root == null || !sampled) {
            return;
        }
        ArrayList<BigImageInfo> found = new ArrayList<>();
        // Paths start with the root's class name and grow per level, for example
        // "DecorView>LinearLayout>ImageView".
        collect(root, root.getClass().getSimpleName(), found);
        if (!found.isEmpty()) {
            apmContext.report(found);
        }
    }

    private void collect(View view, String path, ArrayList<BigImageInfo> found) {
        // An invisible or gone view is skipped together with its subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            // An ImageView can report both its source and its background; only the source has a
            // scale type.
            addBitmap(view, imageView.getDrawable(), "src", imageView.getScaleType().name(), path, found);
        }
        addBitmap(view, view.getBackground(), "background", "", path, found);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                collect(child, path + ">" + child.getClass().getSimpleName(), found);
            }
        }
    }

    private void addBitmap(View view, Drawable drawable, String kind, String scaleType, String path, ArrayList<BigImageInfo> found) {
        // Only BitmapDrawable is read; any other drawable kind is not reported.
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // A null or recycled bitmap is skipped.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        BigImageInfo info = new BigImageInfo();
        info.allocationBytes = bitmap.getAllocationByteCount();
        info.drawableWidth = bitmap.getWidth();
        info.drawableHeight = bitmap.getHeight();
        info.width = view.getWidth();
        info.height = view.getHeight();
        info.pageName = pageName;
        info.viewIdName = idName(view);
        info.parentPath = path;
        info.drawableKind = kind;
        // Identity hash in hex plus the generation id, for example "1b6d3586:3"; the same object
        // with changed pixels gets a new key.
        info.sourceHash = Integer.toHexString(System.identityHashCode(bitmap)) + ":" + bitmap.getGenerationId();
        info.tag = view.getTag() == null ? "" : String.valueOf(view.getTag());
        info.className = view.getClass().getName();
        info.viewDescription = view.getContentDescription() == null ? "" : view.getContentDescription().toString();
        info.scaleType = scaleType;
        // A bitmap with no config reports "unknown".
        info.configName = bitmap.getConfig() == null ? "unknown" : bitmap.getConfig().name();
        Object sourceTag = view.getTag(R.id.apm_big_image_source);
        BigImageSourceProvider provider = optionConfig.getBigImageSourceProvider();
        // The provider is asked only when the view has no source tag.
        String provided = sourceTag == null && provider != null ? provider.resolve(view) : null;
        // The tag takes precedence over the provider; a provider that returns null falls through
        // to "unknown".
        if (sourceTag != null) {
            info.sourceType = "tag";
            info.sourceName = String.valueOf(sourceTag);
            info.sourceQuality = "high";
        } else if (provided != null) {
            info.sourceType = "provider";
            info.sourceName = provided;
            info.sourceQuality = "medium";
        } else {
            info.sourceType = "unknown";
            info.sourceName = "";
            info.sourceQuality = "low";
        }
        // The bitmap itself (for a preview) only on screens that are not secure and not marked
        // blocked, when previews are on and sampled, and, if so set, only for untraceable images.
        if (notSecure && optionConfig.isBigImagePreviewReport()
                && view.getTag(R.id.apm_big_image_preview_blocked) == null
                && (!optionConfig.isBigImagePreviewOnlyWhenUntraceable() || "unknown".equals(info.sourceType))
                && BaseAbility.isSampled(optionConfig.getBigImagePreviewSampling())) {
            // The preview sampling is rolled only after every other condition has passed, once per
            // image.
            info.bitmap = bitmap;
        }
        found.add(info);
    }

    private static String idName(View view) {
        // A view without an id reports "no_id".
        if (view.getId() == View.NO_ID) {
            return "no_id";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            // An id with no resource entry is shown in hex instead, for example "0x7f0a0012".
            return "0x" + Integer.toHexString(view.getId());
        }
    }
}
