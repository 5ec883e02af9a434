package de.syreren.views.layer.views

import android.content.Context

/**
 * List layout of the compact item style (itemStyle 1); it lays out like the default list.
 */
class CompactListManager(extraSpace: Int, context: Context) : DefaultListManager(extraSpace, context)
