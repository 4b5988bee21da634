/*
 * Pairs a Play Billing ProductDetails with a string tk and a Float pr.
 */
package garmetix.aq

import com.android.billingclient.api.ProductDetails

class Pln(val d: ProductDetails, val tk: String, val pr: Float)
