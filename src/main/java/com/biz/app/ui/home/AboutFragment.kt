/*
 * Shows the about screen, where the agreement and privacy rows each open a WebviewFragment inside
 * a parent activity. After the layout is inflated, onViewCreated sets the toolbar title and binds
 * a click stream for each row. Each click passes a page title under KEY_TITLE and a page address
 * under KEY_VALUE. WebviewFragment's initArgs falls back to reading these same key names from the
 * hosting activity's intent.
 */
package com.biz.app.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.biz.app.R
import com.biz.base.BaseFragment
import com.biz.util.IntentBuilder
import com.biz.util.RxUtil

import io.reactivex.functions.Consumer

class AboutFragment:BaseFragment() {

    companion object {
        /**
         * Attaches an empty Bundle, so arguments is non-null for this fragment, though nothing in
         * it reads them.
         */
        fun newInstance(): AboutFragment {
            val fragment = AboutFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mToolbar?.setTitle(getString(R.string.title_about))

        /*协议*/
        bindUi(RxUtil.click(view.findViewById<LinearLayout>(R.id.btn_agreement)),
            Consumer {
                // Runs once for every emission of the row's click stream that bindUi subscribes
                // to, so repeated taps launch repeated screens.
                IntentBuilder
                    .Builder()
                    .putExtra("KEY_TITLE", "用户协议")
                    .putExtra(
                        "KEY_VALUE",
                        "https://static.example/delivery/html/userPrivacy.html"
                    )
                    .startParentActivity(activity, WebviewFragment::class.java, true)
            })
        /*隐私政策*/
        bindUi(RxUtil.click(view.findViewById<LinearLayout>(R.id.btn_privacy)),
            Consumer {
                IntentBuilder
                    .Builder()
                    .putExtra("KEY_TITLE", "隐私政策")
                    .putExtra(
                        "KEY_VALUE",
                        "https://static.example/delivery/html/private.html"
                    )
                    .startParentActivity(activity, WebviewFragment::class.java, true)
            })
    }
}
