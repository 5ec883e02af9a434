package de.syreren.views.layer.form.picker

import java.io.File
import java.io.FileOutputStream

/**
 * Opens an output stream for [videoFile] that writes video data to the Android
 * file system.
 */
fun openVideoOutputStream(videoFile: File) = FileOutputStream(videoFile)
