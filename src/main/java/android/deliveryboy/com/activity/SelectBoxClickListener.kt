/*
 * Opens a dialog listing selectboxlistName for one field of a ParentItem, makes it behave as a
 * single choice, and writes the tapped name into selectBoxSpinner. The dialog is created inside
 * onClick, but the item listener must reach its list view, so the dialog is passed in through the
 * Ref holder and stored there before it is shown. checkedItems is the array the dialog reads and
 * writes, so a later opening shows the last choice as checked.
 */
package android.deliveryboy.com.activity

import android.content.DialogInterface
import android.deliveryboy.com.activity.RegisterNew.RecyclerDataAdapter
import android.deliveryboy.com.ParentItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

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
        // The title marks required fields: a fieldValue of Vehicle with isMandatory() equal to "1"
        // becomes "Vehicle *".
        val mandatoryTV = if (parentItem.childItems?.get(textViewIndex)?.isMandatory() == "1") {
            parentItem.childItems?.get(textViewIndex)?.fieldValue + " *"
        } else {
            parentItem.childItems?.get(textViewIndex)?.fieldValue
        }
        // Without a context no builder is made, element becomes null below, and no dialog appears.
        val builder = if (adapter.registerNew.mContext != null) AlertDialog.Builder(
            adapter.registerNew.mContext
        ) else null
        if (builder != null) builder.setTitle(mandatoryTV)?.setMultiChoiceItems(
            selectboxlistName.toTypedArray<CharSequence>(),
            checkedItems, object : DialogInterface.OnMultiChoiceClickListener {
                override fun onClick(dialog: DialogInterface, which: Int, isChecked: Boolean) {
                    if (isChecked) {
                        // Checking a row clears every other row in both the array and the list
                        // view, which turns the multi-choice list into a single choice.
                        for (row in 0 until multichoiceDialog.element?.listView?.adapter?.count!!) {
                            if (row == which) {
                                checkedItems[row] = true
                                multichoiceDialog.element?.listView?.setItemChecked(row, true)
                            } else {
                                checkedItems[row] = false
                                multichoiceDialog.element?.listView?.setItemChecked(row, false)
                            }
                        }
                    } else {
                        checkedItems[which] = true
                    }
                    // The dialog closes on any tap. A tap on the checked row keeps it checked, so
                    // the tapped name shown always matches the selection.
                    dialog.dismiss()
                    selectBoxSpinner.setText(" " + selectboxlistName[which])    //It tries to find the corresponding name of category from the checked item which is an integer number
                }
            })
        multichoiceDialog.element = builder?.create()
        multichoiceDialog.element?.show()
        multichoiceDialog.element?.setCanceledOnTouchOutside(true)
    }
}
