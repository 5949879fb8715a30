package com.sydetor.videoeditor.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sydetor.videoeditor.R;

/**
 * A marker over the waveform: a vertical line with a round handle. Dragging it reports the touch
 * position, in the parent's coordinates, to the listener, which moves the marker.
 */
public class MarkerView extends View {

    public interface MarkerListener {
        void onMarkerMoved(MarkerView marker, float x);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MarkerListener mListener;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setListener(MarkerListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        canvas.drawLine(cx, 0, cx, getHeight(), mPaint);
        canvas.drawCircle(cx, getHeight() / 2f, cx, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && mListener != null) {
            mListener.onMarkerMoved(this, getX() + event.getX());
        }
        return true;
    }
}
