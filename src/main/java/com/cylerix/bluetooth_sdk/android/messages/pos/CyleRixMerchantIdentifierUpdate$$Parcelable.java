/*
 * Converts a merchant-identifier update to and from an Android Parcel. writeToParcel and CREATOR
 * each start a fresh IdentityCollection and hand off to the static write and read, which must
 * agree on the same wire layout. write gives each new instance an identity. read files the rebuilt
 * object under the identity it finds, so a later occurrence of that identity in the same parcel
 * resolves to the same object. Because each top-level call builds its own collection, identities
 * never carry over from one parcel to another.
 */
package com.cylerix.bluetooth_sdk.android.messages.pos;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;
import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;

/**
 * Wrapper for CyleRixMerchantIdentifierUpdate. The parcel holds an identity int followed by the id
 * string, and read() must consume them in the order write() produced them.
 */
public class CyleRixMerchantIdentifierUpdate$$Parcelable implements Parcelable, ParcelWrapper<com.cylerix.bluetooth_sdk.android.messages.pos.CyleRixMerchantIdentifierUpdate> {

	/**
	 * Android uses this to rebuild the wrapper. Reading starts with an empty identity map,
	 * matching the empty map writeToParcel starts with.
	 */
	public static final Parcelable.Creator<CyleRixMerchantIdentifierUpdate$$Parcelable> CREATOR = new Parcelable.Creator<CyleRixMerchantIdentifierUpdate$$Parcelable>() {
		@Override public CyleRixMerchantIdentifierUpdate$$Parcelable createFromParcel(android.os.Parcel parcel) {
			return new CyleRixMerchantIdentifierUpdate$$Parcelable(read(parcel, new IdentityCollection()));
		}

		@Override public CyleRixMerchantIdentifierUpdate$$Parcelable[] newArray(int size) {
			return new CyleRixMerchantIdentifierUpdate$$Parcelable[size];
		}
	};

	private com.cylerix.bluetooth_sdk.android.messages.pos.CyleRixMerchantIdentifierUpdate cyleRixMerchantIdentifierUpdate;

	public CyleRixMerchantIdentifierUpdate$$Parcelable(com.cylerix.bluetooth_sdk.android.messages.pos.CyleRixMerchantIdentifierUpdate update) {
		cyleRixMerchantIdentifierUpdate = update;
	}

	@Override public void writeToParcel(android.os.Parcel parcel, int flags) {
		write(cyleRixMerchantIdentifierUpdate, parcel, flags, new IdentityCollection());
	}

	/**
	 * getKey returns -1 for an instance not yet in this map. put registers the instance and
	 * returns its new identity, which is written before the fields so read sees the identity
	 * first.
	 */
	public static void write(com.cylerix.bluetooth_sdk.android.messages.pos.CyleRixMerchantIdentifierUpdate cyleRixMerchantIdentifierUpdate, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
		// an instance already written is referenced by its identity only
		int identity = identityMap.getKey(cyleRixMerchantIdentifierUpdate);
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			parcel.writeInt(identityMap.put(cyleRixMerchantIdentifierUpdate));
			// The id may be null, since the message constructor accepts null. Parcel.writeString
			// accepts null and readString returns it as null, so a null id round-trips unchanged.
			parcel.writeString(cyleRixMerchantIdentifierUpdate.getCyleRixMerchantId());
		}
	}

	/**
	 * Zero means the parcel carries no file descriptors.
	 */
	@Override public int describeContents() {
		return 0;
	}

	/**
	 * Gives Parceler's unwrapping the message held by this wrapper.
	 */
	@Override public com.cylerix.bluetooth_sdk.android.messages.pos.CyleRixMerchantIdentifierUpdate getParcel() {
		return cyleRixMerchantIdentifierUpdate;
	}

	public static com.cylerix.bluetooth_sdk.android.messages.pos.CyleRixMerchantIdentifierUpdate read(android.os.Parcel parcel, IdentityCollection identityMap) {
		com.cylerix.bluetooth_sdk.android.messages.pos.CyleRixMerchantIdentifierUpdate cyleRixMerchantIdentifierUpdate;
		int identity = parcel.readInt();
		// A known identity is either reserved, meaning its object is still being built further up
		// this read, or already finished and reusable.
		if (identityMap.containsKey(identity)) {
			if (identityMap.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			cyleRixMerchantIdentifierUpdate = (com.cylerix.bluetooth_sdk.android.messages.pos.CyleRixMerchantIdentifierUpdate) identityMap.get(identity);
		} else {
			// reserve a slot while the instance is being built
			int reservation = identityMap.reserve();
			String cyleRixMerchantId = parcel.readString();
			cyleRixMerchantIdentifierUpdate = new com.cylerix.bluetooth_sdk.android.messages.pos.CyleRixMerchantIdentifierUpdate(cyleRixMerchantId);
			// The object is filed both in the reserved slot and under the identity read from the
			// parcel, so later references to that identity return this same object.
			identityMap.put(reservation, cyleRixMerchantIdentifierUpdate);
			identityMap.put(identity, cyleRixMerchantIdentifierUpdate);
		}
		return cyleRixMerchantIdentifierUpdate;
	}

}
