package cn.elnedex.app.base

import android.os.Bundle
import android.view.View

/**
 * Desc: 基类接口
 */
interface IBaseView {
    /**
     * 初始化数据
     * @param bundle
     */
    fun initData(bundle: Bundle?) {

    }

    /**
     * 初始化view
     * @param savedInstanceState
     * @param contentView
     */
    fun initView(savedInstanceState: Bundle?, contentView: View?) {

    }

    /**
     * 处理业务逻辑,进行setContentView之后调用，初始数据
     */
    fun doBusiness() {

    }

    /**
     * 防抖点击事件回调，子类可以重写
     * @param view
     */
    fun onDebouncingClick(view: View?) {

    }

}
