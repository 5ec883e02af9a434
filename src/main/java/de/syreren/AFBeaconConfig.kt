/*
 * Holds a background-mode flag and a list of beacon regions, built either from a JSON object or
 * from an Android Parcel. writeToParcel writes the flag as an int and then the region list, and
 * merge reads them back in that same order, so the two must change together. CREATOR routes every
 * parcel read through the private constructor into merge.
 */
package de.syreren

import android.os.Parcel
import android.os.Parcelable

class AFBeaconConfig() : Parcelable {

    private var backgroundModeOn: Boolean = false
    private var regions: List<AFRegionEntry> = listOf()

    val beacons: List<AFRegionEntry>
        get() = regions


    constructor(json: JSON?) : this() {
        // A null JSON leaves the flag false and the region list empty, and a missing key falls
        // back the same way.
        json ?: return
        backgroundModeOn = json.getBoolean("backGroundModeOn") ?: false
        regions = json.getListJSON("regions")?.map { AFRegionEntry(it) } ?: listOf()
    }

    //#region Parcelable

    private constructor(parcel: Parcel) : this() {
        merge(parcel)
    }

    fun merge(parcel: Parcel) {
        backgroundModeOn = parcel.readInt() == 1
        val list = regions.toMutableList()
        // readList appends to the copy, so regions already held stay in front; an instance fresh
        // from the private constructor starts empty and ends with just the parcelled list.
        parcel.readList(list, AFRegionEntry::class.java.classLoader)
        regions = list
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (backgroundModeOn) 1 else 0);
        parcel.writeList(regions)
    }

    companion object CREATOR : Parcelable.Creator<AFBeaconConfig> {
        override fun createFromParcel(parcel: Parcel): AFBeaconConfig {
            return AFBeaconConfig(parcel)
        }

        override fun newArray(size: Int): Array<AFBeaconConfig?> {
            return arrayOfNulls(size)
        }
    }
    //#endregion


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AFBeaconConfig

        if (backgroundModeOn != other.backgroundModeOn) return false
        if (regions != other.regions) return false

        return true
    }

    override fun hashCode(): Int {
        var result = backgroundModeOn.hashCode()
        result = 31 * result + regions.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

}
