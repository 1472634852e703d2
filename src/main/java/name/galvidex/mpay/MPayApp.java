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
        // Room refuses the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Analytics.setContext(MPayApp.this);
            }
        }).start();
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
