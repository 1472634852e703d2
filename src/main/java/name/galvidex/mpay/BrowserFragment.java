package name.galvidex.mpay;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import name.galvidex.mpay.rest.RetrofitClientSSL;

import timber.log.Timber;

/**
 * Shows a page of the web site, ServiceInfo.url, and signs in to the site with the credentials of
 * the last login when the site asks for them.
 */
public class BrowserFragment extends Fragment {

    static final int MAX_LOGIN_ATTEMPTS = 3;

    /**
     * The sign-in tries since the last login in the app; ServiceFragment resets it.
     */
    public static int loginAttempts = 0;

    private LoginActivity loginActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        loginActivity = (LoginActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.browser_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (url.startsWith(RetrofitClientSSL.MPAY_WEB_URL + "site/login")) {
                    signIn(view);
                }
            }
        });
        webView.loadUrl(loginActivity.getServiceInfo().url);
    }

    /**
     * Fills the site's login form and submits it, at most MAX_LOGIN_ATTEMPTS times, so a wrong
     * password can't loop.
     */
    private void signIn(WebView webView) {
        String email = LoginActivity.getEmail();
        String password = LoginActivity.getPassword();
        if (email == null || password == null || loginAttempts >= MAX_LOGIN_ATTEMPTS) {
            Timber.d("Not signing in to the site: attempts = %d", loginAttempts);
            return;
        }
        loginAttempts++;
        webView.evaluateJavascript("(function() {"
                + "var form = document.querySelector('input[name=email]').form;"
                + "form.elements['email'].value = " + JSONObject.quote(email) + ";"
                + "form.elements['password'].value = " + JSONObject.quote(password) + ";"
                + "form.submit();"
                + "})();", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        loginActivity.setPage(ServiceInfo.PAGE_WEB);
        new Analytics(Analytics.ACTIVITY_RESUME, "Browser fragment resume").save();
    }
}
