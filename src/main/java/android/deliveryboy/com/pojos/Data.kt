/*
 * Groups one order's values immutably, and equality, hashing and copy() use every field.
 */
package android.deliveryboy.com.pojos

/**
 * The six nested objects must be passed, while all other fields are nullable and default to an
 * empty string or zero.
 */
data class Data(
    val addedon: String? = "",
    val bookLater: Int? = 0,
    val bookLaterDate: Int? = 0,
    val bookLaterSlot: String? = "",
    val distanceTravelToDeliveryBoy: String? = "",
    val dropToDetail: DropToDetail,
    val orderId: String? = "",
    val orderStatus: Int? = 0,
    val paymentDetail: PaymentDetail,
    val paymentStatus: String? = "",
    val pickupFromDetail: PickupFromDetail,
    val priceDetail: PriceDetail,
    val pubnubChannel: String? = "",
    val shippingType: ShippingType,
    val tipAmount: Int? = 0,
    val vehicleInfo: VehicleInfo
)
