/*
 * Shows DebugFragment full screen in a frame that is the activity's only view, painted in the
 * background colour.
 */
package de.syreren.debug

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import de.syreren.R

class DebugActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragmentId = FrameLayout(this)
        setContentView(fragmentId)
        fragmentId.setBackgroundColor(getColor(R.color.background))
        // The transaction below finds its container by this generated id.
        fragmentId.id = View.generateViewId()

        supportFragmentManager.beginTransaction()
            .replace(fragmentId.id, DebugFragment())
            .commit()
    }
}
