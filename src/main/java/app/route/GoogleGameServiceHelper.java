/*
 * Static facade over the game-service provider for sign-in, leaderboards, achievements and
 * lifecycle hooks. Every method looks the provider up from the router again and forwards its
 * arguments, with nothing cached here. Without a provider, commands are ignored and queries return
 * 0, an empty string or false. init, onResume and onActivityResult are the hooks through which the
 * host activity passes its Activity and its lifecycle events. signIn reports its outcome through
 * the given callback rather than a return value.
 */
package app.route;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.common.route.other.GameServiceSignInCallback;
import com.common.route.other.GoogleGameServiceProvider;

import router.ProviderRouter;

public class GoogleGameServiceHelper {

    /**
     * Returns 0 when no provider is registered; what each status number means is defined by the
     * provider.
     */
    public static int getAccountStatus(){
        GoogleGameServiceProvider googleGameServiceProvider = ProviderRouter.getInstance().getProvider(GoogleGameServiceProvider.class);
        if (googleGameServiceProvider != null) return googleGameServiceProvider.getAccountStatus();
        return 0;
    }

    /**
     * leaderboardId and score go through unchanged; the provider decides which board is updated.
     */
    public static void updateScore(String leaderboardId, int score) {
        GoogleGameServiceProvider googleGameServiceProvider = ProviderRouter.getInstance().getProvider(GoogleGameServiceProvider.class);
        if (googleGameServiceProvider != null) googleGameServiceProvider.updateScore(leaderboardId, score);
    }
    /**
     * timeSpan is passed through as given; its allowed values are set by the provider.
     */
    public static void showLeaderboards(String leaderboardId, int timeSpan) {
        GoogleGameServiceProvider googleGameServiceProvider = ProviderRouter.getInstance().getProvider(GoogleGameServiceProvider.class);
        if (googleGameServiceProvider != null) googleGameServiceProvider.showLeaderboards(leaderboardId,timeSpan);
    }
    /**
     * With no provider the callback is never invoked, so code waiting for it will not hear back.
     */
    public static void signIn(GameServiceSignInCallback cb){
        GoogleGameServiceProvider googleGameServiceProvider = ProviderRouter.getInstance().getProvider(GoogleGameServiceProvider.class);
        if (googleGameServiceProvider != null) googleGameServiceProvider.signIn(cb);
    }
    public static void init(Activity context){
        GoogleGameServiceProvider googleGameServiceProvider = ProviderRouter.getInstance().getProvider(GoogleGameServiceProvider.class);
        if (googleGameServiceProvider != null) googleGameServiceProvider.init(context);
    }
    /**
     * which, code and step are forwarded unchanged; the provider decides how they pick and advance
     * an achievement.
     */
    public static void unlockAchievements(int which, String code, int step) {
        GoogleGameServiceProvider googleGameServiceProvider = ProviderRouter.getInstance().getProvider(GoogleGameServiceProvider.class);
        if (googleGameServiceProvider != null) googleGameServiceProvider.unlockAchievements(which, code,step);
    }

    public static String getUserInfo() {
        GoogleGameServiceProvider googleGameServiceProvider = ProviderRouter.getInstance().getProvider(GoogleGameServiceProvider.class);
        if (googleGameServiceProvider!= null) return googleGameServiceProvider.getUserInfo();
        return "";
    }

    /**
     * Returns false when no provider exists, which callers can use to keep the achievements entry
     * hidden.
     */
    public static boolean getShowAchievementsEntrance() {
        GoogleGameServiceProvider googleGameServiceProvider = ProviderRouter.getInstance().getProvider(GoogleGameServiceProvider.class);
        if (googleGameServiceProvider!= null) return googleGameServiceProvider.getShowAchievementsEntrance();
        return false;
    }

    public static void showAchievements() {
        GoogleGameServiceProvider googleGameServiceProvider = ProviderRouter.getInstance().getProvider(GoogleGameServiceProvider.class);
        if (googleGameServiceProvider != null) googleGameServiceProvider.showAchievements();
    }

    public static void signOut(){
        GoogleGameServiceProvider googleGameServiceProvider = ProviderRouter.getInstance().getProvider(GoogleGameServiceProvider.class);
        if (googleGameServiceProvider != null) googleGameServiceProvider.signOut();
    }

    public static void onResume(){
        GoogleGameServiceProvider googleGameServiceProvider = ProviderRouter.getInstance().getProvider(GoogleGameServiceProvider.class);
        if (googleGameServiceProvider != null) googleGameServiceProvider.onResume();
    }
    /**
     * data may be null, as the annotation allows, and it is forwarded together with the request
     * and result codes, all untouched.
     */
    public static void onActivityResult(int requestCode, int resultCode, @Nullable Intent data){
        GoogleGameServiceProvider googleGameServiceProvider = ProviderRouter.getInstance().getProvider(GoogleGameServiceProvider.class);
        if (googleGameServiceProvider != null) googleGameServiceProvider.onActivityResult(requestCode,resultCode,data);
    }
}
