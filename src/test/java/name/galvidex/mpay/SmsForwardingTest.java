/*
 * Robolectric tests of SmsMonitorService and Analytics against the web service stub. Simulated SMS
 * broadcasts on two SIM subscriptions must be posted to "paiements" and stored as sent or pending,
 * saved or sent Analytics rows must reach "analytics" and be deleted, and the pending-SMS lock
 * must refuse any releaser but its holder while the service runs. Database reads and periodicRun
 * go through the single background executor BG, off the test thread. app, stub and controller are
 * static; setUpPhone sets them for each test, and tearDown also resets static flags in
 * SmsMonitorService and LoginActivity. await can poll with or without idling the main looper,
 * which controls when replies delivered through it are handled.
 */
package name.galvidex.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SubscriptionManager;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import name.galvidex.mpay.rest.FasoPharmaciesBodyParams;
import name.galvidex.mpay.rest.RetrofitClientSSL;
import name.galvidex.mpay.stubs.MpayWebServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/** Payment SMS forwarding, the periodic run and usage analytics. */
@RunWith(RobolectricTestRunner.class)
public class SmsForwardingTest {
    /**
     * One thread, so background calls run one at a time in the order submitted.
     */
    private static final ExecutorService BG = Executors.newSingleThreadExecutor();
    static Application app;
    static MpayWebServiceStub stub;
    /**
     * Destroyed by tearDown unless a test already did it and set it to null.
     */
    static ServiceController<SmsMonitorService> controller;

    /** A phone with an Orange SIM (subscription 1, slot 0) and a Telmob SIM (2, slot 1), the gateway switched on. */
    @Before
    public void setUpPhone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        stub = MpayWebServiceStub.start();
        stub.pointAppAtIt();
        // Only these two permissions are granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
        // Two active subscriptions with distinct ids and slots; receiveSms names one by id, and
        // the posted network must follow that subscription.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(Arrays.asList(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setMcc("613").setMnc("02").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setMcc("613").setMnc("01").buildSubscriptionInfo()));
        // Writes serviceStarted into LoginActivity's preference file, as after a real start.
        app.getSharedPreferences(LoginActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit().putBoolean("serviceStarted", true).commit();
        // On the main thread, as the app does.
        Analytics.setContext(app);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
        controller = null;
        stub.stop();
        // Static flags survive between tests, so they are reset here.
        SmsMonitorService.isStopping = false;
        LoginActivity.terminalId = null;
    }

    static SmsMonitorService startService() throws Exception {
        stub.createAccount("marchand@mpay.bf", "secret");
        // Logs in synchronously with the app's own client against the stub to get a real access
        // key, then starts the service with the same extras LoginActivity passes.
        String key = new RetrofitClientSSL().getClient().authenticate(new FasoPharmaciesBodyParams("marchand@mpay.bf", "secret"))
                .execute().body().getAccessKey();
        Intent intent = new Intent(app, SmsMonitorService.class).putExtra("accesskey", key).putExtra("expiry_date", "31/12/2030");
        controller = Robolectric.buildService(SmsMonitorService.class, intent).create().startCommand(0, 1);
        return controller.get();
    }

    static <T> T bg(Callable<T> callable) throws Exception {
        // Blocks until the task ends on BG; a failure comes back wrapped by Future.get.
        return BG.submit(callable).get();
    }

    static void periodicRun(final SmsMonitorService service) throws Exception {
        bg(new Callable<Object>() {
            public Object call() {
                // Runs on BG; any reply delivered through the main looper may still wait until it
                // is idled.
                service.periodicRun();
                return null;
            }
        });
    }

