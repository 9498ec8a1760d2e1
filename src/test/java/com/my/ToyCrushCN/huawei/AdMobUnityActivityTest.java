/*
 * Robolectric tests that launch AdMobUnityActivity through its launcher intent and check what it
 * sends to Unity, starts, shows and stores. HMSAgent and the ad views on the test classpath answer
 * synchronously from static knobs (connectCode, loginCode, catalogue, payCode,
 * AdStandIn.nextError). Each test sets those knobs before launch(), and reset() puts them back.
 * Unity messages are read from the log under UnityPlayer.TAG, and other log lines are counted by
 * substring. Robolectric's main looper runs posted work only at idle(), so assertions on views,
 * dialogs and Unity messages come after an idle().
 */
package com.my.ToyCrushCN.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.huawei.android.hms.agent.HMSAgent;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.AdStandIn;
import com.qq.e.comm.util.AdError;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdMobUnityActivityTest {

    /**
     * The toast text is compared verbatim, so any change to the wording in the activity must be
     * made here too.
     */
    private static final String NO_MARKET = "没有检测到华为应用商店";
    /**
     * The Unity message expected after each interstitial load that succeeds; the failure message
     * is checked inline in checkInterstitial.
     */
    private static final String LOADED = "AdBanner.NotifyQQInterstitialLoaded Test";

    private ActivityController<AdMobUnityActivity> controller;
    private AdMobUnityActivity activity;

    /**
     * Statics outlive each test's activity in the same JVM, so without this a test's knobs or
     * purchase flags would leak into the next test. The catalogue is set to null so that results
     * never depend on HMS_PRODUCTS in the environment. payCode 30000 is HMSAgent's own default.
     */
    @Before
    public void reset() throws Exception {
        HMSAgent.connectCode = 0;
        HMSAgent.Game.loginCode = 0;
        HMSAgent.Pay.catalogue = null;
        HMSAgent.Pay.payCode = 30000;
        AdStandIn.nextError = null;
        // These names must match the activity's private static fields; a rename makes this throw
        // NoSuchFieldException in every test.
        setStatic("loginFlag", false);
        setStatic("pendingPurchase", false);
        setStatic("purchaseId", null);
    }

    /** Launches the app as the phone does, through its launcher entry. */
    private void launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails fast if the manifest's launcher entry names another class, because the controller
        // below is always built for AdMobUnityActivity.
        assertEquals(AdMobUnityActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so effects of
        // onResume, such as the float window log, are already there when launch() returns.
        controller = Robolectric.buildActivity(AdMobUnityActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * The target is null because the field is static; setAccessible is needed because the field is
     * private.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field field = AdMobUnityActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Reads the private field of the current activity, so it is only valid after launch().
     */
    private ViewGroup bannerStrip() throws Exception {
        Field field = AdMobUnityActivity.class.getDeclaredField("miBannerlayout");
        field.setAccessible(true);
        return (ViewGroup) field.get(activity);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> unityMessages() {
        return ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /**
     * Counts lines of any tag whose message contains the text, so a substring that also occurs in
     * another message is counted too. This relies on Robolectric clearing ShadowLog before each
     * test.
     */
    private static long logged(String text) {
        return ShadowLog.getLogs().stream().filter(log -> log.msg.contains(text)).count();
    }

    private String keptRequestId() {
        // An empty string means no id is kept; the tests treat it as "cleared".
        return activity.getSharedPreferences("RequestIdStore", 0).getString("requestId", "");
    }

    private void purchase() {
        // Always the same product and price, then idle so that callbacks posted to the main looper
        // finish before the asserts.
        AdMobUnityActivity.PurchaseItem(activity, "coinsPack1", "6.00", "Coins", "100coins");
        idle();
    }

    @Test
    public void launchAddsTheBannerStripAtTheBottomOfTheWindow() throws Exception {
        launch();
        assertTrue(bannerStrip().isAttachedToWindow());
        assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) bannerStrip().getLayoutParams()).gravity);
        assertEquals(0, bannerStrip().getChildCount());
    }

    @Test
    public void enableSplashAdSavesTheSwitch() {
        launch();
        // The switch is expected to be stored as the string "true", not as a boolean preference.
        activity.EnableSplashAd();
        assertEquals("true", activity.getSharedPreferences("user_info", 0).getString("splashAd", null));
    }

    @Test
    public void tipFromAnotherThreadShowsAToast() throws Exception {
        launch();
        // The call comes from a non-main thread, so the toast exists only after join() and idle()
        // have let the main looper run the posted work.
        Thread unity = new Thread(() -> AdMobUnityActivity.showTipsInUiThread("hello", Toast.LENGTH_SHORT));
        unity.start();
        unity.join();
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void marketPagesOpenForThisAppAndTheOtherGames() {
        launch();
        // There are four calls but only three pages and no toast, so one of the first two calls is
        // expected to open nothing and stay silent. Robolectric hands back started intents newest
        // first, which gives the order of the array.
        AdMobUnityActivity.UserRate(activity);
        AdMobUnityActivity.DownloadGame(activity, "1");
        AdMobUnityActivity.DownloadGame(activity, "3");
        AdMobUnityActivity.DownloadGame(activity, "4");
        // the newest first
        String[] apps = {"com.mygame.charmheroes.huawei", "com.my.FairyQuestCN.huawei", "com.my.ToyCrushCN.huawei"};
        for (String app : apps) {
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.huawei.appmarket", started.getComponent().getPackageName());
            assertEquals("appmarket://details?id=" + app, started.getDataString());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());

        // A game id that is not a number is expected to open nothing and show the no-market toast.
        AdMobUnityActivity.DownloadGame(activity, "two");
        assertEquals(NO_MARKET, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateWithoutAMarketShowsAToast() {
        launch();
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // that no activity resolves; the activity must turn that into the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        AdMobUnityActivity.UserRate(activity);
        assertEquals(NO_MARKET, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNotchWithoutHuaweisNotchUtil() {
        launch();
        // Under Robolectric this is expected to answer false rather than throw.
        assertFalse(AdMobUnityActivity.hasNotchInScreen(activity));
    }

    @Test
    public void productListSendsTheFoundProductsAndLogsTheOthers() {
        // Two products are in the catalogue. The activity is expected to send them to Unity as
        // no|price pairs joined by '|'. Five lines mentioning getProductDetailsFail are expected
        // for the numbers the catalogue lacks.
        HMSAgent.Pay.catalogue = "coinsPack2=12.00,limitPack=30.00";
        launch();
        activity.GetProductDetails();
        assertEquals(List.of("GameEngine.NotifyProductLoaded coinsPack2|12.00|limitPack|30.00"), unityMessages());
        assertEquals(5, logged("getProductDetailsFail"));
    }

    @Test
    public void unpaidPurchaseFailsAndClearsTheRequestId() {
        launch();
        // payCode is still 30000 (cancelled), so the purchase fails and the stored request id is
        // erased.
        purchase();
        assertEquals(List.of("GameEngine.PurchaseCorns FAIL"), unityMessages());
        assertEquals("", keptRequestId());
    }

    @Test
    public void purchaseWaitsForTheSignIn() {
        // A failed sign-in must stop the purchase before any request id is stored. The second
        // purchase, with loginCode back to 0, is expected to get as far as the pay call and log
        // its 30000.
        HMSAgent.Game.loginCode = 1;
        launch();
        purchase();
        assertEquals(List.of("GameEngine.PurchaseCorns FAIL"), unityMessages());
        assertEquals(0, logged("StoreRequestId"));

        HMSAgent.Game.loginCode = 0;
        purchase();
        assertEquals(1, logged("StoreRequestId"));
        assertEquals(1, logged("pay fail=30000"));
    }

    @Test
    public void orderStillInProcessKeepsItsRequestId() {
        // With 30002 the order is expected to stay open. The purchase queries it once and
        // CheckRequestId queries it again, giving two logs, while the id is kept and nothing
        // reaches Unity.
        HMSAgent.Pay.payCode = 30002;
        launch();
        purchase();
        String requestId = keptRequestId();
        assertFalse(requestId.isEmpty());
        AdMobUnityActivity.CheckRequestId(activity);
        assertEquals(2, logged("have unfinished order"));
        assertEquals(requestId, keptRequestId());
        assertTrue(unityMessages().isEmpty());
    }

    @Test
    public void checkWithoutAKeptRequestIdQueriesNothing() {
        launch();
        AdMobUnityActivity.CheckRequestId(activity);
        assertEquals(0, logged("have unfinished order"));
    }

    @Test
    public void paidAnswerThatDoesNotVerifyFailsAfterTheOrderCheck() {
        // Paid, but HMSAgent's results carry no sign, and PaySignUtil.checkSign returns false on a
        // null sign. So after one order check the purchase reports FAIL and the id is cleared.
        HMSAgent.Pay.payCode = 0;
        launch();
        purchase();
        assertEquals(1, logged("have unfinished order"));
        assertEquals(List.of("GameEngine.PurchaseCorns FAIL"), unityMessages());
        assertEquals("", keptRequestId());
    }

    @Test
    public void floatWindowShowsOnResumeAndHidesOnPause() {
        launch();
        // Shown exactly once by the resume in setup(), and hidden once by the pause.
        assertEquals(1, logged("float window shown"));
        controller.pause();
        assertEquals(1, logged("float window hidden"));
    }

    @Test
    public void bannersGoIntoTheStripOnce() throws Exception {
        launch();
        // Each show is called twice, but the strip must end with one banner of each kind. The
        // unified banner holds a single placeholder, so the repeat show must not load it again.
        activity.ShowQQBanner();
        activity.ShowQQBanner();
        idle();
        activity.ShowQQBanner2();
        activity.ShowQQBanner2();
        idle();
        ViewGroup strip = bannerStrip();
        assertEquals(2, strip.getChildCount());
        assertTrue(strip.getChildAt(0) instanceof BannerView);
        assertTrue(strip.getChildAt(1) instanceof UnifiedBannerView);
        assertEquals(1, ((ViewGroup) strip.getChildAt(1)).getChildCount());
    }

    @Test
    public void hideBannerTakesTheStripOutOfTheWindowUntilTheNextShow() throws Exception {
        launch();
        activity.hideQQBanner();
        idle();
        assertFalse(bannerStrip().isAttachedToWindow());
        // A second hide while the strip is already out of the window must not throw. The next show
        // puts the strip back with one banner.
        activity.hideQQBanner();
        idle();
        activity.ShowQQBanner2();
        idle();
        assertTrue(bannerStrip().isAttachedToWindow());
        assertEquals(1, bannerStrip().getChildCount());
    }

    @Test
    public void interstitialShowsAndLoadsAgainWhenClosed() {
        launch();
        checkInterstitial(activity::showQQInterstitial);
    }

    @Test
    public void interstitial2ShowsAndLoadsAgainWhenClosed() {
        launch();
        checkInterstitial(activity::showQQInterstitial2);
    }

    /** A show before any load loads; each close loads again, the second time with no ad. */
    private void checkInterstitial(Runnable show) {
        // With nothing loaded yet, the show is expected only to load: one LOADED message and no
        // dialog.
        show.run();
        idle();
        assertEquals(List.of(LOADED), unityMessages());
        assertNull(ShadowDialog.getLatestDialog());
        // Closing a popup is expected to load again. The first close loads fine, adding a second
        // LOADED; before the second close, nextError makes that reload fail, adding the Failed
        // message.
        for (int shown = 1; shown <= 2; shown++) {
            show.run();
            idle();
            Dialog popup = ShadowDialog.getLatestDialog();
            assertTrue(popup.isShowing());
            if (shown == 2) {
                AdStandIn.nextError = new AdError(5004, "no ad");
            }
            popup.dismiss();
            idle();
        }
        assertEquals(List.of(LOADED, LOADED, "AdBanner.NotifyQQInterstitialFailed Test"), unityMessages());
    }

    @Test
    public void noInterstitialWhileHmsConnectFailed() {
        // With the HMS connect failing, neither load nor show may reach Unity.
        HMSAgent.connectCode = 1;
        launch();
        activity.loadQQInterstitial();
        activity.showQQInterstitial2();
        idle();
        assertTrue(unityMessages().isEmpty());
    }
}
