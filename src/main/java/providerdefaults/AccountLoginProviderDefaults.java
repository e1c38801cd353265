package providerdefaults;

import com.common.account.utils.AccountUtil;
import com.common.route.account.AccountLoginProvider;

/**
 * Default bodies of the provider calls this build has nothing for: there is no third-party login
 * SDK of the game's own, no forced-login screen of the provider and no interrupt view.
 */
public class AccountLoginProviderDefaults {

    public static void serverLoginThirdSDK(AccountLoginProvider provider) {
        AccountUtil.logAccount("serverLoginThirdSDK: none in this build");
    }

    public static void forceLogin(AccountLoginProvider provider) {
        AccountUtil.logAccount("forceLogin: none in this build");
    }

    public static void removeInterruptView(AccountLoginProvider provider) {
        AccountUtil.logAccount("removeInterruptView: none in this build");
    }
}
