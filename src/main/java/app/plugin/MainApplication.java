/*
 * Keeps a process-wide static MainActivity reference, set through setMainActivity and read by the
 * plugin, and it is null until set.
 */
package app.plugin;

import android.app.Application;

import com.ym.fxy.MainActivity;

/**
 * 自定义 Application 持有 MainActivity 引用
 */
public class MainApplication extends Application {
    private static MainActivity mainActivity;

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    public static void setMainActivity(MainActivity activity) {
        mainActivity = activity;
    }

}