    /** Polls (up to 5 s) until the condition holds, idling the main looper between tries if asked. */
    static void await(boolean idle, Callable<Boolean> condition) throws Exception {
        boolean holds = false;
        // At most 250 tries 20 ms apart, about 5 s; the condition is checked before any idle, so
        // one already true passes without idling.
        for (int i = 0; i < 250 && !(holds = condition.call()); i++) {
            if (idle) shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails the test if the condition never held.
        assertTrue(holds);
    }

    static int smsCount(final SmsMonitorService service, final int status) throws Exception {
        return bg(new Callable<Integer>() {
            public Integer call() {
                // Counts SMS rows with the given status, read on BG.
                return service.database.smsDao().getAllByStatus(status).size();
            }
        });
    }

    static Analytics analyticsRow(final String data) throws Exception {
        return bg(new Callable<Analytics>() {
            public Analytics call() {
                // Returns the first row whose data matches, or null once it has been deleted.
                for (Analytics row : Analytics.analyticsDatabase.analyticsDao().getAll()) {
                    if (data.equals(row.getData())) return row;
                }
                return null;
            }
        });
    }

    /** The SMS_RECEIVED broadcast of the radio: one UCS-2 SMS-DELIVER PDU per part, sent 28/01/2025 12:34:56 UTC. */
    static void receiveSms(int subscriptionId, String... parts) {
        // One PDU per part, all in one broadcast, so the parts form a single message; the test
        // expects their texts joined.
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            ByteArrayOutputStream pdu = new ByteArrayOutputStream();
            pdu.write(0x00);
            pdu.write(0x04);
            String from = "22670112233F";
            pdu.write(11);
            pdu.write(0x91);
            // Writes the sender digits two per byte with the second character in the high nibble;
            // the trailing "3F" becomes 0xF3.
            for (int d = 0; d < from.length(); d += 2) {
                pdu.write(Character.digit(from.charAt(d + 1), 16) << 4 | Character.digit(from.charAt(d), 16));
            }
            // UTF-16BE bytes; the last byte of the block below holds their count, e.g. 40 for a
            // 20-character part, so a part must stay under 128 characters to fit.
            byte[] body = parts[i].getBytes(StandardCharsets.UTF_16BE);
            pdu.write(0x00);
            pdu.write(0x08);
            pdu.write(new byte[]{0x52, 0x10, (byte) 0x82, 0x21, 0x43, 0x65, 0x00, (byte) body.length}, 0, 8);
            pdu.write(body, 0, body.length);
            pdus[i] = pdu.toByteArray();
        }
        // Subscription index tells the receiver which SIM got the message; idling lets the
        // registered receivers run.
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", pdus)
                .putExtra("format", "3gpp").putExtra(SubscriptionManager.EXTRA_SUBSCRIPTION_INDEX, subscriptionId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void paymentSmsIsPostedWithTheNetworkOfItsSimAndMarkedSent() throws Exception {
        final SmsMonitorService service = startService();
        receiveSms(2, "Vous avez recu 5000F");
        // The second message is split in two parts on the other subscription.
        receiveSms(1, "Paiement recu ", "de 2500F");

        // Waits up to 5000 ms for two posts in arrival order.
        List<Map<String, Object>> posted = stub.awaitReceived("paiements", 2, 5000);
        assertEquals(2, posted.size());
        assertEquals("Telmob", posted.get(0).get("reseau"));
        assertEquals("Vous avez recu 5000F", posted.get(0).get("original_sms"));
        // The expected value is a double, matching how the stub's parsed body holds numbers.
        assertEquals(1738067696000.0, posted.get(0).get("timestamp"));
        assertEquals("Orange", posted.get(1).get("reseau"));
        assertEquals("Paiement recu de 2500F", posted.get(1).get("original_sms"));
        // Rows turn sent only after the post succeeds, so poll for that.
        await(false, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return smsCount(service, Sms.STATUS_SENT) == 2;
            }
        });
        assertEquals(0, smsCount(service, Sms.STATUS_PENDING));
    }

