package app.kyc.check;

/**
 * Switches that the host app sets before an OCR session.
 */
public class UploadRetryState {
    private static final UploadRetryState INSTANCE = new UploadRetryState();

    /** Debug logging, the file log and network logging. */
    private volatile boolean faceChecked;
    /** The server site type handed to the network client. */
    private volatile int uploadRetryCount;
    /** Handed to the network client and the report set-up. */
    private volatile boolean ocrEnabled;
    /** Results keep the captured images and crops (their paths are filled). */
    private volatile boolean detecting;
    /** Card warnings from the server reject a frame. */
    private volatile boolean cdnReady;

    public static UploadRetryState getInstance() {
        return INSTANCE;
    }

    public boolean isFaceChecked() {
        return faceChecked;
    }

    public int getUploadRetryCount() {
        return uploadRetryCount;
    }

    public boolean isOcrEnabled() {
        return ocrEnabled;
    }

    public boolean isDetecting() {
        return detecting;
    }

    public void setDetecting(boolean detecting) {
        this.detecting = detecting;
    }

    public boolean isCdnReady() {
        return cdnReady;
    }

    public void setCdnReady(boolean cdnReady) {
        this.cdnReady = cdnReady;
    }
}
