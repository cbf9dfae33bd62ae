/*
 * Converts CheckoutStarted messages to and from Android Parcels. writeToParcel and CREATOR each
 * start a fresh IdentityCollection and hand it to the static write and read. These pass the same
 * collection on to Redemption$$Parcelable, so an object met twice in one parcel is written once
 * and afterwards only referenced by its key. read must consume the fields in exactly the order
 * write produced them.
 */
package com.cylerix.bluetooth_sdk.android.messages.pos;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.bluetooth_sdk.android.messages.Redemption;
import com.cylerix.bluetooth_sdk.android.messages.Redemption$$Parcelable;

import java.util.HashSet;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CheckoutStarted$$Parcelable
        implements Parcelable, ParcelWrapper<CheckoutStarted> {
    /**
     * The wrapped message; writeToParcel serialises it, and getParcel hands it back after
     * createFromParcel.
     */
    private CheckoutStarted checkoutStarted$$0;

    public static final Creator<CheckoutStarted$$Parcelable> CREATOR = new Creator<CheckoutStarted$$Parcelable>() {
        public CheckoutStarted$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level read gets its own identity table, so keys from one parcel never
            // resolve against another.
            return new CheckoutStarted$$Parcelable(CheckoutStarted$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public CheckoutStarted$$Parcelable[] newArray(int size) {
            return new CheckoutStarted$$Parcelable[size];
        }
    };

    public CheckoutStarted$$Parcelable(CheckoutStarted started) {
        this.checkoutStarted$$0 = started;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.checkoutStarted$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(CheckoutStarted started, Parcel parcel, int flags, IdentityCollection identities) {
        // An instance already written is only referenced by its key
        int key = identities.getKey(started);
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            // put registers the instance and returns its new key, which leads the record so read
            // can tell a fresh object from a back-reference.
            parcel.writeInt(identities.put(started));
            parcel.writeString(started.getCustomerId());
            // A null set is written as -1 and an empty one as 0, so read restores null and empty
            // distinctly; two redemptions give 2 followed by two Redemption records.
            if (started.getRedemptions() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(started.getRedemptions().size());
                Iterator<Redemption> iterator = started.getRedemptions().iterator();

                while (iterator.hasNext()) {
                    Redemption redemption = iterator.next();
                    Redemption$$Parcelable.write(redemption, parcel, flags, identities);
                }
            }
        }
    }

    public CheckoutStarted getParcel() {
        return this.checkoutStarted$$0;
    }

    public static CheckoutStarted read(Parcel parcel, IdentityCollection identities) {
        int identity = parcel.readInt();
        HashSet<Redemption> redemptions;
        if (identities.containsKey(identity)) {
            if (identities.isReserved(identity)) {
                // A reserved key is an object still being read further up the same call chain, and
                // it has no instance yet because the constructor only runs after all fields are
                // read.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (CheckoutStarted) identities.get(identity);
            }
        } else {
            // The reservation marks this object as under construction until every field has been
            // read, which is what the loop check looks for.
            int reservation = identities.reserve();
            String customerId = parcel.readString();
            int size = parcel.readInt();
            if (size < 0) {
                redemptions = null;
            } else {
                redemptions = new HashSet<>(size);

                for (int index = 0; index < size; ++index) {
                    redemptions.add(Redemption$$Parcelable.read(parcel, identities));
                }
            }

            CheckoutStarted started = new CheckoutStarted(customerId, redemptions);
            // Replacing the reservation and mapping the written key lets later back-references in
            // the same parcel resolve to this instance.
            identities.put(reservation, started);
            identities.put(identity, started);
            return started;
        }
    }
}
