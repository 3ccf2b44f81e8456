/*
 * Animates a view's height down linearly from initialHeight to zero and hides the view on the last
 * frame; for initialHeight 200 at interpolatedTime 0.25 the height is 200 - 50 = 150.
 */
package android.deliveryboy.com.fragments

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

class CollapseAnimation(private val view: View, private val initialHeight: Int) : Animation() {

    override fun willChangeBounds(): Boolean {
        return true
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        if (interpolatedTime == 1f) {
            view.visibility = View.GONE
        } else {
            val newHeight = initialHeight - (initialHeight * interpolatedTime).toInt()
            view.layoutParams.height = newHeight
            view.requestLayout()
        }
    }

}
