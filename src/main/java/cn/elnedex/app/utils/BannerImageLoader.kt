package cn.elnedex.app.utils

import android.content.Context
import android.widget.ImageView

import cn.elnedex.app.model.AdsModel

import com.bumptech.glide.Glide
import com.youth.banner.loader.ImageLoader

/**
 * Loads the image of each banner item, an AdsModel.
 */
class BannerImageLoader : ImageLoader() {

    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        Glide.with(context).load((path as AdsModel).img).into(imageView)
    }
}
