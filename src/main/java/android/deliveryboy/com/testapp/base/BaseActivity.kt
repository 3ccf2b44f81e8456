/*
 * Abstract activity base: subclasses must implement init, and each activity can reach a progress
 * dialog helper through progressDialog.
 */
package android.deliveryboy.com.testapp.base

import android.deliveryboy.com.testapp.utils.ProgressDialogUtils
import android.os.Bundle
import android.os.PersistableBundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Companion fields belong to the class, so every subclass instance shares one copy rather than
     * holding its own.
     */
    companion object {
        var TAG: String? = BaseActivity::class.simpleName
        var checkPermission = MutableLiveData<Boolean>()
        var count = 0
    }

    private var doubleBackToExitPressedOnce = false

    abstract fun init(savedInstanceState: Bundle?)


    //progressDialog
    val progressDialog: ProgressDialogUtils by lazy {
        ProgressDialogUtils.getInstance()
    }


    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
    }

}
