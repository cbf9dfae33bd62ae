/*
 * Writes OrderComplete messages into Android Parcels and rebuilds them. Each record starts with an
 * identity key from the shared IdentityCollection, followed by the customer id, the order id, a
 * flagged amount and a counted set of redemptions. Each Redemption goes to Redemption$$Parcelable
 * with the same collection. read consumes the values in the order write produced them and calls
 * the constructor only after every field is read.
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

public class OrderComplete$$Parcelable
        implements Parcelable, ParcelWrapper<OrderComplete> {
    private OrderComplete orderComplete$$0;

    public static final Creator<OrderComplete$$Parcelable> CREATOR = new Creator<OrderComplete$$Parcelable>() {
        public OrderComplete$$Parcelable createFromParcel(Parcel parcel) {
            return new OrderComplete$$Parcelable(OrderComplete$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public OrderComplete$$Parcelable[] newArray(int size) {
            return new OrderComplete$$Parcelable[size];
        }
    };

    public OrderComplete$$Parcelable(OrderComplete complete) {
        this.orderComplete$$0 = complete;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.orderComplete$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(OrderComplete complete, Parcel parcel, int flags, IdentityCollection identities) {
        // An instance already written is only referenced by its key
        int key = identities.getKey(complete);
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            // On first sighting the instance is registered and its new key is written before the
            // fields, so read can detect back-references.
            parcel.writeInt(identities.put(complete));
            parcel.writeString(complete.getCustomerId());
            parcel.writeString(complete.getOrderId());
            // The Double may be null, so a flag precedes it: -1 for null, or 1 followed by the
            // value; for an amount of 12.5 the parcel holds 1 and then 12.5.
            if (complete.getOrderAmount() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeDouble(complete.getOrderAmount());
            }

            if (complete.getProcessedRedemptions() == null) {
                parcel.writeInt(-1);
            } else {
                // The size doubles as a null marker: -1 for a null set, otherwise the count of
                // Redemption records that follow.
                parcel.writeInt(complete.getProcessedRedemptions().size());
                Iterator<Redemption> iterator = complete.getProcessedRedemptions().iterator();

                while (iterator.hasNext()) {
                    Redemption redemption = iterator.next();
                    Redemption$$Parcelable.write(redemption, parcel, flags, identities);
                }
            }
        }
    }

    public OrderComplete getParcel() {
        return this.orderComplete$$0;
    }

    public static OrderComplete read(Parcel parcel, IdentityCollection identities) {
        int identity = parcel.readInt();
        HashSet<Redemption> processedRedemptions;
        if (identities.containsKey(identity)) {
            // A reserved key is an object still under construction in this same read, and it
            // cannot be handed out before its constructor runs.
            if (identities.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (OrderComplete) identities.get(identity);
            }
        } else {
            int reservation = identities.reserve();
            String customerId = parcel.readString();
            String orderId = parcel.readString();
            // The flag is read first, and readDouble is called only when the flag is not negative,
            // which keeps the parcel position in step with what write produced.
            Double orderAmount = parcel.readInt() < 0 ? null : Double.valueOf(parcel.readDouble());
            int size = parcel.readInt();
            if (size < 0) {
                processedRedemptions = null;
            } else {
                // The initial capacity is the written count; a size of 0 still yields an empty set
                // rather than null.
                processedRedemptions = new HashSet<>(size);

                for (int index = 0; index < size; ++index) {
                    processedRedemptions.add(Redemption$$Parcelable.read(parcel, identities));
                }
            }

            OrderComplete complete = new OrderComplete(customerId, orderId, orderAmount, processedRedemptions);
            // Replacing the reservation with the finished object ends the loop guard, and mapping
            // the read key lets later back-references return this instance.
            identities.put(reservation, complete);
            identities.put(identity, complete);
            return complete;
        }
    }
}
