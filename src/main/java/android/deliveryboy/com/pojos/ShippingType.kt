/*
 * Shipping record with untyped content, an optional declared value defaulting to empty, and a
 * required type.
 */
package android.deliveryboy.com.pojos

data class ShippingType(val content: List<Any>, val declaredValue: String? = "", val type: String)
