package com.tencent.cloud.huiyansdkocr.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import app.ocr.wbsdk.WbOcrManager;

/**
 * A card read on both sides: the capture screen reads the front, then the back, each side's
 * fields are gathered into one result, and that result goes to the caller's ResultCallback. A
 * failed side ends the flow with its code and message.
 */
abstract class TwoSidedCaptureActivity extends Activity {
    /**
     * Request codes; onActivityResult tells from them which side answered.
     */
    private static final int FRONT = 1;
    private static final int BACK = 2;

    /** The result both sides are gathered into. */
    protected abstract Parcelable result();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the capture already started is not started again.
        if (savedInstanceState == null) {
            capture(FRONT);
        }
    }

    private void capture(int side) {
        startActivityForResult(new Intent(this, CaptureActivity.class).putExtra("ShouldFront", side == FRONT), side);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No result intent, such as a capture closed without one: the flow ends and the callback
        // is not called.
        if (data == null) {
            finish();
            return;
        }
        String code = data.getStringExtra("code");
        String msg = data.getStringExtra("msg");
        // Any code but "0", a missing one included, ends the flow without a result.
        if (!"0".equals(code)) {
            deliver(code, msg, null);
            return;
        }
        // The front is gathered before the back is asked for, so the back's values overwrite the
        // front's where both are set.
        gather(result(), data.getParcelableExtra("result"));
        if (requestCode == FRONT) {
            capture(BACK);
        } else {
            // Delivered with the back's code and message.
            deliver(code, msg, result());
        }
    }

    private void deliver(String code, String msg, Parcelable result) {
        WbOcrManager.ResultCallback callback = WbOcrManager.getInstance().getCallback();
        if (callback != null) {
            callback.onResult(code, msg, result);
        }
        finish();
    }

    /** Copies the side's filled text fields into the result. */
    private static void gather(Object into, Object side) {
        // A side without a result leaves the gathered result as it was.
        if (side == null) {
            return;
        }
        // Only non-static String fields declared on the result's own class are copied. A side of
        // another class makes field.get throw IllegalArgumentException. A field this class may not
        // access ends in IllegalStateException.
        for (Field field : into.getClass().getDeclaredFields()) {
            if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
                try {
                    Object value = field.get(side);
                    // Null values are skipped, so one side never clears a field the other filled.
                    if (value != null) {
                        field.set(into, value);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
