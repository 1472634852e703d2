package name.galvidex.mpay;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * Supplies WorkManager's configuration on demand, using all defaults.
 */
public class MPayApp extends Application implements Configuration.Provider {

    /**
     * The application, for code that runs without an activity (a process started by Firebase).
     */
    private static MPayApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Analytics.setContext(this);
    }

    static Context getContext() {
        return instance;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
