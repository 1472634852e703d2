/*
 * Drives the screen that starts and stops SmsMonitorService and shows its figures. A start runs
 * through requestPermissions, which asks for the phone and SMS permissions still to be granted. It
 * then goes to attemptLogin, which checks the form, and to authenticate, which posts the
 * credentials through the Retrofit service. On success realStartService launches the service with
 * the returned access key and expiry, while a stop goes through startStopService. The host
 * LoginActivity is the shared state: it supplies the ServiceInfo, keeps credentials and
 * preferences, and its isServiceStarted result decides, in enableDisableButtons, whether the login
 * form or the service panels are shown.
 */
package name.galvidex.mpay;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import name.galvidex.mpay.rest.AuthenticationResponse;
import name.galvidex.mpay.rest.FasoPharmaciesBodyParams;
import name.galvidex.mpay.rest.FasoPharmaciesService;
import name.galvidex.mpay.rest.RetrofitClientSSL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * A login screen that offers login via email/password.
 */
public class ServiceFragment extends Fragment {

    // UI references.
    private View mProgressView;
    private View mLoginFormView;
    private LinearLayout mActionsLayout;
    private EditText mEmailView;
    private EditText mPasswordView;
    private Button mServiceStartStopButton;
    private Button mAfficherReleveButton;
    private Button mRegisterButton;
    private Button mAbonnementRenewButton;
    /**
     * Set in onAttach by casting the host context, so this fragment can only be attached to a
     * LoginActivity; credentials, preferences, navigation and the ServiceInfo all go through it.
     */
    private LoginActivity loginActivity;
    private LinearLayout mAuthenticationLayout;
    private LinearLayout mServiceInfoLayout;
    private TextView mDateExpirationAbonnementTextView;
    private TextView mSmsPendingTextView;
    private TextView mSmsSentTextView;
    private TextView mServiceStartupDateTextView;
    private TextView mNotifSentTextView;
    private TextView mUssdcodesExecutedTextView;
    /**
     * Taken from the activity in onResume and displayServiceInfo. authenticate writes accessKey
     * and expiryDate into it and realStartService copies them into the service intent, so it must
     * be set before a login starts.
     */
    private ServiceInfo mServiceInfo;
    /**
     * Built in onViewCreated, so a new client is created each time the view is recreated.
     */
    private FasoPharmaciesService mFasoPharmaciesService;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is any other activity.
        loginActivity = (LoginActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.service_fragment, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mFasoPharmaciesService = new RetrofitClientSSL().getClient();

        // getView() returns the view passed in, because onCreateView has already returned it.
        View fragmentView = getView();

        // Set up the login form.
        mEmailView = fragmentView.findViewById(R.id.email);

        mPasswordView = fragmentView.findViewById(R.id.password);
        // Pressing Done, or Enter (reported as IME_NULL), on the password field follows the same
        // path as the start button when the service is stopped; returning true marks the action as
        // handled.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    requestPermissions();
                    return true;
                }
                return false;
            }
        });

        mServiceStartStopButton = fragmentView.findViewById(R.id.service_start_stop_button);

        mServiceStartStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startClicked();
            }
        });

        mLoginFormView = fragmentView.findViewById(R.id.login_form);
        mProgressView = fragmentView.findViewById(R.id.login_progress);

        mAuthenticationLayout = fragmentView.findViewById(R.id.authentication);
        mServiceInfoLayout = fragmentView.findViewById(R.id.service_info);

        mSmsPendingTextView = fragmentView.findViewById(R.id.sms_pending_value);
        mSmsSentTextView = fragmentView.findViewById(R.id.sms_sent_value);
        mServiceStartupDateTextView = fragmentView.findViewById(R.id.service_startup_date_value);

        mNotifSentTextView = fragmentView.findViewById(R.id.notif_sent_value);
        mUssdcodesExecutedTextView = fragmentView.findViewById(R.id.ussdcodes_executed_value);

        mRegisterButton = fragmentView.findViewById(R.id.register_button);

        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginActivity.openRegistrationWebPage();
            }
        });

        // The register button is offered only until a first successful login, after which
        // authenticate records setLoggedOnAtLeastOnce(true) and hides it at once.
        if (!loginActivity.getLoggedOnAtLeastOnce()) {
            mRegisterButton.setVisibility(View.VISIBLE);
        } else {
            mRegisterButton.setVisibility(View.GONE);
        }

        mAbonnementRenewButton = fragmentView.findViewById(R.id.renew_abonnement_button);

        mAbonnementRenewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginActivity.openSubscriptionWebPage();
            }
        });

        mAfficherReleveButton = fragmentView.findViewById(R.id.view_releve_button);

        mAfficherReleveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginActivity.openPaymentsWebPage();
            }
        });

        mDateExpirationAbonnementTextView = fragmentView.findViewById(R.id.date_expiration_abonnement);
        mActionsLayout = fragmentView.findViewById(R.id.layout_actions);

        // execute this only at creation time
        if (savedInstanceState == null) {
            // On recreation the layout is still switched by onResume, which calls
            // enableDisableButtons on every resume; only the analytics event is limited to a fresh
            // creation.
            enableDisableButtons();
            new Analytics(Analytics.ACTIVITY_START, "Service fragment displayed").save();
        }
    }
    
    /**
     * Routes the shared button: a running service is stopped directly, while a start first needs
     * the permissions and a successful login.
     */
    private void startClicked() {
        new Analytics(Analytics.BUTTON_CLICKED, "Start/Stop service button clicked").save();
        if (LoginActivity.isServiceStarted()) {
            startStopService();
        } else {
            requestPermissions();
        }
    }

    /**
     * Only checks that both fields are non-empty; the email format is not checked. The password is
     * tested before the email, so when both are empty focusView ends on the email field. The
     * spinner is shown before the Play Services check and hidden again if that check fails.
     */
    private void attemptLogin() {
        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and authenticate asynchronously
            showProgress(true);
            if (loginActivity.checkGooglePlayServices()) {
                authenticate(email, password);
            } else {
                showProgress(false);
            }
        }
    }

    /**
     * Needs mServiceInfo to be non-null. accessKey is cleared first, so no key from an earlier
     * login stays in mServiceInfo while this call is pending or after it is rejected.
     */
    private void authenticate(final String email, final String password) {
        Timber.d("in authenticate,... email= %s -- password=xxxxxx", email);
        mServiceInfo.accessKey = null;

        Call<AuthenticationResponse> call =
                mFasoPharmaciesService.authenticate(new FasoPharmaciesBodyParams(email, password));

        call.enqueue(new Callback<AuthenticationResponse>() {
            @Override
            public void onResponse(Call<AuthenticationResponse> call, Response<AuthenticationResponse> response) {
                Timber.d("REST API call successful: response = %d", response.code());
                // Retrofit returns a null body for non-2xx responses, so the body is only read
                // inside the isSuccessful branch.
                AuthenticationResponse authenticationResponse = response.body();

                // On success the key and expiry are stored before realStartService puts them into
                // the service intent; the spinner is left showing here and displayServiceInfo
                // hides it when it runs.
                if (response.isSuccessful()) {
                    mServiceInfo.accessKey = authenticationResponse.getAccessKey();
                    mServiceInfo.expiryDate =  authenticationResponse.getExpiry();
                    loginActivity.hideDisplayAds();
                    loginActivity.setLoggedOnAtLeastOnce(true);
                    loginActivity.setEmail(email);
                    loginActivity.setPassword(password);
                    mRegisterButton.setVisibility(View.GONE);
                    // Resets the static loginAttempts counter kept by BrowserFragment, so a
                    // successful login here clears it as well.
                    BrowserFragment.loginAttempts = 0;
                    Timber.d("accessKey = xxxxxx");
                    realStartService();
                }  else {
                    Toast.makeText(loginActivity, getString(R.string.authentication_failure_check_password),
                            Toast.LENGTH_LONG).show();
                    showProgress(false);
                }
                // Runs for both outcomes, so the form or the service panels match what
                // LoginActivity.isServiceStarted now reports.
                enableDisableButtons();
            }

            @Override
            public void onFailure(Call<AuthenticationResponse> call, Throwable t) {
                showProgress(false);
                Timber.d("Rest API call failed... %s \n",call.request().toString());
                Timber.d( "Error was: %s\n", t.getMessage());
                // The throwable's message is appended to the localized failure text, so the user
                // sees the reason the call failed.
                Toast.makeText(loginActivity, getString(R.string.authentication_failure_other_reason) + t.getMessage(),
                        Toast.LENGTH_LONG).show();
                showProgress(false);
                enableDisableButtons();
            }
        });
    }

    /**
     * Shows the ongoing activity bar.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Each view's visibility is set immediately and set again when its fade ends, and
            // INVISIBLE keeps the hidden view's space so the layout does not jump. The listener is
            // replaced on every call, so after a quick show(true) then show(false) the end state
            // of the last call is the one applied.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mLoginFormView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mProgressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            mLoginFormView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Stopping clears browser cookies and the stored email and password and writes
     * serviceStarted=false, so nothing from this session is kept for the next start.
     */
    private void startStopService() {

        Timber.d("StartStopService was called");

        if (LoginActivity.isServiceStarted()) {
            // if service is running, stop it
            Toast.makeText(loginActivity, R.string.notification_service_stopping, Toast.LENGTH_SHORT).show();
            loginActivity.clearBrowserCookies();

            Intent serviceIntent = new Intent(loginActivity, SmsMonitorService.class);
            loginActivity.stopService(serviceIntent);
            loginActivity.setEmail(null);
            loginActivity.setPassword(null);

            // getPreferences opens the activity's private preference file, the same one
            // realStartService writes true into.
            SharedPreferences.Editor editor = loginActivity.getPreferences(Context.MODE_PRIVATE).edit();
            editor.putBoolean("serviceStarted", false);
            editor.apply();
            enableDisableButtons();
        } else {
            realStartService();
        }
    }

    /**
     * Builds two lists: permissionsList, filled only through LoginActivity.addPermission, holds
     * what goes to the system request, and permissionsNeeded holds a readable name for each
     * addPermission call that returned false. An empty permissionsList lets login proceed at once;
     * otherwise login resumes from onRequestPermissionsResult under request code 103.
     */
    private void requestPermissions() {

        List<String> permissionsNeeded = new ArrayList<>();
        final List<String> permissionsList = new ArrayList<>();

        if (!loginActivity.addPermission(permissionsList, Manifest.permission.READ_SMS))
            permissionsNeeded.add(getString(R.string.read_sms));
        if (!loginActivity.addPermission(permissionsList, Manifest.permission.RECEIVE_SMS))
            permissionsNeeded.add(getString(R.string.receive_sms));
        if (!loginActivity.addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE))
            permissionsNeeded.add(getString(R.string.read_phone_state));
        if (!loginActivity.addPermission(permissionsList, Manifest.permission.SEND_SMS))
            permissionsNeeded.add(getString(R.string.send_sms));
        if (!loginActivity.addPermission(permissionsList, Manifest.permission.CALL_PHONE))
            permissionsNeeded.add(getString(R.string.call_phone));

        if (permissionsList.size() > 0) {

            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = getString(R.string.permissions_request)
                        + permissionsNeeded.get(0);

                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);

                message = message + ".";

                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
                                    // The two-argument call resolves to
                                    // Fragment.requestPermissions, not to this no-argument method,
                                    // so results come back to this fragment's
                                    // onRequestPermissionsResult with code 103. Cancel dismisses
                                    // the dialog without any request, leaving the service stopped.
                                    requestPermissions(permissionsList.
                                                    toArray(new String[permissionsList.size()]),
                                            103);
							}
                        });
			
                return;
            }
            // Without any rationale names the system request goes out directly, with no dialog.
            requestPermissions(permissionsList.toArray
                            (new String[permissionsList.size()]),
                    103);

            // Returning here leaves attemptLogin to the permission result callback.
            return;
        }
        attemptLogin();
	}
	
	/**
	 * Shared by the permission rationale and the accessibility prompt; the negative button has no
	 * listener, so it only dismisses the dialog.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(loginActivity)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
                .setNegativeButton("Annuler", null)
                .create()
                .show();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

       // Every permission starts as the phone holds it, so one that was already granted, and so
       // left out of the request, does not block the check, and an interrupted request, whose
       // arrays are empty, grants nothing. Only the returned results overwrite entries.
       Map<String, Integer> perms = new HashMap<>();

        // Code 103 matches the requests issued in requestPermissions; any other code goes to the
        // superclass.
        switch (requestCode) {
            case 103:
                perms.put(Manifest.permission.READ_SMS, ContextCompat.checkSelfPermission(loginActivity, Manifest.permission.READ_SMS));
                perms.put(Manifest.permission.RECEIVE_SMS, ContextCompat.checkSelfPermission(loginActivity, Manifest.permission.RECEIVE_SMS));
                perms.put(Manifest.permission.READ_PHONE_STATE, ContextCompat.checkSelfPermission(loginActivity, Manifest.permission.READ_PHONE_STATE));
                perms.put(Manifest.permission.SEND_SMS, ContextCompat.checkSelfPermission(loginActivity, Manifest.permission.SEND_SMS));
                perms.put(Manifest.permission.CALL_PHONE, ContextCompat.checkSelfPermission(loginActivity, Manifest.permission.CALL_PHONE));

                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                // permissions and grantResults are parallel arrays. All five keys were put above,
                // so each get returns a value and unboxing never meets null. Only when all five
                // are granted does the flow continue to attemptLogin; a single denial shows a
                // toast, and the user has to press start again.
                if (perms.get(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                    // All Permissions Granted
                    new Analytics(Analytics.PERMISSIONS, "Service permissions granted").save();
                    attemptLogin();
                } else {
                    // Permission Denied
                    new Analytics(Analytics.PERMISSIONS, "Service permissions denied").save();
                    Toast.makeText(loginActivity, R.string.permissions_denied, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Starts SmsMonitorService and records serviceStarted=true before checking accessibility, so
     * the service runs even if the user declines the accessibility prompt. The "accesskey" and
     * "expiry_date" extras carry the values authenticate stored in mServiceInfo.
     */
    private void realStartService() {

        Toast.makeText(loginActivity, R.string.notification_service_starting, Toast.LENGTH_SHORT)
                .show();
        Timber.d("realStartService: mAccessKey = xxxxxx");

        Intent serviceIntent = new Intent(loginActivity, SmsMonitorService.class);
        serviceIntent.putExtra("accesskey", mServiceInfo.accessKey);
        serviceIntent.putExtra("expiry_date", mServiceInfo.expiryDate);

        loginActivity.startService(serviceIntent);

        SharedPreferences.Editor editor = loginActivity.getPreferences(Context.MODE_PRIVATE).edit();
        editor.putBoolean("serviceStarted", true);
        editor.apply();

        // The prompt appears on every start until MpayAccessibilityService is enabled; OK opens
        // the system accessibility settings, where the user has to switch it on.
        if (!isAccessibilityServiceEnabled(loginActivity, MpayAccessibilityService.class)) {
            showMessageOKCancel(getString(R.string.accessibility_service_prompt),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Timber.d("opening accessibility settings...");
                            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            startActivity(intent);
                        }
                    });
        }
        enableDisableButtons();
    }

    /**
     * The guard matters because enableDisableButtons can run from onViewCreated before onResume
     * has set mServiceInfo. The expiry is compared with the current time: one day after now gives
     * the valid text, while exactly now counts as expired because after() is strict. The date is
     * then appended as day, full French month name and four-digit year.
     */
    private void displayExpiryMessage() {
        if (mServiceInfo != null) {
            GregorianCalendar now = new GregorianCalendar();
            GregorianCalendar subscriptionExpiryDate = AuthenticationResponse.staticGetExpiryDate(mServiceInfo.expiryDate);
            String expiryMessage = (subscriptionExpiryDate.after(now) ?
                    getString(R.string.authentication_success_subscription_valid) :
                    getString(R.string.authentication_success_subscription_expired))
                    + " " + new SimpleDateFormat("dd MMMM yyyy", new Locale("fr"))
                    .format(subscriptionExpiryDate.getTime());
            mDateExpirationAbonnementTextView.setText(expiryMessage);
        }
    }

    /**
     * Running shows the service panels and action buttons and hides the login form; stopped does
     * the reverse. Clearing the email and password fields on the running side keeps typed
     * credentials off the screen, while the copies stored through setEmail and setPassword stay
     * until a stop clears them.
     */
    private void enableDisableButtons() {
        if (LoginActivity.isServiceStarted()) {
            mServiceStartStopButton.setText(R.string.action_stop_service);
            mAuthenticationLayout.setVisibility(View.GONE);
            mServiceInfoLayout.setVisibility(View.VISIBLE);
            mActionsLayout.setVisibility(View.VISIBLE);
            displayExpiryMessage();
            mEmailView.setText("");
            mPasswordView.setText("");
        } else {
            mServiceStartStopButton.setText(R.string.action_start_service);
            mAuthenticationLayout.setVisibility(View.VISIBLE);
            mServiceInfoLayout.setVisibility(View.GONE);
            mActionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces mServiceInfo with the activity's current copy and copies its string counters into
     * the text views, after hiding any spinner left from a successful login.
     */
    protected void displayServiceInfo() {

        if (mProgressView.getVisibility() == View.VISIBLE) {
            showProgress(false);
        }

        // loginActivity is only set in onAttach; this guard returns before any ServiceInfo is
        // read.
        if (loginActivity == null) {
            return;
        }

        // get service info
        mServiceInfo = loginActivity.getServiceInfo();

        mServiceStartupDateTextView.setText(mServiceInfo.startupDate);
        mSmsSentTextView.setText(mServiceInfo.smsSent);
        mSmsPendingTextView.setText(mServiceInfo.smsPending);
        mNotifSentTextView.setText(mServiceInfo.notifSent);
        mUssdcodesExecutedTextView.setText(mServiceInfo.ussdcodesExecuted);
        displayExpiryMessage();
    }

    /**
     * Runs on every return to the screen. It marks the activity's page as PAGE_LOGIN, refreshes
     * mServiceInfo before enableDisableButtons reads it, and fills the service panel only while
     * the service is running.
     */
    @Override
    public void onResume() {
        super.onResume();
        loginActivity.setPage(ServiceInfo.PAGE_LOGIN);
        Timber.d("ServiceFragment.onResume was called");
        new Analytics(Analytics.ACTIVITY_RESUME, "Service fragment resume").save();
        mServiceInfo = loginActivity.getServiceInfo();

        enableDisableButtons();

        // check if service is running
        if (LoginActivity.isServiceStarted()) {
            Timber.d("ServiceFragment.onResume: service is started");
            displayServiceInfo();
            loginActivity.hideDisplayAds();
        }
    }

    //Check whether accessibility service has been turned on
    public static boolean isAccessibilityServiceEnabled(Context context, Class<? extends AccessibilityService> service) {
        // An enabled service matches only when both its package name and its class name equal this
        // app's package and the given class, so a service with the same class name in another
        // package does not count. FEEDBACK_ALL_MASK lists enabled services of every feedback type,
        // and an empty list returns false.
        Timber.d("isAccessibilityServiceEnabled was called...");

        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> runningServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);

        for (AccessibilityServiceInfo serviceInfo : runningServices) {
            android.content.pm.ServiceInfo si = serviceInfo.getResolveInfo().serviceInfo;
            Timber.d("package = %s - name = %s", si.packageName, si.name);
            if (si.packageName.equals(context.getPackageName()) && si.name.equals(service.getName())) {
                return true;
            }
        }
        return false;
    }
}
