// Stand-in for Banner 1.x (com.youth.banner.listener.OnBannerListener), not served here: a tap on the shown item.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
