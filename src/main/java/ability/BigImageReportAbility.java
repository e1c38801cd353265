/*
 * Reports oversized images found in views as APM events, optionally with a base64 JPEG preview of
 * the bitmap. report is the entry point: it estimates the bitmap bytes of a batch and either hands
 * the batch to a single-thread preview executor, reserving those bytes in pendingBytes, or falls
 * back to uploadBigImages, which strips bitmaps before reporting. Both paths end in
 * reportBigImages, which filters items by ratio or allocation size and drops keys already held in
 * deduplicator. It then builds each event with buildBigImageReport and sends it, and report needs
 * init to have set optionConfig first.
 */
package ability;

import app.bigimage.BigImageHost;
import app.bigimage.BigImageInfo;
import app.bigimage.BigImageScanner;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import report.ReportType;

import com.common.apm.bean.ApmEvent;
import com.common.apm.interfaces.EventDataReportInterface;
import com.common.apm.option.OptionConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import apmcontext.ApmContextHolder;

import util.BitmapEncoder;
import util.FileUtils;
import util.ApmLogger;
import util.TaskExecutor;

public final class BigImageReportAbility extends BaseAbility {

    /**
     * Lazily created by getInstance with double-checked locking; volatile so other threads see a
     * fully constructed instance.
     */
    public static volatile BigImageReportAbility instance;
    public Looper looper;
    public final BigImageHost deduplicator = new BigImageHost();
    /**
     * Set once a JPEG encode throws OutOfMemoryError and never cleared here, so from then on every
     * batch skips previews.
     */
    public final AtomicBoolean outOfMemory = new AtomicBoolean(false);
    /**
     * Bytes of bitmaps reserved by batches queued on or running in executor; capped at
     * MAX_PENDING_BYTES by the compare-and-set loop in report and released in the task's finally
     * block.
     */
    public final AtomicLong pendingBytes = new AtomicLong(0);
    /**
     * One worker and a queue of three, so at most four preview batches are held at once; a fifth
     * submission makes AbortPolicy throw RejectedExecutionException, which report catches.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1,
            0L, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(3),
            r -> new Thread(r, "apm_bigImage_preview"),
            new ThreadPoolExecutor.AbortPolicy());
    public boolean started = false;
    public final WeakHashMap<View, BigImageScanner> imageCache = new WeakHashMap<>();

    public static BigImageReportAbility getInstance() {
        if (instance == null) {
            synchronized (BigImageReportAbility.class) {
                if (instance == null) {
                    instance = new BigImageReportAbility();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the config on every call, but only the first call marks started and creates the
     * handler thread; the null check under the lock keeps a second Looper from being made.
     */
    public final void init(OptionConfig optionConfig) {
        this.optionConfig = optionConfig;
        if (started) {
            return;
        }
        started = true;
        synchronized (this) {
            if (looper == null) {
                HandlerThread thread = new HandlerThread("APM-bigImage");
                thread.start();
                looper = thread.getLooper();
            }
        }
    }

    private static final int MAX_REPORT_ITEMS = 100;

    /**
     * 32 MiB cap on bitmap bytes held by pending preview batches, applied to a single batch and to
     * the running total.
     */
    private static final long MAX_PENDING_BYTES = 33554432L;

    /**
     * report skips previews when less than 64 MiB of heap headroom (maxMemory minus used heap)
     * remains.
     */
    private static final long LOW_MEMORY_THRESHOLD = 67108864L;

