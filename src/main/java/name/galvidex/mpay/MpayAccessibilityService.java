package name.galvidex.mpay;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import timber.log.Timber;

/**
 * Reads the network's answer to a USSD code from the dialog the phone app shows, closes the
 * dialog and hands the answer to SmsMonitorService.
 */
public class MpayAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                || event.getClassName() == null || !event.getClassName().toString().contains("AlertDialog")) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (CharSequence line : event.getText()) {
            text.append(text.length() > 0 ? "\n" : "").append(line);
        }
        Timber.d("USSD answer from %s: %s", event.getPackageName(), text);
        performGlobalAction(GLOBAL_ACTION_BACK);
        SmsMonitorService.ussdResponseReceived(text.toString());
    }

    @Override
    public void onInterrupt() {
    }
}
