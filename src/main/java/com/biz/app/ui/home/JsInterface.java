package com.biz.app.ui.home;

/**
 * Object WebviewFragment binds to the page as "jsBridge"; it holds the page's
 * @JavascriptInterface methods. addInterface returns none at present.
 */
public class JsInterface {
}
