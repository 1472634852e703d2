/*
 * Receives Firebase Cloud Messaging callbacks: a refreshed token goes to
 * SmsMonitorService.registerDeviceId, and each incoming data message becomes a broadcast Intent.
 * Messages are dropped unless LoginActivity reports the service as started. The data map's "type"
 * key picks one of three actions (sms, ussd, ping), each with its own extra names, which receivers
 * of those actions must read under the same keys. Any other type is saved as an Analytics warning
 * and nothing is broadcast.
 */
package name.galvidex.mpay.fcm;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import name.galvidex.mpay.Analytics;
import name.galvidex.mpay.LoginActivity;
import name.galvidex.mpay.SmsMonitorService;

import timber.log.Timber;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        Timber.d("Refreshed token: %s", token);
        // Send token to server
        SmsMonitorService.registerDeviceId(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Timber.d("firebase message from: %s", remoteMessage.getFrom());

        // The check comes before the payload is read, so a message arriving while the service is
        // stopped is lost, not queued.
        if(!LoginActivity.isServiceStarted()) {
            Timber.d("Service is not running: dropping message");
            return;
        }

        Timber.d("Service is running: processing message");

        // Message data payload
        if (remoteMessage.getData().size() > 0) {
            Timber.d("firebase Message data payload: %s", remoteMessage.getData());
            String destinataire;
            int puce;
            String smsContent;

            Map<String, String> data = remoteMessage.getData();

            String type = data.get("type");

            Intent myIntent = null;
            if ("sms".equals(type)) {
                // SMS
                myIntent = new Intent("MPay.MyNotificationSms");

                destinataire = data.get("destinataire");
                // Integer.parseInt and Long.parseLong throw NumberFormatException when puce or id
                // is missing or not numeric; nothing here catches it, so the message is abandoned
                // before any broadcast.
                puce = Integer.parseInt(data.get("puce"));
                smsContent = data.get("contenu");

                myIntent.putExtra("notif_destinataire", destinataire);
                myIntent.putExtra("notif_puce", puce);
                myIntent.putExtra("notif_contenu", smsContent);
                myIntent.putExtra("notif_Id", Long.parseLong(data.get("id")));
                myIntent.putExtra("notif_received", 1);

                Timber.d("Intent created for SMS Notification: id: %s, destinataire: %s, puce: %s, contenu: %s", data.get("id"), data.get("destinataire"), data.get("puce"), data.get("contenu"));
            } else if ("ussd".equals(type)) {
                // USSD
                myIntent = new Intent("MPay.MyNotificationUssd");

                puce = Integer.parseInt(data.get("puce"));
                String ussdcode = data.get("ussdcode");

                myIntent.putExtra("ussdcodePuce", puce);
                myIntent.putExtra("ussdcodeCode", ussdcode);
                myIntent.putExtra("ussdcodeId", Long.parseLong(data.get("id")));
                myIntent.putExtra("ussdcodeReceived", 1);

                Timber.d("Intent created for USSD Notification");
            } else if ("ping".equals(type)) {
                // Ping
                myIntent = new Intent("MPay.MyNotificationPing");

                Timber.d("Intent created for Ping");
            } else {
                // Type inconnu!!
                Timber.d("Notification type unknown; aborting...");
                // String.valueOf turns a missing type into the text null. Returning here also
                // skips the notification-payload log below.
                Analytics analytics = new Analytics(Analytics.WARNING, "Unknown notification type: " + String.valueOf(type));
                analytics.save();
                return;
            }

            // Every broadcast carries data=true, including ping, which has no other extras.
            myIntent.putExtra("data", true);
            sendBroadcast(myIntent);

            Timber.d("Intent was sent: %s", myIntent);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Timber.d("firebase message Notification Body: %s", remoteMessage.getNotification().getBody());
        }
    }
}
