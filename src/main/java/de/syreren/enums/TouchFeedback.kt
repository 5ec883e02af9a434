/*
 * Four touch feedback options; the parser maps lowercase names onto them and returns null
 * otherwise.
 */
package de.syreren.enums

// .all, .visible, .vibration, .none
enum class TouchFeedback {
    All,
    Visible,
    Vibration,
    None;

    companion object {
        fun parseEnum(stringValue:String):  TouchFeedback? =
            if(stringValue.isBlank())null
            else try{
                // Example: vibration becomes Vibration, which valueOf then matches.
                valueOf(stringValue.first().toString().uppercase()+stringValue.substring(1))
            }catch(e:Throwable){
                null
            }
    }
}
