// Stand-in for SuperButton (com.allen.library.SuperButton), not served here: a Button drawn as a solid rounded
// shape, from the XML attrs sShapeSolidColor and sShapeCornersRadius or setShapeSolidColor + setUseShape.
package com.allen.library;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

public class SuperButton extends Button {

    private int solidColor;
    private float cornersRadius;

    public SuperButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0); // no default button style: its minimum size and padding would push the text out of small shapes
        setGravity(Gravity.CENTER);
        cornersRadius = SuperTextView.attr(context, attrs, "sShapeCornersRadius", a -> a.getDimension(0, 0));
        Integer color = SuperTextView.attr(context, attrs, "sShapeSolidColor",
                a -> a.hasValue(0) ? a.getColor(0, 0) : null);
        if (color != null) {
            solidColor = color;
            setUseShape();
        }
    }

    public SuperButton setShapeSolidColor(int color) {
        solidColor = color;
        return this;
    }

    public void setUseShape() {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(solidColor);
        shape.setCornerRadius(cornersRadius);
        setBackground(shape);
    }
}
