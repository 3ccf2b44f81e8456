/*
 * Holds a fixed base address as a compile-time constant, Constants.BASE_URL.
 */
package android.deliveryboy.com.testapp.utils

interface Constants {
    companion object {

        const val BASE_URL = "https://api.sample-host.example/"

    }
}
