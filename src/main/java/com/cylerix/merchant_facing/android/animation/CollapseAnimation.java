/*
 * Animates a view closed by shrinking its layout height each frame, then hides it with GONE on the
 * last frame instead of setting the height to zero.
 */
package com.cylerix.merchant_facing.android.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class CollapseAnimation extends Animation {

  final View view;
  final int initialHeight;

  public CollapseAnimation(View view, int initialHeight) {
    this.view = view;
    this.initialHeight = initialHeight;
  }

  @Override
  protected final void applyTransformation(float interpolatedTime, Transformation transformation) {

    if (interpolatedTime == 1) {
      view.setVisibility(View.GONE);
    } else {
      // With initialHeight 200 and interpolatedTime 0.25, the height becomes 200 - 50 = 150.
      view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
      view.requestLayout();
    }
  }

  @Override
  public final boolean willChangeBounds() {
    return true;
  }
}
