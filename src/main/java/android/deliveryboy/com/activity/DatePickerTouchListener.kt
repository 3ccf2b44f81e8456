/*
 * Opens a date picker when a touch on the field ends. The picker starts at the date held in
 * myCalendar and hands the chosen date to the supplied listener, which can write it back into that
 * same Calendar.
 */
package android.deliveryboy.com.activity

import android.app.DatePickerDialog
import android.deliveryboy.com.activity.RegisterNew.RecyclerDataAdapter
import android.view.MotionEvent
import android.view.View
import java.util.Calendar

class DatePickerTouchListener(
    private val adapter: RecyclerDataAdapter,
    private val date: DatePickerDialog.OnDateSetListener,
    private val myCalendar: Calendar
) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (MotionEvent.ACTION_UP == event.action) {
            // Without a context no dialog is built, and the touch is still consumed.
            if (adapter.registerNew.mContext != null) {
                DatePickerDialog(
                    adapter.registerNew.mContext, date,
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)
                ).show()
            }
        }
        // Every touch event is consumed, including down and move, so the view's own touch handling
        // never runs.
        return true
    }
}
