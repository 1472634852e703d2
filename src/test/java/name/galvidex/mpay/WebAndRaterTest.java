/*
 * Covers BrowserFragment: pages opened from the panel and the menu, and the script that fills the
 * site's login form with the saved credentials, capped at BrowserFragment.MAX_LOGIN_ATTEMPTS
 * tries. It also covers the rating prompt, which reads a launch count and a first-launch time from
 * the "apprater" preferences. The stub runs only so the app has a server to call.
 */
package name.galvidex.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import name.galvidex.mpay.rest.RetrofitClientSSL;
import name.galvidex.mpay.stubs.MpayWebServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Web pages in the app, signed in with the saved credentials, and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class WebAndRaterTest {
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private MpayWebServiceStub stub;

    @Before
    public void setUp() {
        stub = MpayWebServiceStub.start();
        stub.pointAppAtIt();
        // The counter is static and outlives each activity. Without this reset, tries from one
        // test would count in the next.
        BrowserFragment.loginAttempts = 0;
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private static WebView shownWebView(LoginActivity activity) {
        // Commits the pending fragment transaction before the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        BrowserFragment fragment = (BrowserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment.getView().findViewById(R.id.webview);
    }

    private static String loadedUrl(LoginActivity activity) {
        return shadowOf(shownWebView(activity)).getLastLoadedUrl();
    }

    @Test
    public void panelButtonAndMenuOpenTheirPages() {
        // Written before the activity is built, so setup already reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginActivity", 0).edit().putBoolean("serviceStarted", true).commit();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        controller.get().findViewById(R.id.view_releve_button).performClick();
        assertEquals(RetrofitClientSSL.MPAY_PAYMENTS_URL, loadedUrl(controller.get()));

        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.menu_faq));
        assertEquals(RetrofitClientSSL.MPAY_FAQ_URL, loadedUrl(controller.get()));

        controller.recreate();
        // After recreation the restored fragment shows the same FAQ page, not a default one.
        assertEquals(RetrofitClientSSL.MPAY_FAQ_URL, loadedUrl(controller.get()));
    }

    @Test
    public void siteLoginPageIsSignedInWithSavedCredentialsUntilTheLastTry() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.setEmail("marchand@example.bf");
        activity.setPassword("p'w");
        shadowOf(activity).clickMenuItem(R.id.menu_faq);
        WebView view = shownWebView(activity);
        ShadowWebView webView = shadowOf(view);

        webView.getWebViewClient().onPageFinished(view, RetrofitClientSSL.MPAY_FAQ_URL);
        // A page other than site/login gets no script and leaves the counter at 0.
        assertNull(webView.getLastEvaluatedJavascript());
        assertEquals(0, BrowserFragment.loginAttempts);

        String login = RetrofitClientSSL.MPAY_WEB_URL + "site/login";
        webView.getWebViewClient().onPageFinished(view, login);
        assertTrue(webView.getLastEvaluatedJavascript().contains("\"marchand@example.bf\""));
        // Each credential appears inside double quotes. The apostrophe in "p'w" is kept as typed.
        assertTrue(webView.getLastEvaluatedJavascript().contains("\"p'w\""));
        assertEquals(1, BrowserFragment.loginAttempts);

        for (int i = 0; i < BrowserFragment.MAX_LOGIN_ATTEMPTS; i++) {
            webView.getWebViewClient().onPageFinished(view, login);
        }
        // One try plus MAX_LOGIN_ATTEMPTS more loads leaves the counter at MAX_LOGIN_ATTEMPTS, so
        // extra loads run no further tries.
        assertEquals(BrowserFragment.MAX_LOGIN_ATTEMPTS, BrowserFragment.loginAttempts);
    }

    private static SharedPreferences rater() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
    }

    /** Launches the app as its 7th launch, daysAgo after the first. */
    private static LoginActivity seventhLaunch(long daysAgo) {
        // Clearing first drops any dontshowagain left by an earlier answer. The stored count of 6
        // becomes 7 with this launch.
        rater().edit().clear().putLong("launch_count", 6)
                .putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * DAY).commit();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static AlertDialog promptAfterSeventhLaunch() {
        seventhLaunch(8);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ratingPromptAfterSevenLaunchesAndSevenDaysAndItsAnswers() {
        // Seven launches but only 6 days, so no prompt yet. promptAfterSeventhLaunch uses 8 days.
        seventhLaunch(6);
        assertNull(ShadowDialog.getLatestDialog());

        AlertDialog dialog = promptAfterSeventhLaunch();
        answer(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=name.galvidex.mpay", store.getDataString());
        // Accepting opens the store page and turns the prompt off for good.
        assertTrue(rater().getBoolean("dontshowagain", false));

        answer(promptAfterSeventhLaunch(), DialogInterface.BUTTON_NEUTRAL);
        // Answering "later" restarts both counters: count 0, first launch about now, and the
        // prompt stays on.
        assertEquals(0, rater().getLong("launch_count", -1));
        assertTrue(rater().getLong("date_firstlaunch", 0) > System.currentTimeMillis() - DAY);
        assertFalse(rater().getBoolean("dontshowagain", false));

        answer(promptAfterSeventhLaunch(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(rater().getBoolean("dontshowagain", false));
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(LoginActivity.class).setup();
        // With dontshowagain set, one more launch shows no dialog, and launch_count still reads 7
        // afterwards.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(7, rater().getLong("launch_count", 0));
    }
}
