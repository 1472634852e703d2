package name.galvidex.mpay;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * The phone's SIM cards and its dialler.
 */
public class TelephonyUtils {

    /**
     * Selects the SIMs on the networks the app serves. A null filter selects every active SIM.
     */
    public static final String[] SIM_INTEREST = {TransfertFragment.ORANGE_MNC, TransfertFragment.TELMOB_MNC};

    // The extras by which dual-SIM diallers choose the SIM of a call.
    private static final String[] SLOT_EXTRAS = {"com.android.phone.extra.slot", "slot", "simSlot",
            "sim_slot", "subscription", "Subscription", "phone", "simnum", "slotId", "slotIdx"};

    /**
     * The id of the USSD code last dialled, 0 for one the user dialled; its answer belongs to it.
     */
    static volatile long ussdId = 0L;

    public static int getSimCount(Context context, String[] filter) throws PreLollipopException {
        return getSIMInfo(context, filter).size();
    }

    public static List<SimInfo> getSIMInfo(Context context, String[] filter) throws PreLollipopException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            throw new PreLollipopException("No SubscriptionManager below Android 5.1");
        }
        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        List<SubscriptionInfo> subscriptions = subscriptionManager.getActiveSubscriptionInfoList();
        List<SimInfo> simInfos = new ArrayList<>();
        if (subscriptions == null) {
            return simInfos;
        }
        for (SubscriptionInfo info : subscriptions) {
            String mcc = String.valueOf(info.getMcc());
            String mnc = String.format("%02d", info.getMnc());
            if (filter == null || Arrays.asList(filter).contains(mnc)) {
                simInfos.add(new SimInfo(info.getSubscriptionId(), String.valueOf(info.getDisplayName()),
                        String.valueOf(info.getCarrierName()), info.getIccId(), info.getSimSlotIndex(), mcc, mnc));
            }
        }
        return simInfos;
    }

    /**
     * Dials code, whose '#' arrive already encoded, on the SIM in slot. Answers whether the call
     * was started.
     */
    public static boolean executeUssd(Context context, String code, int slot, long id) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            Timber.w("executeUssd: CALL_PHONE permission missing");
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + code));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (String extra : SLOT_EXTRAS) {
            intent.putExtra(extra, slot);
        }
        ussdId = id;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                List<PhoneAccountHandle> accounts = telecomManager.getCallCapablePhoneAccounts();
                if (slot < accounts.size()) {
                    intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, accounts.get(slot));
                }
            }
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            Timber.e(e, "executeUssd: the call could not be started");
            return false;
        }
    }
}
