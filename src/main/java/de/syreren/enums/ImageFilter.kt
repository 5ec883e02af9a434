/*
 * Holds the Negative image filter and a parser that forgives a lowercase first letter.
 */
package de.syreren.enums

enum class ImageFilter {
    Negative;

    companion object {
        fun parseEnum(stringValue:String):ImageFilter? =
            if(stringValue.isBlank())null
            else try{
                // Example: negative becomes Negative; any other name throws and is caught as null.
                valueOf(stringValue.first().toString().uppercase()+stringValue.substring(1))
            }catch(e:Throwable){
                null
            }
    }
}
