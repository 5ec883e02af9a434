/*
 * Six input types as lowercase constants, without a lenient parser.
 */
package de.syreren.enums

enum class InputType {
    text,
    password,
    username,
    email,
    address,
    postcode
}
