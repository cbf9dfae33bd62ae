package com.cylerix.ui.android.fragment;

import android.support.v4.a.h;

/** Fragment that calls {@link #onUserVisibilityChanged2(boolean)} callback whenever the user visibility of
 * this fragment changes (useful for classes like fragment pager adapters). */
public class UserVisibilityFragment extends h {

	private static final String TAG = UserVisibilityFragment.class.getCanonicalName();

	@Override
	public final void d(boolean userVisible) {
		// Read before super.d runs, so the callback fires only when userVisible differs from T,
		// not on repeated calls with the same value.
		boolean valueChanged = T != userVisible;
		super.d(userVisible);
		if (valueChanged)
			onUserVisibilityChanged2(userVisible);
	}


	/**
	 * Subclasses override this to react to visibility changes.
	 */
	public void onUserVisibilityChanged2(boolean userVisible) {
		new StringBuilder("onUserVisibilityChanged(").append(userVisible).append(")");
	}


}
