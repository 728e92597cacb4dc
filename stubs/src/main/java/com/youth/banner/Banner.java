// Stand-in for Banner 1.x (com.youth.banner.Banner), not served here: one ImageView per item, filled by the
// ImageLoader; the items show one after another, turning every delay; a tap reports the shown item's position.
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Items switch by showing one view and hiding the rest, with no swiping, paging animation or
 * indicator, unlike Banner 1.x, which pages its items in a ViewPager.
 */
public class Banner extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable turn = this::turn;
    private ImageLoader imageLoader;
    private List<?> images = new ArrayList<>();
    private int delayTime = 2000;
    private OnBannerListener listener;
    private int current;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images = images;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        handler.removeCallbacks(turn);
        removeAllViews();
        current = 0;
        for (int i = 0; i < images.size(); i++) {
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setVisibility(i == 0 ? VISIBLE : GONE);
            int position = i;
            view.setOnClickListener(v -> {
                if (listener != null) listener.OnBannerClick(position);
            });
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            imageLoader.displayImage(getContext(), images.get(i), view);
        }
        scheduleTurn();
    }

    private void scheduleTurn() {
        if (getChildCount() > 1 && isAttachedToWindow()) {
            handler.postDelayed(turn, delayTime);
        }
    }

    private void turn() {
        getChildAt(current).setVisibility(GONE);
        current = (current + 1) % getChildCount();
        getChildAt(current).setVisibility(VISIBLE);
        scheduleTurn();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.removeCallbacks(turn);
        scheduleTurn();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
