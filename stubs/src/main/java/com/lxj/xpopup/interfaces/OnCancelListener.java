// Stand-in for XPopup (com.lxj.xpopup.interfaces.OnCancelListener), not served here: the confirm popup's cancel tap.
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