    /**
     * Copies infoList so later changes by the caller do not reach the queued work; returns at once
     * when there is no reporter or the list is empty.
     */
    public final void report(ArrayList<BigImageInfo> infoList) {
        EventDataReportInterface eventDataReportInterface = optionConfig.getDataReportInterface();
        if (eventDataReportInterface == null || infoList.isEmpty()) {
            return;
        }
        Context context = optionConfig.getContext();
        ArrayList<BigImageInfo> captured = new ArrayList<>(infoList);
        long totalPixels = 0;
        for (BigImageInfo item : captured) {
            if (item.bitmap == null) continue;
            // Prefers the recorded allocation and otherwise estimates four bytes per drawable
            // pixel, e.g. 1000x500 gives 2,000,000 bytes; items without a bitmap add nothing.
            long bytes = item.allocationBytes;
            if (bytes <= 0) {
                bytes = (long) item.drawableWidth * item.drawableHeight * 4L;
            }
            totalPixels += Math.max(0, bytes);
        }
        // With nothing to preview, an earlier out-of-memory, or low heap headroom, the batch is
        // reported without bitmaps.
        if (totalPixels <= 0 || outOfMemory.get()
                || Runtime.getRuntime().maxMemory()
                - (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())
                < LOW_MEMORY_THRESHOLD) {
            uploadBigImages(captured, context, eventDataReportInterface);
            return;
        }
        // A batch larger than the whole budget could never be reserved, so it bypasses the
        // reservation loop.
        if (totalPixels > MAX_PENDING_BYTES) {
            uploadBigImages(captured, context, eventDataReportInterface);
            return;
        }
        // Reserve the bitmap bytes for the preview executor, falling back when the budget is exhausted
        long current;
        long size = totalPixels;
        // Reads the current total, falls back to the bitmap-free path if adding this batch would
        // pass the cap, and retries only when another thread changed the total between the read
        // and the compare-and-set.
        do {
            current = pendingBytes.get();
            long next = current + size;
            if (next > MAX_PENDING_BYTES) {
                uploadBigImages(captured, context, eventDataReportInterface);
                return;
            }
            if (pendingBytes.compareAndSet(current, next)) {
                break;
            }
        } while (true);
        try {
            long reserved = size;
            // The finally block returns the reservation even if reporting throws.
            executor.execute(() -> {
                try {
                    reportBigImages(captured, context, eventDataReportInterface);
                } finally {
                    pendingBytes.addAndGet(-reserved);
                }
            });
        } catch (RejectedExecutionException e) {
            // A rejected task never runs, so its reservation is returned here before falling back.
            pendingBytes.addAndGet(-size);
            uploadBigImages(captured, context, eventDataReportInterface);
        }
    }

    /**
     * Replaces each item holding a bitmap with its withoutBitmap() result in place, so the
     * asynchronous report holds no bitmaps and attaches no preview.
     */
    public final void uploadBigImages(ArrayList<BigImageInfo> captured, Context context,
                                 EventDataReportInterface eventDataReportInterface) {
        for (int i = Math.max(0, 0); i < captured.size(); i++) {
            BigImageInfo item = captured.get(i);
            if (item.bitmap != null) {
                captured.set(i, item.withoutBitmap());
            }
        }
        TaskExecutor.execute(
                () -> reportBigImages(captured, context, eventDataReportInterface),
                "apm_bigImage_upload", false);
    }

