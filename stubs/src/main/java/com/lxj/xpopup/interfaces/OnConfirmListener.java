// Stand-in for XPopup (com.lxj.xpopup.interfaces.OnConfirmListener), not served here: the confirm popup's confirm tap.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
