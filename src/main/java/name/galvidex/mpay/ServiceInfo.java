/*
 * Holds the state shared between the activity and its fragments: service counters kept as display
 * strings, the subscription expiry, the current page and URL, launch, pause and USSD timestamps,
 * and two transfer templates. saveState writes it into a Bundle under the BUNDLE_ keys and the
 * Bundle constructor reads it back, so both must use the same keys. accessKey is not among them,
 * so a restored instance has a null key.
 */
package name.galvidex.mpay;

import android.os.Bundle;

import java.util.Date;

public class ServiceInfo
{
	/**
	 * Each key is used by both saveState and the Bundle constructor; renaming it in only one of
	 * them loses that value on restore.
	 */
	static final String BUNDLE_STARTUPDATE = "startupDate";
	static final String BUNDLE_SMSPENDING = "smsPending";
	static final String BUNDLE_SMSSENT = "smsSent";
    static final String BUNDLE_NOTIFSENT = "notifSent";
    static final String BUNDLE_USSDCODESEXECUTED = "ussdcodesExecuted";
	static final String BUNDLE_EXPIRYDATE = "expiryDate";
	static final String BUNDLE_PAGE = "page";
    static final String BUNDLE_URL = "url";
    static final String BUNDLE_LAUNCH_TIMESTAMP = "timestampLaunch";
    static final String BUNDLE_PAUSE_TIMESTAMP = "timestampPause";
	static final String BUNDLE_TRANSFERT_ORANGE = "orange_transfert";
	static final String BUNDLE_TRANSFERT_TELMOB = "telmob_transfert";
    static final String BUNDLE_USSD_SENT = "ussdSent";
    static final String BUNDLE_USSD_TIMESTAMP = "timestampUssd";

    /**
     * Values for page; PAGE_LOGIN is the default and the value ServiceFragment sets on resume.
     */
    static final int PAGE_LOGIN = 10;
    static final int PAGE_WEB = 11;
    static final int PAGE_TRANSFERT = 12;

	/**
	 * Counters are display strings, "-" until real values are set.
	 */
	String startupDate = "-";
	String smsPending = "-";
	String smsSent = "-";
	String notifSent = "-";
	String ussdcodesExecuted = "-";
	String expiryDate = null;
	String url = null;
    String accessKey;
	int page = PAGE_LOGIN;
	long timestampLaunch = new Date().getTime();
	long timestampPause = 0;
	long timestampUssd = 0;
	String transfertOrange;
	String transfertTelmob;
	boolean ussdCodeSent = false;

	ServiceInfo() {
		// default transfert
        // *144*2*1*NUMERO*MONTANT#
        transfertOrange = "*144*2*1*%NUMERO%*%MONTANT%#";
        // *555*2*1*NUMERO*MONTANT#
        transfertTelmob = "*555*2*1*%NUMERO%*%MONTANT%#";
    }

	/**
	 * A missing key gives null for strings, 0 for numbers and false for ussdCodeSent, overriding
	 * the field defaults: a bundle without "page" yields page 0, not PAGE_LOGIN.
	 */
	ServiceInfo(Bundle bundle) {
		startupDate = bundle.getString(BUNDLE_STARTUPDATE);
		smsPending = bundle.getString(BUNDLE_SMSPENDING);
		smsSent = bundle.getString(BUNDLE_SMSSENT);
		notifSent = bundle.getString(BUNDLE_NOTIFSENT);
		ussdcodesExecuted = bundle.getString(BUNDLE_USSDCODESEXECUTED);
		expiryDate = bundle.getString(BUNDLE_EXPIRYDATE);
		page = bundle.getInt(BUNDLE_PAGE);
        url = bundle.getString(BUNDLE_URL);
        timestampLaunch = bundle.getLong(BUNDLE_LAUNCH_TIMESTAMP);
		timestampPause = bundle.getLong(BUNDLE_PAUSE_TIMESTAMP);
		timestampUssd = bundle.getLong(BUNDLE_USSD_TIMESTAMP);
        ussdCodeSent = bundle.getBoolean(BUNDLE_USSD_SENT);
		transfertOrange = bundle.getString(BUNDLE_TRANSFERT_ORANGE);
		transfertTelmob = bundle.getString(BUNDLE_TRANSFERT_TELMOB);
	}

	void saveState(Bundle outState)
	{
		outState.putString(BUNDLE_STARTUPDATE, startupDate);
		outState.putString(BUNDLE_SMSPENDING, smsPending);
		outState.putString(BUNDLE_SMSSENT, smsSent);
		outState.putString(BUNDLE_NOTIFSENT, notifSent);
		outState.putString(BUNDLE_USSDCODESEXECUTED, ussdcodesExecuted);
		outState.putString(BUNDLE_EXPIRYDATE, expiryDate);
		outState.putInt(BUNDLE_PAGE, page);
		outState.putString(BUNDLE_URL, url);
		outState.putLong(BUNDLE_LAUNCH_TIMESTAMP, timestampLaunch);
		// Writes the time of saving rather than the field, so after a restore timestampPause holds
		// the moment the state was saved, while timestampLaunch keeps the original launch time.
		outState.putLong(BUNDLE_PAUSE_TIMESTAMP, new Date().getTime());
		outState.putString(BUNDLE_TRANSFERT_TELMOB, transfertTelmob);
		outState.putString(BUNDLE_TRANSFERT_ORANGE, transfertOrange);
		outState.putLong(BUNDLE_USSD_TIMESTAMP, timestampUssd);
		outState.putBoolean(BUNDLE_USSD_SENT, ussdCodeSent);
	}
}
