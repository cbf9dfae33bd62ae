/*
 * Builds a dialog fragment whose cancel behaviour, title and style come from a Bundle read in
 * onCreate. That Bundle is the fragment arguments on first creation and the saved instance state
 * afterwards, and both use the same keys. onSaveInstanceState writes those keys back, turning the
 * title format arguments into a nested Bundle with an ordered key list so they can be rebuilt in
 * order. onActivityCreated applies cancel-on-touch-outside and the title once the dialog exists,
 * and keeps the window unfocusable until it is shown. onStart attaches a SystemUiVisibilityLock to
 * the dialog window, onResume reapplies it and onDestroyView detaches it.
 */
package com.cylerix.ui.android.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.view.WindowManager;

import com.cylerix.ui.android.helpers.SystemUiVisibilityLock;

import java.io.Serializable;

/**
 * A dialog fragment whose cancelable flag, cancel-on-touch-outside flag, title and style can be supplied
 * as arguments and are kept across saved instance states.
 */
public class AlertDialogFragment extends DialogFragment {

	/**
	 * Common prefix that qualifies every argument and saved-state key with the canonical class
	 * name.
	 */
	public static final String ARGUMENTS_PREFIX = AlertDialogFragment.class.getCanonicalName() + ".arguments.";

	/**
	 * Keys written by onSaveInstanceState and read by onCreate, and callers may put them into the
	 * fragment arguments too. The title must be stored with putSerializable and its format
	 * arguments as a nested Bundle, as onSaveInstanceState does, and style and theme are used only
	 * when both keys are present.
	 */
	public static final String KEY_CANCELABLE = ARGUMENTS_PREFIX + "CANCELABLE";
	public static final String KEY_CANCELED_ON_TOUCH_OUTSIDE = ARGUMENTS_PREFIX + "CANCELED_ON_TOUCH_OUTSIDE";
	public static final String KEY_TITLE_STRING_RESOURCE = ARGUMENTS_PREFIX + "TITLE_STRING_RESOURCE";
	public static final String KEY_TITLE_FORMAT_ARGUMENTS = ARGUMENTS_PREFIX + "TITLE_FORMAT_ARGUMENTS";
	public static final String KEY_DIALOG_STYLE = ARGUMENTS_PREFIX + "DIALOG_STYLE";
	public static final String KEY_DIALOG_THEME_RESOURCE = ARGUMENTS_PREFIX + "DIALOG_THEME_RESOURCE";


	/**
	 * Set in onStart and cleared in onDestroyView, so it is null while no dialog window is
	 * attached.
	 */
	private SystemUiVisibilityLock systemUiHelper;
	private boolean cancelOnTouchOutside;
	/**
	 * Null means the title is read with getString(int) without formatting, and an empty restored
	 * array is also turned into null.
	 */
	private Object[] titleFormatArguments;
	/**
	 * Null means no title was given, so updateTitle sets a null title and onSaveInstanceState
	 * writes no title keys.
	 */
	private Integer titleResource;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Without saved state, getArguments() is read with the same keys that onSaveInstanceState writes.
		if (savedInstanceState == null) {
			savedInstanceState = getArguments();
		}

