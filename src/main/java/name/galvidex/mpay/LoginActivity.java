/*
 * Holds the activity-wide state: a ServiceInfo that fragments read through getServiceInfo and that
 * service broadcasts, the menu, setPage and getUssdCodes update, plus settings and a terminal id
 * kept in a private SharedPreferences file. While resumed, the activity listens for
 * SmsMonitorService.ACTION_SERVICE_INFO and, if the service is flagged started, asks for a fresh
 * copy; each reply is copied into ServiceInfo and redrawn on ServiceFragment. Web pages open by
 * setting ServiceInfo.url first and then pushing BrowserFragment, which loads that url. The static
 * email and password set here are what BrowserFragment uses to sign in to the site.
 */
package name.galvidex.mpay;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import name.galvidex.mpay.rest.RetrofitClientSSL;
import name.galvidex.mpay.rest.UssdCodesResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * The app's only activity. It hosts ServiceFragment, TransfertFragment and BrowserFragment, and
 * keeps the ServiceInfo they share.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Process-wide cache of the terminal id; null until getTerminalId first runs, then the same
     * value for every instance while the process lives.
     */
    public static String terminalId;

    /**
     * Keys in the settings file that getSettings opens; renaming one makes the stored value
     * unreachable and its default applies again.
     */
    private static final String PREF_TERMINAL_ID = "terminalId";
    private static final String PREF_LOGGED_ON_AT_LEAST_ONCE = "loggedOnAtLeastOnce";
    private static final String PREF_OLD_ANDROID_WARNING = "displayOldAndroidVersionsWarning";
    /**
     * Request code handed to the Play services error dialog, so its result can be told apart from
     * other requests.
     */
    private static final int PLAY_SERVICES_REQUEST = 9000;

    // The credentials of the last login, for BrowserFragment to sign in to the site.
    private static String email;
    /**
     * Static, so the values outlive a recreated activity but not the process; both stay null until
     * the setters run, and BrowserFragment skips signing in while either is null.
     */
    private static String password;

    /**
     * Created fresh or restored in onCreate, then changed in place by the receiver, openWebPage,
     * setPage and getUssdCodes; fragments hold no copy of their own.
     */
    private ServiceInfo mServiceInfo;

    /**
     * Copies the six service figures from the broadcast; an extra missing from the intent becomes
     * null in ServiceInfo, because getStringExtra answers null for absent keys.
     */
    private final BroadcastReceiver mServiceInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mServiceInfo.startupDate = intent.getStringExtra(ServiceInfo.BUNDLE_STARTUPDATE);
            mServiceInfo.smsSent = intent.getStringExtra(ServiceInfo.BUNDLE_SMSSENT);
            mServiceInfo.smsPending = intent.getStringExtra(ServiceInfo.BUNDLE_SMSPENDING);
            mServiceInfo.notifSent = intent.getStringExtra(ServiceInfo.BUNDLE_NOTIFSENT);
            mServiceInfo.ussdcodesExecuted = intent.getStringExtra(ServiceInfo.BUNDLE_USSDCODESEXECUTED);
            mServiceInfo.expiryDate = intent.getStringExtra(ServiceInfo.BUNDLE_EXPIRYDATE);
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // Redraws only when ServiceFragment is the shown fragment and its view exists; with
            // another fragment shown, or none, the new figures wait in ServiceInfo until
            // ServiceFragment displays them itself.
            if (fragment instanceof ServiceFragment && fragment.getView() != null) {
                ((ServiceFragment) fragment).displayServiceInfo();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Called for its side effect: it makes sure a terminal id exists and is cached before
        // anything else asks for it.
        getTerminalId();

        // A null bundle means a first start. On recreation the FragmentManager restores the
        // fragments itself, so adding ServiceFragment again here would stack a second copy, and
        // AppRater would count a launch that was only a rotation.
        if (savedInstanceState == null) {
            mServiceInfo = new ServiceInfo();
            AppRater.app_launched(this);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new ServiceFragment())
                    .commit();
        } else {
            // Rebuilds ServiceInfo from the values saveState wrote in onSaveInstanceState.
            mServiceInfo = new ServiceInfo(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so replies arrive only while the
        // activity is in front; the two calls must stay paired, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        registerReceiver(mServiceInfoReceiver, new IntentFilter(SmsMonitorService.ACTION_SERVICE_INFO));
        // Asks for figures only when the service is flagged started, since otherwise none would
        // answer; setPackage keeps the request inside this app.
        if (isServiceStarted()) {
            sendBroadcast(new Intent(SmsMonitorService.ACTION_REQUEST_SERVICE_INFO).setPackage(getPackageName()));
        }
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mServiceInfoReceiver);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps url, page and the figures across recreation; onCreate reads them back.
        mServiceInfo.saveState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Transfert opens a local fragment, the other known items open site pages, and unknown ids
        // fall through to super; returning true marks the item as handled.
        if (id == R.id.menu_transfert) {
            showFragment(new TransfertFragment());
        } else if (id == R.id.menu_faq) {
            openWebPage(RetrofitClientSSL.MPAY_FAQ_URL);
        } else if (id == R.id.menu_quickstart) {
            openWebPage(RetrofitClientSSL.MPAY_QUICKSTART_URL);
        } else if (id == R.id.menu_about) {
            openWebPage(RetrofitClientSSL.MPAY_ABOUT_URL);
        } else if (id == R.id.menu_notifications_sms) {
            openWebPage(RetrofitClientSSL.MPAY_NOTIFICATIONS_SMS_URL);
        } else if (id == R.id.menu_notifications_ussdcodes) {
            openWebPage(RetrofitClientSSL.MPAY_NOTIFICATIONS_USSDCODES_URL);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void showFragment(Fragment fragment) {
        // Replace plus addToBackStack lets Back return to the previous fragment instead of closing
        // the activity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void openWebPage(String url) {
        new Analytics(Analytics.BUTTON_CLICKED, "Web page opened: " + url).save();
        // Must come before BrowserFragment is created, because its onViewCreated loads
        // getServiceInfo().url; in the other order it would load the previous page's url.
        mServiceInfo.url = url;
        showFragment(new BrowserFragment());
    }

    public void openRegistrationWebPage() {
        openWebPage(RetrofitClientSSL.MPAY_WEB_REGISTER_URL);
    }

    public void openSubscriptionWebPage() {
        openWebPage(RetrofitClientSSL.MPAY_SUBSCRIPTION_URL);
    }

    public void openPaymentsWebPage() {
        openWebPage(RetrofitClientSSL.MPAY_PAYMENTS_URL);
    }

    public ServiceInfo getServiceInfo() {
        return mServiceInfo;
    }

    public void setPage(int page) {
        // Called from the fragments' onResume, so page always names the fragment shown last, for
        // example ServiceInfo.PAGE_WEB from BrowserFragment.
        mServiceInfo.page = page;
    }

    /**
     * The settings this activity keeps, also read where no activity exists. It is the file that
     * getPreferences(MODE_PRIVATE) opens.
     */
    private static SharedPreferences getSettings(Context context) {
        // Static with a Context argument, so isServiceStarted can reach the same file through the
        // application context when no activity exists.
        return context.getSharedPreferences(LoginActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public static boolean isServiceStarted() {
        // Reads a flag this class never writes; it is false until some other code stores true
        // under "serviceStarted".
        return getSettings(MPayApp.getContext()).getBoolean("serviceStarted", false);
    }

    /**
     * Resolves the id in three steps: the static cache, then the stored value, then a new random
     * UUID that is saved. On a first install the stored value is null, so a UUID is created and
     * saved; later launches read that same value until the app data is cleared.
     */
    public String getTerminalId() {
        if (terminalId == null) {
            SharedPreferences settings = getSettings(this);
            terminalId = settings.getString(PREF_TERMINAL_ID, null);
            if (terminalId == null) {
                terminalId = UUID.randomUUID().toString();
                // apply writes in the background, and the cache already holds the id, so callers
                // in the same process never see the gap.
                settings.edit().putString(PREF_TERMINAL_ID, terminalId).apply();
            }
        }
        return terminalId;
    }

    public boolean getLoggedOnAtLeastOnce() {
        // False on a first install, until setLoggedOnAtLeastOnce(true) is stored.
        return getSettings(this).getBoolean(PREF_LOGGED_ON_AT_LEAST_ONCE, false);
    }

    public void setLoggedOnAtLeastOnce(boolean loggedOnAtLeastOnce) {
        getSettings(this).edit().putBoolean(PREF_LOGGED_ON_AT_LEAST_ONCE, loggedOnAtLeastOnce).apply();
    }

    public boolean getDisplayOldAndroidVersionsWarning() {
        // Defaults to true, so the warning shows until setDisplayOldAndroidVersionsWarning(false)
        // is stored.
        return getSettings(this).getBoolean(PREF_OLD_ANDROID_WARNING, true);
    }

    public void setDisplayOldAndroidVersionsWarning(boolean display) {
        getSettings(this).edit().putBoolean(PREF_OLD_ANDROID_WARNING, display).apply();
    }

    /**
     * Package-private getter for BrowserFragment; the setters below are public.
     */
    static String getEmail() {
        return email;
    }

    public void setEmail(String newEmail) {
        email = newEmail;
    }

    static String getPassword() {
        return password;
    }

    public void setPassword(String newPassword) {
        password = newPassword;
    }

    /**
     * Adds permission to the list when it is not granted yet. Answers false where the user should
     * first be told why it is needed.
     */
    public boolean addPermission(List<String> permissionsList, String permission) {
        // Permission not granted: added to the list, with false returned when Android wants a
        // rationale shown first. Already granted: nothing is added and true is returned. A caller
        // can fill one list over several calls and then request it all at once.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            return !ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        return true;
    }

    /**
     * Shows Play services' own error dialog when they are missing or out of date.
     */
    public boolean checkGooglePlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int result = googleApiAvailability.isGooglePlayServicesAvailable(this);
        // Every result other than SUCCESS is logged and recorded in Analytics, and the method
        // returns false whether or not a dialog could be shown.
        if (result != ConnectionResult.SUCCESS) {
            Timber.w("Google Play services unavailable: %d", result);
            new Analytics(Analytics.WARNING, "Google Play services unavailable: " + result).save();
            // Only errors the user can fix, such as an outdated install, get Play services'
            // dialog; for the rest, false is the only signal.
            if (googleApiAvailability.isUserResolvableError(result)) {
                googleApiAvailability.getErrorDialog(this, result, PLAY_SERVICES_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    public void clearBrowserCookies() {
        // Clears every WebView cookie, so the site's session ends; the null callback means no one
        // is told when removal finishes.
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * Asynchronous: it returns at once, and ServiceInfo changes only later, in onResponse, so a
     * caller cannot read the codes right after this call.
     */
    public void getUssdCodes() {
        new RetrofitClientSSL().getClient().getUssdCodes(getTerminalId())
                .enqueue(new Callback<UssdCodesResponse>() {
                    @Override
                    public void onResponse(Call<UssdCodesResponse> call, Response<UssdCodesResponse> response) {
                        // Only HTTP 200 updates ServiceInfo; any other status or a network failure
                        // is only logged, and the previous codes and timestamp stay.
                        if (response.code() == 200) {
                            mServiceInfo.transfertOrange = response.body().getTransfertOrange();
                            mServiceInfo.transfertTelmob = response.body().getTransfertTelmob();
                            // Milliseconds since the epoch at which the codes were stored, marking
                            // how old they are.
                            mServiceInfo.timestampUssd = new Date().getTime();
                        } else {
                            Timber.e("API getUssdCodes returned %d", response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<UssdCodesResponse> call, Throwable t) {
                        Timber.e("API getUssdCodes failed %s", t.getMessage());
                    }
                });
    }

    /**
     * Hides the ad placeholder banner.
     */
    public void hideDisplayAds() {
        // GONE, not INVISIBLE, so the banner also gives up its space in the layout.
        findViewById(R.id.ad_banner).setVisibility(View.GONE);
    }

    /**
     * Shows the ad placeholder interstitial.
     */
    public void showInterstitialAd() {
        // A full-screen dialog without a title bar; only its close button, or Back, dismisses it,
        // and Analytics records each showing.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.ad_interstitial);
        dialog.findViewById(R.id.ad_interstitial_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        new Analytics(Analytics.INFOS, "Interstitial ad displayed").save();
    }
}
