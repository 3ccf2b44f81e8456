package android.deliveryboy.com.activity

import android.content.Context
import android.content.DialogInterface
import android.deliveryboy.com.activity.RegisterNew.RecyclerDataAdapter
import android.deliveryboy.com.ParentItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

/**
 * Shows the options as a multi-choice dialog but keeps at most one checked, and writes the choice
 * into the spinner text.
 */
class SelectBoxClickListener(
    private val adapter: RecyclerDataAdapter,
    private val parentItem: ParentItem,
    private val textViewIndex: Int,
    private val selectboxlistName: ArrayList<String>,
    private val checkedItems: BooleanArray,
    private val multichoiceDialog: Ref.ObjectRef<AlertDialog?>,
    private val selectBoxSpinner: TextView
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Mandatory fields get " *" after the label; for a label "City" the title becomes "City
        // *".
        val mandatoryTV = if (parentItem.childItems?.get(textViewIndex)?.isMandatory() == "1") {
            parentItem.childItems?.get(textViewIndex)?.fieldValue + " *"
        } else {
            parentItem.childItems?.get(textViewIndex)?.fieldValue
        }
        // Without a context no builder is made, and the create and show steps below then act on
        // null.
        val u = if (adapter.registerNew.mContext != null) AlertDialog.Builder(
            adapter.registerNew.mContext as Context
        ) else null
        if (u != null) u.setTitle(mandatoryTV)?.setMultiChoiceItems(
            selectboxlistName.toTypedArray<CharSequence>(),
            checkedItems, object : DialogInterface.OnMultiChoiceClickListener {
                override fun onClick(di: DialogInterface, i: Int, b: Boolean) {
                    if (b) {
                        // Checking one row unchecks every other row, in both the shared array and
                        // the list view, so the selection stays single.
                        for (i1 in 0 until multichoiceDialog.element?.listView?.adapter?.count!!) {
                            if (i1 == i) {
                                checkedItems[i1] = true
                                multichoiceDialog.element?.listView?.setItemChecked(i1, true)
                            } else {
                                checkedItems[i1] = false
                                multichoiceDialog.element?.listView?.setItemChecked(i1, false)
                            }
                        }
                    } else {
                        checkedItems[i] = true
                    }
                    // The dialog closes on any tap. A tap on the checked row keeps it checked, so
                    // the tapped name shown always matches the selection.
                    di.dismiss()
                    selectBoxSpinner.setText(" " + selectboxlistName[i])    //It tries to find the corresponding name of category from the checked item which is an integer number
                }
            })
        // The dialog is stored in the shared holder so the row listener above can reach its list
        // view after it is created.
        multichoiceDialog.element = u?.create()
        multichoiceDialog.element?.show()
        multichoiceDialog.element?.setCanceledOnTouchOutside(true)
    }
}
