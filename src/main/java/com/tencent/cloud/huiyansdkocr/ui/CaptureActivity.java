/*
 * Runs the capture screen. onCreate lays out the preview and mask and asks for the camera
 * permission if needed. startCamera then picks a preview size, sets the orientation, shares both
 * with WbOcrManager and hands every preview frame to PreviewOcrCapture, tied to a background
 * HandlerThread. The preview starts only once both the camera and the surface exist. The frame
 * checks talk back through the OcrResultCallback methods, deliver sends the first answer and
 * closes the screen, and onDestroy stops the frames and frees the camera and thread.
 */
package com.tencent.cloud.huiyansdkocr.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.cloud.huiyansdkocr.ui.component.PreviewMaskView;
import com.ym.fxy.R;

import java.io.IOException;
import java.util.List;

import app.kyc.check.BankCardFramer;
import app.ocr.wbsdk.WbOcrManager;
import callback.OcrResultCallback;
import logging.Logger;
import ocr.preview.PreviewOcrCapture;

/**
 * The camera screen: frames go to PreviewOcrCapture, and its answer goes to the caller's
 * ResultCallback, or back to the screen that started this one for a result. The extra
 * "ShouldFront" picks the side to read.
 */
public class CaptureActivity extends Activity implements OcrResultCallback, SurfaceHolder.Callback {
    private static final String TAG = "CaptureActivity";
    private static final int REQUEST_CAMERA = 1;
    /** Frames are checked on the CPU for every preview frame, so the preview stays near VGA. */
    private static final int MAX_PREVIEW_PIXELS = 1280 * 720;

