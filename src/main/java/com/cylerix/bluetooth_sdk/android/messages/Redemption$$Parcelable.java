/*
 * Lets a Redemption travel in an Android Parcel. write puts, in a fixed order, an identity int,
 * id, name, spots required, discount type name, value and the two item counts, and read takes them
 * back in that same order, so a change to one side must be mirrored in the other. Objects already
 * recorded in the IdentityCollection are written as their key alone.
 */
package com.cylerix.bluetooth_sdk.android.messages;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.pricing.adjust.Adjustment;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Redemption$$Parcelable implements Parcelable, ParcelWrapper<Redemption> {
    public static final Creator<Redemption$$Parcelable> CREATOR = new Creator<Redemption$$Parcelable>() {
        public Redemption$$Parcelable createFromParcel(Parcel parcel) {
            return new Redemption$$Parcelable(Redemption$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Redemption$$Parcelable[] newArray(int size) {
            return new Redemption$$Parcelable[size];
        }
    };
    private Redemption redemption$$0;

    public Redemption$$Parcelable(Redemption redemption) {
        this.redemption$$0 = redemption;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.redemption$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(Redemption redemption, Parcel parcel, int flags, IdentityCollection identityMap) {
        // An instance that was already written produces only its key, and read returns the earlier
        // object for that key.
        int identity = identityMap.getKey(redemption);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(redemption));
        parcel.writeString(redemption.getId());
        parcel.writeString(redemption.getName());
        // Nullable numbers are written as a marker int: -1 for null, or 1 followed by the value. A
        // spotsRequired of 3 becomes 1 then 3, and null becomes -1 alone.
        if (redemption.getSpotsRequired() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(redemption.getSpotsRequired().intValue());
        }
        Adjustment.AdjustmentType adjustmentType = redemption.getDiscountType();
        // Stored by enum constant name, or as a null string. The Redemption constructor replaces a
        // null type with NOT_AUTOMATED, so a Redemption built by it yields a name here.
        parcel.writeString(adjustmentType == null ? null : adjustmentType.name());
        if (redemption.getValue() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeDouble(redemption.getValue().doubleValue());
        }
        if (redemption.getMinItemCount() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(redemption.getMinItemCount().intValue());
        }
        if (redemption.getMaxItemCount() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(redemption.getMaxItemCount().intValue());
        }
    }

    public int describeContents() {
        return 0;
    }

    public Redemption getParcel() {
        return this.redemption$$0;
    }

    public static Redemption read(Parcel parcel, IdentityCollection identityMap) {
        Redemption redemption;
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                // A reserved identity means its object is still being built, an instance loop, so
                // reading stops.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            redemption = (Redemption) identityMap.get(identity);
        } else {
            int key = identityMap.reserve();
            String id = parcel.readString();
            String name = parcel.readString();
            // The marker is read before the value, left to right; a negative marker means null,
            // and then no value follows.
            Integer spotsRequired = parcel.readInt() < 0 ? null : Integer.valueOf(parcel.readInt());
            String discountType_name = parcel.readString();
            // Enum.valueOf throws IllegalArgumentException if the stored name is not a constant of
            // AdjustmentType.
            Adjustment.AdjustmentType discountType = discountType_name == null ? null : (Adjustment.AdjustmentType) Enum.valueOf(Adjustment.AdjustmentType.class, discountType_name);
            Double value = parcel.readInt() < 0 ? null : Double.valueOf(parcel.readDouble());
            Integer minItemCount = parcel.readInt() < 0 ? null : Integer.valueOf(parcel.readInt());
            Integer maxItemCount = parcel.readInt() < 0 ? null : Integer.valueOf(parcel.readInt());
            // The constructor again maps a null discount type to NOT_AUTOMATED.
            redemption = new Redemption(id, name, spotsRequired, discountType, value, minItemCount, maxItemCount);
            identityMap.put(key, redemption);
            identityMap.put(identity, redemption);
        }
        return redemption;
    }
}
