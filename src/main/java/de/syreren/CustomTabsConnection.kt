/*
 * Receives the Custom Tabs service client, warms the browser up and stores the client on the
 * activity; the weak reference lets the activity be collected, and a collected activity simply
 * skips the update.
 */
package de.syreren

import android.content.ComponentName

import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection

import java.lang.ref.WeakReference

class CustomTabsConnection(private val weakThis: WeakReference<BaseActivity>) : CustomTabsServiceConnection() {
    override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
        client.warmup(0L)
        weakThis.get()?.customTabsClient = client
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        weakThis.get()?.customTabsClient = null
    }
}
