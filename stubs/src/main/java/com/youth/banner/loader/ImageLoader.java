// Stand-in for Banner 1.x (com.youth.banner.loader.ImageLoader), not served here: loads one banner item into its view.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
