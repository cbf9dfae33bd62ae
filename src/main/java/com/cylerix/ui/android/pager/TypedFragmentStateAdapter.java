package com.cylerix.ui.android.pager;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pager adapter that builds one fragment per FragmentHolder, keyed by position. It keeps saved
 * state for each position whose fragment it removes, so that page can be rebuilt with that state
 * later.
 */
public class TypedFragmentStateAdapter<T extends Fragment> extends FragmentAdapterBase {

	private static final String TAG = TypedFragmentStateAdapter.class.getCanonicalName();

	private final Class<T> fragmentClass;
	private final FragmentManager fragmentManager;
	private final Context context;

	private List<FragmentHolder<? extends T>> holders;
	/**
	 * Maps each holder tag to that holder's index in holders. setItems always replaces it together
	 * with holders.
	 */
	private Map<String, Integer> itemIndexMap;
	/**
	 * Not final, because restoring replaces it with the array read from the bundle.
	 */
	private SparseArray<Fragment.SavedState> savedStates = new SparseArray<>();
	private final SparseArray<T> activeFragments = new SparseArray<>();

	/**
	 * Created on first need and shared by every add and remove until finishUpdate runs it and clears the
	 * field.
	 */
	private FragmentTransaction fragmentTransaction;
	private Fragment currentPrimary;

	public TypedFragmentStateAdapter(FragmentManager fragmentManager, Context context, Class<T> fragmentClass, Collection<FragmentHolder<? extends T>> holders) {
		this.fragmentManager = fragmentManager;
		this.context = context;
		this.fragmentClass = fragmentClass;
		setItems(holders);
	}


	@Override
	public final void startUpdate(ViewGroup container) {
		// Fragments are added under the container's id, so a container with no id cannot host
		// them.
		if (container.getId() == View.NO_ID) {
			throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
		}
	}


	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		// If we already have this item instantiated, there is nothing
		// to do. This can happen when we are restoring the entire pager
		// from its saved state, where the fragment manager has already
		// taken care of restoring the fragments we previously had instantiated.
		Fragment fragment = activeFragments.get(position);
		// A non-null entry is a fragment restored for this position, and it is returned unchanged.
		if (fragment == null) {

			if (fragmentTransaction == null) {
				fragmentTransaction = fragmentManager.beginTransaction();
			}

			FragmentHolder<? extends T> holder = holders.get(position);

			fragment = Fragment.instantiate(context, holder.fragmentClass.getName(), holder.arguments);
			Fragment.SavedState savedState = savedStates.get(position);
			// Saved state exists only for positions whose fragment was removed while isAdded() held.
			if (savedState != null) {
				fragment.setInitialSavedState(savedState);
			}

			// New pages start with both flags false. Only the primary item is switched to true, in
			// setPrimaryItem.
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
			((SparseArray) activeFragments).put(position, fragment);
			fragmentTransaction.add(container.getId(), fragment, holder.tag);
		}

