/*
 * Base for every wizard page: it holds the hosting BluetoothWizardActivity while attached and
 * moves that activity's pager forward or back. Subclasses override isStepRequired() to report
 * whether they still have work to do, and call goToNextStep() or goToPreviousStep() from their
 * buttons and callbacks.
 */
package com.cylerix.merchant_facing.android.bluetooth_wizard;

import android.content.Context;

import com.cylerix.merchant_facing.android.activity.BluetoothWizardActivity;
import com.cylerix.merchant_facing.android.activity.IdleActivity;
import com.cylerix.ui.android.fragment.UserVisibilityFragment;

public class BluetoothWizardStepFragment extends UserVisibilityFragment
{
    /**
     * Null before onAttach() and after onDetach(); both navigation methods check it before use.
     */
    BluetoothWizardActivity activity;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The cast throws ClassCastException if the value from getActivity() is not a
        // BluetoothWizardActivity.
        activity = (BluetoothWizardActivity) getActivity();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        activity = null;
    }

    public boolean isStepRequired()
    {
        return true;
    }

    protected void goToNextStep()
    {
        BluetoothWizardActivity activity = this.activity;
        if (activity != null)
        {
            // Only the fragment on the current page may advance, so a callback that reaches an
            // off-screen page the pager built ahead is ignored.
            if (activity.pagerAdapter.getFragment(activity.wizardPager.getCurrentItem()) == this)
            {
                int nextItem = activity.wizardPager.getCurrentItem() + 1;
                // For example, page 2 of 5 advances to 3, while page 4 of 5 gives 5, which is not
                // below the count, so IdleActivity is launched.
                if (nextItem < activity.pagerAdapter.getCount())
                {
                    activity.wizardPager.setCurrentItem(nextItem);
                    return;
                }

                // The current step is the last one, so the flow has been completed
                activity.launchActivity(IdleActivity.class);
            }
        }
    }

    protected void goToPreviousStep()
    {
        BluetoothWizardActivity activity = this.activity;
        if (activity != null)
        {
            activity.wizardPager.setCurrentItem(activity.wizardPager.getCurrentItem() - 1);
        }
    }
}
