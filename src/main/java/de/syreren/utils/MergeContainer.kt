package de.syreren.utils

import android.os.Parcel
import android.os.Parcelable
import de.syreren.JSON

/**
 * Parcelable wrapper around a JSON value.
 */
class MergeContainer: Parcelable {
    var data: JSON? = null
    var fromError: Boolean? = null

    constructor()

    constructor(data: JSON?) {
        this.data = data
    }

    /**
     * Only data is parcelled; fromError is lost and comes back null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.data?.toJSONString())
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) {
        // A null data string stays null after unparcelling.
        parcel.readString()?.let { string ->
            this.data = JSON(string)
        }
    }

    companion object CREATOR : Parcelable.Creator<MergeContainer> {
        override fun createFromParcel(parcel: Parcel): MergeContainer {
            return MergeContainer(parcel)
        }

        override fun newArray(size: Int): Array<MergeContainer?> {
            return arrayOfNulls(size)
        }
    }

}
