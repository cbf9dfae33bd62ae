/*
 * Empty abstract PagerAdapter that serves as a shared supertype for pager adapters.
 */
package com.cylerix.ui.android.pager;

import android.support.v4.view.PagerAdapter;

public abstract class FragmentAdapterBase extends PagerAdapter {

}