    @Test
    public void savedEventIsSentByThePeriodicRunAndItsRowDeleted() throws Exception {
        SmsMonitorService service = startService();
        // save writes the row asynchronously; wait for it before the run so there is something to
        // send.
        new Analytics(Analytics.WARNING, "evenement 13").save();
        await(false, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return analyticsRow("evenement 13") != null;
            }
        });

        periodicRun(service);
        // Deletion follows the server's reply, so the looper is idled while waiting.
        await(true, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return analyticsRow("evenement 13") == null;
            }
        });
        boolean sent = false;
        for (Map<String, Object> body : stub.received("analytics")) {
            // The stub must have received a body with this data and event type.
            sent |= "evenement 13".equals(body.get("data")) && Analytics.WARNING.equals(body.get("event"));
        }
        assertTrue(sent);
    }

    @Test
    public void newEventSentAtOnceHasItsRowDeletedWhenAccepted() throws Exception {
        // Sent without save; the first wait runs without idling, so the row is present before the
        // reply can delete it.
        new Analytics(Analytics.INFOS, "envoi direct").send();
        // The main looper holds the answer until the row is written.
        await(false, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return analyticsRow("envoi direct") != null;
            }
        });
        await(true, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return analyticsRow("envoi direct") == null;
            }
        });
    }

    @Test
    public void failedPostStaysPendingUntilARunHoldingTheLockSendsIt() throws Exception {
        final SmsMonitorService service = startService();
        // Posts now fail, so the SMS counts as a failure and stays pending.
        stub.setAvailable(false);
        receiveSms(1, "Paiement 1000F");
        await(false, new Callable<Boolean>() {
            public Boolean call() {
                return service.statistics.getSmsFailures() == 1;
            }
        });
        assertEquals(1, smsCount(service, Sms.STATUS_PENDING));
        stub.setAvailable(true);

        // Another run holds the lock: this one does nothing, and only the holder can release it.
        assertTrue(service.statistics.acquirePendingSmsProcessingLock("autre"));
        // The lock is held by "autre", so this run posts nothing.
        periodicRun(service);
        assertTrue(stub.received("paiements").isEmpty());
        // A different owner name cannot release the lock; its holder can.
        assertFalse(service.statistics.releasePendingSmsProcessingLock("intrus"));
        assertTrue(service.statistics.releasePendingSmsProcessingLock("autre"));

        // Lock free again: the run posts the pending SMS and marks it sent.
        periodicRun(service);
        assertEquals("Paiement 1000F", stub.received("paiements").get(0).get("original_sms"));
        assertEquals(0, smsCount(service, Sms.STATUS_PENDING));
        assertEquals(1, smsCount(service, Sms.STATUS_SENT));
        // A third run finds nothing pending and posts nothing more.
        periodicRun(service);
        assertEquals(1, stub.received("paiements").size());

        // A stopping service lets anyone release.
        assertTrue(service.statistics.acquirePendingSmsProcessingLock("autre"));
        // Destroying the service puts it into its stopping state, where any name may release;
        // controller is nulled so tearDown does not destroy it again.
        controller.destroy();
        controller = null;
        assertTrue(service.statistics.releasePendingSmsProcessingLock("intrus"));
    }

    @Test
    public void eventIsIdleAgainAfterANetworkFailure() throws Exception {
        SmsMonitorService service = startService();
        new Analytics(Analytics.INFOS, "hors ligne").save();
        await(false, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return analyticsRow("hors ligne") != null;
            }
        });
        // A server that takes the call and then drops it.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // accept gives up after 5000 ms instead of hanging the test.
        server.setSoTimeout(5000);
        // The test relies on the run reading this property, so its post reaches this socket
        // instead of the stub.
        System.setProperty("mpay.web.url", "http://127.0.0.1:" + server.getLocalPort() + "/");

        periodicRun(service);
        // The connection is accepted but never answered, leaving the row in processing.
        Socket call = server.accept();
        await(false, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return analyticsRow("hors ligne").getStatus() == Analytics.STATUS_PROCESSING;
            }
        });
        // Closing without a reply makes the call fail; idling then lets the failure put the row
        // back to idle.
        call.close();
        server.close();
        await(true, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return analyticsRow("hors ligne").getStatus() == Analytics.STATUS_IDLE;
            }
        });
    }
}
