/*
 * Moves a CustomerInteractionStarted, a message with no fields, through an Android Parcel. The
 * only data written is an identity int from the IdentityCollection, so a pass records the instance
 * once and repeats its id for any later occurrence. On read, a new id produces an instance from
 * the no-argument constructor, and a repeated id returns the cached instance.
 */
package com.cylerix.bluetooth_sdk.android.messages.loyalty;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class CustomerInteractionStarted$$Parcelable implements Parcelable, ParcelWrapper<com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerInteractionStarted>
{
    /**
     * The wrapped message that getParcel returns and writeToParcel writes.
     */
    private com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerInteractionStarted started;

    /**
     * Android finds this field by name; each createFromParcel call starts with an empty
     * IdentityCollection.
     */
    public static final Parcelable.Creator<com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerInteractionStarted$$Parcelable> CREATOR
            = new Parcelable.Creator<com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerInteractionStarted$$Parcelable>() {
        public com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerInteractionStarted$$Parcelable createFromParcel(Parcel parcel$$2)
        {
            return new com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerInteractionStarted$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        public com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerInteractionStarted$$Parcelable[] newArray(int size)
        {
            return new com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerInteractionStarted$$Parcelable[size];
        }
    };

    public CustomerInteractionStarted$$Parcelable(com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerInteractionStarted started$$2) {
        started = started$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags)
    {
        write(started, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * Writes exactly one int in every case: the existing id when the instance is already cached,
     * otherwise the new id returned by cache.put.
     */
    public static void write(CustomerInteractionStarted started, Parcel parcel$$1, int flags, IdentityCollection cache)
    {
        int identity = cache.getKey(started);
        if(identity != -1) { parcel$$1.writeInt(identity); return; }
        parcel$$1.writeInt(cache.put(started));
    }

    /**
     * Zero means no file descriptors are held.
     */
    public int describeContents()
    {
        return 0;
    }

    public com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerInteractionStarted getParcel()
    {
        return started;
    }

    public static com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerInteractionStarted read(Parcel next, IdentityCollection cache)
    {
        int readIdentity = next.readInt();
        // A known id returns the cached instance. An id still being built means an instance loop,
        // which aborts with ParcelerRuntimeException.
        if(cache.containsKey(readIdentity)) { if(cache.isReserved(readIdentity)) { throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory."); }
        return (com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerInteractionStarted)cache.get(readIdentity); }
        int identity = cache.reserve();
        // Nothing else is read from the parcel, so read consumes exactly the one int that write
        // produced.
        com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerInteractionStarted started$$1 = new com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerInteractionStarted();
        // Both ids map to the new instance, so a later repeat of the id from the parcel returns
        // this same object.
        cache.put(identity, started$$1);
        cache.put(readIdentity, started$$1);
        return started$$1;
    }
}
