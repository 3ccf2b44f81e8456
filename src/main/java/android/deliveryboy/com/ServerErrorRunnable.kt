/*
 * Shows a custom dialog on the task's activity with Global.serverError followed by the exception
 * message.
 */
package android.deliveryboy.com

import android.deliveryboy.com.utils.Global

internal class ServerErrorRunnable(private val task: ManifestUpdateTask, private val e: Exception) : Runnable {
    override fun run() {
        Global.customDialog(task.activity, Global.serverError + " " + e.message)
    }
}
