package name.galvidex.mpay;

import static name.galvidex.mpay.SmsForwardingTest.analyticsRow;
import static name.galvidex.mpay.SmsForwardingTest.app;
import static name.galvidex.mpay.SmsForwardingTest.await;
import static name.galvidex.mpay.SmsForwardingTest.bg;
import static name.galvidex.mpay.SmsForwardingTest.startService;
import static name.galvidex.mpay.SmsForwardingTest.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import name.galvidex.mpay.fcm.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** What the server asks through Firebase. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagesTest {
    private static final String LONG_TEXT = "Votre commande 4521 est confirmee. Montant: 12500F. Livraison prevue demain "
            + "entre 9h et 12h a l'adresse indiquee. Merci de votre confiance et a bientot sur MPay, le paiement facile.";
    private final SmsForwardingTest phone = new SmsForwardingTest();

    @Before
    public void setUp() throws Exception {
        phone.setUpPhone();
    }

    @After
    public void tearDown() {
        phone.tearDown();
    }

    /** Hands a data message to the app as Firebase does. */
    private static void fcm(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("mpay@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) message.addData(keysAndValues[i], keysAndValues[i + 1]);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message.build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowSmsManager smsManager(int subscriptionId) {
        return shadowOf(SmsManager.getSmsManagerForSubscriptionId(subscriptionId));
    }

    private static void awaitSent(final int subscriptionId, final boolean multipart) throws Exception {
        await(false, new Callable<Boolean>() {
            public Boolean call() {
                ShadowSmsManager manager = smsManager(subscriptionId);
                return (multipart ? manager.getLastSentMultipartTextMessageParams() : manager.getLastSentTextMessageParams()) != null;
            }
        });
    }

    private static List<Map<String, Object>> reports(String path, int count) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Map<String, Object>> reports = stub.awaitReceived(path, count, 5000);
        assertEquals(count, reports.size());
        return reports;
    }

    private static void assertReport(Map<String, Object> report, int partNumber, int statut, String erreur) {
        assertEquals(41.0, report.get("id"));
        assertEquals((double) partNumber, report.get("partNumber"));
        assertEquals(2.0, report.get("numberOfParts"));
        assertEquals((double) statut, report.get("statut"));
        assertEquals(erreur, report.get("erreur"));
    }

    private static int listedSmsRows(final SmsMonitorService service) throws Exception {
        return bg(new Callable<Integer>() {
            public Integer call() {
                return service.database.myNotificationSmsDao().getAllNotificationStatusUpdates().size();
            }
        });
    }

    private static void sendLongSms() {
        fcm("type", "sms", "id", "41", "destinataire", "+22670112233", "puce", "1", "contenu", LONG_TEXT);
    }

    @Test
    public void askedSmsIsSentInPartsFromTheSimOfItsSlotAndEachPartReported() throws Exception {
        startService();
        sendLongSms();
        awaitSent(2, true);
        ShadowSmsManager.TextMultipartParams sent = smsManager(2).getLastSentMultipartTextMessageParams();
        assertNull(smsManager(1).getLastSentMultipartTextMessageParams());
        assertEquals("+22670112233", sent.getDestinationAddress());
        assertEquals(2, sent.getParts().size());
        assertEquals(LONG_TEXT, sent.getParts().get(0) + sent.getParts().get(1));
        List<Map<String, Object>> reports = reports("sms/statut", 2);
        assertReport(reports.get(0), 1, MyNotificationSms.STATUT_NOTIFIED, null);
        assertReport(reports.get(1), 2, MyNotificationSms.STATUT_NOTIFIED, null);

        for (PendingIntent part : sent.getSentIntents()) part.send(app, Activity.RESULT_OK, null);
        reports = reports("sms/statut", 4);
        assertReport(reports.get(2), 1, MyNotificationSms.STATUT_SENT, null);
        assertReport(reports.get(3), 2, MyNotificationSms.STATUT_SENT, null);
    }

    @Test
    public void deliveredAndFailedPartsAreReportedThenForgotten() throws Exception {
        final SmsMonitorService service = startService();
        sendLongSms();
        awaitSent(2, true);
        ShadowSmsManager.TextMultipartParams sent = smsManager(2).getLastSentMultipartTextMessageParams();
        reports("sms/statut", 2);

        sent.getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
        sent.getDeliveryIntents().get(0).send(app, Activity.RESULT_OK, null);
        sent.getSentIntents().get(1).send(app, SmsManager.RESULT_ERROR_NO_SERVICE, null);
        List<Map<String, Object>> reports = reports("sms/statut", 5);
        assertReport(reports.get(3), 1, MyNotificationSms.STATUT_DELIVERED, null);
        assertReport(reports.get(4), 2, MyNotificationSms.STATUT_FAILED, "Pas de service");
        await(false, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return bg(new Callable<Long>() {
                    public Long call() {
                        return service.database.myNotificationSmsDao().getCount();
                    }
                }) == 0;
            }
        });
    }

    @Test
    public void reportTheServerRefusesStaysListedUntilTheNextRun() throws Exception {
        SmsMonitorService service = startService();
        stub.setAvailable(false);
        fcm("type", "sms", "id", "42", "destinataire", "+22676000000", "puce", "0", "contenu", "Code 1234");
        awaitSent(1, false);
        assertEquals("Code 1234", smsManager(1).getLastSentTextMessageParams().getText());
        assertEquals(1, listedSmsRows(service));

        stub.setAvailable(true);
        SmsForwardingTest.periodicRun(service);
        assertEquals(42.0, reports("sms/statut", 1).get(0).get("id"));
        assertEquals(0, listedSmsRows(service));
    }

    @Test
    public void askedUssdIsDialledAndTheNetworkAnswerReportedThenForgotten() throws Exception {
        final SmsMonitorService service = startService();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        fcm("type", "ussd", "id", "77", "puce", "0", "ussdcode", "*144*1#");
        final Intent[] call = new Intent[1];
        await(false, new Callable<Boolean>() {
            public Boolean call() {
                return (call[0] = shadowOf(app).getNextStartedActivity()) != null;
            }
        });
        assertEquals(Intent.ACTION_CALL, call[0].getAction());
        assertEquals("tel:*144*1%23", call[0].getData().toString());

        MpayAccessibilityService reader = Robolectric.setupService(MpayAccessibilityService.class);
        AccessibilityEvent answer = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        answer.setClassName("android.app.AlertDialog");
        answer.getText().add("Votre solde est de 5000F");
        reader.onAccessibilityEvent(answer);
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(reader).getGlobalActionsPerformed());
        Map<String, Object> report = reports("ussdcode/statut", 1).get(0);
        assertEquals(77.0, report.get("id"));
        assertEquals(5.0, report.get("statut"));
        assertEquals("Votre solde est de 5000F", report.get("response"));
        await(false, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return bg(new Callable<Boolean>() {
                    public Boolean call() {
                        return service.database.myNotificationUssdDao().getByStatuts(new int[]{1, 2, 4, 5, 6}).isEmpty();
                    }
                });
            }
        });
    }

    @Test
    public void ussdCodeThatCannotBeDialledIsReportedFailed() throws Exception {
        startService();
        fcm("type", "ussd", "id", "78", "puce", "0", "ussdcode", "*144#");
        Map<String, Object> report = reports("ussdcode/statut", 1).get(0);
        assertEquals(78.0, report.get("id"));
        assertEquals(1.0, report.get("statut"));
        assertEquals("Le code USSD n'a pas pu etre compose", report.get("response"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pingIsAnsweredWithBatteryAndSignalLevels() throws Exception {
        startService();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        for (int subscriptionId = 1; subscriptionId <= 2; subscriptionId++) {
            TelephonyManager sim = ReflectionHelpers.callConstructor(TelephonyManager.class,
                    ClassParameter.from(Context.class, app), ClassParameter.from(int.class, subscriptionId));
            shadowOf(sim).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(
                    CellSignalStrengthGsmBuilder.newBuilder().setRssi(subscriptionId == 1 ? -60 : -100).build())).build());
            shadowOf(telephony).setTelephonyManagerForSubscriptionId(subscriptionId, sim);
        }
        fcm("type", "ping");
        Map<String, Object> pong = reports("ping/pong", 1).get(0);
        assertEquals(90.0, pong.get("batteryLevel"));
        assertEquals((double) BatteryManager.BATTERY_STATUS_CHARGING, pong.get("batteryStatus"));
        assertEquals((double) BatteryManager.BATTERY_PLUGGED_USB, pong.get("batteryPlug"));
        assertEquals("0:4;1:2", pong.get("gsmLevels"));
    }

    @Test
    public void newTokenIsKeptAndRegisteredWithTheTerminalId() throws Exception {
        LoginActivity.terminalId = "terminal-9";
        MyFirebaseMessagingService firebase = Robolectric.setupService(MyFirebaseMessagingService.class);
        firebase.onNewToken("jeton-1");
        startService();
        Map<String, Object> registered = reports("user/fcm-device-id", 1).get(0);
        assertEquals("jeton-1", registered.get("token"));
        assertEquals("terminal-9", registered.get("terminalId"));

        firebase.onNewToken("jeton-2");
        assertEquals("jeton-2", reports("user/fcm-device-id", 2).get(1).get("token"));
    }

    @Test
    public void messagesWhileStoppedOrOfUnknownTypeAreNotBroadcast() throws Exception {
        app.getSharedPreferences(LoginActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit().putBoolean("serviceStarted", false).commit();
        fcm("type", "ping");
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        app.getSharedPreferences(LoginActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit().putBoolean("serviceStarted", true).commit();
        fcm("type", "fax");
        fcm("id", "7");
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        await(false, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Analytics row = analyticsRow("Unknown notification type: fax");
                Analytics untyped = analyticsRow("Unknown notification type: null");
                return row != null && Analytics.WARNING.equals(row.getEvent()) && untyped != null;
            }
        });
    }
}
