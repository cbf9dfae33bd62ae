/*
 * Base for steps that have two alternative panels, a normal one and an error one, looked up by id
 * from the subclass's layout. showErrorState() switches between them, and both navigation
 * overrides restore the normal panel before moving.
 */
package com.cylerix.merchant_facing.android.bluetooth_wizard;

import android.os.Bundle;
import android.view.View;

import com.cylerix.merchant_facing.android.R;
import com.cylerix.merchant_facing.android.activity.BluetoothWizardActivity;
import com.cylerix.merchant_facing.android.views.BluetoothWizardErrorView;

public class BluetoothErrorStepFragment extends BluetoothWizardStepFragment
{
    View okView;
    BluetoothWizardErrorView errorView;

    @Override
    public void onViewCreated(View viewCreated, Bundle savedInstanceState)
    {
        super.onViewCreated(viewCreated, savedInstanceState);
        okView = viewCreated.findViewById(R.id.ok_view);
        errorView = (BluetoothWizardErrorView) viewCreated.findViewById(R.id.error_view);
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        okView = null;
        errorView = null;
    }

    /**
     * Must only be called while the view exists, since both panels are null outside the span from
     * onViewCreated() to onDestroyView().
     */
    protected final void showErrorState(boolean showError)
    {
        if (showError)
        {
            okView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            if (activity != null)
            {
                // Breadcrumb progress is set to one below the current page; for example, page 3
                // gives 2.
                activity.breadCrumbs.setProgress(activity.wizardPager.getCurrentItem() - 1, true);
            }
            return;
        }
        okView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    protected final void goToNextStep()
    {
        // Resets to the normal panel so that a return to this page doesn't show a stale error.
        showErrorState(false);
        super.goToNextStep();
    }

    @Override
    protected final void goToPreviousStep()
    {
        showErrorState(false);
        super.goToPreviousStep();
    }
}
