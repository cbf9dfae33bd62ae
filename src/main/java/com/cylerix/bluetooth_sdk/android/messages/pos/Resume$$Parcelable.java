/*
 * Parcels Resume messages for Android and rebuilds them. On first sighting the record is an
 * identity key followed by the session UUID, the customer id and a counted set of redemptions.
 * Each Redemption goes to Redemption$$Parcelable with the same IdentityCollection. read follows
 * write's order and constructs the Resume only once every field is read.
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

public class Resume$$Parcelable
        implements Parcelable, ParcelWrapper<Resume> {
    private Resume resume$$0;

    public static final Creator<Resume$$Parcelable> CREATOR = new Creator<Resume$$Parcelable>() {
        public Resume$$Parcelable createFromParcel(Parcel parcel) {
            // A new IdentityCollection per top-level read confines keys to this one parcel.
            return new Resume$$Parcelable(Resume$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Resume$$Parcelable[] newArray(int size) {
            return new Resume$$Parcelable[size];
        }
    };

    public Resume$$Parcelable(Resume resume) {
        this.resume$$0 = resume;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.resume$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(Resume resume, Parcel parcel, int flags, IdentityCollection identities) {
        // An instance already written is only referenced by its key
        int key = identities.getKey(resume);
        // If the instance was already written in this parcel, only its key goes out, and read
        // returns the earlier instance for it.
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            parcel.writeInt(identities.put(resume));
            // The session id is written through Java serialization because UUID has no typed
            // Parcel method.
            parcel.writeSerializable(resume.getSessionId());
            parcel.writeString(resume.getCustomerId());
            // The count doubles as a null marker: a null set writes -1, and an empty set writes 0
            // with nothing after it.
            if (resume.getRedemptions() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(resume.getRedemptions().size());
                Iterator<Redemption> iterator = resume.getRedemptions().iterator();

                while (iterator.hasNext()) {
                    Redemption redemption = iterator.next();
                    Redemption$$Parcelable.write(redemption, parcel, flags, identities);
                }
            }
        }
    }

    public Resume getParcel() {
        return this.resume$$0;
    }

    public static Resume read(Parcel parcel, IdentityCollection identities) {
        int identity = parcel.readInt();
        HashSet<Redemption> redemptions;
        if (identities.containsKey(identity)) {
            // A reserved key belongs to a Resume whose read has started but not finished, meaning
            // the data loops back to itself.
            if (identities.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (Resume) identities.get(identity);
            }
        } else {
            int reservation = identities.reserve();
            UUID sessionId = (UUID) parcel.readSerializable();
            String customerId = parcel.readString();
            int size = parcel.readInt();
            if (size < 0) {
                redemptions = null;
            } else {
                // The set is sized from the written count; a count of 0 gives an empty set, not
                // null.
                redemptions = new HashSet<>(size);

                for (int index = 0; index < size; ++index) {
                    redemptions.add(Redemption$$Parcelable.read(parcel, identities));
                }
            }

            Resume resume = new Resume(sessionId, customerId, redemptions);
            // The reservation is replaced with the built Resume, and the read key is mapped so
            // later references resolve to it.
            identities.put(reservation, resume);
            identities.put(identity, resume);
            return resume;
        }
    }
}
