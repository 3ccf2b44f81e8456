/*
 * Stores a date chosen in the picker into the shared Calendar and shows it in the text view as
 * day/month/year.
 */
package android.deliveryboy.com.activity

import android.app.DatePickerDialog
import android.widget.DatePicker
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DateSetListener(
    private val myCalendar: Calendar,
    private val datePicker: TextView
) : DatePickerDialog.OnDateSetListener {

    override fun onDateSet(
        view: DatePicker,
        year: Int,
        monthOfYear: Int,
        dayOfMonth: Int
    ) {
        myCalendar[Calendar.YEAR] = year
        myCalendar[Calendar.MONTH] = monthOfYear
        // Calendar months are zero-based like monthOfYear, so no adjustment is needed. Day 5 with
        // monthOfYear 2 shows as 05/03 followed by the four-digit year.
        myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
        val myFormat = "dd/MM/yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.getDefault())
        datePicker.setText(sdf.format(myCalendar.getTime()))
    }

}
