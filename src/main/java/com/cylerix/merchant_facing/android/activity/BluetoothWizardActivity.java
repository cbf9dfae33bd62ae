/*
 * Runs a paged Bluetooth setup wizard. onCreateLayout builds one pager page per WizardStep
 * constant, in declaration order, and backs a ViewPager with a typed fragment adapter. Each page
 * selection updates a breadcrumb bar and moves straight on when that step's fragment reports it is
 * not required. Pressing back opens IdleActivity only if the stored wizard preferences say the
 * wizard is complete, and it finishes this screen either way. The default Bluetooth adapter is
 * kept in a public field.
 */
package com.cylerix.merchant_facing.android.activity;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cylerix.merchant_facing.android.R;
import com.cylerix.merchant_facing.android.bluetooth_wizard.BluetoothEnableFragment;
import com.cylerix.merchant_facing.android.bluetooth_wizard.BluetoothDiscoveryFragment;
import com.cylerix.merchant_facing.android.bluetooth_wizard.BluetoothInstructionsFragment;
import com.cylerix.merchant_facing.android.bluetooth_wizard.BluetoothPermissionFragment;
import com.cylerix.merchant_facing.android.bluetooth_wizard.BluetoothSetupFragment;
import com.cylerix.merchant_facing.android.bluetooth_wizard.BluetoothWelcomeFragment;
import com.cylerix.merchant_facing.android.bluetooth_wizard.BluetoothWizardStepFragment;
import com.cylerix.merchant_facing.android.bluetooth.BluetoothWizardPrefs;
import com.cylerix.merchant_facing.android.views.BluetoothWizardBreadCrumbs;
import com.cylerix.ui.android.pager.TypedFragmentStateAdapter;
import com.cylerix.ui.android.pager.TypedFragmentStateAdapter.FragmentHolder;

import java.util.LinkedList;
import java.util.List;

public class BluetoothWizardActivity extends BaseActivity {
    private static final String TAG = BluetoothWizardActivity.class.getCanonicalName();

    public ViewPager wizardPager;
    public TypedFragmentStateAdapter<BluetoothWizardStepFragment> pagerAdapter;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothWizardBreadCrumbs breadCrumbs;
    private View breadCrumbsFrame;

    @Override
    protected final void setupFullscreen(Bundle savedInstanceState) {
        super.setupFullscreen(savedInstanceState);

        // BluetoothAdapter.getDefaultAdapter returns null on hardware without Bluetooth, so any
        // reader of this public field must allow for null.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    protected final void onCreateLayout(Bundle savedInstanceState) {
        super.onCreateLayout(savedInstanceState);

        setContentView(R.layout.bluetooth_wizard);

        // Page order comes from WizardStep.values(), which is enum declaration order. Reordering
        // or adding constants changes the wizard sequence and the position arithmetic in the page
        // listener below.
        final List<FragmentHolder<? extends BluetoothWizardStepFragment>> pages = new LinkedList<FragmentHolder<? extends BluetoothWizardStepFragment>>();
        for (WizardStep step : WizardStep.values()) {
            pages.add(step.createPage());
        }

        pagerAdapter = new TypedFragmentStateAdapter<BluetoothWizardStepFragment>(getSupportFragmentManager(), this, BluetoothWizardStepFragment.class, pages);

        wizardPager = (ViewPager) findViewById(R.id.pager);
        wizardPager.setAdapter(pagerAdapter);

        breadCrumbsFrame = findViewById(R.id.breadcrumbs_frame);
        breadCrumbs = (BluetoothWizardBreadCrumbs) breadCrumbsFrame.findViewById(R.id.breadcrumbs);
        // The welcome page at position 0 gets no crumb, so the count is one less than the page
        // count: six steps give 5 crumbs.
        breadCrumbs.setBreadcrumbCount(pages.size() - 1);

        ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public final void onPageSelected(int position) {
                // The first page hides the whole breadcrumb frame. Other pages show it, and
                // positions 1 to 4 of six pages map to progress 0 to 3. The last page, position 5,
                // passes its own position, 5, rather than 4.
                if(position == 0) {
                    breadCrumbsFrame.setVisibility(View.GONE);
                } else {
                    breadCrumbsFrame.setVisibility(View.VISIBLE);

                    if(position == pages.size() - 1) {
                        breadCrumbs.setProgress(position, false);
                    } else {
                        breadCrumbs.setProgress(position - 1, false);
                    }
                }

                // Selecting position + 1 fires onPageSelected again for the next page, so a run of
                // consecutive non-required steps is skipped one after another.
                BluetoothWizardStepFragment stepFragment = pagerAdapter.getFragment(position);
                if (!stepFragment.isStepRequired()) {
                    wizardPager.setCurrentItem(position + 1);
                }
            }
        };

