/*
 * Vehicle record; id, icon and name default to empty, type is required.
 */
package android.deliveryboy.com.pojos

data class VehicleInfo(
    val _id: String? = "",
    val icon: String? = "",
    val name: String? = "",
    val type: String
)
