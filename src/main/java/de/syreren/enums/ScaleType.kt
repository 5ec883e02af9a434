/*
 * Twelve scale and alignment modes, with a parser that capitalizes the first character; blank or
 * unknown input gives null.
 */
package de.syreren.enums

enum class ScaleType {
    ScaleAspectFill,
    ScaleAspectFit,
    ScaleToFill,
    AlignCenter,
    AlignTop,
    AlignBottom,
    AlignLeft,
    AlignRight,
    AlignTopLeft,
    AlignTopRight,
    AlignBottomLeft,
    AlignBottomRight;

    companion object {
        fun parseEnum(stringValue:String):ScaleType? =
            if(stringValue.isBlank())null
            else try{
                // Example: scaleAspectFit becomes ScaleAspectFit; only the first character
                // changes.
                valueOf(stringValue.first().toString().uppercase()+stringValue.substring(1))
            }catch(e:Throwable){
                null
            }
    }
}