    /**
     * Stops after MAX_REPORT_ITEMS events are sent; filtered, already seen or failing items do not
     * count. Each handled item is replaced in infoList by its withoutBitmap() result, so the list
     * must be mutable.
     */
    public final void reportBigImages(List<BigImageInfo> infoList, Context context,
                                 EventDataReportInterface eventDataReportInterface) {
        float threshold = optionConfig.getBigImageThreshold();
        long minAllocationBytes = optionConfig.getBigImageMinAllocationBytes();
        int count = 0;
        for (int i = 0; i < infoList.size(); i++) {
            if (count >= MAX_REPORT_ITEMS) {
                ApmLogger.log("BigImageReportAbility",
                        "report truncated, max=" + MAX_REPORT_ITEMS, 3);
                break;
            }
            BigImageInfo info = infoList.get(i);
            // A zero view dimension gives ratio 0 instead of dividing by zero; e.g. an 800-wide
            // drawable in a 200-wide view gives 4.0, which exceeds a threshold of 2.
            double widthRatio = info.width > 0 ? (double) info.drawableWidth / info.width : 0d;
            double heightRatio = info.height > 0 ? (double) info.drawableHeight / info.height : 0d;
            boolean exceedsRatio = widthRatio > threshold || heightRatio > threshold;
            // The allocation test is off when the configured minimum is zero or negative.
            boolean exceedsAllocation = minAllocationBytes > 0
                    && info.allocationBytes >= minAllocationBytes;
            if (!exceedsRatio && !exceedsAllocation) {
                continue;
            }
            // Skip images that have already been reported
            BigImageHost deduplicator = this.deduplicator;
            String dedupeKey = buildDedupeKey(info);
            // Checking and inserting under one lock lets only one thread claim a key; the key is
            // claimed before sending, so a later failure in the try block does not free it for
            // another attempt.
            synchronized (deduplicator) {
                if (deduplicator.seenKeys.containsKey(dedupeKey)) {
                    continue;
                }
                deduplicator.seenKeys.put(dedupeKey, Boolean.TRUE);
            }
            try {
                ApmEvent event = buildBigImageReport(info, threshold, minAllocationBytes);
                Bitmap bitmap = info.bitmap;
                String previewEntryName = bitmap != null ? "big_image_preview.jpg" : "";
                String jpegBase64 = "";
                // Encoding needs the system not to report low memory: with no context or on any
                // error the check counts memory as low and skips the preview, while a missing
                // ActivityManager counts as not low.
                if (bitmap != null && !outOfMemory.get()) {
                    boolean memoryLow = true;
                    try {
                        if (context != null) {
                            ActivityManager am = (ActivityManager)
                                    context.getSystemService(Context.ACTIVITY_SERVICE);
                            if (am != null) {
                                ActivityManager.MemoryInfo memoryInfo =
                                        new ActivityManager.MemoryInfo();
                                am.getMemoryInfo(memoryInfo);
                                memoryLow = memoryInfo.lowMemory;
                            } else {
                                memoryLow = false;
                            }
                        } else {
                            memoryLow = true;
                        }
                    } catch (Throwable ignored) {
                        memoryLow = true;
                    }
                    if (memoryLow) {
                        jpegBase64 = "";
                    } else {
                        try {
                            jpegBase64 = BitmapEncoder.toBase64Jpeg(bitmap);
                        } catch (OutOfMemoryError oom) {
                            // Strips bitmaps from this item onward so the rest of the batch is
                            // sent without previews, and the flag makes report route later batches
                            // to uploadBigImages.
                            outOfMemory.set(true);
                            for (int j = i; j < infoList.size(); j++) {
                                BigImageInfo pending = infoList.get(j);
                                if (pending.bitmap != null) {
                                    infoList.set(j, pending.withoutBitmap());
                                }
                            }
                            ApmLogger.log(
                                    "BigImageReportAbility",
                                    "preview disabled after out of memory", 6);
                        }
                    }
                }
                BigImageInfo reportInfo = info.withoutBitmap();
                // Drops the list's reference to the bitmap once this item has been handled.
                infoList.set(i, reportInfo);
                if (!jpegBase64.isEmpty()) {
                    event.put("image_preview_attached", Boolean.TRUE);
                    int drawableWidth = reportInfo.drawableWidth;
                    int drawableHeight = reportInfo.drawableHeight;
                    String previewSize = "";
                    if (drawableWidth > 0 && drawableHeight > 0) {
                        // Scales the longer side down to at most 256 without enlarging: 1024x512
                        // gives scale 0.25 and size "256x128", and each side stays at least 1.
                        float scale = Math.min(1f,
                                256f / Math.max(drawableWidth, drawableHeight));
                        previewSize = Math.max(1, Math.round(drawableWidth * scale))
                                + "x" + Math.max(1, Math.round(drawableHeight * scale));
                    }
                    event.put("image_preview_size", previewSize);
                    event.put("image_preview_name", previewEntryName);
                    event.put("image_preview_encoding", "base64");
                    event.put("image_preview_mime_type", "image/jpeg");
                } else {
                    event.put("image_preview_attached", Boolean.FALSE);
                }
                // An empty jpegBase64 is passed when no preview was made.
                writeEventEntries(context, event, optionConfig,
                        "bigImagePreview", jpegBase64, false, null);
                eventDataReportInterface.eventDataReport(event, false);
                // The event log file is deleted only when eventLogReport returns true.
                if (eventDataReportInterface.eventLogReport(event.logFilePath, event.eventType)) {
                    FileUtils.deleteFile(event.logFilePath);
                }
                count++;
            } catch (Throwable t) {
                // A failing item is still stripped of its bitmap and logged, and the loop moves on
                // to the next item.
                infoList.set(i, info.withoutBitmap());
                ApmLogger.log("BigImageReportAbility",
                        "report failed: " + t, 6);
            }
        }
    }

