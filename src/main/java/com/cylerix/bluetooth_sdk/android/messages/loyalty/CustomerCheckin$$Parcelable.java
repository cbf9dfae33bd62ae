/*
 * Flattens a CustomerCheckin into an Android Parcel and rebuilds it from one, so the message can
 * go wherever Android accepts a Parcelable. writeToParcel and CREATOR each start a fresh
 * IdentityCollection and pass it to the static write and read, which must walk the fields in the
 * same order. The same collection is handed to Redemption$$Parcelable for the nested redemptions.
 * An instance met twice in one pass is therefore written in full once and afterwards only by its
 * id.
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

public class CustomerCheckin$$Parcelable implements Parcelable, ParcelWrapper<com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerCheckin>
{
    /**
     * The wrapped message: the constructor stores it unchanged, getParcel returns it and
     * writeToParcel serializes it.
     */
    private com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerCheckin checkin;

    /**
     * Android looks up this static field by name to unparcel the wrapper; createFromParcel reads
     * with a new empty IdentityCollection, so ids from earlier parcels never carry over.
     */
    public static final Parcelable.Creator<com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerCheckin$$Parcelable> CREATOR
            = new Parcelable.Creator<com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerCheckin$$Parcelable>() {
        public com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerCheckin$$Parcelable createFromParcel(Parcel parcel$$2)
        {
            return new com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerCheckin$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        public com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerCheckin$$Parcelable[] newArray(int size)
        {
            return new com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerCheckin$$Parcelable[size];
        }
    };

    public CustomerCheckin$$Parcelable(com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerCheckin checkin$$2) {
        checkin = checkin$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags)
    {
        write(checkin, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * Layout, in order: identity int, customerId, email, name, totalVisits, spotCount, the
     * redemption set, then isVip. An instance already in the cache costs only its id. Changing
     * this order without changing read in step shifts every later field.
     */
    public static void write(CustomerCheckin checkin, Parcel parcel$$1, int flags, IdentityCollection cache)
    {
        int identity = cache.getKey(checkin);
        if(identity != -1) { parcel$$1.writeInt(identity); return; }
        parcel$$1.writeInt(cache.put(checkin));
        parcel$$1.writeString(checkin.getCustomerId());
        parcel$$1.writeString(checkin.getEmail());
        parcel$$1.writeString(checkin.getName());
        // Nullable numbers take a marker int first: -1 means null with nothing after it, and 1
        // means a value follows. For example, totalVisits 7 writes 1 then 7, and null writes just
        // -1.
        if(checkin.getTotalVisits() == null) { parcel$$1.writeInt(-1); }
        else { parcel$$1.writeInt(1);
        parcel$$1.writeInt(checkin.getTotalVisits()); }
        if(checkin.getSpotCount() == null) { parcel$$1.writeInt(-1); }
        else { parcel$$1.writeInt(1);
        parcel$$1.writeInt(checkin.getSpotCount()); }
        // The set writes its size, or -1 for null, then each Redemption in iteration order,
        // sharing this cache so a repeated instance appears only as its id.
        if(checkin.getAvailableRedemptions() == null) { parcel$$1.writeInt(-1); }
        else { parcel$$1.writeInt(checkin.getAvailableRedemptions().size());
        for(Redemption redemption : checkin.getAvailableRedemptions())
        { Redemption$$Parcelable.write(redemption, parcel$$1, flags, cache); } }
        if(checkin.isVip() == null) { parcel$$1.writeInt(-1); }
        else { parcel$$1.writeInt(1);
        // The Boolean becomes two ints: true writes 1, 1 and false writes 1, 0.
        parcel$$1.writeInt(checkin.isVip() ? 1 : 0); }
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    public int describeContents()
    {
        return 0;
    }

    public com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerCheckin getParcel()
    {
        return checkin;
    }

    /**
     * Mirrors write field by field and returns a new CustomerCheckin, or the cached instance when
     * the leading id was already read in this pass.
     */
    public static com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerCheckin read(Parcel next, IdentityCollection cache)
    {
        int readIdentity = next.readInt();
        if(cache.containsKey(readIdentity)) { if(cache.isReserved(readIdentity)) { throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory."); }
        return (CustomerCheckin)cache.get(readIdentity); }
        // The id is reserved as in progress before nested redemptions are read, so a reference
        // back to this id throws ParcelerRuntimeException.
        int identity = cache.reserve();
        String customerId$$1 = next.readString();
        String email$$1 = next.readString();
        String name$$1 = next.readString();
        // The second readInt runs only when the marker is not negative. A marker of 1 followed by
        // 7 yields Integer 7, while -1 yields null and consumes a single int.
        Integer totalVisits$$1 = next.readInt() < 0 ? null : Integer.valueOf(next.readInt());
        Integer spotCount$$1 = next.readInt() < 0 ? null : Integer.valueOf(next.readInt());
        int count$$1 = next.readInt();
        HashSet<Redemption> availableRedemptions$$1;
        // A negative count restores null. Otherwise a HashSet sized to the count is filled, so the
        // rebuilt set is a HashSet whatever Set type was written.
        if(count$$1 < 0) { availableRedemptions$$1 = null; }
        else { availableRedemptions$$1 = new HashSet<Redemption>(count$$1);
        for(int i$$1 = 0; i$$1 < count$$1; ++i$$1) { availableRedemptions$$1.add(Redemption$$Parcelable.read(next, cache)); } }
        // Only an int of exactly 1 after the marker reads back as true; any other value gives
        // false.
        Boolean isVip$$1 = next.readInt() < 0 ? null : Boolean.valueOf(next.readInt() == 1);
        com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerCheckin checkin$$1 = new com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerCheckin(customerId$$1, email$$1, name$$1, totalVisits$$1, spotCount$$1, availableRedemptions$$1, isVip$$1);
        // Maps both the reserved id and the id read from the parcel to the new instance, so a
        // later occurrence of that id in the same parcel resolves to this object.
        cache.put(identity, checkin$$1);
        cache.put(readIdentity, checkin$$1);
        return checkin$$1;
    }
}
