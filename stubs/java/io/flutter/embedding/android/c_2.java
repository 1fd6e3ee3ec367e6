package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.a_2;

/**
 * Stand-in for Flutter's host activity: an Activity that owns an engine stand-in. Flutter would
 * draw the app's screens into it; here it shows nothing.
 */
public class c_2 extends Activity {
    private a_2 engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new a_2();
    }

    public a_2 getEngine() {
        return engine;
    }
}
