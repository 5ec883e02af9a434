/*
 * Mutable request settings with defaults that callers set before passing the object on. The POST
 * fields can only be set through the full constructor or from within the module. Header
 * descriptors can be sent between Android components as Parcelables or built from JSON.
 */
package de.syreren.net

import android.os.Parcel
import android.os.Parcelable
import de.syreren.JSON

open class NetworkOptions {
    constructor()

    constructor(url: String?) {
        this.url = url
    }

    /**
     * isJson defaults to false, so existing callers of this constructor keep plain requests.
     */
    constructor(url: String, isPost: Boolean, postParameter: JSON?, postBinaries: Map<String, List<Pair<String, FileWrapper>>>?, highPriority: Boolean, isJson: Boolean = false) {
        this.url = url
        this.isPost = isPost
        this.postParameter = postParameter
        this.postBinaries = postBinaries
        this.highPriority = highPriority
        this.isJson = isJson
    }

    /**
     * These three are internal, so code outside the module can set them only through the
     * constructor.
     */
    internal var isPost: Boolean = false

    internal var postParameter: JSON? = null

    /**
     * Form field name mapped to the files sent under that name, each paired with a string.
     */
    internal var postBinaries: Map<String, List<Pair<String, FileWrapper>>>? = null

    var url: String? = null

    var highPriority: Boolean = false

    var ignoreCache: Boolean = false

    /**
     * useInvalid and addMosHeaders default to true, unlike the other flags.
     */
    var useInvalid: Boolean = true

    var followRedirects: Boolean = false

    var addUpdateHeaders: Boolean = false

    var addMosHeaders: Boolean = true

    var headers: MutableMap<String, String>? = null

    var additionalHeaders: List<AdditionalHeader>? = null

    var method: String? = null

    var isJson: Boolean = false

    var addSecret: Boolean = false

    /**
     * Null means no timeout was set here.
     */
    var timeout: Int? = null

    data class AdditionalHeader(val type: String?, val headerName: String?, val key: String?) : Parcelable {
        /**
         * Reads the three strings in the same order writeToParcel writes them, so both must change
         * together.
         */
        constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(type)
            parcel.writeString(headerName)
            parcel.writeString(key)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<AdditionalHeader> {
            /**
             * A null list gives an empty result, and each JSON entry gives one header from its
             * type, headerName and key strings.
             */
            fun fromJson(array: List<JSON>?): List<AdditionalHeader> = ArrayList<AdditionalHeader>().apply {
                array?.forEach { add(AdditionalHeader(it.getString("type"), it.getString("headerName"), it.getString("key"))) }
            }

            override fun createFromParcel(parcel: Parcel) = AdditionalHeader(parcel)

            override fun newArray(size: Int): Array<AdditionalHeader?> = arrayOfNulls(size)
        }
    }
}
