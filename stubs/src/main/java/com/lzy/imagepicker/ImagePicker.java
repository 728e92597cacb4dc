// Stand-in for ImagePicker (com.lzy.imagepicker.ImagePicker), not served here: the picker's shared settings.
// ImageGridActivity hands the choice to the system picker, which offers its own sources and no crop.
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;

public class ImagePicker {

    private static final ImagePicker INSTANCE = new ImagePicker();
    private ImageLoader imageLoader;
    private boolean showCamera = true;
    private boolean crop = true;
    private boolean multiMode = true;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }
}
