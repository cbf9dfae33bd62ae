/*
 * Shows the result of a redemption: the redemption names from the fragment arguments, and an undo
 * button that calls the host's OnUndoListener. It has two modes. Normal mode shows the icon and a
 * grey header, which is hidden when there are no redemptions. Error mode hides the icon, draws a
 * red outline, and shows the message in a red header. setErrorMessage stores the message and
 * restyles only when a view exists, and onViewCreated reapplies it. The error message survives
 * recreation through saved state; the redemptions are reread from the arguments.
 */
package com.cylerix.merchant_facing.android.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cylerix.bluetooth_sdk.android.messages.Redemption;
import com.cylerix.merchant_facing.android.R;
import com.cylerix.ui.android.views.ButtonCustomFont;
import com.cylerix.ui.android.views.TextViewCustomFont;
import com.cylerix.util.misc.Joiner;

import org.parceler.Parcels;

import java.util.Set;

public class RedemptionRedeemedFragment
        extends Fragment {

    //
    // CONSTANTS
    //

    private static final String EXTRA_PREFIX = RedemptionRedeemedFragment.class.getCanonicalName() + ".extra.";

    /**
     * Callers put a Parceler-wrapped Set<Redemption> under this key, since onCreate unwraps it
     * with Parcels.unwrap.
     */
    public static final String  EXTRA_REDEMPTIONS = EXTRA_PREFIX + "REDEMPTIONS";
    /**
     * Used only for this fragment's own saved state.
     */
    private static final String EXTRA_ERROR_MESSAGE = EXTRA_PREFIX + "ERROR_MESSAGE";

    //
    // MEMBERS
    //

    private Set<Redemption> redemptions;
    private OnUndoListener  listener;
    private View            container;
    private ImageView       icon;
    private TextViewCustomFont headerText;
    private ButtonCustomFont undoButton;
    private TextViewCustomFont namesText;
    /**
     * Null selects normal mode; any other value selects error mode.
     */
    private CharSequence    errorMessage;

    //
    // INNER CLASSES
    //

    public static interface OnUndoListener {

        void onUndoClicked();
    }

    //
    // ANDROID LIFECYCLE
    //

    // attached to the hosting context, which must be the listener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the host does not implement OnUndoListener, this cast throws ClassCastException at
        // attach time.
        this.listener = (OnUndoListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // fragment arguments
        final Bundle args = this.getArguments();
        // With no arguments, redemptions stays null and the view shows the "will not make a
        // redemption" text.
        if (args != null) {
            // redemptions
            {
                this.redemptions = Parcels.unwrap(args.getParcelable(EXTRA_REDEMPTIONS));
            }
        }
    }

    // inflates the fragment's view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.redemption_redeemed,
                                        container,
                                        false);
        this.container = v.findViewById(R.id.redemption_redeemed_container);
        this.icon = (ImageView) this.container.findViewById(R.id.icon);
        this.headerText = (TextViewCustomFont) this.container.findViewById(R.id.redemption_header);
        this.namesText = (TextViewCustomFont) this.container.findViewById(R.id.redemption_names);
        this.undoButton = (ButtonCustomFont) this.container.findViewById(R.id.button_undo);
        this.undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onDetach clears the listener, so a click after detachment does nothing.
                if (listener != null) {
                    listener.onUndoClicked();
                }
            }
        });

        return v;
    }

    // view created
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Null and empty are treated alike: the fallback text is shown at a smaller 18sp.
        if ((this.redemptions == null) || (this.redemptions.isEmpty())) {
            this.namesText.setText(R.string.customer_will_not_make_a_redemption);
            this.namesText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                       18.0f);
        }
        else {
            // Each redemption is formatted as its name, and Joiner.join puts ", " between them.
            final CharSequence names = Joiner.join(", ", new Joiner.Formatter() {
                @Override
                public CharSequence format(Object value) {
                    final Redemption redemption = (Redemption) value;
                    return redemption.getName();
                }
            },
                                                   this.redemptions);
            namesText.setText(names);
            this.namesText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
        }

        // is in "error" mode? Without saved state the message kept by this instance is shown.
        setErrorMessage(savedInstanceState == null
                        ? this.errorMessage
                        : savedInstanceState.getCharSequence(EXTRA_ERROR_MESSAGE));

    }

    // saving instance state
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Without this, the error message would be lost on recreation. After recreation the field
        // starts null until onViewCreated reads this value back and restores it through
        // setErrorMessage.
        outState.putCharSequence(EXTRA_ERROR_MESSAGE,
                                 this.errorMessage);
    }

    // view destroyed
    @Override
    public void onDestroyView() {
        // Drops the view references so the old view hierarchy can be collected. They are rebound
        // in onCreateView.
        this.container = null;
        this.icon = null;
        this.headerText = null;
        this.namesText = null;
        this.undoButton = null;
        super.onDestroyView();
    }

    // detached
    @Override
    public void onDetach() {
        // Clearing the listener here is why the undo click handler checks for null.
        this.listener = null;
        super.onDetach();
    }

    //
    // METHODS
    //

    public void setErrorMessage(CharSequence errorMsg) {
        // The message is stored before the view check, so a call made before the view exists still
        // takes effect when onViewCreated reapplies it.
        this.errorMessage = errorMsg;

        // only once the view exists
        if (this.getView() != null) {
            if (this.errorMessage == null) {
                this.icon.setVisibility(View.VISIBLE);
                this.container.setBackgroundResource(android.R.color.transparent);
                this.headerText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(),
                                                                        R.color.dark_grey));
                // In normal mode the header is hidden when there are no redemptions; otherwise it
                // shows the "customer redeemed" text.
                if ((this.redemptions == null) || (this.redemptions.isEmpty())) {
                    this.headerText.setText(null);
                    this.headerText.setVisibility(View.GONE);
                }
                else {
                    this.headerText.setText(R.string.customer_redeemed);
                    this.headerText.setVisibility(View.VISIBLE);
                }
            }
            else {
                // Error mode: the icon is hidden and the red header shows the message whatever the
                // redemptions are.
                this.icon.setVisibility(View.GONE);
                this.container.setBackgroundResource(R.drawable.rectangle_outline_red);
                this.headerText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(),
                                                                        R.color.red));
                this.headerText.setText(this.errorMessage);
                this.headerText.setVisibility(View.VISIBLE);
            }
        }
    }
}
