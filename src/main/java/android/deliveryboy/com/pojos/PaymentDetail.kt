/*
 * Groups a payment's method, mode, status, currency, transaction id and response text; every field
 * is nullable and defaults to empty or zero.
 */
package android.deliveryboy.com.pojos

data class PaymentDetail(
    val addedon: Int? = 0,
    val appUserId: Int? = 0,
    val currencyCode: String? = "",
    val mode: Int? = 0,
    val paymentLabel: String? = "",
    val paymentMethod: String? = "",
    val paymentStatus: String? = "",
    val paypalResponse: String? = "",
    val transationId: String? = "",
    val updatedon: Int? = 0
)
