/*
 * Decides when to ask the user to rate the app and shows that dialog, with all state kept in the
 * "apprater" preferences: a launch counter, the first-launch time and a flag that stops prompting.
 * app_launched is meant to run on each launch; it shows the dialog through showRateDialog once
 * both thresholds are met. Each button in the dialog rewrites that state: rating or refusing sets
 * the flag, and asking later restarts both counts.
 */
package name.galvidex.mpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

public class AppRater {
    private final static String APP_PNAME = "name.galvidex.mpay";//Nom du paquet
    /**
     * Days that must pass after the first recorded launch, checked together with the launch count.
     */
    private final static int DAYS_UNTIL_PROMPT = 7;
    private final static int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(Context mContext) {
        // Mode 0 is a private preferences file; this name must match the one in showRateDialog.
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Incrémenter le compter de lancements
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Obtenir date du premier lancement
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no launch was recorded yet, so the current time becomes the start of the
        // waiting period.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Connaître si l'utilisateur doit noter l'application
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // 7 days is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms. If the first launch was at time
            // T, the dialog shows from the seventh launch at or after T + 604,800,000.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext);
            }
        }

        // show() returns without waiting for the user, so this commit of the counter runs first,
        // and a later button press overwrites it with its own commit.
        editor.commit();
    }

    public static void showRateDialog(final Context mContext) {
        // A separate editor on the same file is kept for the click listener, which commits it when
        // a button is pressed.
        final SharedPreferences.Editor editor = mContext.getSharedPreferences("apprater", 0).edit();
        
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // Noter
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                        new Analytics(Analytics.DIALOG, "AppRater rate yes").save();
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                        break;

                    // Restarting the count and the first-launch time means the prompt comes back
                    // only after another 7 launches and 7 days.
                    case DialogInterface.BUTTON_NEUTRAL:
                        // Rappeler plus tard
                        editor.putLong("date_firstlaunch", System.currentTimeMillis());
                        editor.putLong("launch_count", 0);
                        editor.commit();
                        new Analytics(Analytics.DIALOG, "AppRater rate later").save();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // Ne pas noter
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                        new Analytics(Analytics.DIALOG, "AppRater rate never").save();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getString(R.string.rate_prompt))
               .setPositiveButton(mContext.getString(R.string.rate_rate_button), dialogClickListener)
               .setNeutralButton(mContext.getString(R.string.rate_later_button), dialogClickListener)
               .setNegativeButton(mContext.getString(R.string.rate_no_button), dialogClickListener)
               .setTitle(R.string.rate_title)
               .create().show();
        
        new Analytics(Analytics.DIALOG, "AppRater displayed").save();
    }
}
