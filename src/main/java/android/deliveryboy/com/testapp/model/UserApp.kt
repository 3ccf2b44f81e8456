/*
 * Holds one app record of seven strings and implements Parcelable, so it can be written to and
 * rebuilt from a Parcel.
 */
package android.deliveryboy.com.testapp.model

import android.os.Parcel
import android.os.Parcelable

data class UserApp(
    val addedDate: String,
    val appIcon: String,
    val appId: String,
    val appName: String,
    val appPlan: String,
    val freeAppBuild: String,
    val resellerId: String
) : Parcelable {

    /**
     * Reads fields in the same order writeToParcel writes them; each !! throws if a read returns
     * null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    /**
     * Write order must match the private constructor's read order, or values land in the wrong
     * properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(addedDate)
        parcel.writeString(appIcon)
        parcel.writeString(appId)
        parcel.writeString(appName)
        parcel.writeString(appPlan)
        parcel.writeString(freeAppBuild)
        parcel.writeString(resellerId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserApp> {
            override fun createFromParcel(parcel: Parcel): UserApp {
                return UserApp(parcel)
            }

            override fun newArray(size: Int): Array<UserApp?> {
                return arrayOfNulls(size)
            }
        }
    }

}
