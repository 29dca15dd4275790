package co.valmera.app.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread from any thread.
 */
public final class AppExecutors {

    public static final AppExecutors instance = new AppExecutors();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AppExecutors() {
    }

    public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
