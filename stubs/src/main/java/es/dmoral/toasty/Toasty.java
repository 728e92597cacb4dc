// Stand-in for Toasty (es.dmoral.toasty.Toasty), not served here: a Toast (made with Toast.makeText) whose view is
// the text on a rounded background, one colour per kind.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {

    public static Toast normal(Context context, CharSequence message) {
        return make(context, message, 0xFF353A3E);
    }

    public static Toast warning(Context context, CharSequence message) {
        return make(context, message, 0xFFFFA900);
    }

    public static Toast success(Context context, CharSequence message) {
        return make(context, message, 0xFF388E3C);
    }

    /**
     * No icon is shown, unlike Toasty, whose warning and success toasts carry one by default.
     */
    private static Toast make(Context context, CharSequence message, int color) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        float dp = context.getResources().getDisplayMetrics().density;
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        view.setPadding((int) (16 * dp), (int) (10 * dp), (int) (16 * dp), (int) (10 * dp));
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(24 * dp);
        view.setBackground(background);
        toast.setView(view);
        return toast;
    }
}
