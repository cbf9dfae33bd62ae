/*
 * Writes a CustomerRedemption into an Android Parcel and reads it back. The layout is an identity
 * int, then a count and that many Redemption records, with -1 standing for a null set.
 * writeToParcel and CREATOR each start a fresh IdentityCollection and pass it down to
 * Redemption$$Parcelable. A Redemption instance met twice in one pass is therefore written once
 * and referenced by id the second time.
 */
package com.cylerix.bluetooth_sdk.android.messages.loyalty;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.bluetooth_sdk.android.messages.Redemption;
import com.cylerix.bluetooth_sdk.android.messages.Redemption$$Parcelable;

import java.util.HashSet;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class CustomerRedemption$$Parcelable implements Parcelable, ParcelWrapper<com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerRedemption>
{
    /**
     * The constructor stores the wrapped message unchanged, and getParcel returns it.
     */
    private com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerRedemption customerRedemption;

    /**
     * Android finds this field by name; every createFromParcel call starts with an empty
     * IdentityCollection.
     */
    public static final Parcelable.Creator<com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerRedemption$$Parcelable> CREATOR
            = new Parcelable.Creator<com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerRedemption$$Parcelable>() {
        public com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerRedemption$$Parcelable createFromParcel(Parcel parcel$$2)
        {
            return new com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerRedemption$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        public com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerRedemption$$Parcelable[] newArray(int size)
        {
            return new com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerRedemption$$Parcelable[size];
        }
    };

    public CustomerRedemption$$Parcelable(com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerRedemption customerRedemption$$2) {
        customerRedemption = customerRedemption$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags)
    {
        write(customerRedemption, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * A repeated instance writes only its id and returns. The early return after -1 is correct
     * only while the set is the last field: any field added later would have to be written before
     * that return, or null sets would skip it.
     */
    public static void write(CustomerRedemption customerRedemption, Parcel parcel$$1, int flags, IdentityCollection cache)
    {
        int identity = cache.getKey(customerRedemption);
        if(identity != -1) { parcel$$1.writeInt(identity); return; }
        parcel$$1.writeInt(cache.put(customerRedemption));
        if(customerRedemption.getRedemptions() == null)
        { parcel$$1.writeInt(-1); return; }
        // Example: a set of two redemptions writes the id, 2, then the two Redemption records; an
        // empty set writes the id, then 0.
        parcel$$1.writeInt(customerRedemption.getRedemptions().size());
        for(Redemption redemption : customerRedemption.getRedemptions())
        { Redemption$$Parcelable.write(redemption, parcel$$1, flags, cache); }
    }

    public int describeContents()
    {
        return 0;
    }

    public com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerRedemption getParcel()
    {
        return customerRedemption;
    }

    /**
     * Returns the cached instance for an id already read in this pass. Otherwise it reserves a
     * slot before reading the nested redemptions, which share the cache.
     */
    public static com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerRedemption read(Parcel next, IdentityCollection cache)
    {
        int readIdentity = next.readInt();
        if(cache.containsKey(readIdentity)) { if(cache.isReserved(readIdentity)) { throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory."); }
        return (com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerRedemption)cache.get(readIdentity); }
        int identity = cache.reserve();
        int count$$1 = next.readInt();
        HashSet<Redemption> redemptions$$1;
        // A negative count gives a null set and reads nothing more. Otherwise a HashSet sized to
        // the count receives each Redemption, so the rebuilt set is a HashSet whatever type was
        // written.
        if(count$$1 < 0) { redemptions$$1 = null; }
        else { redemptions$$1 = new HashSet<Redemption>(count$$1);
        for(int i$$1 = 0; i$$1 < count$$1; ++i$$1) { redemptions$$1.add(Redemption$$Parcelable.read(next, cache)); } }
        com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerRedemption customerRedemption$$1 = new com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerRedemption(redemptions$$1);
        // Maps both the reserved id and the id from the parcel to the new message, so later
        // references to that id resolve to it.
        cache.put(identity, customerRedemption$$1);
        cache.put(readIdentity, customerRedemption$$1);
        return customerRedemption$$1;
    }
}
