/*
 * One-method callback that receives the Animation once it has ended.
 */
package com.evdarel.advanceditor.editbase.base;

import android.view.animation.Animation;

public interface AnimationEndListener {
    void onAnimationEnd(Animation animation);
}
