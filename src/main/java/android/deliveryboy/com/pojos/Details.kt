/*
 * Only coupon and discount have defaults, so the two lists and tax must be supplied.
 */
package android.deliveryboy.com.pojos

data class Details(
    val coupon: String? = "",
    val discount: String? = "",
    val miscTax: List<Any>,
    val otherChanges: List<OtherChange>,
    val tax: String
)
