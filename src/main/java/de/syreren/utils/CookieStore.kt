/*
 * Lazily creates one java.net CookieManager accepting all cookies and returns the cached instance
 * on every later access.
 */
package de.syreren.utils

import java.net.CookieManager
import java.net.CookiePolicy

object CookieStore {
    private var mCookieManager: CookieManager? = null
    val instance: CookieManager
        get() {
            var cm: CookieManager? = mCookieManager
            if (cm == null) {
                cm = CookieManager()
                mCookieManager = cm
                cm.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
            }
            return cm
        }
}
