/*
 * Drives a money-transfer form: the user picks or types a recipient number, an amount, a network
 * and a SIM, and the fragment fills that network's USSD code template and hands it to
 * TelephonyUtils.executeUssd. On first display it counts SIMs, may show an old-Android warning,
 * then asks for contacts, phone-state and call permissions. Once they are granted it fills the SIM
 * spinner and opens the contact picker, whose result sets the number and guesses the network.
 * Templates live in the activity's ServiceInfo, and sendTransfert downloads them through Retrofit
 * while timestampUssd is still 0. ServiceInfo's ussdCodeSent flag and timestampPause tie a
 * successful send to onPause and onResume, which show an interstitial ad when the user returns
 * after more than five seconds.
 */
package name.galvidex.mpay;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import name.galvidex.mpay.rest.RetrofitClientSSL;
import name.galvidex.mpay.rest.UssdCodesResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * The host must be a LoginActivity: onAttach casts the context, and nearly every step reads the
 * activity's ServiceInfo or uses the activity as Context for dialogs, toasts and permission
 * checks.
 */
public class TransfertFragment extends Fragment {

    //UI References
    private View mTransfertsView;
    private Button mSendButton;
    private ProgressBar mTransfertProgress;
    private EditText mTransfertName;
    private EditText mTransfertNumber;
    private EditText mMontant;
    private Spinner mPucesSpinner;
    private RadioGroup mReseauRadiogroup;
    private RadioButton mOrangeRadio;
    private RadioButton mTelmobRadio;
    private ImageButton mDestinataireClearButton;
    private LinearLayout mPucesLayout;

    /**
     * Network codes returned by divineReseauFromNumber and getReseauFromUi; in realSendTransfert
     * they choose the USSD template, and RESEAU_UNKNOWN chooses none.
     */
    public final static int RESEAU_UNKNOWN = 0;
    public final static int RESEAU_TELMOB = 1;
    public final static int RESEAU_ORANGE = 2;
    /**
     * Compared with SimInfo.getMnc() in setReseauFromNumber to find the SIM that belongs to the
     * guessed network.
     */
    public final static String ORANGE_MNC = "02";
    public final static String TELMOB_MNC = "01";

    public final static String BUNDLE_PUCE_COUNT = "nb_puces";
    public final static String BUNDLE_PUCE_NAMEX = "puce_name_";

    private LoginActivity loginActivity;

