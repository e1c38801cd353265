/*
 * Static pass-throughs to the share provider, which is looked up afresh on each call and skipped
 * when absent. The two shareApp overloads differ only by the trailing tag. The five-argument form
 * calls the provider's own five-argument method rather than supplying a default tag here.
 */
package app.route;

import com.common.route.share.ShareProvider;

import router.ProviderRouter;

public class ShareHelper {
    public static void init() {
        ShareProvider shareProvider = ProviderRouter.getInstance().getProvider(ShareProvider.class);
        if (shareProvider != null) shareProvider.init();
    }

    public static void shareInvite(String url, String uid) {
        ShareProvider shareProvider = ProviderRouter.getInstance().getProvider(ShareProvider.class);
        if (shareProvider != null) shareProvider.shareInvite(url, uid);
    }

    /**
     * place, actionData, title, dest and files go through untouched; tag is the extra value the
     * shorter overload lacks.
     */
    public static void shareApp(int place, String actionData, String title, String dest, String[] files,int tag) {
        ShareProvider shareProvider = ProviderRouter.getInstance().getProvider(ShareProvider.class);
        if (shareProvider != null) shareProvider.shareApp(place,actionData,title,dest,files,tag);
    }
    public static void shareApp(int place, String actionData, String title, String dest, String[] files) {
        ShareProvider shareProvider = ProviderRouter.getInstance().getProvider(ShareProvider.class);
        if (shareProvider != null) shareProvider.shareApp(place,actionData,title,dest,files);
    }
}
