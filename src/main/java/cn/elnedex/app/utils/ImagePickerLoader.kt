package cn.elnedex.app.utils

import android.app.Activity
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.lzy.imagepicker.loader.ImageLoader

import java.io.File

/**
 * 图片选择器的图片加载器: shows an image file with Glide.
 */
class ImagePickerLoader : ImageLoader {

    override fun displayImage(activity: Activity, path: String, imageView: ImageView, width: Int, height: Int) {
        Glide.with(activity).load(File(path)).into(imageView)
    }
}
