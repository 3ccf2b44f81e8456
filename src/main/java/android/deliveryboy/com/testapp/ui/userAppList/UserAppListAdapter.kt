/*
 * Renders UserApp rows in a RecyclerView, using DiffCallbackListData to work out which rows change
 * when the activity submits a new list. Each row shows the app's name, its icon and a button whose
 * label and color follow the same plan and reseller rule the activity uses to choose upgrade or
 * install. The button listener is attached once per holder and reads the item at the holder's
 * current position when clicked, so a recycled holder reports the app it is bound to now.
 */
package android.deliveryboy.com.testapp.ui.userAppList

import android.deliveryboy.com.R
import android.deliveryboy.com.testapp.model.UserApp
import android.deliveryboy.com.testapp.utils.changeDrawableColor
import android.deliveryboy.com.testapp.utils.setImageUrl
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

class UserAppListAdapter(val onUserAppItemClickListener: OnUserAppItemClickListener) :
        ListAdapter<UserApp, UserAppListAdapter.MyViewHolder>(DiffCallbackListData()) {
    interface OnUserAppItemClickListener {
        fun onUserAppItemClick(item: UserApp)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Not attached to the parent here, because RecyclerView adds the view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.userapp_list_item, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val app = getItem(position)
        holder.bindTo(app)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindTo(app: UserApp) {
            itemView.apply {
                findViewById<TextView>(R.id.tvMyAppName).text = app.appName
                findViewById<ImageView>(R.id.ivAppIcon).setImageUrl(app.appIcon, 15)

                // Every branch sets both text and color, so a recycled row never keeps a label or
                // color left over from the app it showed before.
                if (app.appPlan.equals("free") && !app.freeAppBuild.equals("Yes")) {
                    if (app.resellerId.equals("0")) {
                        findViewById<AppCompatButton>(R.id.btnTestApp).text = "Upgrade"
                        findViewById<AppCompatButton>(R.id.btnTestApp).background.changeDrawableColor("#a22ddd")
                    } else {
                        findViewById<AppCompatButton>(R.id.btnTestApp).text = "Test App"
                        findViewById<AppCompatButton>(R.id.btnTestApp).background.changeDrawableColor("#5b7fec")
                    }
                } else {
                    findViewById<AppCompatButton>(R.id.btnTestApp).text = "Test App"
                    findViewById<AppCompatButton>(R.id.btnTestApp).background.changeDrawableColor("#5b7fec")
                }
            }
        }

        /**
         * Runs once per holder, not on every bind, so no new listener is created when rows are
         * rebound.
         */
        init {
            itemView.findViewById<AppCompatButton>(R.id.btnTestApp).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // A row being removed or rebound has no position and is not reported.
                    if (adapterPosition != RecyclerView.NO_POSITION)
                        onUserAppItemClickListener.onUserAppItemClick(getItem(adapterPosition))
                }
            })
        }
    }
}
