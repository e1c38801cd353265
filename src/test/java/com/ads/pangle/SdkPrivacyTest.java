/*
 * Checks under Robolectric that a GDPR answer stored before the game starts shapes each SDK's
 * start-up, and that an answer from the in-game dialog reaches Vungle and Unity after they have
 * started. The region comes from each test's locale qualifier. startSdks writes the TCF purpose
 * string into the default shared preferences before starting the game, then waits until Pangle
 * holds a start config and Unity fills its banner.
 */
package com.ads.pangle;

import static com.ads.AdsTestSupport.waitFor;
import static com.ads.pangle.PangleAds.logLine;
import static com.ads.pangle.PangleAds.slot;
import static com.ads.pangle.PangleAds.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.ads.adapters.VungleSdkManager;
import com.bytedance.sdk.openadsdk.api.PangleAdServer;
import com.common.route.privacy.GDPRProvider;
import com.unity3d.ads.UnityAdServer;
import com.vungle.ads.VunglePrivacySettings;
import com.weltaria.game.GameAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import router.ProviderRouter;

/**
 * The Pangle and Unity SDKs start with the user's GDPR answer: consent where the user is in the
 * EEA, nothing elsewhere; no age is known, so no child flag. An answer given later in the game
 * reaches the started SDKs.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkPrivacyTest {

    @Before
    public void setUp() {
        // boot resets the Pangle, Unity and Moloco state and clears the log, so logLine finds only
        // this test's lines.
        PangleAds.boot();
    }

    /** Starts a Unity banner slot and a Pangle rewarded slot; waits until both SDKs started. */
    private static void startSdks(Boolean consent) {
        // the answer as UMP keeps it: one digit for each TCF purpose
        if (consent != null) {
            // commit writes at once, so the answer is stored before the game starts; a null
            // consent writes nothing and leaves the key absent.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("IABTCF_PurposeConsents", consent ? "11111111111" : "00000000000").commit();
        }
        startGame(slot(0, "UBANNER", "", new String[]{"642:unity-game,UB:0.4"}),
                slot(4, "PVIDEO", "", new String[]{"393:pangle-app,PV:0.5"}));
        assertTrue(waitFor(() -> PangleAdServer.startConfig != null && UnityAdServer.fills("UB"), 20));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void inTheEeaTheConsentGoesToBothSdks() {
        startSdks(true);
        assertEquals("pangle-app", PangleAdServer.startConfig.getAppId());
        // With consent Pangle's config holds 0; the refusal test below expects 1 and the test
        // outside the EEA expects -1.
        assertEquals(0, PangleAdServer.startConfig.getGDPRConsent());
        assertEquals(-1, PangleAdServer.startConfig.getChildDirected());
        assertEquals(true, UnityAdServer.metaData.get("gdpr.consent"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aConsentGivenInTheGameReachesTheStartedSdks() {
        // Cleared first, so a later true can only come from the dialog's answer.
        VunglePrivacySettings.gdprOptIn = null;
        GameAct act = startGame(slot(0, "UBANNER", "", new String[]{"642:unity-game,UB:0.4"}),
                slot(1, "VINTER", "", new String[]{"111:vungle-app,VI:0.5"}));
        assertTrue(waitFor(() -> UnityAdServer.fills("UB") && VungleSdkManager.getInstance().isInit(), 20));
        // A one-element array lets the callback lambda store the result code.
        int[] answer = {0};
        ProviderRouter.getInstance().getProvider(GDPRProvider.class).showGDPRInApp(act, 1, "game", (action, result, msg) -> answer[0] = result);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the positive button must give result 2, and then both SDK managers log their
        // updated states.
        assertTrue(waitFor(() -> answer[0] == 2, 5));
        assertEquals(true, VunglePrivacySettings.gdprOptIn);
        assertTrue(logLine("VungleSdkManager privacy states: gdpr consent true, child false") >= 0);
        assertTrue(logLine("UnityInitManager privacy states: child false") >= 0);
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void aRefusalInTheEeaAsksForNonPersonalAds() {
        startSdks(false);
        assertEquals(1, PangleAdServer.startConfig.getGDPRConsent());
        // Unity gets false here, while outside the EEA the key is left out entirely.
        assertEquals(false, UnityAdServer.metaData.get("gdpr.consent"));
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void outsideTheEeaNoConsentIsSet() {
        startSdks(null);
        assertEquals(-1, PangleAdServer.startConfig.getGDPRConsent());
        assertFalse(UnityAdServer.metaData.containsKey("gdpr.consent"));
    }
}
