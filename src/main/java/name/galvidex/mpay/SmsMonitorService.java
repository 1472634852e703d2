package name.galvidex.mpay;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.SignalStrength;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import androidx.room.Room;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import name.galvidex.mpay.rest.FasoPharmaciesService;
import name.galvidex.mpay.rest.MySmsStatutBodyParams;
import name.galvidex.mpay.rest.MyUssdcodeStatutBodyParams;
import name.galvidex.mpay.rest.PongParams;
import name.galvidex.mpay.rest.RegisterDeviceIdBodyParams;
import name.galvidex.mpay.rest.RetrofitClientSSL;
import name.galvidex.mpay.rest.SmsBodyParams;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

/**
 * The gateway: forwards the payment SMS the phone receives, runs what the server asks through
 * Firebase (SMS, USSD codes, pings) and reports it, from its start until it is stopped. Its work
 * runs on one thread, since Room refuses the main thread.
 */
public class SmsMonitorService extends Service {

    public static final String ACTION_SERVICE_INFO = "MPay.ServiceInfo";
    public static final String ACTION_REQUEST_SERVICE_INFO = "MPay.RequestServiceInfo";
    static final String ACTION_SMS_SENT = "MPay.SmsSent";
    static final String ACTION_SMS_DELIVERED = "MPay.SmsDelivered";
    static final long PERIOD_MINUTES = 5;
    private static final String PREF_FCM_ID = "fcmId";

    static volatile boolean isStopping = false;
    private static volatile SmsMonitorService instance;

