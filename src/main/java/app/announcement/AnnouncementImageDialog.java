/*
 * Shows an announcement as a picture decoded from a PNG in the app's external files directory,
 * named through setImageName, which therefore has to be called before the dialog is first created.
 * initImage runs from onCreate: it reads only the image bounds to get an aspect ratio,
 * computeDialogSize turns the screen size and that ratio into window and image-area sizes,
 * calculateInSampleSize picks a power-of-two downscale for that area, and the sampled bitmap is
 * displayed with the click view wired to handleClick. The aspectRatio field is the state shared by
 * initImage, computeDialogSize and applyLayout.
 */
package app.announcement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.common.common.UserAppHelper;
import com.common.common.utils.DateUtil;
import com.common.common.utils.DevLog;
import com.common.common.utils.DevicesUtils;

import java.io.File;

public class AnnouncementImageDialog extends AnnouncementBaseDialog {


    private String imageName;
    /**
     * Image width divided by height; 0 until initImage runs, and set to 1 by computeDialogSize
     * whenever it is not positive.
     */
    private float aspectRatio;

    public AnnouncementImageDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Example: a 2000x3000 image with a 900x1000 request halves to 1000x1500; 1500/1 >= 1000 and
     * 1000/1 >= 900 raise the sample to 2, then 1500/2 < 1000 stops the loop, so the bitmap
     * decodes at 1000x1500. Any non-positive size returns 1, meaning no downscaling.
     */
    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        // Raw height and width of image
        if (width <= 0 || height <= 0 || reqWidth <= 0 || reqHeight <= 0) {
            return 1;
        }
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return Math.max(1, inSampleSize);
    }

    private void initImage(Context context) {
        // Must come before setContentView, because the platform rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout and view ids are resolved by name in the context's package at runtime instead
        // of through generated R constants.
        int layoutId = context.getResources().getIdentifier("layout_announcement_image_dialog", "layout", context.getPackageName());
        setContentView(layoutId);
        setCancelable(false);
        File rootDir = context.getExternalFilesDir(null);
        File imageFile = new File(rootDir,imageName+".png");
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels; a missing
        // or unreadable file leaves them non-positive, which selects the 1.0 ratio below.
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getPath(), decodeOptions);
        int imgWidth = decodeOptions.outWidth;
        int imgHeight = decodeOptions.outHeight;
        if (imgWidth > 0 && imgHeight > 0) {
            aspectRatio = (float) Double.valueOf(DevicesUtils.getAspectRatio(imgWidth, imgHeight, 2)).doubleValue();
        } else {
            aspectRatio = 1.0f;
        }
        if (shouldLog()) {
            log("decodeBounds path:" + imageFile.getPath()
                    + ", exists:" + imageFile.exists()
                    + ", imgWidth:" + imgWidth
                    + ", imgHeight:" + imgHeight
                    + ", aspectRatio:" + aspectRatio);
        }
        int[] dialogSize = computeDialogSize(context);
        int dialogWidth = dialogSize[0];
        // Index 2 is the image-area height, not the full dialog height held at index 1.
        int imageHeight = dialogSize[2];
        int inSampleSize = calculateInSampleSize(imgWidth, imgHeight, dialogWidth, imageHeight);
        if (shouldLog()) {
            log("sample reqW:" + dialogWidth
                    + ", reqH:" + imageHeight
                    + ", inSampleSize:" + inSampleSize);
        }
        BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
        sampleOptions.inSampleSize = inSampleSize;
        // Returns null when the file cannot be decoded; setImageBitmap then shows no picture, but
        // the dialog still opens.
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath(), sampleOptions);
        if (shouldLog()) {
            if (bitmap != null) {
                log("decodeResult bitmapW:" + bitmap.getWidth()
                        + ", bitmapH:" + bitmap.getHeight()
                        + ", byteCount:" + bitmap.getByteCount());
            } else {
                log("decodeResult bitmap is null");
            }
        }
        applyDialogSize(dialogSize);
        int imgId = context.getResources().getIdentifier("announcement_image", "id", context.getPackageName());
        int clickId = context.getResources().getIdentifier("announcement_click", "id", context.getPackageName());
        ImageView image = findViewById(imgId);
        image.setImageBitmap(bitmap);
        findViewById(clickId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick();
            }
        });
    }

    private void applyDialogSize(int[] dialogSize) {
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = dialogSize[0];
        params.height = dialogSize[1];
        // Dims the content behind the dialog at 0.8 on the 0 to 1 scale.
        params.dimAmount = 0.8f;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Returns width, full height and image-area height, where the image area is the height minus a
     * 60dp reserve. Example: a 1080x2340 portrait screen at 3x density with ratio 0.75 gives width
     * (int)(1080*0.83)=896, height (int)(896/0.75)+180=1374 and image height 1194; landscape takes
     * 83 percent of the height instead and derives the width from the ratio.
     */
    private int[] computeDialogSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        int defaultW = DateUtil.dpToPx(context, 300);
        int defaultH = DateUtil.dpToPx(context, 400);
        int otherHeight = DateUtil.dpToPx(context, 60);
        int dialogWidth = defaultW;
        int dialogHeight = defaultH;
        // Protects the division below from a zero ratio, which is the field's value if applyLayout
        // runs before initImage.
        if (aspectRatio <= 0) {
            aspectRatio = 1;
        }
        if (width <= height && width > 0) {
            dialogWidth = (int) (width * 0.83);
            dialogHeight = (int) (dialogWidth / aspectRatio) + otherHeight;
        } else if (height <= width && height > 0) {
            dialogHeight = (int) (height * 0.83);
            dialogWidth = (int) ((dialogHeight - otherHeight) * aspectRatio);
        }

        // If the ratio pushed a side past the screen, both sides are scaled by the same factor so
        // that this side becomes 83 percent of the screen.
        if (dialogWidth > width) {
            dialogHeight = (int) (dialogHeight * ((width * 0.83f) / dialogWidth));
            dialogWidth = (int) (width * 0.83f);
        }
        if (dialogHeight > height) {
            dialogWidth = (int) (dialogWidth * ((height * 0.83f) / dialogHeight));
            dialogHeight = (int) (height * 0.83f);
        }
        // Kept at least 1 pixel even when the dialog is shorter than the 60dp reserve.
        int originImageHeight = Math.max(1, dialogHeight - otherHeight);
        if (shouldLog()) {
            log("width:" + width
                    + ",height:" + height
                    + ",dialogWidth:" + dialogWidth
                    + ",dialogHeight:" + dialogHeight
                    + ",otherHeight:" + otherHeight
                    + ",imageHeight:" + originImageHeight);
        }
        return new int[]{dialogWidth, dialogHeight, originImageHeight};
    }

    /**
     * The size and decode messages are built only when debug or app logging is on.
     */
    private static boolean shouldLog() {
        return DevLog.isDebugEnabled() || UserAppHelper.isLogEnabled();
    }

    /**
     * The file read is the external files directory plus this name plus .png.
     */
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImage(getContext());
    }

    /**
     * Resizes the window from the current display metrics and the ratio stored by initImage,
     * without decoding the image again.
     */
    @Override
    public void applyLayout(Context context) {
        applyDialogSize(computeDialogSize(context));
    }
}
