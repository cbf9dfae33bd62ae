package com.cylerix.merchant_facing.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylerix.bluetooth_sdk.android.bluetooth.subscription.Subscribe;
import com.cylerix.bluetooth_sdk.android.messages.InitiateLoyalty;
import com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerCheckin;
import com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerInteractionStarted;
import com.cylerix.merchant_facing.android.R;
import com.cylerix.merchant_facing.android.animation.CollapseAnimation;
import com.cylerix.merchant_facing.android.animation.ExpandAnimation;
import com.cylerix.merchant_facing.android.animation.ViewCrossFader;
import com.cylerix.merchant_facing.android.bluetooth.BluetoothWizardPrefs;
import com.cylerix.ui.android.views.ButtonCustomFont;

import java.util.UUID;

/**
 * Idle screen between transactions. It swaps the initiate-loyalty and cancel-transaction buttons
 * and shows or hides the status text depending on whether a customer is interacting.
 */
public class IdleActivity extends SessionActivity {

	private static final String TAG = IdleActivity.class.getCanonicalName();
	private static final String EXTRA_PREFIX = TAG + ".extra.";
	private static final String EXTRA_HAS_CUSTOMER_STARTED_INTERACTING = EXTRA_PREFIX + "HAS_CUSTOMER_STARTED_INTERACTING";

