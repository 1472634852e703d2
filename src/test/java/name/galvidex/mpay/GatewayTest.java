/*
 * Robolectric tests that drive LoginActivity against a local web service stub: they type
 * credentials, click the single start/stop button, and check the SmsMonitorService intent started
 * or stopped, which panels are visible, and the toasts and dialogs shown. setUp gives each test a
 * fresh stub holding one known account. tearDown destroys any service a test built, stops the stub
 * and clears the static email and password kept by LoginActivity, so no login leaks into the next
 * test. Most tests install ShadowGoogleApiAvailability so the Play services check passes. The
 * await helpers idle the main looper while polling, so callbacks posted to it run between checks.
 */
package name.galvidex.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import name.galvidex.mpay.stubs.MpayWebServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Log in, start and stop the gateway, its panel, the accessibility prompt. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {
    /**
     * The only credentials setUp registers in the stub, so every other email or password is
     * refused by it.
     */
    private static final String EMAIL = "marchand@example.bf";
    private static final String PW = "secret";
    /**
     * The five runtime permissions logIn grants before clicking; refusedPermissionStopsBeforeLogin
     * grants all but the last to see that one requested alone.
     */
    private static final String[] PERMS = {Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE};

    /**
     * Replaced in every setUp, so each test starts with an empty stub apart from the one account.
     */
    private MpayWebServiceStub stub;
    /**
     * Only panelShowsTheRunningServiceFigures builds a service; tearDown destroys it only when it
     * is non-null.
     */
    private ServiceController<SmsMonitorService> service;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records services started and stopped; peek leaves the next intent queued, while get removes
     * it.
     */
    private final ShadowApplication shadowApp = shadowOf(app);

    @Before
    public void setUp() {
        // Order matters: the app must point at the stub before any request, and the account must
        // exist before a login.
        stub = MpayWebServiceStub.start();
        stub.pointAppAtIt();
        stub.createAccount(EMAIL, PW);
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        stub.stop();
        // Static fields outlive a test in the same JVM; clearing them lets getEmail assertions
        // start from null.
        ReflectionHelpers.setStaticField(LoginActivity.class, "email", null);
        ReflectionHelpers.setStaticField(LoginActivity.class, "password", null);
    }

    private LoginActivity clickStart(String email, String password) {
        // setup runs create, start and resume, so each call yields a fresh activity; the looper is
        // not idled here, so any reply arrives only during a later await.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // The same button starts or stops the gateway depending on the current state.
        activity.findViewById(R.id.service_start_stop_button).performClick();
        return activity;
    }

    private LoginActivity logIn() {
        // Permissions go first; without them the click asks for permissions instead of logging in,
        // as refusedPermissionStopsBeforeLogin shows.
        shadowApp.grantPermissions(PERMS);
        LoginActivity activity = clickStart(EMAIL, PW);
        // Peeks rather than gets, so the started intent stays queued for the caller to inspect.
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() { return shadowApp.peekNextStartedService() != null; }
        }));
        return activity;
    }

    private static boolean await(Callable<Boolean> condition) {
        // Default wait of 5000 ms.
        return await(condition, 5000);
    }

    /** Idles the main looper until the condition holds or the time is up. */
    private static boolean await(Callable<Boolean> condition, long millis) {
        try {
            // Each pass idles the looper, then checks, then sleeps 20 ms; 500 ms thus allows about
            // 25 checks. Timing out returns false instead of failing, so callers can also assert
            // that something never happens.
            for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return true;
            }
            return false;
        } catch (Exception e) {
            // Wraps checked exceptions from the condition or the sleep so callers need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    private static final Callable<Boolean> TOAST = new Callable<Boolean>() {
        // True once a toast with non-empty text has been shown; used with a short wait to assert
        // that no toast appeared.
        public Boolean call() { return ShadowToast.getLatestToast() != null && !ShadowToast.getTextOfLatestToast().isEmpty(); }
    };

    private static String text(LoginActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class)
    public void logInStartsServiceWithKeyAndShowsExpiredSubscription() {
        // Starts from the attempt limit; a successful login must reset the counter to 0.
        BrowserFragment.loginAttempts = BrowserFragment.MAX_LOGIN_ATTEMPTS;
        LoginActivity activity = logIn();

        Intent started = shadowApp.getNextStartedService();
        assertEquals(SmsMonitorService.class.getName(), started.getComponent().getClassName());
        assertNotNull(started.getStringExtra("accesskey"));
        // No expiry is set for this account, and the test expects it to be today, which is why the
        // panel text uses the expired wording.
        assertTrue(started.getStringExtra("expiry_date").startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertTrue(LoginActivity.isServiceStarted());
        assertEquals(View.GONE, activity.findViewById(R.id.authentication).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.service_info).getVisibility());
        // The ad banner is hidden once the service is running.
        assertEquals(View.GONE, activity.findViewById(R.id.ad_banner).getVisibility());
        // French month names, so the text reads like "Abonnement valide jusqu'au 15 mars 2031" in
        // the next test.
        assertEquals("Abonnement expiré le " + new SimpleDateFormat("dd MMMM yyyy", Locale.FRENCH).format(new Date()),
                text(activity, R.id.date_expiration_abonnement));
        assertEquals(EMAIL, LoginActivity.getEmail());
        assertEquals(0, BrowserFragment.loginAttempts);
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class)
    public void stopFromSameButtonStopsServiceAndShowsLoginForm() {
        // Calendar months count from zero, so index 2 is March, matching "mars" in the expected
        // text.
        stub.setExpiry(EMAIL, new GregorianCalendar(2031, 2, 15, 12, 0).getTime());
        LoginActivity activity = logIn();
        assertEquals("Abonnement valide jusqu'au 15 mars 2031", text(activity, R.id.date_expiration_abonnement));

        // Second click on the same button, now that the service runs, stops it.
        activity.findViewById(R.id.service_start_stop_button).performClick();

        assertEquals(SmsMonitorService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        assertFalse(LoginActivity.isServiceStarted());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.authentication).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.service_info).getVisibility());
        // Stopping also clears the static email.
        assertNull(LoginActivity.getEmail());
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class)
    public void panelShowsTheRunningServiceFigures() {
        final LoginActivity activity = logIn();
        // Builds the service from the exact intent LoginActivity started, running onCreate then
        // onStartCommand with flags 0 and start id 1.
        service = Robolectric.buildService(SmsMonitorService.class, shadowApp.getNextStartedService()).create().startCommand(0, 1);
        final String startup = service.get().statistics.getStartupDate();
        assertNotNull(startup);

        // The panel fills in asynchronously, so wait for the startup date; the counters stay 0
        // because no SMS has arrived.
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() { return startup.equals(text(activity, R.id.service_startup_date_value)); }
        }));
        assertEquals("0", text(activity, R.id.sms_sent_value));
        assertEquals("0", text(activity, R.id.sms_pending_value));
        assertEquals("0", text(activity, R.id.notif_sent_value));
        assertEquals("0", text(activity, R.id.ussdcodes_executed_value));
        assertTrue(text(activity, R.id.date_expiration_abonnement).startsWith("Abonnement expiré le "));
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class)
    public void startWithoutAccessibilityServiceOffersItsSettings() {
        LoginActivity activity = logIn();
        // With no accessibility service enabled, a login shows this dialog; its positive button
        // opens the accessibility settings.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle so the click's work runs before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Once MpayAccessibilityService is on, a new start offers nothing.
        activity.findViewById(R.id.service_start_stop_button).performClick();
        // Builds an enabled-service entry naming MpayAccessibilityService in this package; the
        // resolve info is placed by reflection on the field mResolveInfo.
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new android.content.pm.ServiceInfo();
        resolveInfo.serviceInfo.packageName = app.getPackageName();
        resolveInfo.serviceInfo.name = MpayAccessibilityService.class.getName();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        ReflectionHelpers.setField(info, "mResolveInfo", resolveInfo);
        shadowOf((AccessibilityManager) app.getSystemService(AccessibilityManager.class))
                .setEnabledAccessibilityServiceList(Collections.singletonList(info));
        // Cleared so the next logIn waits for the new start, not the earlier one.
        shadowApp.clearStartedServices();
        // Dialog count before the new login; an equal count afterwards means no dialog was shown.
        int shown = ShadowDialog.getShownDialogs().size();
        logIn();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class)
    public void emptyFieldIsMarkedAndNothingIsSent() {
        shadowApp.grantPermissions(PERMS);
        // Empty email: only the email field gets the required-field error.
        LoginActivity activity = clickStart("", PW);
        assertEquals(app.getString(R.string.error_field_required), ((EditText) activity.findViewById(R.id.email)).getError());
        assertNull(((EditText) activity.findViewById(R.id.password)).getError());

        activity = clickStart(EMAIL, "");
        assertEquals(app.getString(R.string.error_field_required), ((EditText) activity.findViewById(R.id.password)).getError());
        // Short wait, since the test expects no toast at all.
        assertFalse(await(TOAST, 500));
        // Nothing is started when a field is empty.
        assertNull(shadowApp.peekNextStartedService());
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class)
    public void wrongPasswordIsToldAndStartsNothing() {
        shadowApp.grantPermissions(PERMS);
        LoginActivity activity = clickStart(EMAIL, "wrong");
        assertTrue(await(TOAST));
        // A refused password gives this toast, starts nothing and keeps the login form shown.
        assertEquals(app.getString(R.string.authentication_failure_check_password), ShadowToast.getTextOfLatestToast());
        assertNull(shadowApp.peekNextStartedService());
        assertFalse(LoginActivity.isServiceStarted());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class)
    public void unreachableServerIsToldAndStartsNothing() {
        // Stopped before the click, so the login request cannot reach the server.
        stub.stop();
        shadowApp.grantPermissions(PERMS);
        LoginActivity activity = clickStart(EMAIL, PW);
        assertTrue(await(TOAST));
        // startsWith allows extra detail after the generic failure text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.authentication_failure_other_reason)));
        assertNull(shadowApp.peekNextStartedService());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class)
    public void refusedPermissionStopsBeforeLogin() {
        // All permissions but CALL_PHONE, so the activity must ask for just that one.
        shadowApp.grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
        LoginActivity activity = clickStart(EMAIL, PW);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestedPermissions.length);
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);

        // Denial is simulated by calling the result callback directly with the request's own code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permissions_denied), ShadowToast.getTextOfLatestToast());
        // After the denial, no service start may appear within 500 ms.
        assertFalse(await(new Callable<Boolean>() {
            public Boolean call() { return shadowApp.peekNextStartedService() != null; }
        }, 500));
    }

    @Test
    public void missingPlayServicesShowTheirDialogAndSendNothing() {
        shadowApp.grantPermissions(PERMS);
        LoginActivity activity = clickStart(EMAIL, PW);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(await(TOAST, 500));
        assertNull(shadowApp.peekNextStartedService());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
    }
}
