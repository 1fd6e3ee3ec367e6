/*
 * Shows the consent screen built from the strings the SDK manager holds, and opens the capture
 * screen only once the box is ticked. The capture screen is told which side to read first, and
 * this screen closes behind it.
 */
package com.tencent.cloud.huiyansdkocr.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.ym.fxy.R;

import app.ocr.wbsdk.WbOcrManager;

/**
 * Shown when the login asks for the user's consent: the agreement texts, a box to tick, and a
 * confirm button that opens the capture screen for the current type.
 */
public class OcrGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wb_ocr_guide);
        final WbOcrManager manager = WbOcrManager.getInstance();
        ((TextView) findViewById(R.id.wb_guide_header)).setText(manager.getAgreementHeader() + manager.getProtocolCorpName());
        ((TextView) findViewById(R.id.wb_guide_points)).setText(TextUtils.join("\n", manager.getAgreementPoints()));
        final CheckBox agree = findViewById(R.id.wb_guide_agree);
        // Only the first entry of the agreement content becomes the checkbox label.
        agree.setText(manager.getAgreementContent()[0]);
        Button confirm = findViewById(R.id.wb_guide_confirm);
        confirm.setText(manager.getConfirmText());
        confirm.setOnClickListener(view -> {
            if (!agree.isChecked()) {
                // With the box unticked the screen stays open and only the toast tip shows.
                Toast.makeText(this, manager.getAuthTipText(), Toast.LENGTH_SHORT).show();
                return;
            }
            WbOcrManager.OcrType type = manager.getOcrType();
            // Only these three types begin on the front, so every other type, for example the
            // back-side types, starts the capture screen with ShouldFront false.
            boolean front = type == WbOcrManager.OcrType.WBOCRSDKTypeFrontSide
                    || type == WbOcrManager.OcrType.WBOCRSDKTypeContinus
                    || type == WbOcrManager.OcrType.WBOCRSDKTypeVehicleLicenseFrontSide;
            // The capture screen is started plainly, not for a result.
            startActivity(new Intent(this, CaptureActivity.class).putExtra("ShouldFront", front));
            // Finishing here keeps Back from returning to the consent screen.
            finish();
        });
    }
}
