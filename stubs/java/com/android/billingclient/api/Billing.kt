// Stand-in for the Play Billing library (com.android.billingclient.api, called members only): connects OK, answers queries OK,
// owns no purchase, every purchase flow ends USER_CANCELED. Prices are placeholders (see pm), not real ones.
// Only a test's own call adds a purchase: BillingClient.testPurchases.add(Purchase(...)).
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

class BillingResult(val responseCode: Int, val debugMessage: String = "")

fun interface PurchasesUpdatedListener { fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) }

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

class PendingPurchasesParams {
    fun enableOneTimeProducts() = this; fun build() = this
    companion object { fun newBuilder() = PendingPurchasesParams() }
}

class BillingClient(private val l: PurchasesUpdatedListener) {
    object BillingResponseCode { const val OK = 0; const val USER_CANCELED = 1; const val SERVICE_UNAVAILABLE = 2; const val BILLING_UNAVAILABLE = 3 }
    object ProductType { const val INAPP = "inapp"; const val SUBS = "subs" }

    class Builder(c: Context) {
        private var l: PurchasesUpdatedListener? = null
        fun setListener(l: PurchasesUpdatedListener) = apply { this.l = l }
        fun enablePendingPurchases(p: PendingPurchasesParams) = this
        /**
         * With no listener set, this throws NullPointerException, where the library throws
         * IllegalArgumentException. The library also refuses a builder whose
         * enablePendingPurchases was never called, which this stub does not check.
         */
        fun build() = BillingClient(l!!)
    }

    var isReady = false
        private set

    // Callbacks come on the main thread, as the library's do.
    fun startConnection(s: BillingClientStateListener) { isReady = true; onMain { s.onBillingSetupFinished(ok) } }

    /**
     * This returns OK even while isReady is false, where the library answers SERVICE_DISCONNECTED.
     * The activity and the flow params are ignored.
     */
    fun launchBillingFlow(a: Activity, p: BillingFlowParams): BillingResult {
        onMain { l.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null) }
        return ok
    }

    companion object {
        fun newBuilder(c: Context) = Builder(c)
        /** Test entry point: the purchases the queries report. Empty unless a test adds to it. */
        @JvmField val testPurchases: MutableList<Purchase> = CopyOnWriteArrayList()
    }
}

private fun onMain(r: () -> Unit) { Handler(Looper.getMainLooper()).post(r) }
private val ok get() = BillingResult(BillingClient.BillingResponseCode.OK)

// Placeholder price in micros: level n (2nd char) costs n USD a month (m), 10n a year (s), 25n lifetime (x);
// an upgrade id such as "s3m2" costs the difference of its two parts.
private fun usd(id: String) = (id.getOrNull(1)?.digitToIntOrNull() ?: 1) * when (id[0]) { 'm' -> 1L; 's' -> 10L; else -> 25L } * 1_000_000L
private fun pm(id: String) = if (id.length > 2) usd(id.take(2)) - usd(id.drop(2)) else usd(id)

class ProductDetails(val productId: String, val subscriptionOfferDetails: List<SubscriptionOfferDetails>?, val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails?) {
    class SubscriptionOfferDetails(val offerToken: String, val pricingPhases: PricingPhases)
    class PricingPhases(val pricingPhaseList: List<PricingPhase>)
    class PricingPhase(val priceAmountMicros: Long, val priceCurrencyCode: String)
    class OneTimePurchaseOfferDetails(val priceAmountMicros: Long)
}

/** [type] is the product type (BillingClient.ProductType) the purchase is listed under. */
class Purchase(val products: List<String>, val purchaseState: Int, val purchaseToken: String, val orderId: String?, val purchaseTime: Long,
               var isAcknowledged: Boolean = false, val isAutoRenewing: Boolean = false, val type: String = BillingClient.ProductType.INAPP) {
    object PurchaseState { const val PURCHASED = 1; const val PENDING = 2 }
}

class PurchaseHistoryRecord(val products: List<String>, val purchaseTime: Long, val purchaseToken: String)

// The params classes are their own builders.
class QueryProductDetailsParams {
    var productList = listOf<Product>()
    fun setProductList(l: List<Product>) = apply { productList = l.toList() }
    fun build() = this
    class Product {
        var productId = ""; var productType = ""
        fun setProductId(id: String) = apply { productId = id }
        fun setProductType(t: String) = apply { productType = t }
        fun build() = this
        companion object { fun newBuilder() = Product() }
    }
    companion object { fun newBuilder() = QueryProductDetailsParams() }
}

class QueryPurchasesParams {
    var productType = ""; fun setProductType(t: String) = apply { productType = t }; fun build() = this
    companion object { fun newBuilder() = QueryPurchasesParams() }
}

class QueryPurchaseHistoryParams {
    var productType = ""; fun setProductType(t: String) = apply { productType = t }; fun build() = this
    companion object { fun newBuilder() = QueryPurchaseHistoryParams() }
}

class AcknowledgePurchaseParams {
    var purchaseToken = ""; fun setPurchaseToken(t: String) = apply { purchaseToken = t }; fun build() = this
    companion object { fun newBuilder() = AcknowledgePurchaseParams() }
}

class BillingFlowParams {
    fun setProductDetailsParamsList(l: List<ProductDetailsParams>) = this; fun build() = this
    class ProductDetailsParams {
        fun setProductDetails(d: ProductDetails) = this; fun setOfferToken(t: String) = this; fun build() = this
        companion object { fun newBuilder() = ProductDetailsParams() }
    }
    companion object { fun newBuilder() = BillingFlowParams() }
}

class ProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)
class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)
class PurchaseHistoryResult(val billingResult: BillingResult, val purchaseHistoryRecordList: List<PurchaseHistoryRecord>?)

private fun pd(id: String, t: String) = if (t == BillingClient.ProductType.SUBS)
    ProductDetails(id, listOf(ProductDetails.SubscriptionOfferDetails("offer-$id",
        ProductDetails.PricingPhases(listOf(ProductDetails.PricingPhase(pm(id), "USD"))))), null)
else ProductDetails(id, null, ProductDetails.OneTimePurchaseOfferDetails(pm(id)))

/**
 * Details are built for any requested id, where the library leaves out products it does not know.
 * Like the other queries here, this answers OK even if startConnection never ran.
 */
suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams) =
    ProductDetailsResult(ok, params.productList.map { pd(it.productId, it.productType) })

suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams) =
    PurchasesResult(ok, BillingClient.testPurchases.filter { it.type == params.productType })

suspend fun BillingClient.queryPurchaseHistory(params: QueryPurchaseHistoryParams) =
    PurchaseHistoryResult(ok, BillingClient.testPurchases.filter { it.type == params.productType }
        .map { PurchaseHistoryRecord(it.products, it.purchaseTime, it.purchaseToken) })

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult {
    BillingClient.testPurchases.filter { it.purchaseToken == params.purchaseToken }.forEach { it.isAcknowledged = true }
    return ok
}