    /**
     * Stays null until populateSimNames succeeds; realSendTransfert, validateForm and
     * setReseauFromNumber treat null as no SIM choice, which makes slot 0 the default.
     */
    List<SimInfo> simInfos = null;
    /**
     * SIM count from TelephonyUtils.getSimCount, set only on first display.
     */
    int pucesCount;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a LoginActivity.
        loginActivity = (LoginActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Timber.d("onCreate was called savedInstanceState is null? %b", (savedInstanceState==null));
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Timber.d("onCreateView was called savedInstanceState is null? %b", (savedInstanceState==null));
        return inflater.inflate(R.layout.transfert_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Timber.d("onViewCreated was called savedInstanceState is null? %b", (savedInstanceState==null));
        super.onViewCreated(view, savedInstanceState);
        //Initialize values in the view
        mTransfertsView = getView().findViewById(R.id.transfert_form);

        //Send button initialization
        mSendButton = mTransfertsView.findViewById(R.id.envoyer_btn);
        // Logs the click, then sendTransfert validates the form and disables the button while the
        // send is in progress.
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new Analytics(Analytics.BUTTON_CLICKED, "Trasfert button clicked")
                        .save();

                sendTransfert();
            }
        });
        mTransfertProgress = mTransfertsView.findViewById(R.id.transfert_progress);

        //Destinataire
        mTransfertName = mTransfertsView.findViewById(R.id.destinataire_value_name);
        mTransfertNumber = mTransfertsView.findViewById(R.id.destinataire_value_number);

        // A tap and gaining focus both open the contact picker, so moving into the name field by
        // keyboard also triggers it; without READ_CONTACTS a plain message is shown instead.
        mTransfertName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(loginActivity, Manifest.permission.READ_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED) {
                    displayContactsList();
                } else {
                    showMessageOK(getString(R.string.read_contacts_permission_denied),
                            null);
                }
            }
        });

        mTransfertName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (ContextCompat.checkSelfPermission(loginActivity, Manifest.permission.READ_CONTACTS)
                            == PackageManager.PERMISSION_GRANTED) {
                        displayContactsList();
                    } else {
                        showMessageOK(getString(R.string.read_contacts_permission_denied),
                                null);
                    }
                }
            }
        });

        // Leaving the number field guesses the network from the typed digits and ticks the
        // matching radio button; an unrecognised number leaves the radio group untouched.
        mTransfertNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                    setReseauFromNumber(mTransfertNumber.getText().toString());
            }
        });

        mDestinataireClearButton = mTransfertsView.findViewById(R.id.destinataire_clear_button);
        // Clears both recipient fields only; the network radio and the SIM selection keep their
        // values.
        mDestinataireClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTransfertName.setText("");
                mTransfertNumber.setText("");
            }
        });

        //Montant
        mMontant = mTransfertsView.findViewById(R.id.montant_value);

        //Puces
        mReseauRadiogroup = mTransfertsView.findViewById(R.id.reseau_radiogroup);
        mOrangeRadio = mTransfertsView.findViewById(R.id.orange_radio);
        mTelmobRadio = mTransfertsView.findViewById(R.id.telmob_radio);
        mPucesSpinner = mTransfertsView.findViewById(R.id.puce_spinner);
        mPucesLayout = mTransfertsView.findViewById(R.id.puce_layout);

        // Starts an early template download through the activity when none has been fetched yet;
        // sendTransfert repeats the check and downloads the templates itself if timestampUssd is
        // still 0.
        if (this.loginActivity.getServiceInfo().timestampUssd == 0L ) {
            this.loginActivity.getUssdCodes();
        }
        // A null bundle means first display: check SIMs and run the permission flow. On recreation
        // only the SIM list is rebuilt, because simInfos is not restored from the bundle.
        if(savedInstanceState == null) {

            //New Fragment
            new Analytics(Analytics.ACTIVITY_START, "Transfert fragment displayed")
                    .save();

            try {
                mPucesLayout.setVisibility(View.VISIBLE);
                pucesCount = TelephonyUtils.getSimCount(loginActivity,TelephonyUtils.SIM_INTEREST);
                // With no SIM nothing can be dialled, so confirming the message pops the fragment
                // off the back stack.
                if (pucesCount == 0) {
                    showMessageOK(getString(R.string.no_sim_cant_send_money),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    getFragmentManager().popBackStack();
                                }
                            });
                } else if (pucesCount > 1 && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                    // Several SIMs below Android M: when the warning is shown, its buttons call
                    // requestPermissions, so it is called here only when the warning is turned
                    // off.
                    if(!showOldAndroidVersionsWarning())
                        requestPermissions();
                } else {
                    requestPermissions();
                }
            } catch (PreLollipopException e) {
                // TelephonyUtils signals an old system with this exception; the SIM chooser is
                // hidden and simInfos stays null, so transfers use slot 0.
                mPucesLayout.setVisibility(View.GONE);
                if(!showOldAndroidVersionsWarning())
                    requestPermissions();
            }
        } else {
            // Rebuilding the SIM list needs only READ_PHONE_STATE; without it the chooser stays
            // hidden.
            if (ContextCompat.checkSelfPermission(loginActivity, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                mPucesLayout.setVisibility(View.VISIBLE);
                populateSimNames();
            } else
                mPucesLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPause() {
        Timber.d("onPause was called");
        new Analytics(Analytics.ACTIVITY_PAUSE, "Transfert fragment pause")
                .save();

        // The pause time is recorded only after a successful send, for the delay check in
        // onResume.
        ServiceInfo serviceInfo = loginActivity.getServiceInfo();
        if (serviceInfo.ussdCodeSent) {
            serviceInfo.timestampPause = (new Date()).getTime();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Timber.d("onResume was called");
        loginActivity.setPage(ServiceInfo.PAGE_TRANSFERT);
        new Analytics(Analytics.ACTIVITY_RESUME, "Transfert fragment resume")
                .save();

        ServiceInfo serviceInfo = loginActivity.getServiceInfo();
        if (serviceInfo.ussdCodeSent) {
            Timber.d("ussdCode was sent. checking delay");
            // More than 5000 ms between pause and resume shows the ad once and clears the flag.
            // For example, a pause at t and a resume at t+3000 keep the flag, and the next pause
            // overwrites timestampPause.
            long currentTimestamp = (new Date()).getTime();
            if (currentTimestamp - serviceInfo.timestampPause > 5000L) {
                Timber.d("delay has elapsed, interstitial Ad should be displayed");
                serviceInfo.ussdCodeSent = false;
                loginActivity.showInterstitialAd();
            }
        }
        super.onResume();
    }


    /**
     * Entry point of the send button. The button is disabled before any network work and
     * re-enabled by realSendTransfert or by the cancel button of the error dialog.
     */
    public void sendTransfert() {
        //Check if form is valid
        if (! validateForm())
            return;

        activateSendButton(false);

        //First get USSD codes if not yet downloaded
        if(loginActivity.getServiceInfo().timestampUssd == 0) {

            // Asynchronous request; on Android, Retrofit delivers the callbacks on the main
            // thread, so they may touch views.
            RetrofitClientSSL retrofit = new RetrofitClientSSL();
            retrofit.getClient().getUssdCodes(loginActivity.getTerminalId())
                    .enqueue(new Callback<UssdCodesResponse>() {

                        @Override
                        public void onResponse(Call<UssdCodesResponse> call, Response<UssdCodesResponse> response) {
                            // Only status 200 stores both templates and stamps timestampUssd with
                            // the current time, which stops later sends from downloading again.
                            if(response.code() == 200) {
                                Timber.d("API getUssdCodes return 200 OK");
                                ServiceInfo serviceInfo = loginActivity.getServiceInfo();
                                serviceInfo.transfertTelmob = response.body().getTransfertTelmob();
                                serviceInfo.transfertOrange = response.body().getTransfertOrange();
                                serviceInfo.timestampUssd = (new Date()).getTime();
                                realSendTransfert();
                            } else {
                                Timber.e("API getUssdCodes returned %d", response.code());
                                // Continuing still runs realSendTransfert with whatever templates
                                // ServiceInfo holds; if the chosen one is null, a toast is shown
                                // and the button is re-enabled.
                                showMessage(getString(R.string.error_ussd_codes_not_downloaded),
                                        getString(R.string.pursue_button),
                                        getString(R.string.cancel_button),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                realSendTransfert();
                                            }
                                        },
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                activateSendButton(true);
                                            }
                                        });
                            }
                        }

                        @Override
                        public void onFailure(Call<UssdCodesResponse> call, Throwable t) {
                            Timber.e("API getUssdCodes failed %s", t.getMessage());
                            // A network failure offers the same continue-or-cancel choice as a
                            // non-200 status.
                            showMessage(getString(R.string.error_ussd_codes_not_downloaded),
                                    getString(R.string.pursue_button),
                                    getString(R.string.cancel_button),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            realSendTransfert();
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            activateSendButton(true);
                                        }
                                    });
                        }
                    });
        } else {
            realSendTransfert();
        }

    }

    /**
     * Builds the USSD code from the stored template and the form fields, picks the SIM slot and
     * dials. It runs after validateForm with the button disabled, and both of its exits re-enable
     * the button.
     */
    public void realSendTransfert() {
        // Keeps only digits and drops a leading 226 that is followed by eight digits, so the
        // template receives for example 70123456.
        String numero = stripNumber(mTransfertNumber.getText().toString());
        String montant = mMontant.getText().toString();
        String ussdCode = null;

        ServiceInfo serviceInfo = loginActivity.getServiceInfo();

        // An unticked radio group gives RESEAU_UNKNOWN, which leaves ussdCode null.
        switch(getReseauFromUi()) {
            case RESEAU_ORANGE:
                ussdCode = serviceInfo.transfertOrange;
                break;
            case RESEAU_TELMOB:
                ussdCode = serviceInfo.transfertTelmob;
        }

        //Look for the SIM info to be used
        int puceSlot = 0;
        // There is no break: if two SIMs share a carrier name, the later one's slot wins. With
        // simInfos null the slot stays 0.
        if(simInfos != null) {
            String selectedPuce = mPucesSpinner.getSelectedItem().toString();
            for(SimInfo oneSim : simInfos) {
                if(oneSim.getCarrier_name().equals(selectedPuce)) {
                    puceSlot = oneSim.getSlot();

                    Timber.d("sendTransfert: SelectedPuce = %s, puceSlot = %d", selectedPuce, puceSlot);
                }
            }
        }

        Timber.d("number = %s, montant = %s, ussdCode = %s, puceSlot = %d (simInfos populated = %b",
                numero, montant, ussdCode, puceSlot, (simInfos != null));

        // No network chosen, or no template for it: nothing can be dialled.
        if (ussdCode == null) {
            Toast.makeText(this.loginActivity, R.string.error_no_transfert_code, Toast.LENGTH_SHORT).show();
            activateSendButton(true);
            return;
        }

        // Example: the template *1*%NUMERO%*%MONTANT%# with number 70123456 and amount 500 becomes
        // *1*70123456*500%23, with '#' written in its percent-encoded form %23.
        String fullCode = ussdCode.replace("%MONTANT%", montant)
                .replace("%NUMERO%", numero)
                .replace("#","%23");

        Timber.d("Code USSD à exécuter: %s", fullCode);

        // The sent flag is set only when executeUssd reports success. The send button is
        // re-enabled either way.
        if (TelephonyUtils.executeUssd(this.loginActivity,
                    fullCode,
                    puceSlot,
                0L)) {

            // onPause and onResume read this flag to time the interstitial ad.
            loginActivity.getServiceInfo().ussdCodeSent = true;
            new Analytics(Analytics.TRANSFERT, "Transfert sent").save();
        }
        activateSendButton(true);

    }

    /**
     * Keeps digits only, then removes a leading 226 when at least eight digits follow it, keeping
     * whatever follows. For example, +226 70 12 34 56 becomes 22670123456 and then 70123456; fewer
     * than eight digits after 226 leave the string unchanged.
     */
    private String stripNumber(String inputNumber) {
        return inputNumber.replaceAll("\\D","").replaceAll("^226\\s*(\\d{8})", "$1");
    }

    public void displayContactsList() {

        // Picks from phone-number rows rather than whole contacts, so the returned Uri names one
        // phone row; the result arrives in onActivityResult under request code 102.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, 102);
    }

    /**
     * Lists the carrier names of the SIMs of interest in the spinner, with the first item
     * selected. realSendTransfert and setReseauFromNumber later match SIMs by these names, not by
     * position.
     */
    public void populateSimNames() {

        try {
            mPucesLayout.setVisibility(View.VISIBLE);

            List<String> spinnerItemList = new ArrayList<>();

            // If getSIMInfo throws PreLollipopException, simInfos keeps its previous value and the
            // chooser is hidden.
            simInfos = TelephonyUtils.getSIMInfo(this.loginActivity, TelephonyUtils.SIM_INTEREST);

            for (SimInfo oneSim : simInfos) {
                spinnerItemList.add(oneSim.getCarrier_name());
            }

            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this.loginActivity, android.R.layout.simple_spinner_item, spinnerItemList);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            mPucesSpinner.setAdapter(spinnerAdapter);
            mPucesSpinner.setSelection(0);
        } catch (PreLollipopException e) {
            mPucesLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        Timber.d("In onRequestPermissionResult");

        // Each permission starts as the phone holds it, so ones missing from this request count as
        // already held. requestPermissions() only asks for what is still missing, so the arrays
        // may list just one or two of the three, or none when the request was interrupted.
        // requestCode is not checked.
        Map<String, Integer> perms = new HashMap<>();
        // Initial
        perms.put(Manifest.permission.CALL_PHONE, ContextCompat.checkSelfPermission(loginActivity, Manifest.permission.CALL_PHONE));
        perms.put(Manifest.permission.READ_PHONE_STATE, ContextCompat.checkSelfPermission(loginActivity, Manifest.permission.READ_PHONE_STATE));
        perms.put(Manifest.permission.READ_CONTACTS, ContextCompat.checkSelfPermission(loginActivity, Manifest.permission.READ_CONTACTS));

        // Fill with results
        for (int i = 0; i < permissions.length; i++)
            perms.put(permissions[i], grantResults[i]);

        // Check that all required permissions were granted
        if (perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

            // All three granted: the same continuation as requestPermissions when nothing was
            // missing.
            new Analytics(Analytics.PERMISSIONS, "Transfert permissions granted")
                .save();

            populateSimNames();
            displayContactsList();

        } else {

            new Analytics(Analytics.PERMISSIONS, "Transfert permissions denied")
                    .save();

            // Partial grant: the SIM list is still built when phone state is readable, but without
            // CALL_PHONE the fragment closes because it cannot dial. These two checks read the
            // live permission state, not the perms map.
            Toast.makeText(this.loginActivity, R.string.permissions_denied_transfert, Toast.LENGTH_SHORT)
                    .show();

            if (ContextCompat.checkSelfPermission(this.loginActivity, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                populateSimNames();
            }

            if (ContextCompat.checkSelfPermission(this.loginActivity, Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_DENIED) {
                getFragmentManager().popBackStack();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable  Intent data) {
        Timber.d("onActivityResult was called requestCode = %d, resultCode = %d, data = %s",
                requestCode, resultCode, ((data!=null)?data.toString():data));
        // Only request code 102, the contact picker, is handled here; any other code goes to the
        // superclass.
        switch (requestCode) {

            case 102:
                // On cancel nothing is filled in, but focus still moves to the amount field below.
                if (resultCode == Activity.RESULT_OK) {
                    // Get the URI and query the content provider for the phone number
                    Uri contactUri = data.getData();
                    Timber.d("Got a result: %s", contactUri.toString());

                    // Query the selected phone entry by its id
                    String contactId = contactUri.getLastPathSegment();

                    // The last path segment of the picked Uri is the phone row id, so this query
                    // selects that row with its number and display name.
                    Cursor cursor = this.loginActivity.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone._ID + "=?",
                            new String[]{contactId}, null);

                    int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int phoneNameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    String phoneNumber;
                    String phoneName;
                    // Fields are filled only when exactly one row matches; zero or several rows
                    // leave the form as it was.
                    if (cursor.getCount() == 1) {
                        if (cursor.moveToFirst()) {
                            phoneNumber = cursor.getString(phoneIndex);
                            phoneName = cursor.getString(phoneNameIndex);
                            Timber.d("Got phone number: %s: %s", phoneName, phoneNumber);

                            //Update UI
                            mTransfertName.setText(phoneName);
                            mTransfertNumber.setText(stripNumber(phoneNumber));
                            // Passes the raw number; divineReseauFromNumber strips non-digits
                            // itself and counts from the end, so the guess is the same as for the
                            // stripped text shown in the field.
                            setReseauFromNumber(phoneNumber);
                        } else {
                            Timber.w("OnActivityResult: No results");
                        }
                    }
                    cursor.close();


                }
                //Set focus on amount field
                mMontant.requestFocus();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Ticks the radio for the network guessed from the number. When SIMs are listed, it also
     * selects the spinner item of the SIM whose MNC matches that network. An unknown network
     * returns without changing anything.
     */
    private void setReseauFromNumber(String numero) {
        int reseau = divineReseauFromNumber(numero);
        String reseauString = null;
        switch(reseau) {
            case RESEAU_ORANGE:
                mOrangeRadio.setChecked(true);
                reseauString = ORANGE_MNC;
                break;
            case RESEAU_TELMOB:
                mTelmobRadio.setChecked(true);
                reseauString = TELMOB_MNC;
                break;
            default:
                return;
        }
        if(simInfos != null) {

            String carrierName = "";
            // There is no break: with several matching SIMs, the last one's carrier name is used.
            for(SimInfo info : simInfos) {
                if (info.getMnc().equals(reseauString)) {
                    carrierName = info.getCarrier_name();
                }
            }

            //Look for the network name in the list fo puce spinner and select it
            for (int i = 0; i < mPucesSpinner.getCount(); i++) {
                // Selection is by label, so SIMs that share a carrier name resolve to the later
                // item.
                if(mPucesSpinner.getItemAtPosition(i).toString().equals(carrierName))
                    mPucesSpinner.setSelection(i, true);
            }
        }
    }

    //REQ Permissions
    private void requestPermissions () {
        // loginActivity.addPermission fills permissionsList, and each false return adds a readable
        // name to permsNeeded. A non-empty permsNeeded shows a rationale dialog before the system
        // request.
        final List<String> permissionsList = new ArrayList<>();

        List<String> permsNeeded = new ArrayList<>();
        if (!loginActivity.addPermission(permissionsList, Manifest.permission.READ_CONTACTS))
            permsNeeded.add(getString(R.string.read_contacts));
        if (!loginActivity.addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE))
            permsNeeded.add(getString(R.string.read_phone_state));
        if (!loginActivity.addPermission(permissionsList, Manifest.permission.CALL_PHONE))
            permsNeeded.add(getString(R.string.call_phone));

        if (permissionsList.size() > 0) {
            if (permsNeeded.size() > 0) {
                // Need Rationale
                String message = getString(R.string.permissions_request_transfer) + permsNeeded.get(0);
                // Joins the names with commas after the first: names A, B and C give the prefix
                // followed by "A, B, C", and the caller adds the final period.
                for (int i = 1; i < permsNeeded.size(); i++)
                    message = message + ", " + permsNeeded.get(i);
                showMessageOKCancel(message + ".",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only OK sends the request; Cancel leaves the SIM list and the picker
                            // unset until the flow runs again.
                            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),104);
                        }
                    });
                return;
            }
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    104);
            return;
        }

        // Nothing is missing, so this continues as onRequestPermissionsResult does when all three
        // are granted.
        populateSimNames();
        displayContactsList();
    }




    /**
     * The cancel button has no listener, so it only dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, String okButtonLabel, String cancelButtonLabel) {
        new AlertDialog.Builder(loginActivity)
                .setMessage(message)
                .setPositiveButton(okButtonLabel, okListener)
                .setNegativeButton(cancelButtonLabel, null)
                .create()
                .show();
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        // Uses fixed OK and Annuler labels rather than string resources.
        showMessageOKCancel(message, okListener, "OK","Annuler");
    }

    /**
     * A null okListener, as the permission messages pass, just dismisses the dialog.
     */
    private void showMessageOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(loginActivity)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }

    /**
     * Guesses the network from the second of the last eight digits, ignoring non-digits. For
     * example, 70123456 gives digit 0, RESEAU_TELMOB; 75123456 gives 5, RESEAU_ORANGE; 8 and 9
     * give RESEAU_UNKNOWN. Because it counts from the end, 22675123456 still yields 5.
     */
    public static int divineReseauFromNumber(String number) {
        String tmpNumber = number.replaceAll("\\D","");
        if(tmpNumber.length() < 8) {
            //Impossible to find the network
            return RESEAU_UNKNOWN;
        }
        String codeReseau = tmpNumber.substring(tmpNumber.length() - 7, tmpNumber.length() - 6);

        // Cannot throw, because the substring is always a single digit.
        int codeReseauInt = Integer.parseInt(codeReseau);

        switch(codeReseauInt) {
            case 0:
            case 1:
            case 2:
            case 3:
                return RESEAU_TELMOB;
            case 4:
            case 5:
            case 6:
            case 7:
                return RESEAU_ORANGE;
        }
        //Return unknown by default
        return RESEAU_UNKNOWN;
    }

    /**
     * Checks run in the order number, amount, SIM, and each failure overwrites focusView, so the
     * last failing field gets focus: with number and amount both empty, the amount field does. The
     * SIM check applies only when simInfos was populated.
     */
    private boolean validateForm() {
        // Reset errors.
        mTransfertNumber.setError(null);
        mMontant.setError(null);

        // Store values at the time of the transfert attempt.
        String transfertNumber = mTransfertNumber.getText().toString();
        String montant = mMontant.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid transfert number.
        if (TextUtils.isEmpty(transfertNumber)) {
            mTransfertNumber.setError(getString(R.string.error_field_required));
            focusView = mTransfertNumber;
            cancel = true;
        }

        // Check for a valid transfert amount.
        if (TextUtils.isEmpty(montant)) {
            mMontant.setError(getString(R.string.error_field_required));
            focusView = mMontant;
            cancel = true;
        }

        // Check for a valid sim card selection
        if (simInfos != null && mPucesSpinner.getSelectedItem() == null) {
            focusView = mPucesSpinner;
            Toast.makeText(this.loginActivity, R.string.error_no_sim_selected, Toast.LENGTH_SHORT).show();
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt transfert and focus the last
            // form field with an error.
            focusView.requestFocus();
        }

        return ! cancel;
    }

    /**
     * getCheckedRadioButtonId returns -1 when nothing is ticked, which falls to RESEAU_UNKNOWN.
     */
    private int getReseauFromUi() {
        int selectedReseauId = mReseauRadiogroup.getCheckedRadioButtonId();
        if (selectedReseauId == R.id.orange_radio) {
            return RESEAU_ORANGE;
        } else if (selectedReseauId == R.id.telmob_radio) {
            return RESEAU_TELMOB;
        } else {
            return RESEAU_UNKNOWN;
        }
    }

    /**
     * Returns false without showing anything when the activity's setting is off, leaving the
     * caller to request permissions. Otherwise it returns true and both dialog buttons call
     * requestPermissions, so the caller must not call it as well.
     */
    protected boolean showOldAndroidVersionsWarning() {
        if (!loginActivity.getDisplayOldAndroidVersionsWarning())
            return false;
        // Build the AlertDialog.
        //Log the dialog call
        new Analytics("DIALOG", "Old Android versions warning displayed").save();
        DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermissions();
            }
        };
        // The don't-display-again button also turns the activity setting off before continuing.
        DialogInterface.OnClickListener onDismissListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Turn off the setting
                loginActivity.setDisplayOldAndroidVersionsWarning(false);
                //Log the dismiss
                new Analytics("DIALOG", "Old Android versions warning dismissed for good").save();

                requestPermissions();
            }
        };

        String message = getString(R.string.ante_marshmallow_warning);
        // Below LOLLIPOP_MR1 the older-release message replaces the default one.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            message = getString(R.string.ante_lollipop_warning);
        }

        AlertDialog alertDialog = new AlertDialog.Builder(loginActivity)
                .setMessage(message)
                .setPositiveButton("OK", onOkListener)
                .setNeutralButton(getString(R.string.dont_display_again_button), onDismissListener)
                .create();

        alertDialog.show();
        return true;
    }

    /**
     * General dialog: a null cancelLabel leaves out the negative button, and a null listener only
     * dismisses.
     */
    protected void showMessage(String message,
                                String okLabel,
                                String cancelLabel,
                                DialogInterface.OnClickListener onOkListener,
                                DialogInterface.OnClickListener onCancelListener) {
        // Build the AlertDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(loginActivity)
                .setMessage(message)
                .setPositiveButton(okLabel, onOkListener);
        if (cancelLabel != null) {
            builder.setNegativeButton(cancelLabel, onCancelListener);
        }

        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }





    /**
     * Enables the send button, or disables it and shows the progress indicator.
     */
    protected void activateSendButton(boolean active) {

            if(active) {
                mSendButton.setEnabled(true);
                mTransfertProgress.setVisibility(View.INVISIBLE);
            } else {
                //Disable send button
                mSendButton.setEnabled(false);

                //Display the progress indicator
                mTransfertProgress.setVisibility(View.VISIBLE);

                // Hide the keyboard
                InputMethodManager imm = (InputMethodManager) this.loginActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // A fresh View stands in when nothing has focus, so getWindowToken() is never
                // called on null.
                View focusView = this.loginActivity.getCurrentFocus();
                if (focusView == null)
                    focusView = new View(this.loginActivity);
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
    }

    /**
     * Display label for each network constant; any other value maps to the unknown label.
     */
    public static String getReseauStringFromConstants(int reseau) {
        switch(reseau) {
            case RESEAU_TELMOB:
                return "Telmob";
            case RESEAU_ORANGE:
                return "Orange";
            default:
                return "Inconnu";
        }
    }



}
