/*
 * Immutable pairing of a MosView with an AFContext, with value equality.
 */
package de.syreren

data class FirstViewResult(val mosView: MosView, val context: AFContext)
