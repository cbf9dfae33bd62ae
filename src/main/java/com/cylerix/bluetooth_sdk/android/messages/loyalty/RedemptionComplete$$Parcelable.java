/*
 * Moves a RedemptionComplete through an Android Parcel as an identity int, the order id, two
 * nullable counts and the metadata as JSON text. The metadata is written through
 * getCyleRixMetadata and read back through the public four-argument constructor that takes a
 * String, which parses the text into a JSONObject again. Write and read must keep the same field
 * order.
 */
package com.cylerix.bluetooth_sdk.android.messages.loyalty;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class RedemptionComplete$$Parcelable implements Parcelable, ParcelWrapper<com.cylerix.bluetooth_sdk.android.messages.loyalty.RedemptionComplete>
{
    /**
     * The wrapped message that getParcel returns and writeToParcel writes.
     */
    private com.cylerix.bluetooth_sdk.android.messages.loyalty.RedemptionComplete redemptionComplete;

    /**
     * Android finds this field by name; each createFromParcel call uses a new empty
     * IdentityCollection.
     */
    public static final Parcelable.Creator<com.cylerix.bluetooth_sdk.android.messages.loyalty.RedemptionComplete$$Parcelable> CREATOR
            = new Parcelable.Creator<com.cylerix.bluetooth_sdk.android.messages.loyalty.RedemptionComplete$$Parcelable>() {
        public com.cylerix.bluetooth_sdk.android.messages.loyalty.RedemptionComplete$$Parcelable createFromParcel(Parcel parcel$$2)
        {
            return new com.cylerix.bluetooth_sdk.android.messages.loyalty.RedemptionComplete$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        public com.cylerix.bluetooth_sdk.android.messages.loyalty.RedemptionComplete$$Parcelable[] newArray(int size)
        {
            return new com.cylerix.bluetooth_sdk.android.messages.loyalty.RedemptionComplete$$Parcelable[size];
        }
    };

    public RedemptionComplete$$Parcelable(com.cylerix.bluetooth_sdk.android.messages.loyalty.RedemptionComplete redemptionComplete$$2) {
        redemptionComplete = redemptionComplete$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags)
    {
        write(redemptionComplete, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * A repeated instance in this pass writes only its id. Otherwise the order is id, orderId,
     * spotsEarned, spotsAvailable, metadata text.
     */
    public static void write(RedemptionComplete complete, Parcel parcel$$1, int flags, IdentityCollection cache)
    {
        int identity = cache.getKey(complete);
        if(identity != -1) { parcel$$1.writeInt(identity); return; }
        parcel$$1.writeInt(cache.put(complete));
        parcel$$1.writeString(complete.getOrderId());
        // Nullable counts use a marker: -1 alone for null, or 1 followed by the value, so
        // spotsEarned 3 writes 1 then 3.
        if(complete.getSpotsEarned() == null) { parcel$$1.writeInt(-1); }
        else { parcel$$1.writeInt(1);
        parcel$$1.writeInt(complete.getSpotsEarned()); }
        if(complete.getSpotsAvailable() == null) { parcel$$1.writeInt(-1); }
        else { parcel$$1.writeInt(1);
        parcel$$1.writeInt(complete.getSpotsAvailable()); }
        // Null metadata writes a null string, which reads back as null and leaves the rebuilt
        // message without metadata.
        parcel$$1.writeString(complete.getCyleRixMetadata());
    }

    public int describeContents()
    {
        return 0;
    }

    public com.cylerix.bluetooth_sdk.android.messages.loyalty.RedemptionComplete getParcel()
    {
        return redemptionComplete;
    }

    public static com.cylerix.bluetooth_sdk.android.messages.loyalty.RedemptionComplete read(Parcel next, IdentityCollection cache)
    {
        int readIdentity = next.readInt();
        if(cache.containsKey(readIdentity)) { if(cache.isReserved(readIdentity)) { throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory."); }
        return (com.cylerix.bluetooth_sdk.android.messages.loyalty.RedemptionComplete)cache.get(readIdentity); }
        int identity = cache.reserve();
        String orderId$$1 = next.readString();
        // The second readInt runs only when the marker is not negative, matching the one or two
        // ints that write produced.
        Integer spotsEarned$$1 = next.readInt() < 0 ? null : Integer.valueOf(next.readInt());
        Integer spotsAvailable$$1 = next.readInt() < 0 ? null : Integer.valueOf(next.readInt());
        String cyleRixMetadata$$1 = next.readString();
        // The String last argument selects the public constructor that decodes the metadata text.
        com.cylerix.bluetooth_sdk.android.messages.loyalty.RedemptionComplete complete$$1 = new com.cylerix.bluetooth_sdk.android.messages.loyalty.RedemptionComplete(orderId$$1, spotsEarned$$1, spotsAvailable$$1, cyleRixMetadata$$1);
        cache.put(identity, complete$$1);
        cache.put(readIdentity, complete$$1);
        return complete$$1;
    }
}
