/*
 * Drives the money-transfer screen of LoginActivity under Robolectric against a local web service
 * stub. setUp starts a fresh stub with recognisable templates, installs two SIMs and grants three
 * permissions. Each test then opens the screen through the options menu, types a number and an
 * amount, and reads the ACTION_CALL intent the app started. The SIM list and permissions must be
 * in place before open(), because the screen reads them when it is built. tearDown stops the stub
 * after every test.
 */
package name.galvidex.mpay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;

import name.galvidex.mpay.stubs.MpayWebServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TransfertTest {
    /**
     * The three permissions granted in setUp. PERMS[2], the call permission, is denied on its own
     * in one test to reach the refusal path.
     */
    private static final String[] PERMS = {"android.permission.READ_CONTACTS",
            "android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE"};
    /**
     * A new stub per test, so templates, availability and recorded calls never carry over between
     * tests.
     */
    private MpayWebServiceStub stub;
    private Application app;
    /**
     * Kept so tests can pause, resume and recreate the same activity. After recreate, activity
     * must be fetched again from it.
     */
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;

    @Before
    public void setUp() {
        stub = MpayWebServiceStub.start();
        stub.pointAppAtIt();
        // The templates differ only in *1* and *2*. This lets a dialled URI show which network the
        // app picked: *1* is Orange and *2* is Telmob.
        stub.setUssdCodes("*1*%NUMERO%*%MONTANT%#", "*2*%NUMERO%*%MONTANT%#");
        app = RuntimeEnvironment.getApplication();
        // Slot 0 is Orange (mnc 02) and slot 1 is Telmob (mnc 01). The slot expected in
        // assertDialled follows from this, e.g. Telmob gives 1.
        sims(sim(0, "02", "Orange"), sim(1, "01", "Telmob"));
        shadowOf(app).grantPermissions(PERMS);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * The subscription id is slot + 1, so ids start at 1. Mcc 613 with the given mnc is the pair
     * the tests vary, and carrier and display name are the same text.
     */
    private static SubscriptionInfo sim(int slot, String mnc, String carrier) {
        return SubscriptionInfoBuilder.newBuilder().setId(slot + 1).setSimSlotIndex(slot).setMcc("613")
                .setMnc(mnc).setCarrierName(carrier).setDisplayName(carrier).buildSubscriptionInfo();
    }

    /**
     * Replaces the whole active list. Called with no arguments it empties it, as the rotation case
     * needs.
     */
    private void sims(SubscriptionInfo... infos) {
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(Arrays.asList(infos));
    }

    /**
     * Runs whatever was posted to the main looper. Fragment changes, dialogs and toasts that
     * follow a click only appear after this.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the transfer screen from the options menu. */
    private void open() {
        // open() builds a fresh controller each time, so a test that calls it twice works on a new
        // activity.
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.menu_transfert);
        idle();
    }

    /**
     * Unchecked cast: the assignment target picks T. A wrong type fails with ClassCastException at
     * the caller.
     */
    private <T> T view(int id) {
        return (T) activity.findViewById(id);
    }

    /** Types a number (the network is guessed when the field loses focus) and an amount, then sends. */
    private void send(String number, String amount) {
        EditText n = view(R.id.destinataire_value_number);
        EditText m = view(R.id.montant_value);
        // Focus goes to the number field before it is filled and to the amount field after. The
        // number field therefore loses focus with its text already set, which triggers the network
        // guess before the click.
        n.requestFocus();
        n.setText(number);
        m.requestFocus();
        m.setText(amount);
        activity.findViewById(R.id.envoyer_btn).performClick();
        idle();
    }

    /** The next started activity with this action, or null. */
    private Intent next(String action) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null && !action.equals(intent.getAction())) ;
        return intent;
    }

    private void assertDialled(String uri, int slot) {
        // If nothing was dialled, call is null and the next line fails the test with a
        // NullPointerException.
        Intent call = next(Intent.ACTION_CALL);
        assertEquals(uri, call.getData().toString());
        // The slot must appear under both extra keys. The default -1 makes a missing extra fail.
        assertEquals(slot, call.getIntExtra("com.android.phone.extra.slot", -1));
        assertEquals(slot, call.getIntExtra("slot", -1));
    }

    private boolean onTransfertScreen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TransfertFragment;
    }

    @Test
    public void transferDialsTemplateFromServerOnGuessedSimAndShowsAdOnLongReturn() throws Exception {
        open();
        assertTrue(onTransfertScreen());
        assertEquals(ServiceInfo.PAGE_TRANSFERT, activity.getServiceInfo().page);
        // Waits until the template download has finished before the stub's record of it is read.
        SmsForwardingTest.await(true, () -> activity.getServiceInfo().timestampUssd != 0);
        // The stub records the query parameters of GET ussd/codes, so this checks the app sent its
        // own terminal id.
        assertEquals(activity.getTerminalId(), stub.received("ussd/codes").get(0).get("terminalId"));

        // "+226 70 12 34 56" loses its +226 prefix and its spaces, giving 70123456, which is
        // guessed as Telmob. The template *2*%NUMERO%*%MONTANT%# then gives *2*70123456*5000#,
        // with # encoded as %23, dialled on slot 1.
        send("+226 70 12 34 56", "5000");
        assertTrue(((RadioButton) view(R.id.telmob_radio)).isChecked());
        assertDialled("tel:*2*70123456*5000%23", 1);
        // The send button is enabled again once the call has started.
        assertTrue(activity.findViewById(R.id.envoyer_btn).isEnabled());

        // Back within 5 s: no ad; back later: the ad placeholder, once.
        controller.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());
        controller.pause();
        // Moves the pause 6000 ms into the past, which counts as a 6 s absence, beyond the 5 s
        // limit.
        activity.getServiceInfo().timestampPause -= 6000;
        controller.resume();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertNotNull(ad.findViewById(R.id.ad_interstitial_close));
        controller.pause();
        activity.getServiceInfo().timestampPause -= 6000;
        controller.resume();
        // A second long absence adds no dialog, so the ad is counted once among all shown dialogs.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void networkGuessAndNumberStripping() throws Exception {
        // The cases cover spaces, a +226 prefix, an unlisted prefix, a seven-digit number and a
        // non-number. The last three give RESEAU_UNKNOWN.
        assertEquals(TransfertFragment.RESEAU_TELMOB, TransfertFragment.divineReseauFromNumber("63 00 00 00"));
        assertEquals(TransfertFragment.RESEAU_ORANGE, TransfertFragment.divineReseauFromNumber("64000000"));
        assertEquals(TransfertFragment.RESEAU_ORANGE, TransfertFragment.divineReseauFromNumber("+226 77 00 00 00"));
        assertEquals(TransfertFragment.RESEAU_UNKNOWN, TransfertFragment.divineReseauFromNumber("78000000"));
        assertEquals(TransfertFragment.RESEAU_UNKNOWN, TransfertFragment.divineReseauFromNumber("7400000"));
        assertEquals(TransfertFragment.RESEAU_UNKNOWN, TransfertFragment.divineReseauFromNumber("-"));

        open();
        SmsForwardingTest.await(true, () -> activity.getServiceInfo().timestampUssd != 0);
        // 226 is only a prefix at the very start and followed by eight digits.
        send("226-12345", "100");
        assertDialled("tel:*2*22612345*100%23", 1);
        // The leading 00 keeps 226 from being a prefix, so all 13 digits are kept. The call uses
        // *1* on slot 0, the Orange pair.
        send("00226 76 00 00 00", "100");
        assertDialled("tel:*1*0022676000000*100%23", 0);
    }

    @Test
    public void emptyFieldsAndMissingSimAreRefused() throws Exception {
        // The server answers null for the Orange template, while Telmob stays *2*.
        stub.setUssdCodes(null, "*2*%NUMERO%*%MONTANT%#");
        open();
        // Clicking with both fields empty sets an error on each and dials nothing.
        activity.findViewById(R.id.envoyer_btn).performClick();
        idle();
        assertNotNull(((EditText) view(R.id.destinataire_value_number)).getError());
        assertNotNull(((EditText) view(R.id.montant_value)).getError());
        assertNull(next(Intent.ACTION_CALL));

        // The server has no Orange template.
        SmsForwardingTest.await(true, () -> activity.getServiceInfo().timestampUssd != 0);
        // 76000000 goes to Orange, whose template is null. The send is refused with a toast and
        // the button is enabled again.
        send("76000000", "100");
        assertEquals(app.getString(R.string.error_no_transfert_code), ShadowToast.getTextOfLatestToast());
        assertNull(next(Intent.ACTION_CALL));
        assertTrue(activity.findViewById(R.id.envoyer_btn).isEnabled());

        // The SIMs are gone when the screen is rebuilt (rotation).
        sims();
        // Recreating rebuilds the screen while the SIM list is empty. The old activity reference
        // is stale, so it is fetched again and the looper idled so the restored fragment is in
        // place.
        controller.recreate();
        activity = controller.get();
        idle();
        send("70123456", "100");
        // The number itself is accepted, with no field error; the refusal comes from the missing
        // SIM.
        assertNull(((EditText) view(R.id.destinataire_value_number)).getError());
        assertEquals(app.getString(R.string.error_no_sim_selected), ShadowToast.getTextOfLatestToast());
        assertNull(next(Intent.ACTION_CALL));
    }

    @Test
    public void templatesDownloadFailingAsksThenDialsDefault() throws Exception {
        // Every call then gets 503, including the template download started when the screen opens.
        stub.setAvailable(false);
        open();
        send("70123456", "5000");
        SmsForwardingTest.await(true, () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.error_ussd_codes_not_downloaded),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative answer dials nothing and enables the button again.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.findViewById(R.id.envoyer_btn).isEnabled());
        assertNull(next(Intent.ACTION_CALL));

        activity.findViewById(R.id.envoyer_btn).performClick();
        // A second click shows a new dialog, told apart from the first by identity.
        SmsForwardingTest.await(true, () -> ShadowDialog.getLatestDialog() != dialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertDialled("tel:*555*2*1*70123456*5000%23", 1);
    }

    @Test
    public void screenLeavesWithoutSimOfInterestOrCallPermission() {
        // Mnc 03 matches neither network, so the screen refuses at once and OK returns to the
        // service screen.
        sims(sim(0, "03", "Other"));
        open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_sim_cant_send_money),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ServiceFragment);

        sims(sim(0, "02", "Orange"));
        // Only the call permission is missing, so the request names just CALL_PHONE.
        shadowOf(app).denyPermissions(PERMS[2]);
        open();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{PERMS[2]}, request.requestedPermissions);
        // Robolectric does not answer permission requests itself, so the test delivers the denial.
        // It then checks for a toast and a return to the service screen.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(app.getString(R.string.permissions_denied_transfert), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ServiceFragment);
    }

    @Test
    public void oldAndroidWithTwoSimsAndWarningTurnedOffStillAsksForPermissions() {
        // Written to the activity's own preferences before setup, so the old-version warning is
        // skipped.
        app.getSharedPreferences(LoginActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit()
                .putBoolean("displayOldAndroidVersionsWarning", false).commit();
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered to 22 only around the menu click. The finally restores it even if the
        // click throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            shadowOf(activity).clickMenuItem(R.id.menu_transfert);
            idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // All three are held, so the contact picker opens at once.
        assertNotNull(next(Intent.ACTION_PICK));
    }

    /**
     * Registered under the "com.android.contacts" authority in pickedContactFillsForm. A query
     * returns one row only when its first selection argument is "42", otherwise an empty cursor.
     * The other operations change nothing.
     */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.NUMBER, Phone.DISPLAY_NAME});
            if ("42".equals(args[0])) cursor.addRow(new Object[]{"+226 70 12 34 56", "Awa"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickedContactFillsForm() {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        open();
        Intent pick = next(Intent.ACTION_PICK);
        assertEquals(Phone.CONTENT_URI, pick.getData());
        // Returns the row URI ending in 42. The fragment must query with 42 as the first selection
        // argument for Awa's row to come back.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "42")));
        idle();
        assertEquals("Awa", ((EditText) view(R.id.destinataire_value_name)).getText().toString());
        // The picked "+226 70 12 34 56" is stripped to 70123456. The network and SIM follow as
        // Telmob, and focus moves on to the amount.
        assertEquals("70123456", ((EditText) view(R.id.destinataire_value_number)).getText().toString());
        assertTrue(((RadioButton) view(R.id.telmob_radio)).isChecked());
        assertEquals("Telmob", ((Spinner) view(R.id.puce_spinner)).getSelectedItem());
        assertTrue(activity.findViewById(R.id.montant_value).hasFocus());
    }
}