	private TextView customerStatusView;
	private ButtonCustomFont initiateLoyaltyButton;
	private ButtonCustomFont cancelTransactionButton;
	private boolean customerInteracting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BluetoothWizardPrefs.BluetoothWizardPrefsReader wizardPrefs = BluetoothWizardPrefs.createReader(this);
		// The wizard is launched while it is incomplete, but onCreate still carries on for this
		// activity.
		if (!wizardPrefs.isWizardComplete()) {
			launchActivity(BluetoothWizardActivity.class);
		}
	}

	@Override
	protected final void onCreateLayout(Bundle savedInstanceState) {
		super.onCreateLayout(savedInstanceState);

		setContentView(R.layout.idle);
		customerStatusView = (TextView) findViewById(R.id.customer_status);

		initiateLoyaltyButton = (ButtonCustomFont) findViewById(R.id.button_initiate_loyalty);
		initiateLoyaltyButton.setOnClickListener(new OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Each tap starts a new session id. The same id goes into the InitiateLoyalty
				// message and sessionId, and any earlier check-in is dropped.
				final UUID currentSessionId = UUID.randomUUID();
				bluetoothConnection.sendPosMessage(new InitiateLoyalty(currentSessionId)).enqueue(new InitiateLoyaltyCallback(IdleActivity.this));
				customerCheckin = null;
				sessionId = currentSessionId;
			}
		});

		cancelTransactionButton = (ButtonCustomFont) findViewById(R.id.button_cancel_transaction);
		cancelTransactionButton.setOnClickListener(new OnClickListener() {
			@Override
			public final void onClick(View view) {
				cancelTransaction();
			}
		});

		findViewById(R.id.logo).setOnLongClickListener(new OnLongClickListener() {
			@Override
			public final boolean onLongClick(View v) {
				launchActivity(BluetoothWizardActivity.class);
				return true;
			}
		});
	}

	@Override
	protected final void handleIntent(Bundle savedState, Intent intent) {
		super.handleIntent(savedState, intent);

		// A fresh start takes its state from whether a session exists. After recreation the saved
		// flag is used. Neither path animates, because the views have only just been laid out.
		if (savedState == null) {
			updateInteractionState(sessionId != null, false);
		} else {
			updateInteractionState(savedState.getBoolean(EXTRA_HAS_CUSTOMER_STARTED_INTERACTING), false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(EXTRA_HAS_CUSTOMER_STARTED_INTERACTING, customerInteracting);
	}

	private void updateInteractionState(boolean isInteracting, boolean shouldAnimate) {
		// Does nothing when the state is unchanged, so InitiateLoyalty followed by
		// CustomerInteractionStarted animates only once. customerInteracting starts false, so a
		// first call with false leaves the layout's initial visibility alone.
		if (customerInteracting != isInteracting) {
			customerInteracting = isInteracting;

			if (customerInteracting) {
				// User just started interacting with the system, setup the in-progress UI.
				if (shouldAnimate) {
					// Cross fade the initiate loyalty button with the cancel transaction button
					ViewCrossFader.crossFade(initiateLoyaltyButton, cancelTransactionButton)
							.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
							.start();

					// Update the status text to say the customer is interacting and fade in the status text.
					customerStatusView.setText(R.string.customer_is_interacting);
					customerStatusView.setTextColor(ContextCompat.getColor(this, R.color.midnight_black));

					final AnimationSet customerInteractingAnimation = new AnimationSet(true);
					customerInteractingAnimation.addAnimation(new AlphaAnimation(0.0f, 1.0f));

					// Propagate the new layout parameters to figure out new size after text changed and animate changing the height
					final View view = customerStatusView;
					view.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					final int statusBarHeight = view.getMeasuredHeight();
					final ViewGroup.LayoutParams params = view.getLayoutParams();
					// The animated path leaves the height at 1 and passes the measured height to
					// ExpandAnimation. The non-animated path below must restore wrap_content.
					params.height = 1;
					view.setVisibility(View.VISIBLE);
					customerInteractingAnimation.addAnimation(new ExpandAnimation(view, statusBarHeight));
					customerInteractingAnimation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
					customerStatusView.setAnimation(customerInteractingAnimation);
				} else {
					// Clear any pending animations
					customerStatusView.clearAnimation();

					// Set some default text for the customer status text
					customerStatusView.setText(R.string.customer_is_interacting);
					customerStatusView.setTextColor(ContextCompat.getColor(this, R.color.midnight_black));

					// Reset the status text layout params to wrap its content
					final LinearLayout.LayoutParams statusBarParams = (LinearLayout.LayoutParams) customerStatusView.getLayoutParams();
					// This undoes the fixed height that the animated path may have left behind.
					statusBarParams.height = LayoutParams.WRAP_CONTENT;
					statusBarParams.width = LayoutParams.WRAP_CONTENT;

					// Show the customer status text
					customerStatusView.setAlpha(1.0f);
					customerStatusView.setVisibility(View.VISIBLE);

					// Clear all properties from the initiate loyalty button and hide it
					initiateLoyaltyButton.clearAnimation();
					// Visibility and alpha are both set, so the button ends up the same whatever
					// an interrupted cross-fade left behind.
					initiateLoyaltyButton.setVisibility(View.GONE);
					initiateLoyaltyButton.setAlpha(0.0f);

					// Clear all properties from the cancel transaction button and show it
					cancelTransactionButton.clearAnimation();
					cancelTransactionButton.setVisibility(View.VISIBLE);
					cancelTransactionButton.setAlpha(1.0f);
				}
			} else {
				// User has gone idle, reset back to the initial state
				if (shouldAnimate) {
					// Set the customer status text to collapse when we get back to default state
					customerStatusView.startAnimation(new CollapseAnimation(customerStatusView, customerStatusView.getMeasuredHeight()));

					// Cross fade the cancel transaction button with the initiate loyalty button
					ViewCrossFader.crossFade(cancelTransactionButton, initiateLoyaltyButton)
							.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
							.start();
				} else {
					// Clear any animations that are in progress
					customerStatusView.clearAnimation();

					// Hide the status
					customerStatusView.setVisibility(View.GONE);

					// Clear any animations from the initiate loyalty button and show it
					initiateLoyaltyButton.clearAnimation();
					initiateLoyaltyButton.setVisibility(View.VISIBLE);
					initiateLoyaltyButton.setAlpha(1.0f);

					// Clear any animations from the cancel transaction button and hide it
					cancelTransactionButton.clearAnimation();
					cancelTransactionButton.setVisibility(View.GONE);
					cancelTransactionButton.setAlpha(0.0f);
				}
			}
		}
	}

	@Override
	@Subscribe
	public void onInitiateLoyaltyMessage(InitiateLoyalty message) {
		super.onInitiateLoyaltyMessage(message);

		// When the activity is not resumed, the state is not changed here at all.
		if (isActivityResumed()) {
			updateInteractionState(true, true);
		}
	}

	@Subscribe
	public void onCustomerInteracting(CustomerInteractionStarted customerInteraction) {
		// Unlike InitiateLoyalty, this updates the state whether or not the activity is resumed.
		updateInteractionState(true, true);
	}

	@Override
	@Subscribe
	public void onCustomerCheckedIn(CustomerCheckin customerCheckin) {
		super.onCustomerCheckedIn(customerCheckin);

		// Runs after the base handling, then moves to the transaction screen.
		launchActivity(ProcessActivity.class);
	}

	@Override
	protected final void onTimeout() {
		super.onTimeout();

		// Timeout always goes back to idle with animation. It does nothing when the screen is
		// already idle.
		updateInteractionState(false, true);
	}

	@Override
	protected final boolean onHandleBack() {
		// Back during an interaction cancels the transaction. Both branches report the back press
		// as handled.
		if (customerInteracting) {
			cancelTransaction();
		} else {
			android.support.v4.app.ActivityCompat.finishAffinity(this);
		}

		return true;
	}
}
