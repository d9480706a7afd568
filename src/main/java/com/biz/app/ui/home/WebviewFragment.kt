/*
 * Shows one web page in a CacheWebView, with a progress bar, an error view and back navigation
 * through page history. onViewCreated reads the title and address, installs the WebViewClient and
 * WebChromeClient, wires the error view and then loads the page. Link clicks go through
 * processUrlLoading, and downloads are handed to the system browser. Load errors hide ll_content
 * and show ll_error, and tapping ll_error swaps them back and reloads.
 */
package com.biz.app.ui.home

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.text.TextUtils

import com.biz.app.R
import com.biz.base.BaseFragment
import com.biz.base.FragmentBackHelper
import com.biz.widget.CacheWebView

import kotlinx.android.synthetic.main.fragment_webview.*

class WebviewFragment : BaseFragment(), FragmentBackHelper {

    // Filled by initArgs and loaded by setViews, so initArgs must run before setViews.
    private var mUrl: String? = null
    private var mTitle: String? = null
    private val TEL_PREFIX = "tel:"

    companion object {

        /**
         * Uses the same key names that initArgs reads, so arguments built here and intent extras
         * are interchangeable.
         */
        fun newInstance(title: String, url: String): WebviewFragment {
            val fragment = WebviewFragment()
            val bundle = Bundle()
            bundle.putString(
                "KEY_TITLE",
                title
            )
            bundle.putString(
                "KEY_VALUE",
                url
            )
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @SuppressLint("JavascriptInterface")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The interface is added before setViews calls loadUrl, so it is in place before the first
        // page starts loading.
        cacheWebView.addJavascriptInterface(addInterface(), "jsBridge")
        // Order matters: initArgs fills mUrl and mTitle, setViews then loads mUrl, and the toolbar
        // title is set last from mTitle.
        initArgs()
        setWebView()
        setViews()
        mToolbar?.setTitle(mTitle)
    }

    private fun initArgs() {
        mUrl = arguments?.getString("KEY_VALUE")
        mTitle = arguments?.getString("KEY_TITLE")

        // A null or empty argument falls back to the activity intent, for example when the
        // fragment was created without newInstance. If both are missing, mUrl stays null.
        if (TextUtils.isEmpty(mUrl)) {
            mUrl = activity?.intent?.getStringExtra("KEY_VALUE")
        }

        if (TextUtils.isEmpty(mTitle)) {
            mTitle = activity?.intent?.getStringExtra("KEY_TITLE")
        }
    }

    // Each back press pops one history entry while any remain; the fragment finishes only when the
    // history is empty.
    protected fun backAction() {
        if (cacheWebView.canGoBack()) {
            cacheWebView.goBack()
        } else {
            finish()
        }
    }

    override fun onBackPressed(): Boolean {
        backAction()
        // Always reports the press as handled, including when backAction called finish().
        return true
    }


    /**
     * 设置WebView
     */
    protected fun setWebView() {

        // Both onReceivedError overloads show the error view. The request-based one also fires for
        // failed subresources, so it shows it only when the page itself failed.
        cacheWebView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView, request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
                if (request.isForMainFrame) showErrorPage()
            }

            @SuppressWarnings("deprecation")
            override fun onReceivedError(
                view: WebView, errorCode: Int, description: String,
                failingUrl: String
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                showErrorPage()
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                processUrlLoading(this, view, url)
                // Returning true keeps the WebView from loading links on its own;
                // processUrlLoading decides, and it loads non-tel links in this same view.
                return true
            }
        }


        cacheWebView.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                pb_loading.progress = newProgress
                // At 100 the bar is hidden at once and then faded out over 500 ms. Any lower value
                // makes it visible again, so the next page load shows it.
                if (newProgress == 100) {

                    pb_loading.visibility = View.INVISIBLE

                    val animation = AlphaAnimation(1f, 0f)
                    animation.duration = 500
                    animation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?) {

                        }

                        override fun onAnimationEnd(animation: Animation?) {
                            pb_loading.visibility = View.INVISIBLE
                        }

                        override fun onAnimationRepeat(animation: Animation?) {

                        }
                    })
                    pb_loading.startAnimation(animation)
                } else {
                    pb_loading.visibility = View.VISIBLE
                }
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
            }

        }

        // Every download link is sent to the system browser as an ACTION_VIEW intent instead of
        // being handled in the WebView.
        cacheWebView.setDownloadListener { url, _, _, _, _ -> gotoSysBrowser(url) }
    }

    /**
     * 加载网页链接
     */
    private fun processUrlLoading(webViewClient: WebViewClient?, view: WebView, url: String) {


        if (url.startsWith(TEL_PREFIX)) {
            val tel = url.substring(TEL_PREFIX.length)
        } else {
            defaultLoadUrl(view, url)
        }
    }

    /**
     * 加载错误页面
     */
    fun showErrorPage() {
        ll_content.visibility = View.GONE
        ll_error.visibility = View.VISIBLE
    }

    /**
     * 默认加载当前webview
     */
    protected fun defaultLoadUrl(view: WebView, url: String) {
        view.loadUrl(url)
    }

    /**
     * 用系统浏览器打开链接
     */
    protected fun gotoSysBrowser(url: String) {
        // Empty or null addresses are ignored, so no intent is started for them.
        if (!TextUtils.isEmpty(url)) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        }
    }

    /**
     * 网页相关的视图处理
     */
    private fun setViews() {
        ll_error.setOnClickListener {
            ll_error.visibility = View.GONE
            // The current page is reloaded after the content is restored; if it fails again,
            // onReceivedError swaps the error view back in.
            cacheWebView.reload()
            ll_content.visibility = View.VISIBLE
        }

        cacheWebView.loadUrl(mUrl)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the WebView's child views and destroys it when the fragment's view is torn down.
        // Any exception is only printed, so teardown still completes.
        try {
            if (cacheWebView != null) {
                cacheWebView.removeAllViews()
                cacheWebView.destroy()
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }


    protected fun addInterface(): JsInterface? {
        return null
    }
}
