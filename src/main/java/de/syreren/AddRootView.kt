package de.syreren

import android.widget.FrameLayout
import de.syreren.views.AFView

/**
 * method to add the root view to the activity
 */
internal fun addRootView(activity: NodeActivity, rootView: AFView) {
    // The root view is appended to the activity's content frame; earlier children stay in place
    // beneath it.
    activity.findViewById<FrameLayout>(R.id.content).addView(rootView)
}
