package android.deliveryboy.com.fragments

/**
 * Posted by FirstNotificationDataRunnable with a 1000 ms delay.
 */
internal class FirstNotificationDelayedRunnable(private val runnable: Runnable) : Runnable {
    override fun run() {
    }
}
