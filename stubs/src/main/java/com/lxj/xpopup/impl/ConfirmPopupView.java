// Stand-in for XPopup (com.lxj.xpopup.impl.ConfirmPopupView), not served here: a title, a content and cancel/confirm
// buttons from the layout given to bindLayout (ids tv_title, tv_content, tv_cancel, tv_confirm, found by name).
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends CenterPopupView {

    private final CharSequence title, content, cancelText, confirmText;
    private final OnConfirmListener confirmListener;
    private final OnCancelListener cancelListener;
    private final boolean isHideCancel;
    private int bindLayoutId;

    public ConfirmPopupView(Context context, CharSequence title, CharSequence content, CharSequence cancelText,
                            CharSequence confirmText, OnConfirmListener confirmListener,
                            OnCancelListener cancelListener, boolean isHideCancel) {
        super(context);
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.isHideCancel = isHideCancel;
    }

    public ConfirmPopupView bindLayout(int layoutId) {
        bindLayoutId = layoutId;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        // Without bindLayout this returns 0, so BasePopupView inflates nothing and the popup stays
        // empty, whereas the library falls back to its own confirm layout.
        return bindLayoutId;
    }

    @Override
    protected void onCreate() {
        TextView tvTitle = find("tv_title");
        if (tvTitle != null) {
            if (TextUtils.isEmpty(title)) tvTitle.setVisibility(GONE); else tvTitle.setText(title);
        }
        TextView tvContent = find("tv_content");
        if (tvContent != null) {
            if (TextUtils.isEmpty(content)) tvContent.setVisibility(GONE); else tvContent.setText(content);
        }
        TextView tvCancel = find("tv_cancel");
        if (tvCancel != null) {
            if (!TextUtils.isEmpty(cancelText)) tvCancel.setText(cancelText);
            if (isHideCancel) tvCancel.setVisibility(GONE);
            tvCancel.setOnClickListener(v -> {
                if (cancelListener != null) cancelListener.onCancel();
                dismiss();
            });
        }
        TextView tvConfirm = find("tv_confirm");
        if (tvConfirm != null) {
            if (!TextUtils.isEmpty(confirmText)) tvConfirm.setText(confirmText);
            tvConfirm.setOnClickListener(v -> {
                if (confirmListener != null) confirmListener.onConfirm();
                dismiss();
            });
        }
    }

    private TextView find(String name) {
        // The ids are looked up by name in the app's package, so the bound layout must declare
        // them in the app, whereas the library uses its own resource ids.
        View view = findViewById(getResources().getIdentifier(name, "id", getContext().getPackageName()));
        return view instanceof TextView ? (TextView) view : null;
    }
}
