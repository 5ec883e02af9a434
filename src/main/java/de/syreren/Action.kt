/*
 * Holds one action as a type, a parameter string, a map of dynamic parameters and two delimiters,
 * and converts it between JSON, the layers Action, plain strings and an Android Parcel. On every
 * path in, type stays noAction when the name is missing or matches no ActionType constant, because
 * valueOf throws and the exception is swallowed. The Parcel constructor reads fields in the same
 * order writeToParcel writes them, with dynamicParams carried as one JSON string, so the two must
 * change together.
 */
package de.syreren

import android.os.Parcel
import android.os.Parcelable
import de.syreren.enums.ActionType

class Action() : Parcelable {
    var type: ActionType = ActionType.noAction
    var params: String? = null
    var dynamicParams: Map<String, JSON>? = null
    var leadingDelimiter: String? = null
    var trailingDelimiter: String? = null

    constructor(jo: JSON) : this() {
        // unknown or missing action names keep noAction
        try {
            // When both keys exist, "type" is used and "action" is ignored.
            type = ActionType.valueOf(jo.getString("type") ?: jo.getString("action") ?: "")
        } catch (_: Exception) {
        }
        // When both keys exist, "params" is used and "param" is ignored.
        params = jo.getString("params") ?: jo.getString("param")
        dynamicParams = jo.getMapStringJson("dynamicParams")
        leadingDelimiter = jo.getString("leadingDelimiter")
        trailingDelimiter = jo.getString("trailingDelimiter")
    }

    constructor(action: de.syreren.layers.Action) : this() {
        type = action.actionType ?: ActionType.noAction
        params = action.param
        dynamicParams = action.dynamicParams
        leadingDelimiter = action.leadingDelimiter
        trailingDelimiter = action.trailingDelimiter
    }

    @Suppress("unused")
    constructor(type: String, params: String) : this() {
        this.type = ActionType.noAction
        try {
            this.type = ActionType.valueOf(type)
        } catch (_: Exception) {
        }
        this.params = params
    }

    @Suppress("unused")
    fun toJSON(): JSON {
        val result = JSON(emptyMap())
        // JSON.put takes the value first and the key second; type is always written, while the
        // other fields are written only when non-null.
        result.put(type.toString(), "type")
        params?.let { result.put(it, "params") }
        dynamicParams?.let { result.put(it, "dynamicParams") }
        leadingDelimiter?.let { result.put(it, "leadingDelimiter") }
        trailingDelimiter?.let { result.put(it, "trailingDelimiter") }
        return result
    }

    constructor(parcel: Parcel) : this() {
        try {
            type = ActionType.valueOf(parcel.readString() ?: "")
        } catch (_: Exception) {
        }
        params = parcel.readString()
        // A null string here means dynamicParams was null when written, and it then stays null.
        parcel.readString()?.let { dynamicParams = JSON(it).toMapJSON() }
        leadingDelimiter = parcel.readString()
        trailingDelimiter = parcel.readString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rather than using is means only exact Action instances can be equal.
        if (javaClass != other?.javaClass) return false

        other as Action

        if (type != other.type) return false
        if (params != other.params) return false
        if (dynamicParams != other.dynamicParams) return false
        if (leadingDelimiter != other.leadingDelimiter) return false
        if (trailingDelimiter != other.trailingDelimiter) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same five fields as equals with the usual 31 multiplier and treats null as
        // 0, so equal actions hash equally.
        var result = type.hashCode()
        result = 31 * result + (params?.hashCode() ?: 0)
        result = 31 * result + (dynamicParams?.hashCode() ?: 0)
        result = 31 * result + (leadingDelimiter?.hashCode() ?: 0)
        result = 31 * result + (trailingDelimiter?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.toString())
        parcel.writeString(params)
        // The map is flattened to a JSON string here and rebuilt with toMapJSON in the Parcel
        // constructor.
        parcel.writeString(dynamicParams?.let { JSON(it).toJSONString() })
        parcel.writeString(leadingDelimiter)
        parcel.writeString(trailingDelimiter)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Action> {
        override fun createFromParcel(parcel: Parcel): Action {
            return Action(parcel)
        }

        override fun newArray(size: Int): Array<Action?> {
            return arrayOfNulls(size)
        }
    }
}
