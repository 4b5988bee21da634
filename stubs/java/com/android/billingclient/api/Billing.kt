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
    class Builder { fun enableOneTimeProducts() = this; fun build() = PendingPurchasesParams() }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class BillingClient(private val l: PurchasesUpdatedListener) {
    object BillingResponseCode { const val OK = 0; const val USER_CANCELED = 1; const val SERVICE_UNAVAILABLE = 2; const val BILLING_UNAVAILABLE = 3 }
    object ProductType { const val INAPP = "inapp"; const val SUBS = "subs" }

    class Builder(c: Context) {
        private var l: PurchasesUpdatedListener? = null
        fun setListener(l: PurchasesUpdatedListener) = apply { this.l = l }
        fun enablePendingPurchases(p: PendingPurchasesParams) = this
        fun build() = BillingClient(requireNotNull(l) { "Please provide a valid listener for purchases updates." })
    }

    var isReady = false
        private set

    // Callbacks come on the main thread, as the library's do.
    fun startConnection(s: BillingClientStateListener) { isReady = true; onMain { s.onBillingSetupFinished(ok) } }

    fun launchBillingFlow(a: Activity, p: BillingFlowParams): BillingResult {
        onMain { l.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED, "canceled"), null) }
        return ok
    }

    companion object {
        @JvmStatic fun newBuilder(c: Context) = Builder(c)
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

class ProductDetails(val productId: String, val productType: String,
                     val subscriptionOfferDetails: List<SubscriptionOfferDetails>?, val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails?) {
    class SubscriptionOfferDetails(val offerToken: String, val pricingPhases: PricingPhases)
    class PricingPhases(val pricingPhaseList: List<PricingPhase>)
    class PricingPhase(val priceAmountMicros: Long, val priceCurrencyCode: String)
    class OneTimePurchaseOfferDetails(val priceAmountMicros: Long, val priceCurrencyCode: String)
}

/** [type] is the product type (BillingClient.ProductType) the purchase is listed under. */
class Purchase(val products: List<String>, val purchaseState: Int, val purchaseToken: String, val orderId: String?, val purchaseTime: Long,
               var isAcknowledged: Boolean = false, val isAutoRenewing: Boolean = false, val type: String = BillingClient.ProductType.INAPP) {
    object PurchaseState { const val UNSPECIFIED_STATE = 0; const val PURCHASED = 1; const val PENDING = 2 }
}

class PurchaseHistoryRecord(val products: List<String>, val purchaseTime: Long, val purchaseToken: String)

class QueryProductDetailsParams(val productList: List<Product>) {
    class Product(val productId: String, val productType: String) {
        class Builder { private var id = ""; private var t = ""
            fun setProductId(id: String) = apply { this.id = id }
            fun setProductType(t: String) = apply { this.t = t }
            fun build() = Product(id, t) }
        companion object { @JvmStatic fun newBuilder() = Builder() }
    }
    class Builder { private var l = listOf<Product>()
        fun setProductList(l: List<Product>) = apply { this.l = l.toList() }
        fun build() = QueryProductDetailsParams(l) }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class QueryPurchasesParams(val productType: String) {
    class Builder { private var t = ""; fun setProductType(t: String) = apply { this.t = t }; fun build() = QueryPurchasesParams(t) }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class QueryPurchaseHistoryParams(val productType: String) {
    class Builder { private var t = ""; fun setProductType(t: String) = apply { this.t = t }; fun build() = QueryPurchaseHistoryParams(t) }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class AcknowledgePurchaseParams(val purchaseToken: String) {
    class Builder { private var t = ""; fun setPurchaseToken(t: String) = apply { this.t = t }; fun build() = AcknowledgePurchaseParams(t) }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class BillingFlowParams(val productDetailsParamsList: List<ProductDetailsParams>) {
    class ProductDetailsParams(val productDetails: ProductDetails?, val offerToken: String?) {
        class Builder { private var d: ProductDetails? = null; private var t: String? = null
            fun setProductDetails(d: ProductDetails) = apply { this.d = d }
            fun setOfferToken(t: String) = apply { this.t = t }
            fun build() = ProductDetailsParams(d, t) }
        companion object { @JvmStatic fun newBuilder() = Builder() }
    }
    class Builder { private var l = listOf<ProductDetailsParams>()
        fun setProductDetailsParamsList(l: List<ProductDetailsParams>) = apply { this.l = l.toList() }
        fun build() = BillingFlowParams(l) }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class ProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)
class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)
class PurchaseHistoryResult(val billingResult: BillingResult, val purchaseHistoryRecordList: List<PurchaseHistoryRecord>?)

private fun pd(id: String, t: String) = if (t == BillingClient.ProductType.SUBS)
    ProductDetails(id, t, listOf(ProductDetails.SubscriptionOfferDetails("offer-$id",
        ProductDetails.PricingPhases(listOf(ProductDetails.PricingPhase(pm(id), "USD"))))), null)
else ProductDetails(id, t, null, ProductDetails.OneTimePurchaseOfferDetails(pm(id), "USD"))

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
