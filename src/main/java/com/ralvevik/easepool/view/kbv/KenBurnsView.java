/*
 * Animates the image by showing, on each frame, a moving crop of the drawable stretched to fill
 * the view. Each draw adds the time since the previous draw. It takes a new transition from the
 * generator when the current one has run its duration or when the drawable or view size has
 * changed. It then maps the transition's current rect onto the view through the image matrix and
 * invalidates, which asks for the next frame.
 */
package com.ralvevik.easepool.view.kbv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that slowly pans and zooms its image through transitions from a
 * RandomTransitionGenerator, one after another.
 */
public class KenBurnsView extends ImageView {

    private final TransitionGenerator mGenerator = new RandomTransitionGenerator();
    private final Matrix mMatrix = new Matrix();
    private final RectF mDrawableRect = new RectF();
    private final RectF mViewport = new RectF();
    private Transition mTransition;
    private long mElapsed;
    private long mLastFrame;

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With the MATRIX scale type, the ImageView draws through the image matrix that onDraw
        // sets.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            long now = SystemClock.uptimeMillis();
            mElapsed += now - mLastFrame;
            mLastFrame = now;
            // The stored rects double as a record of the last sizes, so a changed drawable or view
            // starts a fresh transition at elapsed zero.
            if (mTransition == null || mElapsed >= mTransition.getDuration()
                    || mDrawableRect.right != d.getIntrinsicWidth() || mDrawableRect.bottom != d.getIntrinsicHeight()
                    || mViewport.right != getWidth() || mViewport.bottom != getHeight()) {
                mDrawableRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                mViewport.set(0, 0, getWidth(), getHeight());
                mTransition = mGenerator.generateNextTransition(mDrawableRect, mViewport);
                mElapsed = 0;
            }
            // FILL stretches the crop onto the viewport; the generator's crops share the
            // viewport's aspect ratio, so nothing distorts.
            mMatrix.setRectToRect(mTransition.getInterpolatedRect(mElapsed), mViewport, Matrix.ScaleToFit.FILL);
            setImageMatrix(mMatrix);
            invalidate();
        }
        super.onDraw(canvas);
    }
}
