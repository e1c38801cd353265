/*
 * Shows an announcement's title and HTML content in a non-cancelable dialog sized against the
 * screen. onCreate runs initViews, which inflates the layout by name, sizes the window through
 * applyLayout, fills the views from the response held by the base class and then rewrites the HTML
 * links as UrlClickSpan spans, so the response must be set before the dialog is first shown. Taps
 * on the click view go to handleClick, and taps on a link open it through an ACTION_VIEW intent.
 */
package app.announcement;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.common.common.utils.DateUtil;
import com.common.common.utils.DevLog;

public class AnnouncementTextDialog extends AnnouncementBaseDialog {

    public AnnouncementTextDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    private void initViews(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int selectorId = context.getResources().getIdentifier("layout_announcement_text_dialog", "layout",
                context.getPackageName());
        setContentView(selectorId);
        setCancelable(false);
        applyLayout(context);
        int textTitleId = context.getResources().getIdentifier("announcement_title", "id", context.getPackageName());
        int textId = context.getResources().getIdentifier("announcement_content", "id", context.getPackageName());
        int clickId = context.getResources().getIdentifier("announcement_click", "id", context.getPackageName());
        TextView title = findViewById(textTitleId);
        TextView text = findViewById(textId);
        String titleStr = "";
        String textStr = "";
        // Without a response both strings stay empty, so the content is blank and the title view
        // is hidden.
        if (getAnnouncementResponse() != null) {
            titleStr =
                    getAnnouncementResponse().getData().getAnnouncementInfoDTO().getAnnouncementTitle();
            textStr =
                    getAnnouncementResponse().getData().getAnnouncementInfoDTO().getAnnouncementContent();
        }
        Spanned spanned = Html.fromHtml(textStr);
        title.setText(titleStr);
        text.setText(spanned);
        linkifyText(context, text);
        if (TextUtils.isEmpty(titleStr)) {
            title.setVisibility(View.GONE);
        }
        findViewById(clickId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick();
            }
        });
    }

    /**
     * Each URLSpan produced by Html.fromHtml is replaced by a UrlClickSpan over the same range;
     * the offsets read from the old text are valid in the copy because the builder holds the same
     * characters. clearSpans removes every span, not only links, so the result carries only the
     * new click spans and no old URLSpan competes for the same tap. Text that is not Spannable
     * keeps its spans.
     */
    public void linkifyText(Context context, TextView view) {
        // Required for any ClickableSpan in the TextView to receive taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = view.getText();
        if (text instanceof Spannable) {
            final int end = text.length(); Spannable sp = (Spannable) text;
            final URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder sb = new SpannableStringBuilder(text);
            sb.clearSpans();//should clear old spans
            for (URLSpan url : urls) { UrlClickSpan clickSpan = new UrlClickSpan(url.getURL(), context); sb.setSpan(clickSpan, sp.getSpanStart(url),
                    sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            view.setText(sb); }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(getContext());
    }

    /**
     * In portrait the window keeps the screen's proportions at 83 percent: on a 1080x2340 screen
     * the ratio is about 0.4615, the width (int)(1080*0.83)=896 and the height
     * (int)(896/0.4615)=1941. In landscape the height is 83 percent and the width is 1.27 times
     * it, for example 896 and 1137 on a 2340x1080 screen; both results are then capped at the
     * screen size.
     */
    @Override
    public void applyLayout(Context context) {
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        int defaultW = DateUtil.dpToPx(context, 300);
        int defaultH = DateUtil.dpToPx(context, 400);
        float ratio = width * 1f / (height * 1f);
        if (width <= height && width > 0) {
            width = (int) (metrics.widthPixels * 0.83);
            height = (int) (width / ratio);
        } else if (height <= width && height > 0) {
            height = (int) (metrics.heightPixels * 0.83);
            width = (int) (height * 1.27f);
        } else {
            width = defaultW;
            height = defaultH;
        }
        height = height > metrics.heightPixels ? metrics.heightPixels : height;
        width = width > metrics.widthPixels ? metrics.widthPixels : width;
        params.width = width;
        params.height = height;
        params.dimAmount = 0.8f;
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Opens its URL with an ACTION_VIEW intent started from the stored context, and draws the
     * linked text in the paint's link color.
     */
    private static class UrlClickSpan extends ClickableSpan {

        private String url;
        private Context context;

        UrlClickSpan(String url, Context context) {
            this.context = context;
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Skipped when no activity can handle the URI, so an unsupported link does nothing
            // instead of throwing ActivityNotFoundException.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                startContextActivity(context, intent);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(ds.linkColor); // 设置外链的颜色
            ds.setUnderlineText(false); // 去掉下划线
        }

        /**
         * Logs a fixed debug message, then returns without starting anything when the intent is
         * null.
         */
        public static void startContextActivity(Context context, Intent intent) {
            DevLog.devDebug("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) {
                return;
            }
            context.startActivity(intent);
        }
    }
}
