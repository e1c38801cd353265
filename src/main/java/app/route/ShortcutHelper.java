/*
 * Routes shortcut setup and shortcut-related event uploads to the shortcut provider, which is
 * looked up on each call. Every method is a no-op without a provider. The Intent arguments are
 * nullable and passed on as received, so a null intent reaches the provider as null.
 */
package app.route;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.common.route.shortcut.ShortcutProvider;

import router.ProviderRouter;

public class ShortcutHelper {
    public static void init(){
        ShortcutProvider shortcutProvider = ProviderRouter.getInstance().getProvider(ShortcutProvider.class);
        if (shortcutProvider != null) shortcutProvider.init();
    }
    /**
     * logTag is passed along with the intent, both unchanged.
     */
    public static void uploadShortcutSubmitEvent(@Nullable Intent data, String logTag){
        ShortcutProvider shortcutProvider = ProviderRouter.getInstance().getProvider(ShortcutProvider.class);
        if (shortcutProvider != null) shortcutProvider.uploadShortcutSubmitEvent(data, logTag);
    }

    /**
     * Unlike the submit upload, this one forwards only the intent, with no log tag.
     */
    public static void uploadShortcutFeedbackEvent(@Nullable Intent
                                                       data){
        ShortcutProvider shortcutProvider = ProviderRouter.getInstance().getProvider(ShortcutProvider.class);
        if (shortcutProvider != null) shortcutProvider.uploadShortcutFeedbackEvent(data);
    }

    /**
     * Returns nothing; whatever follows from the intent is decided and carried out by the
     * provider.
     */
    public static void judgeIsGotoFeedback(@Nullable Intent intent, String logTag) {
        ShortcutProvider shortcutProvider = ProviderRouter.getInstance().getProvider(ShortcutProvider.class);
        if (shortcutProvider != null) shortcutProvider.judgeIsGotoFeedback(intent,logTag);
    }
}
