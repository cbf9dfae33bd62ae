package com.cylerix.merchant_facing.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylerix.merchant_facing.android.R;

/**
 * Number keypad widget with events for user interaction.
 */
public class CurrencyInputPad extends LinearLayout {

  private TextView amountView;
  /**
   * The amount is held in cents and always matches the text last shown.
   */
  private long amount;
  private ButtonClickListener buttonClickListener;

  public CurrencyInputPad(Context context) {
    super(context);

    setup(context);
  }


  public CurrencyInputPad(Context context, AttributeSet attrs) {
    super(context, attrs);

    setup(context);
  }


  public CurrencyInputPad(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    setup(context);
  }


  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public CurrencyInputPad(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);

    setup(context);
  }


  private void setup(Context context) {
    this.setOrientation(LinearLayout.VERTICAL);
    View view = inflate(context, R.layout.currency_input_pad, this);
    amountView = (TextView) view.findViewById(R.id.currency_amount);
    OnClickListener numberButtonClicked = new OnClickListener() {
      @Override
      public void onClick(View button) {
        switch (button.getId()) {
          case R.id.button_number_0:
            // 0x0CCCCCCCCCCCCCCC is Long.MAX_VALUE / 10 (922337203685477580), so amount * 10 +
            // digit cannot overflow for digits 0 to 7.
            if (amount <= 0x0CCCCCCCCCCCCCCCL)
              setAmount(amount * 10);  // add a zero on the right
            break;
          case R.id.button_number_1:
            if (amount <= 0x0CCCCCCCCCCCCCCCL)
              setAmount(amount * 10 + 1);  // add a one on the right
            break;
          case R.id.button_number_2:
            if (amount <= 0x0CCCCCCCCCCCCCCCL)
              setAmount(amount * 10 + 2);
            break;
          case R.id.button_number_3:
            if (amount <= 0x0CCCCCCCCCCCCCCCL)
              setAmount(amount * 10 + 3);
            break;
          case R.id.button_number_4:
            if (amount <= 0x0CCCCCCCCCCCCCCCL)
              setAmount(amount * 10 + 4);
            break;
          case R.id.button_number_5:
            if (amount <= 0x0CCCCCCCCCCCCCCCL)
              setAmount(amount * 10 + 5);
            break;
          case R.id.button_number_6:
            if (amount <= 0x0CCCCCCCCCCCCCCCL)
              setAmount(amount * 10 + 6);
            break;
          case R.id.button_number_7:
            if (amount <= 0x0CCCCCCCCCCCCCCCL)
              setAmount(amount * 10 + 7);
            break;
          case R.id.button_number_8:
            // For 8 and 9 the limit is one lower, since 922337203685477580 * 10 + 8 would exceed
            // Long.MAX_VALUE (...807).
            if (amount <= 0x0CCCCCCCCCCCCCCBL)
              setAmount(amount * 10 + 8);
            break;
          case R.id.button_number_9:
            if (amount <= 0x0CCCCCCCCCCCCCCBL)
              setAmount(amount * 10 + 9);
            break;
        }
        // This fires even when the digit was refused by the overflow check or by setAmount. A
        // listener must be set before any button is clicked.
        buttonClickListener.onAmountChanged(CurrencyInputPad.this);
      }
    };

    view.findViewById(R.id.button_number_1).setOnClickListener(numberButtonClicked);
    view.findViewById(R.id.button_number_2).setOnClickListener(numberButtonClicked);
    view.findViewById(R.id.button_number_3).setOnClickListener(numberButtonClicked);
    view.findViewById(R.id.button_number_4).setOnClickListener(numberButtonClicked);
    view.findViewById(R.id.button_number_5).setOnClickListener(numberButtonClicked);
    view.findViewById(R.id.button_number_6).setOnClickListener(numberButtonClicked);
    view.findViewById(R.id.button_number_7).setOnClickListener(numberButtonClicked);
    view.findViewById(R.id.button_number_8).setOnClickListener(numberButtonClicked);
    view.findViewById(R.id.button_number_9).setOnClickListener(numberButtonClicked);
    view.findViewById(R.id.button_number_0).setOnClickListener(numberButtonClicked);
    view.findViewById(R.id.button_clear).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View button) {
        setAmount(0);
        buttonClickListener.onClear(CurrencyInputPad.this);
      }
    });
    view.findViewById(R.id.button_back).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View button) {
        // Integer division drops the last digit, e.g. 1234 becomes 123. At 0 it stays 0.
        setAmount(amount/10);  // Chops off right-most digit
        buttonClickListener.onBackspace(CurrencyInputPad.this);
      }
    });

    // Formally set the amount to 0 on setup.
    setAmount(0);

  }


  /**
   * Sets the event listener for the number buttons getting clicked
   * @param buttonClickListener The event listener for the keypad being clicked
   */
  public void setOnButtonClickListener(ButtonClickListener buttonClickListener) {
    this.buttonClickListener = buttonClickListener;
  }


  /**
   * Sets the amount in cents, dollars are computed and displayed.
   * @param amountInCents The amount input by the user on the keypad
   */
  public void setAmount(long amountInCents) {
    // For example, 1234 cents is shown as 12.34 through the currency_symbol format.
    double amount = amountInCents / 100.;
    String currencyText = getContext().getString(R.string.currency_symbol, amount);
    // Only change the amount if the calculated amount string is not too long for the text view box
    if (amountView.getWidth() == 0 || !(amountView.getPaint().measureText(currencyText, 0, currencyText.length()) > amountView.getWidth())) {
      this.amount = amountInCents;
      amountView.setText(currencyText);
    }
  }


  /**
   * @return the amount in CENTS
   */
  public long getAmount() {
    return amount;
  }


  /**
   * Button Click Handler class to be implemented by any class that is going to handle button click events coming from CurrencyInputPad
   */
  public interface ButtonClickListener {
    void onAmountChanged(CurrencyInputPad inputPad);  // Number button
    void onBackspace(CurrencyInputPad inputPad);  // Backspace button
    void onClear(CurrencyInputPad inputPad);  // Clear button
  }
}
