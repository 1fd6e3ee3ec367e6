package callback;

import android.os.Parcelable;

import com.tencent.cloud.huiyansdkocr.ui.component.PreviewMaskView;

/**
 * What the frame checks ask of the capture screen, and how they hand it their answer.
 */
public interface OcrResultCallback {
    /** True once the screen was left; frames then start no upload. */
    boolean isCancelled();

    /**
     * In CaptureActivity this flips on every onSideSwitched.
     */
    boolean isFrontSideMode();

    PreviewMaskView getMaskView();

    /** Whether tips about the card's size and position are shown. */
    boolean isSizeCheckEnabled();

    /** True while the card fills the frame. */
    void setInGuide(boolean inGuide);

    void onSizePercent(double percent);

    void onStartRecognize();

    /** Continuous mode: the front is read, the back comes next. */
    void onSideSwitched();

    /**
     * In CaptureActivity, onResult and onFinish both end the screen, and only the first of them is
     * delivered.
     */
    void onResult(String code, String msg, Parcelable result);

    /** The screen ends without a result of its own; the partial result may go with it. */
    void onFinish(String tip, String code, String msg, Parcelable result, boolean unused1, boolean unused2);
}
