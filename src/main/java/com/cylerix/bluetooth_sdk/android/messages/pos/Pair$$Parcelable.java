/*
 * Parcels Pair messages for Android and rebuilds them. write emits the identity key, then the
 * merchant id, the session UUID as a Serializable, the customer id and a counted set of
 * redemptions, taking them from Pair's getters that read through to its Resume. read consumes
 * these in the same order and calls the four-argument constructor, which builds a new Resume. The
 * redemptions share the caller's IdentityCollection with Redemption$$Parcelable.
 */
package com.cylerix.bluetooth_sdk.android.messages.pos;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.bluetooth_sdk.android.messages.Redemption;
import com.cylerix.bluetooth_sdk.android.messages.Redemption$$Parcelable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.UUID;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Pair$$Parcelable
        implements Parcelable, ParcelWrapper<Pair> {
    private Pair pair$$0;

    public static final Creator<Pair$$Parcelable> CREATOR = new Creator<Pair$$Parcelable>() {
        public Pair$$Parcelable createFromParcel(Parcel parcel) {
            return new Pair$$Parcelable(Pair$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Pair$$Parcelable[] newArray(int size) {
            return new Pair$$Parcelable[size];
        }
    };

    public Pair$$Parcelable(Pair pair) {
        this.pair$$0 = pair;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.pair$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(Pair pair, Parcel parcel, int flags, IdentityCollection identities) {
        // An instance already written is only referenced by its key
        int key = identities.getKey(pair);
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            parcel.writeInt(identities.put(pair));
            parcel.writeString(pair.getCyleRixMerchantId());
            // UUID has no dedicated Parcel method, so it goes through Java serialization, and a
            // null session id comes back as null.
            parcel.writeSerializable(pair.getSessionId());
            parcel.writeString(pair.getCustomerId());
            // -1 marks a null set, and any other number is the count of Redemption records that
            // follow, so an empty set and null stay distinct.
            if (pair.getRedemptions() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(pair.getRedemptions().size());
                Iterator<Redemption> iterator = pair.getRedemptions().iterator();

                while (iterator.hasNext()) {
                    Redemption redemption = iterator.next();
                    Redemption$$Parcelable.write(redemption, parcel, flags, identities);
                }
            }
        }
    }

    public Pair getParcel() {
        return this.pair$$0;
    }

    public static Pair read(Parcel parcel, IdentityCollection identities) {
        int identity = parcel.readInt();
        HashSet<Redemption> redemptions;
        if (identities.containsKey(identity)) {
            // A reserved key means the Pair with this key is still being read further up the
            // stack; its constructor has not run, so there is no object to return.
            if (identities.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (Pair) identities.get(identity);
            }
        } else {
            int reservation = identities.reserve();
            String cyleRixMerchantId = parcel.readString();
            UUID sessionId = (UUID) parcel.readSerializable();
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

            // Only the Pair's key is registered; the constructor creates the inner Resume, which
            // never gets its own identity entry.
            Pair pair = new Pair(cyleRixMerchantId, sessionId, customerId, redemptions);
            // Swapping the reservation for the finished Pair lifts the loop guard and lets
            // back-references return it.
            identities.put(reservation, pair);
            identities.put(identity, pair);
            return pair;
        }
    }
}