		if (savedInstanceState != null) {

			// Defaults to the current values, so a missing key leaves isCancelable() and the field
			// as they are.
			boolean cancelable = savedInstanceState.getBoolean(KEY_CANCELABLE, isCancelable());
			setCancelable(cancelable);

			boolean cancelOnTouchOutside = savedInstanceState.getBoolean(KEY_CANCELED_ON_TOUCH_OUTSIDE, this.cancelOnTouchOutside);
			this.cancelOnTouchOutside = cancelOnTouchOutside;
			Dialog dialog = getDialog();
			// The dialog may not exist yet. onActivityCreated applies cancelOnTouchOutside again once it
			// does.
			if (dialog != null) {
				dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
			}

			if (savedInstanceState.containsKey(KEY_TITLE_STRING_RESOURCE)) {
				Integer newTitleResource = (Integer) savedInstanceState.getSerializable(KEY_TITLE_STRING_RESOURCE);
				Bundle bundle = savedInstanceState.getBundle(KEY_TITLE_FORMAT_ARGUMENTS);
				// Rebuilt in the order of the stored key list rather than the Bundle's own key
				// order: keys ["0","1"] give {bundle.get("0"), bundle.get("1")}.
				Object[] titleFormatArgs = new Object[0];
				if (bundle != null) {
					String[] keys = bundle.getStringArray("ORDERED_KEY_ARRAY");
					if (keys != null) {
					   titleFormatArgs = new Object[keys.length];
						for (int i = 0; i < (keys.length); i++) {
							titleFormatArgs[i] = bundle.get(keys[i]);
						}
					}
				}

				this.titleResource = newTitleResource;
				titleFormatArguments = titleFormatArgs.length == 0 ? null : titleFormatArgs;
				updateTitle();
			}

			if (savedInstanceState.containsKey(KEY_DIALOG_STYLE) && savedInstanceState.containsKey(KEY_DIALOG_THEME_RESOURCE)) {
				// Both values are read as serializable Integers and unboxed into setStyle's int
				// parameters.
				int style = (Integer) savedInstanceState.getSerializable(KEY_DIALOG_STYLE);
				int theme = (Integer) savedInstanceState.getSerializable(KEY_DIALOG_THEME_RESOURCE);
				setStyle(style, theme);
			}

		}

	}


	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		Dialog dialog = getDialog();
		if (dialog != null) {

			dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);

			Window dialogWindow = dialog.getWindow();

			// Keep the window unfocusable until it is shown, then restore focusability.
			if (dialogWindow != null && (dialogWindow.getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
				dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public final void onShow(final DialogInterface dialog) {
						Dialog d = getDialog();
						if (d != null){
						final Window window = d.getWindow();
						if (window != null) {
							window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
							if (getActivity() != null) {
								WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
								if (wm != null) {
									// Passes the updated attributes for the decor view to the
									// window manager, so the cleared flag applies to the window
									// that is already shown.
									wm.updateViewLayout(window.getDecorView(), window.getAttributes());
								}
							}
						}
					}
					}
				});
			}

		}

		// Applies the title now that the dialog can exist, but only when the fragment has no
		// content view.
		if (getView() == null) updateTitle();

	}


	@Override
	public final void onStart() {

		super.onStart();

		Dialog dialog = getDialog();
		if (dialog != null) {
			Window dialogWindow = dialog.getWindow();
			if (dialogWindow != null) {
				// A new lock is attached to the dialog window on each call and applied at once.
				// onDestroyView() detaches it.
				systemUiHelper = new SystemUiVisibilityLock();
				systemUiHelper.detach();
				systemUiHelper.window = dialogWindow;
				SystemUiVisibilityLock.attach(systemUiHelper.window.getContext(), systemUiHelper);
				systemUiHelper.window.getDecorView().setOnSystemUiVisibilityChangeListener(systemUiHelper);
				systemUiHelper.applyVisibility();
			}
		}

	}


	@Override
	public final void onResume() {
		super.onResume();
		// Re-applied on every onResume() once onStart() has created a lock.
		if (systemUiHelper != null) systemUiHelper.applyVisibility();
	}


	@Override
	public final void onSaveInstanceState(Bundle outState) {

		outState.putBoolean(KEY_CANCELABLE, isCancelable());
		outState.putBoolean(KEY_CANCELED_ON_TOUCH_OUTSIDE, cancelOnTouchOutside);

		if (titleResource != null) {
			outState.putSerializable(KEY_TITLE_STRING_RESOURCE, titleResource);
			if (titleFormatArguments != null) {
				String key = KEY_TITLE_FORMAT_ARGUMENTS;
				Object[] values = titleFormatArguments;
				String[] keyArray = new String[values.length];
				// Capacity is one entry per argument plus one for the ordered key array.
				Bundle bundle = new Bundle(values.length + 1);
				for (int i = 0; i < values.length; i++) {
					// Keys are the indices as strings. For two arguments the Bundle holds "0", "1"
					// and ORDERED_KEY_ARRAY ["0","1"], which onCreate reads to restore the order.
					keyArray[i] = String.valueOf(i);
					// Each value goes through the first put method whose type matches.
					// Serializable is tested before CharSequence, so a String is stored with
					// putSerializable, and a null is stored as a null Parcelable.
					if (values[i] == null) {
						bundle.putParcelable(keyArray[i], null);
					} else if (values[i] instanceof Parcelable) {
						bundle.putParcelable(keyArray[i], (Parcelable) values[i]);
					} else if (values[i] instanceof Serializable) {
						bundle.putSerializable(keyArray[i], (Serializable) values[i]);
					} else if (values[i] instanceof CharSequence) {
						bundle.putCharSequence(keyArray[i], (CharSequence) values[i]);
					} else if (values[i] instanceof Parcelable[]) {
						bundle.putParcelableArray(keyArray[i], (Parcelable[]) values[i]);
					} else if (values[i] instanceof CharSequence[]) {
						bundle.putCharSequenceArray(keyArray[i], (CharSequence[]) values[i]);
					} else if (values[i] instanceof boolean[]) {
						bundle.putBooleanArray(keyArray[i], (boolean[]) values[i]);
					} else if (values[i] instanceof byte[]) {
						bundle.putByteArray(keyArray[i], (byte[]) values[i]);
					} else if (values[i] instanceof short[]) {
						bundle.putShortArray(keyArray[i], (short[]) values[i]);
					} else if (values[i] instanceof char[]) {
						bundle.putCharArray(keyArray[i], (char[]) values[i]);
					} else if (values[i] instanceof int[]) {
						bundle.putIntArray(keyArray[i], (int[]) values[i]);
					} else if (values[i] instanceof long[]) {
						bundle.putLongArray(keyArray[i], (long[]) values[i]);
					} else if (values[i] instanceof float[]) {
						bundle.putFloatArray(keyArray[i], (float[]) values[i]);
					} else if (values[i] instanceof double[]) {
						bundle.putDoubleArray(keyArray[i], (double[]) values[i]);
					} else {
						// Any other type stops saving with an IllegalArgumentException.
						throw new IllegalArgumentException();
					}
				}
				bundle.putStringArray("ORDERED_KEY_ARRAY", keyArray);
				outState.putBundle(key, bundle);
			}
		}


		// Called after this fragment's keys are written, so the keys and DialogFragment's own
		// state share outState.
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (systemUiHelper != null) {
			// Cleared so that a later onResume() does nothing.
			systemUiHelper.detach();
			systemUiHelper = null;
		}

	}


	/**
	 * Callers only hide: false dismisses the dialog while it is added, so it can be shown again.
	 */
	public final void setVisible(boolean visible) {
		// Passing true does nothing.
		if (!visible && isAdded()) dismissAllowingStateLoss();
	}


	/**
	 * Does nothing until the dialog exists, and onActivityCreated calls it again later. A null
	 * titleResource sets a null title.
	 */
	private void updateTitle() {

		Dialog dialog = getDialog();
		if (dialog != null) {
			String title = null;
			if (titleResource != null) {
				if (titleFormatArguments == null) {
					// The format arguments go in as the varargs array, so their order is the order
					// restored in onCreate.
					title = getResources().getString(titleResource);
				} else {
					title = getResources().getString(titleResource, titleFormatArguments);
				}
			}
			dialog.setTitle(title);
		}

	}


}
