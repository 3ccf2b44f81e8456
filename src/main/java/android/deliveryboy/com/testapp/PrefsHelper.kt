package android.deliveryboy.com.testapp

import android.content.Context

/**
 * Values the tester build keeps across runs, in a file of its own that logging out leaves alone.
 */
class PrefsHelper(context: Context) {

    private val prefs = context.getSharedPreferences("test_app_prefs", Context.MODE_PRIVATE)

    fun savePref(key: String, value: Any?) {
        val editor = prefs.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value?.toString())
        }
        editor.apply()
    }

    fun getPref(key: String, default: Any): Any = prefs.all[key] ?: default
}
