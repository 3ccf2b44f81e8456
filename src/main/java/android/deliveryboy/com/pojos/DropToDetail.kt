/*
 * Holds drop-off values, where the coordinates and estimatedDropTiming must be given and the rest
 * are nullable with defaults.
 */
package android.deliveryboy.com.pojos

data class DropToDetail(
    val address: String? = "",
    val dropAddress: String? = "",
    val estimatedDropTiming: Any,
    val latitude: Double,
    val longitude: Double,
    val recieverMobileNo: String? = "",
    val recieverName: String? = "",
    val timeInSec: Int? = 0
)
