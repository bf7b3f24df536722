/*
 * Shows an image through a Matrix that pinches scale and drags translate, keeping the running zoom
 * in mZoom. Every touch goes first to the ScaleGestureDetector. onTouchEvent then pans, only while
 * zoomed and not mid-pinch. getZoomedRect maps the view bounds back through the inverted matrix to
 * report which part of the drawable is visible.
 */
package org.brirelia.utils.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that is zoomed by pinching (1x to 4x) and moved by dragging.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private float mZoom = 1f;
    private float mLastX;
    private float mLastY;
    private OnTouchImageViewListener mListener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new zoom to 1..4, then divides by the old zoom to get the step to
                // apply. For example, at zoom 3 a gesture factor of 2 gives min(4, 6) / 3 ≈ 1.33,
                // ending at 4.
                float factor = Math.max(1f, Math.min(MAX_ZOOM, mZoom * detector.getScaleFactor())) / mZoom;
                mZoom *= factor;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        mListener = listener;
    }

    public float getCurrentZoom() {
        return mZoom;
    }

    public boolean isZoomed() {
        return mZoom != 1f;
    }

    /**
     * @return the part of the image shown, in fractions (0..1) of its width and height
     */
    public RectF getZoomedRect() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return new RectF(0, 0, 1, 1);
        }
        Matrix inverse = new Matrix();
        // The matrix holds only scales of at least 1 and translations, so it can be inverted.
        mMatrix.invert(inverse);
        RectF shown = new RectF(0, 0, getWidth(), getHeight());
        inverse.mapRect(shown);
        float w = drawable.getIntrinsicWidth();
        float h = drawable.getIntrinsicHeight();
        // For example, a 200x100 drawable at zoom 2 with no pan, in a 200x100 view, maps the view
        // to 0,0,100,50, giving 0, 0, 0.5, 0.5.
        return new RectF(shown.left / w, shown.top / h, shown.right / w, shown.bottom / h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // During a pinch or at 1x, only the last position is updated, so a later drag
                // starts from where the finger is.
                if (!mScaleDetector.isInProgress() && isZoomed()) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    setImageMatrix(mMatrix);
                }
                mLastX = event.getX();
                mLastY = event.getY();
                if (mListener != null) {
                    mListener.onMove();
                }
                break;
            default:
                break;
        }
        // Returning true keeps the view receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }

    public interface OnTouchImageViewListener {
        void onMove();
    }
}
