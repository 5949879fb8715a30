package com.sydetor.videoeditor.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.sydetor.videoeditor.R;

/**
 * Draws one bar per pixel column from the frames' gains, the tallest gain of the frames the column
 * holds, scaled between the smallest and largest gain. The zoom is the frames a column holds, a
 * power of two from 1/16 up to the one that shows every frame; the selected frames take the accent
 * colour. Columns start at the left padding.
 */
public class WaveformView extends View {

    private final Paint mPaint = new Paint();
    private final Paint mSelectedPaint = new Paint();
    private int[] mGains;
    private int mCount;
    private int mMinGain;
    private int mMaxGain;
    private float mZoom = 1;
    private int mOffset;
    private int mStart;
    private int mEnd;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
        mSelectedPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void setFrames(int[] gains, int count) {
        mGains = gains;
        mCount = count;
        mMinGain = Integer.MAX_VALUE;
        mMaxGain = 0;
        for (int i = 0; i < count; i++) {
            mMinGain = Math.min(mMinGain, gains[i]);
            mMaxGain = Math.max(mMaxGain, gains[i]);
        }
        mZoom = fitZoom();
        mOffset = 0;
        invalidate();
    }

    public void setSelection(int start, int end) {
        mStart = start;
        mEnd = end;
        invalidate();
    }

    public boolean zoomIn() {
        if (mZoom <= 1f / 16) return false;
        mZoom /= 2;
        return true;
    }

    public boolean zoomOut() {
        if (mZoom >= fitZoom()) return false;
        mZoom *= 2;
        return true;
    }

    /**
     * Scrolls so the frame sits in the middle, as far as the ends allow.
     */
    public void centerOn(int frame) {
        int max = Math.max(0, (int) (mCount / mZoom) - contentWidth());
        mOffset = Math.max(0, Math.min(max, (int) (frame / mZoom) - contentWidth() / 2));
        invalidate();
    }

    public int frameToPixel(int frame) {
        return getPaddingLeft() + (int) (frame / mZoom) - mOffset;
    }

    public int pixelToFrame(float x) {
        int frame = (int) ((x - getPaddingLeft() + mOffset) * mZoom);
        return Math.max(0, Math.min(mCount, frame));
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /** The smallest zoom that shows every frame. */
    private float fitZoom() {
        float zoom = 1f / 16;
        while (contentWidth() > 0 && mCount / zoom > contentWidth()) zoom *= 2;
        return zoom;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mZoom = fitZoom();
        mOffset = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mGains == null) return;
        int height = getHeight();
        int width = contentWidth();
        for (int x = 0; x < width; x++) {
            int first = (int) ((x + mOffset) * mZoom);
            if (first >= mCount) break;
            int last = Math.min(Math.max(first + 1, (int) ((x + 1 + mOffset) * mZoom)), mCount);
            int gain = mMinGain;
            for (int i = first; i < last; i++) gain = Math.max(gain, mGains[i]);
            float bar = (float) (gain - mMinGain + 1) * height / (mMaxGain - mMinGain + 1);
            float left = getPaddingLeft() + x;
            canvas.drawRect(left, (height - bar) / 2, left + 1, (height + bar) / 2,
                    first >= mStart && first < mEnd ? mSelectedPaint : mPaint);
        }
    }
}
