package android.deliveryboy.com.utils;

import android.app.Dialog;
import android.content.Context;
import android.deliveryboy.com.R;
import android.view.Window;
import android.widget.TextView;

public class DProgressDialog {

    /**
     * A spinner with message that Back cannot close; the caller shows and dismisses it.
     */
    public static Dialog progressDialog(Context context, String message) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_dialog);
        ((TextView) dialog.findViewById(R.id.progress_message)).setText(message);
        dialog.setCancelable(false);
        return dialog;
    }
}
