package com.cylerix.merchant_facing.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.cylerix.merchant_facing.android.R;
import com.cylerix.ui.android.views.TextViewCustomFont;

/**
 * The '1  2  3' breadcrumbs widget at the top of the connection process screen.
 * Views in the linear layout will alternate items and connectors between items,
 * e.g. item (circle or numbered BreadCrumb), connector, item, connector etc.
 */
public class BluetoothWizardBreadCrumbs extends LinearLayout {


  public BluetoothWizardBreadCrumbs(Context context) {
    super(context);
  }


  public BluetoothWizardBreadCrumbs(Context context, AttributeSet attrs) {
    super(context, attrs);
  }


  public BluetoothWizardBreadCrumbs(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }


  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public BluetoothWizardBreadCrumbs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }


  /**
   * Children are only ever appended, so every call adds crumbs after any existing ones. Crumbs
   * land at even child indexes and dividers at odd ones, which onMeasure and setProgress rely on.
   * A count of zero or less adds nothing.
   */
  public void setBreadcrumbCount(int crumbCount) {

    if (crumbCount > 0) {
      this.addView(createCrumb(0));
      for (int i = 1; i < crumbCount; i++) {
        View divider = new View(getContext());
        // Width 0 with weight 1 splits the space left after the crumbs evenly among the dividers.
        LayoutParams lineLp = new LinearLayout.LayoutParams(
            0, getResources().getDimensionPixelSize(R.dimen.line_thickness),
            1f);
        divider.setLayoutParams(lineLp);
        divider.setBackgroundResource(R.color.medium_grey);
        this.addView(divider);
        this.addView(createCrumb(i));
      }
    }
  }


  /**
   * Creates a BreadCrumb whose label is the crumb number starting at 1
   * @param crumbNumber the number assigned to the label, starting at 0
   * @return The TextViewCustomFont representing the crumb
   */
  private TextViewCustomFont createCrumb(int crumbNumber) {
    TextViewCustomFont crumb = new TextViewCustomFont(getContext());
    LayoutParams crumbLp =
        new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);

    crumb.setLayoutParams(crumbLp);
    crumb.setCustomTypeface("fonts/Lato-Regular.ttf");
    Context context = getContext();
    String formattedCrumbText;
    // From Android N the primary locale is taken from the configuration's locale list. Older
    // versions use the single configuration locale.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      formattedCrumbText = String.format(context.getResources().getConfiguration().getLocales().get(0), "%d", crumbNumber + 1);
    } else {
      formattedCrumbText = String.format(context.getResources().getConfiguration().locale, "%d", crumbNumber + 1);
    }
    crumb.setText(formattedCrumbText);
    crumb.setTextSize(18);
    crumb.setBackgroundResource(R.drawable.ring_medium_grey);
    crumb.setGravity(Gravity.CENTER);
    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    crumb.setPadding(padding, padding, padding, padding);
    return crumb;
  }


  /**
   * Sets all crumbs in the horizontal linear layout, but not the dividers, to the same square size.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The first pass gives the measured sizes that the square size is taken from.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);  // A first pass measure.
    int maxSize = 0;
    for (int i = 0; i < getChildCount(); i++) {
      if (i % 2 == 0) {  // Only assign square size to the crumbs, not the dividers.
        View view = getChildAt(i);
        if (view.getMeasuredWidth() > maxSize)
          maxSize = view.getMeasuredWidth();
        if (view.getMeasuredHeight() > maxSize)
          maxSize = view.getMeasuredHeight();
      }
    }
    // Set all generated elements to this square size, so that we have perfect circles rather than ellipses.
    for (int i = 0; i < getChildCount(); i++) {
      if (i % 2 == 0) {  // Only assign square size to the crumbs, not the dividers.
        View view = getChildAt(i);
        view.getLayoutParams().width = maxSize;
        view.getLayoutParams().height = maxSize;
      }
    }
    // A second pass measures the crumbs at the square size.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }


  /**
   * Sets the progress indicator on the breadcrumbs and whether its state is normal (blue) or an error.
   * @param step Which stage the process is up to, 0-indexed.
   */
  public final void setProgress(int step, boolean isInError) {
    // Each pass handles a crumb and the divider after it.
    for (int i = 0; i < getChildCount(); i++) {
      // Maps a child index to its stage, e.g. children 2 and 3 are stage 1.
      int stageNumber = i/2;  // Evaluates as integer in devide-by-two
      // Each branch pre-increments i to colour the divider after the crumb, so the loop moves on
      // to the next crumb. For example, step 1 gives child 0 and 1 green, child 2 the current
      // ring, and children 3 and 4 grey.
      if (stageNumber < step) {  // Stage is in the past, so set green.
        getChildAt(i).setBackgroundResource(R.drawable.circle_green);
        // Green division line under the past item
        if (++i < getChildCount()) {
          getChildAt(i).setBackgroundResource(R.color.green);
        }
      } else if (stageNumber == step) {  // Current stage.
        // Only the current crumb shows the error state; past and future crumbs ignore isInError.
        getChildAt(i).setBackgroundResource((isInError) ? R.drawable.circle_red_in_ring_sky_blue : R.drawable.ring_sky_blue);
        // Grey division line after the current item
        if (++i < getChildCount()) {
          getChildAt(i).setBackgroundResource(R.color.medium_grey);
        }
      } else {  // Not yet arrived, so set grey.
        getChildAt(i).setBackgroundResource(R.drawable.ring_medium_grey);
        // Again, division line after crumb colored grey as we have not reached this crumb yet
        if (++i < getChildCount()) {
          getChildAt(i).setBackgroundResource(R.color.medium_grey);
        }
      }
    }
  }


}
