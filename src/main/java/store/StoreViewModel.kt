/*
 * Buying ad removal goes through billing: only a successful purchase turns ads off, and in either
 * case the app overlay shows a done or failed message.
 */
package store

import androidx.lifecycle.ViewModel
import app.App
import billing.Billing
import com.summitgames.hearts.R
import services.AdManager

/**
 * The store screen's view model: buys through billing, granting only what was paid.
 */
class StoreViewModel : ViewModel() {
    /** Buys the removal of ads and tells the player how it went. */
    fun buyAdFree(app: App) {
        val paid = Billing.instance.purchase(AD_FREE)
        if (paid) AdManager.get().adFree = true
        app.overlayMessage.value = app.resources.getString(if (paid) R.string.PURCHASE_DONE else R.string.PURCHASE_FAILED)
        app.showMessage.value = true
    }

    companion object {
        const val AD_FREE = "ad_free"
    }
}
