// Stand-in for ImagePicker (com.lzy.imagepicker.loader.ImageLoader), not served here: how the picker loads a picture.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
