/*
 * Holds one image preload request: URL, optional ImageCruncher settings, weakly held requester and
 * activity.
 */
package de.syreren.utils

import de.syreren.MosActivity
import de.syreren.types.ImageCruncher
import java.lang.ref.WeakReference

data class PreloadJob(val requester: WeakReference<Any>, val context: WeakReference<MosActivity>, val url: String, val imageCruncherConfig: ImageCruncher?)
