package android.deliveryboy.com.testapp.utils

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/**
 * Loads the picture at url with its corners rounded by radius dp.
 */
fun ImageView.setImageUrl(url: String, radius: Int) {
    val px = (radius * resources.displayMetrics.density).toInt().coerceAtLeast(1)
    Glide.with(this).load(url).transform(RoundedCorners(px)).into(this)
}
