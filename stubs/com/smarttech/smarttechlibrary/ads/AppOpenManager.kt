// Stand-in for the maker's app-open ad manager (not served here): no app-open ad, the start goes on.
package com.smarttech.smarttechlibrary.ads

class AppOpenManager {
    companion object {
        fun canProceed(): Boolean = true
    }
}
