/*
 * Sums up a price with its amounts and currency; details is a required Details object.
 */
package android.deliveryboy.com.pojos

data class PriceDetail(
    val actualPrice: Int? = 0,
    val currencyCode: String? = "",
    val currencySymbol: String? = "",
    val details: Details,
    val finalAmountToPay: Int? = 0
)
