/*
 * Paints an overlay on the camera preview: translucent strips around the card frame, the frame's
 * outline, a side mark inside it, and a tip line below it. Every setter stores a volatile field
 * and calls postInvalidate, so any thread may call them, and onDraw picks up the latest values on
 * the UI thread.
 */
package com.tencent.cloud.huiyansdkocr.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Darkens the camera preview around the card frame, draws the frame (green while the card fills
 * it) with the mark of the side to show, and the tip under it.
 */
public class PreviewMaskView extends View {
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile Rect frameRect;
    private volatile String tipInfo = "";
    private volatile boolean shouldFront = true;
    private volatile boolean inGuide;

    public PreviewMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The alpha byte makes this black translucent, so the preview shows through the darkened
        // area.
        maskPaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        // The 4dp stroke is converted to pixels for the screen's density.
        framePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        tipPaint.setColor(Color.WHITE);
        tipPaint.setTextAlign(Paint.Align.CENTER);
        // A 16sp size is scaled by the user's font scale as well as the density.
        tipPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setFrameRect(Rect frameRect) {
        this.frameRect = frameRect;
        postInvalidate();
    }

    public void setShouldFront(boolean shouldFront) {
        this.shouldFront = shouldFront;
        postInvalidate();
    }

    public void setInGuide(boolean inGuide) {
        // Redraws only when the guide state changes, since this may be set on every camera frame.
        if (this.inGuide != inGuide) {
            this.inGuide = inGuide;
            postInvalidate();
        }
    }

    public String getTipInfo() {
        return tipInfo;
    }

    public void setTipInfo(String tipInfo) {
        // Null becomes an empty string, so drawText in onDraw never receives null.
        this.tipInfo = tipInfo == null ? "" : tipInfo;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The local copy keeps a single draw on one rectangle, even if setFrameRect runs
        // meanwhile.
        Rect frame = frameRect;
        if (frame == null) {
            // Until a frame is set, nothing is drawn at all, not even the mask.
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // Top and bottom strips span the full width; the two side strips only span between
        // frame.top and frame.bottom, so no area is darkened twice.
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.bottom, width, height, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
        framePaint.setColor(inGuide ? Color.GREEN : Color.WHITE);
        canvas.drawRect(frame, framePaint);
        // The portrait sits on the right of the front; the emblem at the top left of the back.
        int mark = Math.min(frame.width(), frame.height()) / 3;
        if (shouldFront) {
            canvas.drawRect(frame.right - mark - mark / 4, frame.centerY() - mark / 2, frame.right - mark / 4, frame.centerY() + mark / 2, framePaint);
        } else {
            canvas.drawCircle(frame.left + mark * 3 / 4, frame.top + mark * 3 / 4, mark / 2, framePaint);
        }
        // The text is centred horizontally, with its baseline two text heights below the frame's
        // bottom edge.
        canvas.drawText(tipInfo, width / 2f, frame.bottom + tipPaint.getTextSize() * 2, tipPaint);
    }
}
