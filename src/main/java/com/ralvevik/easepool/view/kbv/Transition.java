/*
 * Holds one move between two crop rects and returns, for an elapsed time, the rect between them.
 * Time is clamped to the duration and eased by the interpolator.
 */
package com.ralvevik.easepool.view.kbv;

import android.graphics.RectF;
import android.view.animation.Interpolator;

/**
 * One pan-and-zoom move of a KenBurnsView: from a source rect to a destination rect of the image.
 */
public class Transition {

    private final RectF mSrcRect;
    private final RectF mDstRect;
    /**
     * Reused on every call, so each getInterpolatedRect call overwrites the rect the previous call
     * returned.
     */
    private final RectF mCurrentRect = new RectF();
    private final long mDuration;
    private final Interpolator mInterpolator;

    public Transition(RectF srcRect, RectF dstRect, long duration, Interpolator interpolator) {
        mSrcRect = srcRect;
        mDstRect = dstRect;
        mDuration = duration;
        mInterpolator = interpolator;
    }

    public RectF getDestinyRect() {
        return mDstRect;
    }

    public long getDuration() {
        return mDuration;
    }

    public RectF getInterpolatedRect(long elapsedTime) {
        // At half the duration, f is the interpolator's value at 0.5, and each edge moves that
        // fraction of the way from source to destination.
        float f = mInterpolator.getInterpolation(Math.min((float) elapsedTime / mDuration, 1f));
        mCurrentRect.set(mSrcRect.left + f * (mDstRect.left - mSrcRect.left),
                mSrcRect.top + f * (mDstRect.top - mSrcRect.top),
                mSrcRect.right + f * (mDstRect.right - mSrcRect.right),
                mSrcRect.bottom + f * (mDstRect.bottom - mSrcRect.bottom));
        return mCurrentRect;
    }
}
