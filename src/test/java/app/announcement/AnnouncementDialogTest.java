/*
 * Shows the two announcement dialogs under Robolectric and checks their content, their click
 * handling and the events they report. response builds a server reply as JSON and parses it with
 * Gson into the response type the dialogs take. The text dialog renders HTML and opens its links
 * through an ACTION_VIEW intent, and the image dialog loads a named PNG from the external files
 * folder. The test expects both dialogs to close on the click view and to report the click
 * behavior.
 */
package app.announcement;

import static app.statistic.StatsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.common.announcement.net.AnnouncementGetInfoResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.weltaria.common.act.WelcomeAct;
import com.weltaria.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementDialogTest {

    /**
     * The fields are nested as data.announcementInfoDTO, the shape that Gson maps onto the
     * response class.
     */
    private static AnnouncementGetInfoResponse response(int behavior, String title, String content) {
        JsonObject info = new JsonObject();
        info.addProperty("clickBehavior", behavior);
        info.addProperty("announcementTitle", title);
        info.addProperty("announcementContent", content);
        JsonObject data = new JsonObject();
        data.add("announcementInfoDTO", info);
        JsonObject body = new JsonObject();
        body.add("data", data);
        return new Gson().fromJson(body, AnnouncementGetInfoResponse.class);
    }

    @Test
    public void textDialogShowsTitleAndHtmlOpensLinksAndClosesOnClick() {
        Application app = boot();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example/event"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "Browser";
        // Registers a handler for the link's view intent so the package manager can resolve it
        // when the span is clicked.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);

        AnnouncementTextDialog dialog = new AnnouncementTextDialog(activity, R.style.AnnouncementDialog);
        dialog.setAnnouncementResponse(response(2, "Festival", "<b>Double</b> coins! <a href=\"https://news.example/event\">Details</a>"));
        dialog.show();
        assertEquals("Festival", ((TextView) dialog.findViewById(R.id.announcement_title)).getText().toString());
        TextView content = dialog.findViewById(R.id.announcement_content);
        // The HTML tags are rendered as styling and link spans, which leaves only the plain text.
        assertEquals("Double coins! Details", content.getText().toString());
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // Clicking the first link span is expected to start a view activity for that link.
        links[0].onClick(content);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://news.example/event", started.getDataString());

        // With behavior 2 the click closes the dialog and leaves the activity alone.
        dialog.findViewById(R.id.announcement_click).performClick();
        assertFalse(dialog.isShowing());
        awaitEvent("announcement_show");
        assertEquals("event announcement_click {click_behavior=2}", awaitEvent("announcement_click"));
    }

    @Test
    public void imageDialogShowsTheFileAndBehaviorOneLeavesTheScreen() throws Exception {
        boot();
        // The activity is only created, so whether the click finishes it can be observed
        // afterwards.
        WelcomeAct welcome = Robolectric.buildActivity(WelcomeAct.class).create().get();
        // The dialog is expected to find the image by name with .png added, in the external files
        // folder.
        File png = new File(welcome.getExternalFilesDir(null), "spring_sale.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 300 by 150 bitmap is saved here, and its size is checked after decoding.
            Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AnnouncementImageDialog dialog = new AnnouncementImageDialog(welcome, R.style.AnnouncementDialog);
        dialog.setImageName("spring_sale");
        // Behavior 1 with an empty title and content, since the image dialog shows only the
        // picture.
        dialog.setAnnouncementResponse(response(1, "", ""));
        dialog.show();
        ImageView image = dialog.findViewById(R.id.announcement_image);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(300, shown.getWidth());
        assertEquals(150, shown.getHeight());

        dialog.findViewById(R.id.announcement_click).performClick();
        assertFalse(dialog.isShowing());
        // Behavior 1 finishes the host activity as well as closing the dialog.
        assertTrue(welcome.isFinishing());
        assertEquals("event announcement_click {click_behavior=1}", awaitEvent("announcement_click"));
    }
}
