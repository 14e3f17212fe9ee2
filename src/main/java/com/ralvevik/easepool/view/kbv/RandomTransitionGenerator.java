/*
 * Builds pan-and-zoom transitions between random crops of a drawable, each lasting DURATION
 * milliseconds on an accelerate-decelerate curve. It remembers the last bounds, viewport and
 * transition, so each new transition starts at the previous destination and the motion stays
 * continuous. If the bounds or viewport differ from the last call, both ends are random.
 */
package com.ralvevik.easepool.view.kbv;

import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.Random;

/**
 * Makes transitions between random crops of the image that have the viewport's aspect ratio; each
 * one starts where the previous ended while the image and the viewport stay the same.
 */
public class RandomTransitionGenerator implements TransitionGenerator {

    private static final long DURATION = 10000;
    private static final float MIN_SCALE = 0.7f;
    private final Random mRandom = new Random();
    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    private final RectF mLastBounds = new RectF();
    private final RectF mLastViewport = new RectF();
    private Transition mLastTransition;

    @Override
    public Transition generateNextTransition(RectF drawableBounds, RectF viewport) {
        // RectF.equals compares all four edges, so any change in size breaks the chain and picks a
        // random start.
        RectF src = mLastTransition != null && drawableBounds.equals(mLastBounds) && viewport.equals(mLastViewport)
                ? mLastTransition.getDestinyRect() : randomRect(drawableBounds, viewport);
        mLastBounds.set(drawableBounds);
        mLastViewport.set(viewport);
        mLastTransition = new Transition(src, randomRect(drawableBounds, viewport), DURATION, mInterpolator);
        return mLastTransition;
    }

    private RectF randomRect(RectF bounds, RectF viewport) {
        float ratio = viewport.width() / viewport.height();
        float width = bounds.width();
        float height = bounds.height();
        // Fits the largest rect with the viewport's ratio inside the bounds. For a 1000x500 image
        // in a 400x400 view this gives 500x500, and a scale between 0.7 and 1 then shrinks it, to
        // 350x350 at 0.7.
        if (width / height > ratio) {
            width = height * ratio;
        } else {
            height = width / ratio;
        }
        float scale = MIN_SCALE + mRandom.nextFloat() * (1f - MIN_SCALE);
        width *= scale;
        height *= scale;
        // The offsets keep the crop inside the bounds, because the free space is the full size
        // minus the crop size.
        float left = bounds.left + mRandom.nextFloat() * (bounds.width() - width);
        float top = bounds.top + mRandom.nextFloat() * (bounds.height() - height);
        return new RectF(left, top, left + width, top + height);
    }
}
