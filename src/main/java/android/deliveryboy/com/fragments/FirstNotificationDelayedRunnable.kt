/*
 * Runnable that keeps the runnable passed to it but does nothing when run.
 */
package android.deliveryboy.com.fragments

internal class FirstNotificationDelayedRunnable(private val runnable: Runnable) : Runnable {
    override fun run() {
    }
}
