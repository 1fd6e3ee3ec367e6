package app.kyc.check;

/**
 * Switches that the host app sets before an OCR session.
 */
public class OcrOptions {
    /**
     * One shared instance for the process.
     */
    private static final OcrOptions INSTANCE = new OcrOptions();

    /** Debug logging, the file log and network logging. */
    private volatile boolean debug;
    /** The server site type handed to the network client. */
    private volatile int siteType;
    /** Handed to the network client and the report set-up. */
    private volatile boolean ocrEnabled;
    /** Results keep the captured images and crops (their paths are filled). */
    private volatile boolean keepImages;
    /** Card warnings from the server reject a frame. */
    private volatile boolean rejectWarnings;

    public static OcrOptions getInstance() {
        return INSTANCE;
    }

    public boolean isDebug() {
        return debug;
    }

    public int getSiteType() {
        return siteType;
    }

    public boolean isOcrEnabled() {
        return ocrEnabled;
    }

    public boolean isKeepImages() {
        return keepImages;
    }

    public void setKeepImages(boolean keepImages) {
        this.keepImages = keepImages;
    }

    public boolean isRejectWarnings() {
        return rejectWarnings;
    }

    public void setRejectWarnings(boolean rejectWarnings) {
        this.rejectWarnings = rejectWarnings;
    }
}
