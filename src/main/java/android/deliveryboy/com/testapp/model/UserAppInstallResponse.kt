/*
 * Response with a message and status, both plain strings.
 */
package android.deliveryboy.com.testapp.model

data class UserAppInstallResponse(val message: String, val status: String)
