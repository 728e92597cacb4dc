// Stand-in for XPopup (com.lxj.xpopup.core.BottomPopupView), not served here: a full-width popup at the bottom.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

public class BottomPopupView extends BasePopupView {

    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getPopupWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getPopupGravity() {
        return Gravity.BOTTOM;
    }
}
