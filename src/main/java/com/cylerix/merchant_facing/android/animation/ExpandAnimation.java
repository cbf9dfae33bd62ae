/*
 * Animates a view open by growing its layout height from zero toward a target height each frame,
 * then sets the height to WRAP_CONTENT on the last frame so the view sizes itself to its content.
 */
package com.cylerix.merchant_facing.android.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ExpandAnimation extends Animation {

  final View view;
  final int targetHeight;
  final int wrapContentHeight;

  public ExpandAnimation(View view, int targetHeight) {

    this.view = view;
    wrapContentHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    this.targetHeight = targetHeight;
  }

  @Override
  protected final void applyTransformation(float interpolatedTime, Transformation transformation) {

    // A target of 300 at interpolatedTime 0.5 gives a height of 150.
    view.getLayoutParams().height =
        interpolatedTime == 1 ? wrapContentHeight : (int) (targetHeight * interpolatedTime);
    view.requestLayout();
  }

  @Override
  public final boolean willChangeBounds() {
    return true;
  }
}