    final smsStatistics statistics = new smsStatistics();
    AppDatabase database;
    private FasoPharmaciesService fasoPharmaciesService;
    private ScheduledExecutorService executor;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            final int resultCode = getResultCode();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    handle(action, intent, resultCode);
                }
            });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        isStopping = false;
        instance = this;
        database = Room.databaseBuilder(this, AppDatabase.class, AppDatabase.DB_NAME).build();
        fasoPharmaciesService = new RetrofitClientSSL().getClient();
        executor = Executors.newSingleThreadScheduledExecutor();
        statistics.setStartupDate(new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE).format(new Date()));
        statistics.setFcmId(getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE).getString(PREF_FCM_ID, null));

        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        filter.addAction("MPay.MyNotificationSms");
        filter.addAction("MPay.MyNotificationUssd");
        filter.addAction("MPay.MyNotificationPing");
        filter.addAction(ACTION_SMS_SENT);
        filter.addAction(ACTION_SMS_DELIVERED);
        filter.addAction(ACTION_REQUEST_SERVICE_INFO);
        registerReceiver(receiver, filter);

        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                periodicRun();
            }
        }, PERIOD_MINUTES, PERIOD_MINUTES, TimeUnit.MINUTES);
        new Analytics(Analytics.INFOS, "SMS monitor service created").save();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            statistics.setAccessKey(intent.getStringExtra("accesskey"));
            statistics.setExpiryDate(intent.getStringExtra("expiry_date"));
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                postDeviceId();
                sendServiceInfo();
            }
        });
        // Restarted by the system with the same access key.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        isStopping = true;
        unregisterReceiver(receiver);
        executor.shutdown();
        instance = null;
        new Analytics(Analytics.INFOS, "SMS monitor service destroyed").save();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private String authorization() {
        return "Bearer " + statistics.getAccessKey();
    }

    void handle(String action, Intent intent, int resultCode) {
        if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) {
            smsReceived(intent);
        } else if ("MPay.MyNotificationSms".equals(action)) {
            notificationSms(intent);
        } else if ("MPay.MyNotificationUssd".equals(action)) {
            notificationUssd(intent);
        } else if ("MPay.MyNotificationPing".equals(action)) {
            ping();
        } else if (ACTION_SMS_SENT.equals(action) || ACTION_SMS_DELIVERED.equals(action)) {
            smsProgress(intent.getLongExtra("localId", 0), ACTION_SMS_SENT.equals(action), resultCode);
        }
        sendServiceInfo();
    }

    /**
     * Stores the payment SMS, its parts joined, and posts it with the network of the SIM that got
     * it.
     */
    private void smsReceived(Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || messages.length == 0) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (SmsMessage message : messages) {
            text.append(message.getMessageBody());
        }
        Sms sms = new Sms(0, messages[0].getOriginatingAddress(), text.toString(),
                messages[0].getTimestampMillis(), Sms.STATUS_PENDING);
        sms.setId(database.smsDao().insertAll(sms)[0]);
        statistics.increaseSmsReceived(1);
        int subscriptionId = intent.getIntExtra("android.telephony.extra.SUBSCRIPTION_INDEX",
                intent.getIntExtra("subscription", -1));
        postSms(sms, TransfertFragment.getReseauStringFromConstants(reseauOfSubscription(subscriptionId)));
        statistics.setSmsPending(database.smsDao().getAllByStatus(Sms.STATUS_PENDING).size());
    }

    /**
     * The network of the SIM with that subscription id, or of the only SIM when the id is unknown.
     */
    private int reseauOfSubscription(int subscriptionId) {
        try {
            List<SimInfo> sims = TelephonyUtils.getSIMInfo(this, null);
            for (SimInfo sim : sims) {
                if (sim.getId_() == subscriptionId || (subscriptionId == -1 && sims.size() == 1)) {
                    if (TransfertFragment.ORANGE_MNC.equals(sim.getMnc())) {
                        return TransfertFragment.RESEAU_ORANGE;
                    } else if (TransfertFragment.TELMOB_MNC.equals(sim.getMnc())) {
                        return TransfertFragment.RESEAU_TELMOB;
                    }
                }
            }
        } catch (PreLollipopException | SecurityException e) {
            Timber.w("reseauOfSubscription: %s", e.getMessage());
        }
        return TransfertFragment.RESEAU_UNKNOWN;
    }

    private void postSms(Sms sms, String reseau) {
        statistics.increaseSmsProcessed(1);
        try {
            Response<Void> response = fasoPharmaciesService.createFromSms(authorization(),
                    new SmsBodyParams(reseau, sms.getText(), sms.getTimestamp())).execute();
            if (response.isSuccessful()) {
                sms.setStatus(Sms.STATUS_SENT);
                database.smsDao().updateAll(sms);
                statistics.increaseSmsSuccess(1);
                return;
            }
            Timber.w("paiements answered %d", response.code());
        } catch (IOException e) {
            Timber.w("paiements failed: %s", e.getMessage());
        }
        statistics.increaseSmsFailures(1);
    }

    /**
     * Sends the SMS the server asked for from the SIM in its slot, one row and one pair of
     * progress reports per part.
     */
    private void notificationSms(Intent intent) {
        statistics.increaseNotifReceived(intent.getIntExtra("notif_received", 0));
        String destinataire = intent.getStringExtra("notif_destinataire");
        String contenu = intent.getStringExtra("notif_contenu");
        int puce = intent.getIntExtra("notif_puce", 0);
        SmsManager smsManager = smsManagerForSlot(puce);
        ArrayList<String> parts = smsManager.divideMessage(contenu);

        MyNotificationSms[] rows = new MyNotificationSms[parts.size()];
        for (int i = 0; i < parts.size(); i++) {
            rows[i] = new MyNotificationSms(0, intent.getLongExtra("notif_Id", 0), destinataire, parts.get(i),
                    puce, MyNotificationSms.STATUT_NOTIFIED, parts.size(), i + 1, null);
        }
        long[] localIds = database.myNotificationSmsDao().insertAll(rows);

        ArrayList<PendingIntent> sentIntents = new ArrayList<>();
        ArrayList<PendingIntent> deliveryIntents = new ArrayList<>();
        for (long localId : localIds) {
            sentIntents.add(progressIntent(ACTION_SMS_SENT, localId));
            deliveryIntents.add(progressIntent(ACTION_SMS_DELIVERED, localId));
        }
        reportSmsStatuses();
        if (parts.size() > 1) {
            smsManager.sendMultipartTextMessage(destinataire, null, parts, sentIntents, deliveryIntents);
        } else {
            smsManager.sendTextMessage(destinataire, null, contenu, sentIntents.get(0), deliveryIntents.get(0));
        }
    }

    private PendingIntent progressIntent(String action, long localId) {
        Intent intent = new Intent(action).setPackage(getPackageName()).putExtra("localId", localId);
        return PendingIntent.getBroadcast(this, (int) localId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private SmsManager smsManagerForSlot(int slot) {
        try {
            for (SimInfo sim : TelephonyUtils.getSIMInfo(this, null)) {
                if (sim.getSlot() == slot) {
                    return SmsManager.getSmsManagerForSubscriptionId(sim.getId_());
                }
            }
        } catch (PreLollipopException | SecurityException e) {
            Timber.w("smsManagerForSlot: %s", e.getMessage());
        }
        return SmsManager.getDefault();
    }

    private void smsProgress(long localId, boolean sent, int resultCode) {
        MyNotificationSms row = database.myNotificationSmsDao().getByLocalId(localId);
        if (row == null) {
            return;
        }
        if (!sent) {
            row.setStatut(MyNotificationSms.STATUT_DELIVERED);
        } else if (resultCode == Activity.RESULT_OK) {
            row.setStatut(MyNotificationSms.STATUT_SENT);
            statistics.increaseNotifSent(1);
        } else {
            row.setStatut(MyNotificationSms.STATUT_FAILED);
            row.setErreur(sendError(resultCode));
        }
        database.myNotificationSmsDao().updateAll(row);
        reportSmsStatuses();
    }

    static String sendError(int resultCode) {
        switch (resultCode) {
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                return "Echec de l'envoi";
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                return "Pas de service";
            case SmsManager.RESULT_ERROR_NULL_PDU:
                return "PDU nul";
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                return "Radio eteinte";
            default:
                return "Erreur " + resultCode;
        }
    }

    /**
     * Reports each SMS part whose statut changed. After a 2xx a delivered or failed part is done;
     * any other is marked reported until its next change.
     */
    private void reportSmsStatuses() {
        MyNotificationSmsDao dao = database.myNotificationSmsDao();
        try {
            for (MyNotificationSms row : dao.getAllNotificationStatusUpdates()) {
                Response<Void> response = fasoPharmaciesService.SmsStatut(authorization(),
                        new MySmsStatutBodyParams(row.getId(), row.getPartNumber(), row.getNumberOfParts(),
                                row.getStatut(), row.getErreur())).execute();
                MyNotificationSms current = dao.getByLocalId(row.getLocalId());
                if (!response.isSuccessful() || current == null || current.getStatut() != row.getStatut()) {
                    continue;
                }
                if (row.getStatut() == MyNotificationSms.STATUT_DELIVERED || row.getStatut() == MyNotificationSms.STATUT_FAILED) {
                    dao.delete(row.getLocalId());
                } else {
                    current.setStatut(MyNotificationSms.STATUT_REPORTED);
                    dao.updateAll(current);
                }
            }
        } catch (IOException e) {
            Timber.w("sms/statut failed: %s", e.getMessage());
        }
    }

    private void notificationUssd(Intent intent) {
        statistics.increaseUssdReceived(intent.getIntExtra("ussdcodeReceived", 0));
        String code = intent.getStringExtra("ussdcodeCode");
        int puce = intent.getIntExtra("ussdcodePuce", 0);
        long id = intent.getLongExtra("ussdcodeId", 0);
        MyNotificationUssd row = new MyNotificationUssd(0, id, code, puce, MyNotificationSms.STATUT_NOTIFIED, null);
        row.setLocalId(database.myNotificationUssdDao().insertAll(row)[0]);
        if (!TelephonyUtils.executeUssd(this, code.replace("#", "%23"), puce, id)) {
            row.setStatut(MyNotificationSms.STATUT_FAILED);
            row.setResponse("Le code USSD n'a pas pu etre compose");
            database.myNotificationUssdDao().updateAll(row);
            reportUssdStatuses();
        }
    }

    /**
     * Hands the network's answer to the USSD code being executed to the running service, if any.
     */
    static void ussdResponseReceived(final String response) {
        final SmsMonitorService service = instance;
        if (service == null) {
            return;
        }
        service.executor.execute(new Runnable() {
            @Override
            public void run() {
                service.ussdResponse(response);
            }
        });
    }

    private void ussdResponse(String response) {
        // A code the user dialled (id 0) is reported to no one.
        long id = TelephonyUtils.ussdId;
        MyNotificationUssd row = id == 0 ? null
                : database.myNotificationUssdDao().getByIdAndStatut(id, MyNotificationSms.STATUT_NOTIFIED);
        if (row == null) {
            return;
        }
        row.setResponse(response);
        row.setStatut(MyNotificationSms.STATUT_SENT);
        database.myNotificationUssdDao().updateAll(row);
        statistics.increaseUssdExecuted(1);
        reportUssdStatuses();
        sendServiceInfo();
    }

    private void reportUssdStatuses() {
        MyNotificationUssdDao dao = database.myNotificationUssdDao();
        try {
            for (MyNotificationUssd row : dao.getByStatuts(new int[]{MyNotificationSms.STATUT_SENT, MyNotificationSms.STATUT_FAILED})) {
                Response<Void> response = fasoPharmaciesService.UssdcodeStatut(authorization(),
                        new MyUssdcodeStatutBodyParams(row.getId(), row.getStatut(), row.getResponse())).execute();
                if (response.isSuccessful()) {
                    dao.delete(row.getLocalId());
                }
            }
        } catch (IOException e) {
            Timber.w("ussdcode/statut failed: %s", e.getMessage());
        }
    }

    /**
     * Answers the server's ping with the battery's state and the signal level of each SIM.
     */
    private void ping() {
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        StringBuilder gsmLevels = new StringBuilder();
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // A SIM's own signal strength can be read from Android 9 (API 28) on.
            List<SimInfo> sims = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? TelephonyUtils.getSIMInfo(this, null) : new ArrayList<SimInfo>();
            for (SimInfo sim : sims) {
                SignalStrength signalStrength = telephonyManager.createForSubscriptionId(sim.getId_()).getSignalStrength();
                gsmLevels.append(gsmLevels.length() > 0 ? ";" : "").append(sim.getSlot()).append(':')
                        .append(signalStrength == null ? 0 : signalStrength.getLevel());
            }
        } catch (PreLollipopException | SecurityException e) {
            Timber.w("ping: %s", e.getMessage());
        }
        execute(fasoPharmaciesService.pong(authorization(), new PongParams(level * 100 / scale,
                battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1),
                battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1), gsmLevels.toString())));
    }

    /**
     * Keeps the Firebase token and, while the service runs, registers it on the server.
     */
    public static void registerDeviceId(String token) {
        MPayApp.getContext().getSharedPreferences(SmsMonitorService.class.getSimpleName(), MODE_PRIVATE)
                .edit().putString(PREF_FCM_ID, token).apply();
        final SmsMonitorService service = instance;
        if (service == null) {
            return;
        }
        service.statistics.setFcmId(token);
        service.executor.execute(new Runnable() {
            @Override
            public void run() {
                service.postDeviceId();
            }
        });
    }

    private void postDeviceId() {
        if (statistics.getAccessKey() != null && statistics.getFcmId() != null) {
            execute(fasoPharmaciesService.registerDeviceId(authorization(),
                    new RegisterDeviceIdBodyParams(statistics.getFcmId(), LoginActivity.terminalId)));
        }
    }

    private void execute(Call<Void> call) {
        try {
            Response<Void> response = call.execute();
            Timber.d("%s answered %d", call.request().url(), response.code());
        } catch (IOException e) {
            Timber.w("%s failed: %s", call.request().url(), e.getMessage());
        }
    }

    /**
     * Every few minutes: posts the pending SMS again, reports the pending statuses and sends the
     * idle analytics events. A run that can't take the lock does nothing.
     */
    void periodicRun() {
        String uuid = UUID.randomUUID().toString();
        if (!statistics.acquirePendingSmsProcessingLock(uuid)) {
            return;
        }
        try {
            List<Sms> pending = database.smsDao().getAllByStatus(Sms.STATUS_PENDING);
            for (Sms sms : pending) {
                // The row keeps no network: that of the only SIM, if the phone has one.
                postSms(sms, TransfertFragment.getReseauStringFromConstants(reseauOfSubscription(-1)));
            }
            statistics.setSmsPending(database.smsDao().getAllByStatus(Sms.STATUS_PENDING).size());
            reportSmsStatuses();
            reportUssdStatuses();
            if (Analytics.analyticsDatabase != null) {
                for (Analytics analytics : Analytics.analyticsDatabase.analyticsDao().getAllIdle()) {
                    analytics.send();
                }
            }
            statistics.setLastRunTimestamp(System.currentTimeMillis());
            sendServiceInfo();
        } catch (RuntimeException e) {
            Timber.e(e, "periodicRun failed");
        } finally {
            statistics.releasePendingSmsProcessingLock(uuid);
        }
    }

    /**
     * Sends the service's figures to the activity.
     */
    private void sendServiceInfo() {
        Intent intent = new Intent(ACTION_SERVICE_INFO).setPackage(getPackageName());
        intent.putExtra(ServiceInfo.BUNDLE_STARTUPDATE, statistics.getStartupDate());
        intent.putExtra(ServiceInfo.BUNDLE_SMSSENT, String.valueOf(statistics.getSmsSuccess()));
        intent.putExtra(ServiceInfo.BUNDLE_SMSPENDING, String.valueOf(statistics.getSmsPending()));
        intent.putExtra(ServiceInfo.BUNDLE_NOTIFSENT, String.valueOf(statistics.getNotifSent()));
        intent.putExtra(ServiceInfo.BUNDLE_USSDCODESEXECUTED, String.valueOf(statistics.getUssdExecuted()));
        intent.putExtra(ServiceInfo.BUNDLE_EXPIRYDATE, statistics.getExpiryDate());
        sendBroadcast(intent);
    }
}
