// Stand-in for the toggle library's LabeledSwitch: a rounded on/off switch labelled ON or OFF;
// a tap flips it and tells the listener.
package com.github.angads25.toggle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.angads25.toggle.model.ToggleableView;

public class LabeledSwitch extends ToggleableView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int colorOn = Color.rgb(0, 128, 0);
    private int colorDisabled = Color.DKGRAY;

    /**
     * The XML attributes are ignored here, unlike the library's switch, which reads its starting
     * state, colours and labels from them.
     */
    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setColorOn(int color) {
        colorOn = color;
        invalidate();
    }

    public void setColorDisabled(int color) {
        colorDisabled = color;
        invalidate();
    }

    @Override
    public boolean performClick() {
        setOn(!isOn);
        super.performClick();
        if (onToggledListener != null) {
            onToggledListener.onSwitched(this, isOn);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float radius = getHeight() / 2f;
        paint.setColor(isOn ? colorOn : colorDisabled);
        canvas.drawRoundRect(0, 0, width, getHeight(), radius, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(isOn ? width - radius : radius, radius, radius * 0.8f, paint);
        paint.setTextSize(radius * 0.8f);
        float textX = isOn ? (width - 2 * radius) / 2 : (width + 2 * radius) / 2;
        canvas.drawText(isOn ? "ON" : "OFF", textX, radius - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
