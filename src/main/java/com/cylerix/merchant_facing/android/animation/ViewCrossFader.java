package com.cylerix.merchant_facing.android.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public final class ViewCrossFader {

  /**
   * Cross-fades one view with another. The "out" view is faded out, then the "in" view is faded in. If the two are
   * different views, the "in" view's visibility will be set to VISIBLE when its animation starts and the "out" view's
   * visibility will be set to GONE once its fade out is complete. Once animation is complete, the "in" view will have
   * its alpha set to 1.0 and the "out" view will have alpha 0.0.
   *
   * @param out The view to fade out.
   * @param in  The view to fade in.
   * @return The animation, not yet started. This can be used to build multi-step animations.
   */
  public static Animator crossFade(final View out, final View in) {

    AnimatorSet animatorSet = new AnimatorSet();

    final Animator outAnimator = ObjectAnimator.ofFloat(out, "alpha", 1f, 0f);
    final Animator inAnimator = ObjectAnimator.ofFloat(in, "alpha", 0f, 1f);

    // If they're different views then after the fade out is complete hide the old one and show the new one.
    if (out != in) {
      outAnimator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          out.setVisibility(View.GONE);
        }
      });

      inAnimator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
          super.onAnimationStart(animation);
          in.setVisibility(View.VISIBLE);
        }
      });
    }
    // The set is returned unstarted; the caller must start it or chain it into a larger set.
    animatorSet.play(outAnimator).before(inAnimator);
    return animatorSet;
  }
}
