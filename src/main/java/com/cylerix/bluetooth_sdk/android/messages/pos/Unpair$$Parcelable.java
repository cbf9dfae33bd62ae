/*
 * Converts a field-less Unpair message to and from an Android Parcel. Each instance is written as
 * a single identity int and nothing else. writeToParcel and CREATOR each start a fresh
 * IdentityCollection, so identities are scoped to one parcel. read resolves an identity it has
 * already seen to the object it built for it, and builds a new instance for an unseen one.
 */
package com.cylerix.bluetooth_sdk.android.messages.pos;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;
import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;

public class Unpair$$Parcelable implements Parcelable, ParcelWrapper<com.cylerix.bluetooth_sdk.android.messages.pos.Unpair> {

	public static final Parcelable.Creator<Unpair$$Parcelable> CREATOR = new Parcelable.Creator<Unpair$$Parcelable>() {
		@Override public Unpair$$Parcelable createFromParcel(android.os.Parcel parcel) {
			return new Unpair$$Parcelable(read(parcel, new IdentityCollection()));
		}

		@Override public Unpair$$Parcelable[] newArray(int size) {
			return new Unpair$$Parcelable[size];
		}
	};

	private com.cylerix.bluetooth_sdk.android.messages.pos.Unpair unpair;

	public Unpair$$Parcelable(com.cylerix.bluetooth_sdk.android.messages.pos.Unpair wrapped) {
		unpair = wrapped;
	}

	@Override public void writeToParcel(android.os.Parcel parcel, int flags) {
		write(unpair, parcel, flags, new IdentityCollection());
	}

	public static void write(com.cylerix.bluetooth_sdk.android.messages.pos.Unpair unpair, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
		// an instance already written is referenced by its identity only
		int identity = identityMap.getKey(unpair);
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			// Unpair has no state, so this int is the whole record, and read consumes exactly one
			// int per instance.
			parcel.writeInt(identityMap.put(unpair));
		}
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public com.cylerix.bluetooth_sdk.android.messages.pos.Unpair getParcel() {
		return unpair;
	}

	public static com.cylerix.bluetooth_sdk.android.messages.pos.Unpair read(android.os.Parcel parcel, IdentityCollection identityMap) {
		com.cylerix.bluetooth_sdk.android.messages.pos.Unpair unpair;
		int identity = parcel.readInt();
		if (identityMap.containsKey(identity)) {
			// A reserved identity means its instance is still being built further up this read.
			// Returning it would hand out an incomplete object, so reading stops.
			if (identityMap.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			unpair = (com.cylerix.bluetooth_sdk.android.messages.pos.Unpair) identityMap.get(identity);
		} else {
			// reserve a slot while the instance is being built
			int reservation = identityMap.reserve();
			// Nothing more is read from the parcel, because write stored only the identity.
			unpair = new com.cylerix.bluetooth_sdk.android.messages.pos.Unpair();
			// Filed under the reserved slot and the parcel's identity, so a repeated identity
			// yields this same object.
			identityMap.put(reservation, unpair);
			identityMap.put(identity, unpair);
		}
		return unpair;
	}

}
