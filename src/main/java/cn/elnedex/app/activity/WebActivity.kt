package cn.elnedex.app.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.elnedex.app.R
import cn.elnedex.app.base.BaseActivity

import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import kotlinx.android.synthetic.main.activity_web.*

/**
 * 网页，标题为传入的title，未传入时为网页的标题
 */
class WebActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_web

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        val title = intent.getStringExtra("title")
        tv_title.text = title
        web_view.settings.javaScriptEnabled = true
        web_view.webViewClient = WebViewClient()
        web_view.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, pageTitle: String?) {
                if (title.isNullOrEmpty()) tv_title.text = pageTitle
            }
        }
        web_view.loadUrl(intent.getStringExtra("url"))
        applyDebouncingClickListener(ll_back)
    }

    override fun onDebouncingClick(view: View?) {
        if (view?.id == R.id.ll_back) finish()
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun run(context: Context, url: String, title: String? = null) {
            context.startActivity(Intent(context, WebActivity::class.java)
                    .putExtra("url", url)
                    .putExtra("title", title))
        }
    }
}
