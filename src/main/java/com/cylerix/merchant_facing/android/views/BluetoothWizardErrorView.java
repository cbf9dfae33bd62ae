/*
 * Inflates the bluetooth_error layout into this frame and sets its message text and button label
 * from the errorMessage and errorButtonText XML attributes. Every constructor calls initView, and
 * the two getters expose the inflated views so that callers can change them further.
 */
package com.cylerix.merchant_facing.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylerix.merchant_facing.android.R;

/**
 * View for displaying a connection error to the merchant with a button.
 */
public class BluetoothWizardErrorView extends FrameLayout {

  private TextView errorMessageView;
  private Button errorButton;

  public BluetoothWizardErrorView(Context context) {
    super(context);

    // Passes null attrs, so initView finds no XML values for the two texts.
    initView(context, null);
  }


  public BluetoothWizardErrorView(Context context, AttributeSet attrs) {
    super(context, attrs);

    initView(context, attrs);
  }


  public BluetoothWizardErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    initView(context, attrs);
  }


  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public BluetoothWizardErrorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);

    initView(context, attrs);
  }


  private void initView(Context context, AttributeSet attrs) {
    // Passing this as the root attaches the layout's views to this frame and returns the frame
    // itself, so the findViewById calls search the inflated children.
    View view = inflate(context, R.layout.bluetooth_error, this);

    errorMessageView = (TextView) view.findViewById(R.id.text_view_error_message);
    errorButton = (Button) view.findViewById(R.id.error_button);

    TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.BluetoothWizardErrorView);
    if (attrsArray != null) {
      try {
        errorMessageView.setText(attrsArray.getString(R.styleable.BluetoothWizardErrorView_errorMessage));
        errorButton.setText(attrsArray.getString(R.styleable.BluetoothWizardErrorView_errorButtonText));
      } finally {
        // Recycling in finally returns the array for reuse even if setting the text throws. The
        // array must not be read after this.
        attrsArray.recycle();
      }
    }
  }


  public TextView getErrorMessage() {
    return errorMessageView;
  }


  public Button getErrorButton() {
    return errorButton;
  }


}
