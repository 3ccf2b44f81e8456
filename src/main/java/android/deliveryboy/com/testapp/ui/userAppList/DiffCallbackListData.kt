/*
 * Decides which UserApp rows are the same item for RecyclerView diffing, by comparing appId.
 */
package android.deliveryboy.com.testapp.ui.userAppList

import android.deliveryboy.com.testapp.model.UserApp
import androidx.recyclerview.widget.DiffUtil

class DiffCallbackListData : DiffUtil.ItemCallback<UserApp>() {
    override fun areItemsTheSame(oldItem: UserApp, newItem: UserApp): Boolean {
        return oldItem.appId == newItem.appId
    }

    override fun areContentsTheSame(oldItem: UserApp, newItem: UserApp): Boolean {
        // Returning false makes every matched item count as changed and rebind on each list
        // update.
        return false
    }
}