		return fragment;
	}


	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {

		T fragment = (T) object;
		if (fragmentTransaction == null) {
			fragmentTransaction = fragmentManager.beginTransaction();
		}
		// When isAdded() is false, older state for this position is dropped so a stale copy is never
		// applied later.
		if (fragment.isAdded()) {
			savedStates.put(position, fragmentManager.saveFragmentInstanceState(fragment));
		} else {
			savedStates.remove(position);
		}

		activeFragments.remove(position);
		fragmentTransaction.remove(fragment);
	}


	@Override
	public final void setPrimaryItem(ViewGroup container, int position, Object object) {
		T fragment = (T) object;
		// Flags change only when the primary item changes, so repeated calls with the same object
		// do nothing. Passing null clears the current primary.
		if (fragment != currentPrimary) {
			if (currentPrimary != null) {
				currentPrimary.setMenuVisibility(false);
				currentPrimary.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			currentPrimary = fragment;
		}
	}


	@Override
	public final void finishUpdate(ViewGroup container) {
		if (fragmentTransaction != null) {
			fragmentTransaction.commitNowAllowingStateLoss();
			fragmentTransaction = null;
		}
	}


	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}


	@Override
	public final Parcelable saveState() {
		Bundle bundle = null;
		// The bundle stays null when there is no saved state and no active fragment for which isAdded()
		// holds.
		if (savedStates.size() > 0) {
			// Save away the states of all of the fragments.
			bundle = new Bundle();
			bundle.putSparseParcelableArray("states", savedStates);
		}
		for (int s = 0; s < activeFragments.size(); s++) {
			T fragment = activeFragments.valueAt(s);
			if (fragment != null && fragment.isAdded()) {
				if (bundle == null) {
					bundle = new Bundle();
				}
				// Key is "f" plus the position, e.g. position 3 gives "f3". Restoring parses the
				// number after the first character.
				String key = "f" + activeFragments.keyAt(s);
				fragmentManager.putFragment(bundle, key, fragment);
			}
		}
		return bundle;
	}


	@Override
	public final void restoreState(Parcelable parcelable, ClassLoader loader) {
		if (parcelable != null) {
			Bundle bundle = (Bundle) parcelable;
			bundle.setClassLoader(loader);
			SparseArray<Fragment.SavedState> states = bundle.getSparseParcelableArray("states");
			// Both arrays are cleared first so positions from before the restore cannot survive.
			savedStates.clear();
			activeFragments.clear();
			if (states != null) {
				savedStates = states;
			}
			Iterable<String> keys = bundle.keySet();
			for (String key : keys) {
				// The bundle must hold no other key starting with "f", or parseInt throws.
				if (key.startsWith("f")) {
					int index = Integer.parseInt(key.substring(1));
					Fragment fragment = fragmentManager.getFragment(bundle, key);
					// A fragment not of fragmentClass is logged and skipped, so its position stays
					// empty and gets a new fragment.
					if (fragment != null && fragmentClass.isAssignableFrom(fragment.getClass())) {
						fragment.setMenuVisibility(false);
						((SparseArray) activeFragments).put(index, fragment);
					} else {
						Log.w(TAG, "Bad fragment at key " + key);
					}
				}
			}
		}
	}


	@Override
	public final int getItemPosition(Object object) {
		Integer index = itemIndexMap.get(((Fragment) object).getTag());
		// Returns POSITION_NONE for a fragment whose getTag() is not a current holder tag.
		return index == null ? POSITION_NONE : index;
	}


	@Override
	public final int getCount() {
		return holders.size();
	}


	/**
	 * Returns null for a position with no live fragment, e.g. one that was removed.
	 */
	public final T getFragment(int position) {
		return activeFragments.get(position);
	}


	private void setItems(Collection<FragmentHolder<? extends T>> items) {

		if (items.isEmpty()) {
			itemIndexMap = Collections.emptyMap();
			holders = Collections.emptyList();
		} else {
			Map<String, Integer> itemIndexMap = new HashMap<>();
			// Each index is the map size before the put, so tags map to 0, 1, 2 in iteration
			// order. A repeated tag throws.
			for (FragmentHolder<? extends T> holder : items)
				if (itemIndexMap.put(holder.tag, itemIndexMap.size()) != null)
					throw new IllegalArgumentException(
							"Duplicate FragmentHolder tag detected while setting items of adapter " + this
					);
			// Copies keep later changes to the caller's collection out of the adapter.
			this.itemIndexMap = Collections.unmodifiableMap(new HashMap<>(itemIndexMap));
			holders = Collections.unmodifiableList(new ArrayList<>(items));
		}
	}


	/**
	 * One page: its tag, which must be unique within an adapter, and the fragment class to create.
	 * Equality and hash use only the tag.
	 */
	public static final class FragmentHolder<T extends Fragment> {

		public final String tag;
		public final int position;
		public final Class<T> fragmentClass;

		final Bundle arguments;
		public final Integer weight;

		public FragmentHolder(String tag, int position, Class<T> fragmentClass) {
			this.tag = tag;
			this.position = position;
			this.fragmentClass = fragmentClass;
			arguments = null;
			weight = null;
		}

		@Override
		public final boolean equals(Object another) {
			return this == another || another != null && getClass() == another.getClass() && tag.equals(((FragmentHolder) another).tag);
		}

		@Override
		public final int hashCode() {
			return tag.hashCode();
		}
	}

}
