/*
 * Contract for producing the next transition from drawable bounds and viewport.
 */
package com.ralvevik.easepool.view.kbv;

import android.graphics.RectF;

public interface TransitionGenerator {

    public Transition generateNextTransition(RectF drawableBounds, RectF viewport);


}
