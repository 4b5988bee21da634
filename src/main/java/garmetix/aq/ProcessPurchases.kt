package garmetix.aq

import com.android.billingclient.api.Purchase

internal suspend fun AC.processPurchases(purchases: List<Purchase>) {
    M("PurchasesUpdatedListener", qryp?.isActive)
    qryp?.join()   // wait for the running qryp job to finish
    // If qryp is null there is no wait and chkP runs at once.
    chkP(this, purchases)
}
