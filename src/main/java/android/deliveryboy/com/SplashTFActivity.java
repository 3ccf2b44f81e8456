/*
 * Shows a splash layout, then after a fixed delay opens the test app list screen and closes
 * itself. The back button ends the whole process instead.
 */
package android.deliveryboy.com;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.deliveryboy.com.testapp.ui.userAppList.TestAppActivity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

public class SplashTFActivity extends Activity {
    /**
     * Delay in milliseconds before the next screen opens.
     */
    final int TOTAL_SPLASH_TIME = 2000;
    final int SPLASH_DELAY_TIME = 1;

    private ImageView splashImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_tf);
        splashImageView = findViewById(R.id.splashImageView);
        //Move to Next Screen/Activity
        Handler handler = new Handler();
        // The Handler is created with no looper inside onCreate, so it binds to the main thread
        // and the runnable runs on the UI thread after 2000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashTFActivity.this, TestAppActivity.class);
                startActivity(intent);

                // Finishing takes the splash off the back stack, so pressing back on the next
                // screen does not come back here.
                finish();
            }
        }, TOTAL_SPLASH_TIME);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // When a configuration change reaches this activity, the splash drawable is reloaded
            // center-cropped into the image view. Load errors are only printed.
            Glide.with(this).load(R.drawable.splash_tf)
                    .apply(RequestOptions.bitmapTransform(new CenterCrop())).into(splashImageView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Ends the process, which also drops the pending delayed navigation.
        System.exit(0);
    }
}
