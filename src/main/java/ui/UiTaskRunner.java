package ui;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main looper.
 */
public final class UiTaskRunner {
    private UiTaskRunner() {
    }

    public static void post(Runnable task) {
        // Always posted, even from the main thread, so the task runs after the current message.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
