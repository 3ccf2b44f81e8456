/*
 * Response carrying a list of UserApp records, a message, a status and an integer total.
 */
package android.deliveryboy.com.testapp.model

data class UserAppListResponse(val list: ArrayList<UserApp>, val message: String, val status: String , val total : Int )
