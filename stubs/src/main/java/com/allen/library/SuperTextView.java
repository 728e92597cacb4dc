// Stand-in for SuperTextView (com.allen.library.SuperTextView), not served here: a row with a left icon and text and
// a right text and icon, set from the XML attrs sLeftTextString, sRightTextString, sLeftIconRes, sRightIconRes.
package com.allen.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.function.Function;

public class SuperTextView extends LinearLayout {

    private final TextView leftTv, rightTv;
    private final ImageView rightIcon;

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        ImageView leftIcon = new ImageView(context);
        leftIcon.setPadding(0, 0, pad / 2, 0);
        leftTv = new TextView(context);
        rightTv = new TextView(context);
        rightTv.setCompoundDrawablePadding(pad / 3);
        rightIcon = new ImageView(context);
        rightIcon.setPadding(pad / 2, 0, 0, 0);
        addView(leftIcon);
        addView(leftTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightTv);
        addView(rightIcon);
        // Only the two texts and two icons are read from XML in this stub, whereas the library's
        // SuperTextView also applies other attributes, such as text colours and sizes, which are
        // ignored here.
        leftTv.setText(attr(context, attrs, "sLeftTextString", a -> a.getText(0)));
        rightTv.setText(attr(context, attrs, "sRightTextString", a -> a.getText(0)));
        setIcon(leftIcon, attr(context, attrs, "sLeftIconRes", a -> a.getResourceId(0, 0)));
        setIcon(rightIcon, attr(context, attrs, "sRightIconRes", a -> a.getResourceId(0, 0)));
    }

    /** Reads the attr of the given name, looked up in the app's package (no R here). */
    static <V> V attr(Context context, AttributeSet attrs, String name, Function<TypedArray, V> read) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
        try {
            return read.apply(a);
        } finally {
            a.recycle();
        }
    }

    private static void setIcon(ImageView view, int resId) {
        view.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
        if (resId != 0) view.setImageResource(resId);
    }

    public SuperTextView setLeftString(CharSequence text) {
        leftTv.setText(text);
        return this;
    }

    public CharSequence getLeftString() {
        return leftTv.getText();
    }

    public SuperTextView setRightString(CharSequence text) {
        rightTv.setText(text);
        return this;
    }

    public CharSequence getRightString() {
        return rightTv.getText();
    }

    public SuperTextView setRightIcon(int resId) {
        setIcon(rightIcon, resId);
        return this;
    }

    public SuperTextView setRightTvDrawableLeft(Drawable drawable) {
        rightTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        return this;
    }
}
