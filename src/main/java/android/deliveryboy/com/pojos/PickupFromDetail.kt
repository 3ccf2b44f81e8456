/*
 * Holds the pickup address and sender contact details; latitude and longitude are required
 * Doubles, and estimatedPickupTiming is untyped Any.
 */
package android.deliveryboy.com.pojos

data class PickupFromDetail(
    val address: String? = "",
    val estimatedPickupTiming: Any,
    val latitude: Double,
    val longitude: Double,
    val pickupAddress: String? = "",
    val senderEmail: String? = "",
    val senderMobileNo: String? = "",
    val senderName: String? = "",
    val timeInSec: Int? = 0
)