    private SurfaceView previewView;
    private PreviewMaskView maskView;
    private Camera camera;
    private HandlerThread frameThread;
    private SurfaceHolder surface;
    /**
     * volatile, so a flip made on one thread is seen by the other threads that read it through
     * isFrontSideMode.
     */
    private volatile boolean shouldFront;
    /**
     * Set by the first deliver, so the screen answers only once; later calls return at once.
     */
    private boolean delivered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wb_ocr_capture);
        previewView = findViewById(R.id.wb_preview);
        maskView = findViewById(R.id.wb_mask);
        shouldFront = getIntent().getBooleanExtra("ShouldFront", false);
        maskView.setShouldFront(shouldFront);
        // Clears a scan rect left by an earlier screen; the layout listener below sets the new one
        // once the preview has a size.
        WbOcrManager.getInstance().setScanRect(null);
        previewView.getHolder().addCallback(this);
        // Runs after every layout pass, so the rect follows changes in size and position.
        previewView.getViewTreeObserver().addOnGlobalLayoutListener(this::updateScanRect);
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            // A refused or cancelled request, which can arrive with an empty grantResults, ends
            // the screen with this error instead of starting the camera.
            deliver("200101", "没有相机权限", null);
        }
    }

    private void startCamera() {
        WbOcrManager manager = WbOcrManager.getInstance();
        // Camera.open() with no id opens the first back-facing camera.
        camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
        parameters.setPreviewSize(size.width, size.height);
        camera.setParameters(parameters);
        int orientation = displayOrientation();
        camera.setDisplayOrientation(orientation);
        // The angle and preview size go to WbOcrManager so the frame checks can read them.
        manager.setOrientation(orientation);
        manager.setPreviewWidth(size.width);
        manager.setPreviewHeight(size.height);

        boolean bankCard = WbOcrManager.OcrType.WBOCRSDKTypeBankSide.equals(manager.getOcrType());
        BankCardFramer framer = BankCardFramer.getInstance(this);
        framer.setPreviewSize(new Point(size.width, size.height));
        Point screen = framer.getScreenSize();
        // Bank cards use their own framing rect; every other type uses the general one.
        maskView.setFrameRect(bankCard ? framer.getBankFramingRect(screen) : framer.getFramingRect(screen));

        frameThread = new HandlerThread("ocr-frames");
        frameThread.start();
        // The handler ties the capture to frameThread's looper, which onDestroy later quits.
        PreviewOcrCapture capture = new PreviewOcrCapture(this, this, bankCard);
        capture.setHandler(new Handler(frameThread.getLooper()));
        camera.setPreviewCallback(capture);
        // Starts the preview only if surfaceCreated has already stored the surface; otherwise
        // surfaceCreated starts it later.
        startPreview();
    }

    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        // Keeps the largest size that is not above MAX_PREVIEW_PIXELS. The first size is only a
        // starting point and is replaced by any fitting size while it is itself too big. With
        // 1920x1080, 1280x720 and 640x480: 1920x1080 starts, 1280x720 fits and replaces the
        // too-big start, and 640x480 is smaller, so it loses. If no size fits, the first one
        // stays; an empty list throws.
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            int pixels = size.width * size.height;
            int bestPixels = best.width * best.height;
            if (pixels <= MAX_PREVIEW_PIXELS && (pixels > bestPixels || bestPixels > MAX_PREVIEW_PIXELS)) {
                best = size;
            }
        }
        return best;
    }

    /** The angle that shows the back camera's image upright on this display. */
    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
        // getRotation gives 0 to 3, so times 90 is the display's angle. With a sensor at 90 and
        // the display turned 90, (90 - 90 + 360) % 360 is 0; with no turn the result is 90. The
        // +360 keeps the result from going negative.
        return (info.orientation - degrees + 360) % 360;
    }

    /** The preview's place on screen, which the frame checks map the card frame through. */
    private void updateScanRect() {
        int[] location = new int[2];
        previewView.getLocationOnScreen(location);
        // Before the first layout the view has no size, so no rect is set yet.
        if (previewView.getWidth() > 0 && previewView.getHeight() > 0) {
            WbOcrManager.getInstance().setScanRect(new Rect(location[0], location[1],
                    location[0] + previewView.getWidth(), location[1] + previewView.getHeight()));
        }
    }

    private void startPreview() {
        // Called from both startCamera and surfaceCreated, which can come in either order;
        // whichever comes last starts the preview.
        if (camera == null || surface == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surface);
            camera.startPreview();
        } catch (IOException e) {
            Logger.error(TAG, "preview failed: " + e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later startPreview does not use a surface that is gone.
        surface = null;
    }

    @Override
    protected void onDestroy() {
        if (camera != null) {
            // The callback is removed first so no more frames reach the capture while the camera
            // is released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (frameThread != null) {
            // quitSafely lets frames already queued on the thread finish before the looper stops.
            frameThread.quitSafely();
        }
        super.onDestroy();
    }

    /** The answer goes to the screen that asked for it, or to the caller's callback. */
    private void deliver(String code, String msg, Parcelable result) {
        if (delivered) {
            return;
        }
        delivered = true;
        Logger.debug(TAG, "result code=" + code + " msg=" + msg);
        // getCallingActivity is set only when this screen was started for a result. Otherwise the
        // manager's callback is used, and if there is neither, the answer is dropped.
        if (getCallingActivity() != null) {
            setResult(RESULT_OK, new Intent().putExtra("code", code).putExtra("msg", msg).putExtra("result", result));
        } else if (WbOcrManager.getInstance().getCallback() != null) {
            WbOcrManager.getInstance().getCallback().onResult(code, msg, result);
        }
        finish();
    }

    @Override
    public void onResult(String code, String msg, Parcelable result) {
        deliver(code, msg, result);
    }

    @Override
    public void onFinish(String tip, String code, String msg, Parcelable result, boolean unused1, boolean unused2) {
        deliver(code, msg, result);
    }

    @Override
    public boolean isCancelled() {
        // Covers both the screen finishing after deliver and the system tearing it down.
        return isFinishing() || isDestroyed();
    }

    @Override
    public boolean isFrontSideMode() {
        return shouldFront;
    }

    @Override
    public PreviewMaskView getMaskView() {
        return maskView;
    }

    @Override
    public boolean isSizeCheckEnabled() {
        return true;
    }

    @Override
    public void setInGuide(boolean inGuide) {
        maskView.setInGuide(inGuide);
    }

    @Override
    public void onSizePercent(double percent) {
    }

    @Override
    public void onStartRecognize() {
    }

    @Override
    public void onSideSwitched() {
        // Flips the side that later frames are read as.
        shouldFront = !shouldFront;
    }
}
