/*
 * Tints a drawable in place with an SRC_IN filter: its shape and alpha stay, and its colour is
 * replaced.
 */
package android.deliveryboy.com.testapp.utils

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable

fun Drawable.changeDrawableColor(newColor: Int): Drawable {
    this.colorFilter = PorterDuffColorFilter(newColor, PorterDuff.Mode.SRC_IN)
    return this
}

/**
 * Color.parseColor throws IllegalArgumentException for an unrecognised colour string.
 */
fun Drawable.changeDrawableColor(newColor: String): Drawable =
    changeDrawableColor(Color.parseColor(newColor))
