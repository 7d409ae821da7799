// Stand-in for the maker's billing helper (not served here): there is no store to pay through,
// so a purchase always ends in an error and nothing is ever bought.
package com.smarttech.smarttechlibrary.billing

import android.content.Context

class BillingHelper {

    interface PurchaseCallback {
        fun onPurchased()
        fun onError(message: String)
    }

    companion object {
        fun getPrice(): String = "--"

        fun purchase(context: Context, callback: PurchaseCallback) {
            callback.onError("Billing is not available")
        }
    }
}
