/*
 * Shows the debug preferences full screen by putting DebugSettingsFragment into a FrameLayout that
 * is built in code.
 */
package de.syreren.debug

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import de.syreren.R

class DebugSettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragmentId = FrameLayout(this)
        setContentView(fragmentId)
        fragmentId.setBackgroundColor(getColor(R.color.background))
        // A view built in code has no id, and the fragment transaction needs one to find its
        // container.
        fragmentId.id = View.generateViewId()

        supportFragmentManager.beginTransaction()
            .replace(fragmentId.id, DebugSettingsFragment())
            .commit()
    }
}