        // Add the listener to the pager's page change listener list
        wizardPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onBackPressed() {
        // Preferences are read fresh on each back press, so a step that just marked the wizard
        // complete is seen here.
        BluetoothWizardPrefs.BluetoothWizardPrefsReader wizardPrefs = BluetoothWizardPrefs.createReader(this);
        if (wizardPrefs.isWizardComplete()) {
            launchActivity(IdleActivity.class);
        }

        // finish runs whether or not IdleActivity was launched, so an incomplete wizard simply
        // closes.
        finish();
    }

    /**
     * Lets each WizardStep constant supply its own typed page holder. The activity only depends on
     * this method when building the pager.
     */
    public interface WizardStepProvider {
        FragmentHolder<? extends BluetoothWizardStepFragment> createPage();
    }

    /**
     * Each constant overrides createPage to return a holder made from its own enum name, a title
     * string resource and its fragment class. The names are therefore distinct per page.
     */
    public static enum WizardStep implements WizardStepProvider {
        WELCOME() {
            @Override
            public final FragmentHolder<BluetoothWelcomeFragment> createPage() {
                return new FragmentHolder<BluetoothWelcomeFragment>(WELCOME.name(),
                        R.string.bluetooth_wizard_welcome_message, BluetoothWelcomeFragment.class);
            }
        },

        RUNTIME_PERMISSIONS() {
            @Override
            public final FragmentHolder<BluetoothPermissionFragment> createPage() {
                return new FragmentHolder<BluetoothPermissionFragment>(RUNTIME_PERMISSIONS.name(),
                        R.string.bluetooth_wizard_runtime_permissions_title, BluetoothPermissionFragment.class);
            }
        },

        ENABLE_BLUETOOTH_ADAPTER() {
            @Override
            public final FragmentHolder<BluetoothEnableFragment> createPage() {
                return new FragmentHolder<BluetoothEnableFragment>(ENABLE_BLUETOOTH_ADAPTER.name(),
                        R.string.bluetooth_wizard_enable_bluetooth, BluetoothEnableFragment.class);
            }
        },

        COMSUMER_FACING_TABLET_IS_READY() {
            @Override
            public final FragmentHolder<BluetoothInstructionsFragment> createPage() {
                return new FragmentHolder<BluetoothInstructionsFragment>(COMSUMER_FACING_TABLET_IS_READY.name(),
                        R.string.bluetooth_wizard_consumer_tablet_ready, BluetoothInstructionsFragment.class);
            }
        },

        DEVICE_NAME_MAC_ADDRESS() {
            @Override
            public final FragmentHolder<BluetoothDiscoveryFragment> createPage() {
                return new FragmentHolder<BluetoothDiscoveryFragment>(DEVICE_NAME_MAC_ADDRESS.name(),
                        R.string.bluetooth_wizard_device_name_mac_address, BluetoothDiscoveryFragment.class);
            }
        },

        SETUP_COMPLETE() {
            @Override
            public final FragmentHolder<BluetoothSetupFragment> createPage() {
                return new FragmentHolder<BluetoothSetupFragment>(SETUP_COMPLETE.name(),
                        R.string.bluetooth_wizard_all_set_up, BluetoothSetupFragment.class);
            }
        }
    }
}
