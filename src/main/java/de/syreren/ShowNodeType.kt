/*
 * Names three modes, show, replace and replaceAll, without behavior of their own.
 */
package de.syreren

enum class ShowNodeType {
    show,
    replace,
    replaceAll
}
