package de.syreren.utils

import android.os.Parcel
import android.os.Parcelable
import de.syreren.AFStyle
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
     * The node-based views hand on their style beside the data.
     */
    var style: AFStyle? = null

    constructor(style: AFStyle?, data: JSON?) {
        this.style = style
        this.data = data
    }

    /**
     * Only data is parcelled; fromError and style are lost and come back null.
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
