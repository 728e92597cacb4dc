// Stand-in for XPopup (com.lxj.xpopup.core.PopupInfo), not served here: the Builder's options for one popup.
package com.lxj.xpopup.core;

public class PopupInfo {
    public boolean hasShadowBg = true;
    public boolean isDestroyOnDismiss = false;
    public Boolean isDismissOnTouchOutside = true;
    public Boolean isDismissOnBackPressed = true;
}
