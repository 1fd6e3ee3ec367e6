/*
 * Works out where a card-shaped capture frame sits on screen and maps that frame into camera
 * preview pixel coordinates. getScreenSize, getBankFramingRect and getFramingRect compute and
 * cache screenSize, bankRect and framingRect. The offset and preview methods read those cached
 * fields, so they must be called first. An offset other than zero widens a cached frame into a
 * full-width band clamped to the screen height. mapToPreviewRect then rescales a screen rect using
 * the scan rect, preview size and orientation from WbOcrManager.
 */
package app.kyc.check;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import app.ocr.wbsdk.WbOcrManager;
import java.lang.reflect.Method;
import logging.Logger;

/**
 * Lazily created singleton; every method except getPreviewSize and setPreviewSize works on the
 * cached rects it fills in.
 */
public class BankCardFramer {
    private static final String logTag = "BankCardFramer";
    private static volatile BankCardFramer instance;

    private Point screenSize;
    private Point previewSize;
    private Rect framingRect;
    private Rect bankRect;
    private Rect framingPreviewRect;
    private Rect bankPreviewRect;
    private Context context;

    private BankCardFramer(Context context) {
        // Keeps the application context, so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Makes captureRect relative to previewRect, scales it by preview pixels per view pixel, and
     * swaps axes for 90/270 rotation. Example: capture (100,300,980,860) and preview view
     * (0,200,1080,2120) give (100,100,980,660). A 1920x1080 preview at 90 degrees swaps to
     * 1080x1920, so both scales are 1. Swapping left/top and width/height then yields
     * (100,100,660,980).
     */
    public static Rect mapToPreviewRect(Rect captureRect, Rect previewRect, int previewWidth, int previewHeight) {
        Logger.log(logTag, "yt2ScreenRect 捕获矩形框在屏幕上的坐标= " + captureRect.toString());
        Logger.log(logTag, "yt2ScreenRect 预览流区域在屏幕上的坐标= " + previewRect.toString());
        Logger.log(logTag, "yt2ScreenRect previewcolorWidth " + previewWidth + " colorHeight=" + previewHeight);
        int left = captureRect.left - previewRect.left;
        int top = captureRect.top - previewRect.top;
        Rect rect = new Rect(left, top, captureRect.width() + left, captureRect.height() + top);
        Logger.log(logTag, "yt2ScreenRect 捕获框相对预览流坐标=" + rect.toString());
        Logger.log(logTag, "yt2ScreenRect getOrientation=" + WbOcrManager.getInstance().getOrientation());
        // Rotated preview: swap width and height
        if (WbOcrManager.getInstance().getOrientation() == 90 || WbOcrManager.getInstance().getOrientation() == 270) {
            int swap = previewHeight;
            previewHeight = previewWidth;
            previewWidth = swap;
        }
        Logger.log(logTag, "colorWidth" + previewWidth);
        Logger.log(logTag, "colorHeight" + previewHeight);
        // A zero-width or zero-height previewRect makes this scale infinite or NaN; callers must
        // pass a laid-out view rect.
        float scaleWidth = previewWidth / (previewRect.width() * 1.0f);
        Logger.log(logTag, "scaleWidth" + scaleWidth);
        float scaleHeight = previewHeight / (previewRect.height() * 1.0f);
        Logger.log(logTag, "scaleHeight" + scaleHeight);
        RectF rectF = new RectF(rect);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        matrix.mapRect(rectF);
        Logger.log(logTag, "yt2ScreenRect rectF=" + rectF.toString());
        int orientation = WbOcrManager.getInstance().getOrientation();
        float mappedLeft = 0;
        float mappedTop = 0;
        float mappedWidth = 0;
        float mappedHeight = 0;
        // Any orientation other than 0, 90, 180 or 270 leaves every coordinate at 0 and returns an
        // empty rect.
        switch (orientation) {
            case 0:
            case 180:
                mappedLeft = rectF.left;
                mappedTop = rectF.top;
                mappedWidth = rectF.width();
                mappedHeight = rectF.height();
                break;
            case 90:
            case 270:
                mappedLeft = rectF.top;
                mappedTop = rectF.left;
                mappedWidth = rectF.height();
                mappedHeight = rectF.width();
                break;
        }
        Rect mapped = new Rect((int) mappedLeft, (int) mappedTop,
                (int) (mappedLeft + mappedWidth), (int) (mappedTop + mappedHeight));
        Logger.log(logTag, "yt2ScreenRect 最终尺寸  " + mapped.toString());
        return mapped;
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever they
     * pass.
     */
    public static synchronized BankCardFramer getInstance(Context context) {
        if (instance == null) {
            instance = new BankCardFramer(context);
        }
        return instance;
    }

    /**
     * Builds a landscape 86:54 frame with a 14dp side margin, starting 126dp from the top, and
     * caches it in bankRect. Example at 3x density with point.x 1080: margins 42px and 378px,
     * width 996, height 996*54/86 = 625, giving (42,378,1038,1003).
     */
    public Rect getBankFramingRect(Point point) {
        Logger.log(logTag, "getBankFramingRect is null");
        int dpToPx = NetworkUtils.dpToPx(this.context, 14.0f);
        int dpToPx2 = NetworkUtils.dpToPx(this.context, 126.0f);
        int i = point.x - (dpToPx * 2);
        // Bank card aspect ratio 86:54
        int width = (int) ((i * 54.0d) / 86.0d);
        // Height is capped at point.y, but the top offset is still added, so the bottom can pass
        // point.y.
        if (width > point.y) {
            width = point.y;
        }
        // Reuses the cached Rect object, so callers holding an earlier result see it change.
        if (this.bankRect == null) {
            this.bankRect = new Rect(dpToPx, dpToPx2, i + dpToPx, width + dpToPx2);
        } else {
            this.bankRect.set(dpToPx, dpToPx2, i + dpToPx, width + dpToPx2);
        }
        Logger.log(logTag, " getBankFramingRect bankRect " + bankRect.toString());
        return this.bankRect;
    }

    public Point getPreviewSize() {
        return this.previewSize;
    }

    /**
     * Builds a portrait frame (height = width*86/54) centred vertically, with 13% side margins,
     * and caches it in framingRect. Example for 1080x1920: width 799.2 and height 1272.8 fit, so
     * the top is (1920-1272.8)/2 = 323.6, giving (140,323,939,1596).
     */
    public Rect getFramingRect(Point point) {
        float f;
        float f2;
        float f3;
        float f4;
        float f5 = 0.13f * point.x;
        float f6 = 0.08f * point.y;
        float f7 = point.x - (2.0f * f5);
        float f8 = (86.0f * f7) / 54.0f;
        // When the frame would be too tall, the height is fixed to point.y minus 8% margins top
        // and bottom. The width is derived from it, capped at point.x, and centred horizontally.
        if (f8 >= point.y) {
            float f9 = point.y - (2.0f * f6);
            f7 = (f9 * 54.0f) / 86.0f;
            float f10 = f7 > point.x ? point.x : f7;
            f2 = (point.x - f10) / 2.0f;
            f = f6;
            f4 = f9;
            f3 = f10;
        } else {
            f2 = f5;
            f3 = f7;
            f4 = f8;
            f = (point.y - f8) / 2.0f;
        }
        if (this.framingRect == null) {
            this.framingRect = new Rect((int) f2, (int) f, (int) (f2 + f3), (int) (f4 + f));
        } else {
            this.framingRect.set((int) f2, (int) f, (int) (f2 + f3), (int) (f + f4));
        }
        return this.framingRect;
    }

    /**
     * An offset of 0 maps bankRect as is; otherwise it maps the full-width band computed as in
     * getBankCardRect. The result is stored in bankPreviewRect.
     */
    public Rect getPreviewCaptureRectForBankCard(int i) {
        Logger.log(logTag, "---getPreviewCaptureRectForBankCard----");
        Rect rect = null;
        if (i == 0) {
            rect = this.bankRect;
            Logger.log(logTag, "OFFSET=0," + rect.toString());
        } else {
            int i2 = this.bankRect.top - i;
            int i3 = this.bankRect.bottom + i;
            if (i2 < 0) {
                i2 = 0;
            }
            if (i3 > this.screenSize.y) {
                i3 = this.screenSize.y;
            }
            rect = new Rect(0, i2, this.screenSize.x, i3);
        }
        Logger.log(logTag, " getPreviewCaptureRectForBankCard realRect=" + rect.toString());
        this.bankPreviewRect = mapToPreviewRect(rect,
                WbOcrManager.getInstance().getScanRect(),
                WbOcrManager.getInstance().getPreviewWidth(),
                WbOcrManager.getInstance().getPreviewHeight());
        return bankPreviewRect;
    }

    /**
     * Same as getPreviewCaptureRectForBankCard, but starts from framingRect and stores the result
     * in framingPreviewRect.
     */
    public Rect getPreviewFramingRect(int i) {
        Rect rect = null;
        if (i == 0) {
            rect = this.framingRect;
        } else {
            int i2 = this.framingRect.top - i;
            int i3 = this.framingRect.bottom + i;
            if (i2 < 0) {
                i2 = 0;
            }
            if (i3 > this.screenSize.y) {
                i3 = this.screenSize.y;
            }
            rect = new Rect(0, i2, this.screenSize.x, i3);
        }
        this.framingPreviewRect = mapToPreviewRect(rect,
                WbOcrManager.getInstance().getScanRect(),
                WbOcrManager.getInstance().getPreviewWidth(),
                WbOcrManager.getInstance().getPreviewHeight());
        return framingPreviewRect;
    }

    /**
     * Fills screenSize from DisplayMetrics, then overwrites it with Display.getSize looked up by
     * reflection. If the lookup or call throws, the exception is ignored and the metrics values
     * stay.
     */
    public Point getScreenSize() {
        Display defaultDisplay = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        int i = displayMetrics.heightPixels;
        int i2 = displayMetrics.widthPixels;
        try {
            Point point = new Point();
            Method method = Display.class.getMethod("getSize", Point.class);
            method.invoke(defaultDisplay, point);
            i = point.y;
            i2 = point.x;
        } catch (Exception e) {
        }
        this.screenSize = new Point(i2, i);
        return screenSize;
    }

    /**
     * Returns bankRect itself for offset 0. Otherwise it returns a new full-screen-width band from
     * top-offset to bottom+offset, clamped to 0 and screenSize.y. Example: bankRect top 378 and
     * bottom 1003 with offset 100 on 1080x1920 give (0,278,1080,1103).
     */
    public Rect getBankCardRect(int i) {
        Rect rect = null;
        if (i == 0) {
            rect = this.bankRect;
        } else {
            int i2 = this.bankRect.top - i;
            int i3 = this.bankRect.bottom + i;
            if (i2 < 0) {
                i2 = 0;
            }
            if (i3 > this.screenSize.y) {
                i3 = this.screenSize.y;
            }
            rect = new Rect(0, i2, this.screenSize.x, i3);
        }
        Logger.log(logTag, " offset=" + i + " getYTRectBankCard=" + rect.toString());
        return rect;
    }

    /**
     * Screen-space counterpart of getPreviewFramingRect: the same band rule applied to
     * framingRect, without mapping to preview coordinates.
     */
    public Rect getFramingRectWithOffset(int i) {
        Rect rect;
        if (i == 0) {
            rect = this.framingRect;
        } else {
            int i2 = this.framingRect.top - i;
            int i3 = this.framingRect.bottom + i;
            if (i2 < 0) {
                i2 = 0;
            }
            if (i3 > this.screenSize.y) {
                i3 = this.screenSize.y;
            }
            rect = new Rect(0, i2, this.screenSize.x, i3);
        }
        return rect;
    }

    /**
     * Stored only for getPreviewSize; no computation in this class reads it.
     */
    public void setPreviewSize(Point point) {
        this.previewSize = point;
    }
}
