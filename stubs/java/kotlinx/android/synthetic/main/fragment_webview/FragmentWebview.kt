// Stand-in for what the kotlin-android-extensions plugin generated for res/layout/fragment_webview.xml:
// one extension property per view id that WebviewFragment uses.
package kotlinx.android.synthetic.main.fragment_webview

import android.support.v4.app.Fragment
import android.view.View
import android.widget.ProgressBar
import com.biz.app.R
import com.biz.widget.CacheWebView

val Fragment.cacheWebView: CacheWebView get() = view!!.findViewById<CacheWebView>(R.id.cacheWebView)!!
val Fragment.pb_loading: ProgressBar get() = view!!.findViewById<ProgressBar>(R.id.pb_loading)!!
val Fragment.ll_content: View get() = view!!.findViewById<View>(R.id.ll_content)!!
val Fragment.ll_error: View get() = view!!.findViewById<View>(R.id.ll_error)!!
