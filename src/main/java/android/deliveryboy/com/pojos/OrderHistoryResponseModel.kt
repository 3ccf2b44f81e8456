/*
 * Wraps a list of Data records with an optional message, status and record total.
 */
package android.deliveryboy.com.pojos

data class OrderHistoryResponseModel(
    val data: List<Data>,
    val msg: String? = "",
    val status: Int? = 0,
    val totalRecords: Int? = 0
)
