package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Stand-in for Flutter's host activity: an Activity that owns an engine stand-in. Flutter would
 * draw the app's screens into it; here it shows nothing.
 */
public class FlutterActivity extends Activity {
    private FlutterEngine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new FlutterEngine();
    }

    public FlutterEngine getFlutterEngine() {
        return engine;
    }
}
