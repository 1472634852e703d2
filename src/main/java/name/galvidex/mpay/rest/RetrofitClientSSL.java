/*
 * Builds the Retrofit implementation of FasoPharmaciesService and publishes the app's web
 * addresses as static strings. The constructor derives every address from one root read from the
 * mpay.web.url system property, and getClient then uses the service address as its base URL. The
 * fields are static, so all instances share them and each construction rewrites them.
 */
package name.galvidex.mpay.rest;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public class RetrofitClientSSL {
    /**
     * MPAY_SERVICE_URL always ends with api/, giving Retrofit the trailing slash its baseUrl
     * requires; relative paths such as user/authenticate resolve beneath it.
     */
    public static String MPAY_SERVICE_URL;
    public static String MPAY_WEB_URL;

    public static String MPAY_WEB_REGISTER_URL;

    public static String MPAY_FAQ_URL;

    public static String MPAY_PAYMENTS_URL;

    public static String MPAY_SUBSCRIPTION_URL;

    public static String MPAY_QUICKSTART_URL;

    public static String MPAY_ABOUT_URL;

    public static String MPAY_NOTIFICATIONS_SMS_URL;
    public static String MPAY_NOTIFICATIONS_USSDCODES_URL;

    public FasoPharmaciesService getClient()
    {
        try
        {
            // Redirects are not followed, so a 3xx reply reaches the caller as that response
            // instead of the target page.
            final OkHttpClient client =
                new OkHttpClient.Builder()
                    .followRedirects(false)
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(MPAY_SERVICE_URL)
                    .addConverterFactory(MoshiConverterFactory.create())
                    .client(client)
                    // Retrofit only finds the main thread on Dalvik; its callbacks touch the UI.
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable runnable) {
                            // A new Handler is made for each callback; the runnable is queued on
                            // the main looper rather than run inline.
                            new Handler(Looper.getMainLooper()).post(runnable);
                        }
                    })
                    .build();

            return retrofit.create(FasoPharmaciesService.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public RetrofitClientSSL() {
        MPAY_WEB_URL = System.getProperty("mpay.web.url", "https://www.mpay.example/");
        
        MPAY_SERVICE_URL = MPAY_WEB_URL +"api/";
        MPAY_WEB_REGISTER_URL = MPAY_WEB_URL +"site/register";
        MPAY_FAQ_URL = MPAY_WEB_URL + "site/faq";
        MPAY_PAYMENTS_URL = MPAY_WEB_URL + "paiements";
        MPAY_SUBSCRIPTION_URL = MPAY_WEB_URL + "user/abonnement";
        MPAY_QUICKSTART_URL = MPAY_WEB_URL + "site/quickstart";
        MPAY_ABOUT_URL = MPAY_WEB_URL + "site/about";
        MPAY_NOTIFICATIONS_SMS_URL = MPAY_WEB_URL + "sms";
        MPAY_NOTIFICATIONS_USSDCODES_URL = MPAY_WEB_URL + "ussdcodes";
    }

}