    /**
     * The same page, view id, chain, drawable kind, sizes and source hash give one key, so an
     * image shown again is not reported while its key stays in seenKeys.
     */
    private String buildDedupeKey(BigImageInfo info) {
        return info.pageName + "|" + info.viewIdName + "|" + info.parentPath + "|" +
                info.drawableKind + "|" + info.drawableWidth + "x" + info.drawableHeight + "|" +
                info.width + "x" + info.height + "|" + info.sourceHash;
    }

    public final ApmEvent buildBigImageReport(BigImageInfo info,
                                                        float threshold,
                                                        long minAllocationBytes) {
        ApmEvent event = new ApmEvent(ReportType.BIG_IMAGE);
        event.putAll(ApmContextHolder.from(optionConfig).getCommonParams());
        event.put("error_thread_stack_trace", info.parentPath);
        event.put("act_name", info.pageName);
        event.put("image_size", info.drawableWidth + "x" + info.drawableHeight);
        event.put("view_size", info.width + "x" + info.height);
        event.put("image_tag", info.tag);
        event.put("image_length", info.allocationBytes / 1024);
        // Area ratio of drawable to view, e.g. 800x600 in a 200x150 view gives 16.0; 0 when either
        // view dimension is not positive.
        double expRatio = info.width > 0 && info.height > 0
                ? ((double) info.drawableWidth * info.drawableHeight) /
                ((double) info.width * info.height)
                : 0d;
        event.put("exc_ratio", expRatio);
        event.put("image_view_id", info.viewIdName);
        event.put("image_view_class", info.className);
        event.put("image_view_name", info.viewDescription);
        event.put("image_view_chain", info.parentPath);
        event.put("image_show_type", info.drawableKind);
        event.put("image_scale_type", info.scaleType);
        event.put("image_bitmap_config", info.configName);
        event.put("image_allocation_bytes", info.allocationBytes);
        event.put("image_width_ratio",
                info.width > 0 ? (double) info.drawableWidth / info.width : 0d);
        event.put("image_height_ratio",
                info.height > 0 ? (double) info.drawableHeight / info.height : 0d);
        event.put("image_threshold", threshold);
        double widthRatio = info.width > 0 ? (double) info.drawableWidth / info.width : 0d;
        double heightRatio = info.height > 0 ? (double) info.drawableHeight / info.height : 0d;
        boolean exceedsDimension = widthRatio > threshold || heightRatio > threshold;
        boolean exceedsAllocation = minAllocationBytes > 0 &&
                info.allocationBytes >= minAllocationBytes;
        // Falls back to dimension_exceeded when neither test holds, a case reportBigImages has
        // already filtered out.
        String reason;
        if (exceedsDimension && exceedsAllocation) {
            reason = "dimension_and_allocation_exceeded";
        } else if (exceedsAllocation) {
            reason = "allocation_exceeded";
        } else {
            reason = "dimension_exceeded";
        }
        event.put("image_reason", reason);
        event.put("image_source_type", info.sourceType);
        event.put("image_source", info.sourceName);
        event.put("image_source_hash", info.sourceHash);
        event.put("image_source_confidence", info.sourceQuality);
        return event;
    }
}
