/*
 * Grows a view's height linearly from zero toward targetHeight, for example 150 at time 0.5 for a
 * target of 300, then sets WRAP_CONTENT on the last frame so the content decides the final height.
 */
package android.deliveryboy.com.fragments

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

class ExpandAnimation(private val view: View, private val targetHeight: Int) : Animation() {

    override fun willChangeBounds(): Boolean {
        return true
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        view.layoutParams.height = if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT
        else (targetHeight * interpolatedTime).toInt()
        view.requestLayout()
    }

}
