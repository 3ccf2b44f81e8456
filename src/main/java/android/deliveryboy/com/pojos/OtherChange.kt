/*
 * Pairs an optional label with a required price, which is kept as a String.
 */
package android.deliveryboy.com.pojos

data class OtherChange(
    val label: String? = "",
    val price: String
)
