// Stand-in for lib.base.android.util.UpdateChecker (not served here): reads the app's version from its
// store page (the stand-in server in runs and tests) and compares it with the running version.
package lib.base.android.util

import java.io.IOException
import java.net.URL

object UpdateChecker {

    var storeUrl = ""

    fun isNewVersionAvailable(packageName: String, currentVersion: String): Boolean {
        val page = try {
            URL(storeUrl + packageName).readText()
        } catch (e: IOException) {
            return false
        }
        val storeVersion = Regex("softwareVersion\">\\s*([0-9.]+)").find(page)?.groupValues?.get(1) ?: return false
        return compareVersions(storeVersion, currentVersion) > 0
    }

    private fun compareVersions(a: String, b: String): Int {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }
}
