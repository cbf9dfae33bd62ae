package com.cylerix.ui.android.fragment;

import android.support.v4.app.Fragment;

/** Fragment that calls {@link #onUserVisibilityChanged(boolean)} callback whenever the user visibility of
 * this fragment changes (useful for classes like fragment pager adapters). */
public class UserVisibilityFragment extends Fragment {

	private static final String TAG = UserVisibilityFragment.class.getCanonicalName();

	@Override
	public final void setUserVisibleHint(boolean userVisible) {
		// Read before the super call runs, so the callback fires only when userVisible differs from the hint,
		// not on repeated calls with the same value.
		boolean valueChanged = getUserVisibleHint() != userVisible;
		super.setUserVisibleHint(userVisible);
		if (valueChanged)
			onUserVisibilityChanged(userVisible);
	}


	/**
	 * Subclasses override this to react to visibility changes.
	 */
	protected void onUserVisibilityChanged(boolean userVisible) {
	}


}
