/*
 * Shows a cart web page in a WebView over an activity's content, passes the current quote to that
 * page once through a JavaScript call, and keeps the back and forward arrows in step with the page
 * history. The companion's open, show and hide add and remove the fragment under one tag with
 * slide animations. onCreateView inflates the layout, registers this fragment as the loading
 * listener and starts the load. Loading events then run onPageLoadingStart, which sends the quote,
 * or onPageLoadingEnd, which refreshes the arrows. Back presses walk the web history first and
 * remove the fragment once it is empty.
 */
package com.talrerel.osmose.android.activities.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.talrerel.osmose.android.util.AppHelpers
import app.ui.switchmap.SenderControllerImpl
import app.visualization.VisualizationToolTitleView
import com.talrerel.osmose.android.burov.R
import app.settings.BaseController
import com.talrerel.osmose.android.interfaces.controllers.SenderController
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.TalrerelWebView
import app.analytics.events.AppContextHolder
import app.quote.QuoteGenerator
import app.ralralix.actions.GoBackAction
import app.ralralix.actions.GoForwardAction
import app.ralralix.actions.OpenCartAction
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

class WebViewCart : BaseFragment<WebViewCart.CartWebView>(), TalrerelWebView.WebViewLoadingListener {
  inner class CartWebView(root: View) : FragmentViewContent(root) {
    /**
     * Found in the root on first access and cached; the cast throws if the layout holds another
     * view type under this id.
     */
    internal val webView by lazy<TalrerelWebView> { findView(R.id.webview) as TalrerelWebView }

    internal val titleView by lazy {
      VisualizationToolTitleView(
        findView(R.id.fragment_webview_cart_close_title_container),
        OpenCartAction(this@WebViewCart),
      )
    }

    internal val previous by lazy<TalrerelImageButton> {
      findView(R.id.webview_previous) as TalrerelImageButton
    }

    internal val next by lazy<TalrerelImageButton> {
      findView(R.id.webview_next) as TalrerelImageButton
    }

    override fun bindViews(savedState: Bundle?) {
      titleView.bindViews(savedState)
    }

    override fun free() {
      titleView.free()
    }
  }

  /**
   * Per instance, so each newly shown fragment sends the quote again, but reloads or navigations
   * within one fragment do not.
   */
  private var isDataAlreadySent = false

  /**
   * Looked up again on every read through controllerKey; the cast throws if that controller is not
   * a SenderController.
   */
  private val sender: SenderController
    get() = controllerProvider().getController(controllerKey) as SenderController

  override fun createViewInternal(root: View): CartWebView = CartWebView(root)

  /**
   * Always returns true, so the press never reaches other handlers: with an earlier page the
   * WebView steps back and the fragment stays; with none, or without content, the fragment is
   * removed.
   */
  override fun onBackPressed(): Boolean {
    val viewBackHandled: Boolean = contentOrDefault(
      ifNull = { false },
      ifNonNull = {
        if (webView.canGoBack()) {
          webView.goBack()
          true
        } else {
          false
        }
      },
    )

    if (!viewBackHandled) {
      hide(requireActivity())
    }

    /*
     * Avoid bubbling.
     */
    return true
  }

  /** A page starts loading: the quote is handed to it; or it has loaded: the arrows follow the history. */
  override fun onLoadingStateChanged(isLoading: Boolean) = if (isLoading) onPageLoadingStart() else onPageLoadingEnd()

  /**
   * Runs after every load, so the arrows follow links and history steps as well as the first page.
   */
  private fun onPageLoadingEnd() {
    content {
      previous.isEnabled = webView.canGoBack()
      next.isEnabled = webView.canGoForward()
    }
  }

  override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
    val senderController: SenderController = sender

    /*
     * XML view creation.
     */
    val view = inflater.inflate(R.layout.fragment_webview_cart, group, false).also { bindViews(it, bundle) }

    content {
      previous.setOnClickListener { GoBackAction(this) }
      next.setOnClickListener { GoForwardAction(this) }

      // The listener is set before loadPage so the first page's loading start already triggers the
      // quote injection.
      webView.setLoadingListener(this@WebViewCart)
      // Requires ModelConfiguration.buyUrl to be set; a null value throws here.
      webView.loadPage(ModelConfiguration.buyUrl!!, LinkedHashMap())
      webView.configure()

      webView.setLoadingView(findView(R.id.webview_loading))

      val rawWebView = findView(R.id.webview) as WebView

      titleView.updateRootVisibility(animate = false)
      titleView.setTitleText(AppHelpers.getString(this, R.string.buy), animate = false)
    }

    return view
  }

  private fun onPageLoadingStart() {
    /*
     * Pass the info just once.
     */
    if (isDataAlreadySent) return

    /*
     * Inject the quote info through a JS call.
     */
    content {
      // The resource supplies the function expression, and the quote is then appended as its
      // single quoted argument.
      var startString = AppHelpers.getString(this, R.string.web_cart_js_function)

      // The cast throws if the sender is another SenderController implementation.
      val data = (this@WebViewCart.sender as SenderControllerImpl).currentData

      val quoteInfo: String? = if (data != null) {
        (AppContextHolder.quoteGenerator() as QuoteGenerator).generateExternalCartJson(data)
      } else {
        null
      }

      /*
       * Escape the JSON for a single-quoted JS string literal.
       */
      val escapedQuoteInfo = quoteInfo?.replace("\\", "\\\\")?.replace("'", "\\'")

      // With no data, the template turns null into text, so the page receives ('null').
      // Backslashes are doubled before quotes are escaped: a'b becomes a\'b, whereas the reverse
      // order would double the inserted backslash and end the literal early.
      startString += "('$escapedQuoteInfo')"

      webView.evaluateJavascript(
        "javascript:$startString",
        null,
      )

      // Set only inside content, so if no content exists the next loading start tries again.
      isDataAlreadySent = true
    }
  }

  companion object {
    private const val TAG_FRAGMENT_WEBVIEW_CART =
      "webview_cart_fragment_tag"

    /**
     * Always adds a new fragment without checking the tag; open is the entry point that avoids
     * duplicates.
     */
    fun show(targetedController: BaseController.ControllerInstanceKey, activity: FragmentActivity, @IdRes id: Int) {
      val transaction = activity
        .supportFragmentManager
        .beginTransaction()
        .setCustomAnimations(
          R.anim.slide_from_bottom,
          R.anim.slide_to_bottom,
        )

      val fragment: Fragment = WebViewCart().apply {
        arguments = Bundle().apply {
          BaseFragment.putArguments(this, BaseFragment.DisplayMode.NORMAL, targetedController)
        }
      }

      transaction
        .add(id, fragment, TAG_FRAGMENT_WEBVIEW_CART)
        .commit()
    }

    /**
     * Shows the cart page over the content of [activity], for the screen's sender, unless it
     * shows already.
     */
    fun open(activity: FragmentActivity) {
      if (activity.supportFragmentManager.findFragmentByTag(TAG_FRAGMENT_WEBVIEW_CART) == null) {
        show(BaseController.ControllerInstanceKey.SENDER_IN_ACTIVITY, activity, android.R.id.content)
      }
    }

    /**
     * Does nothing when no fragment has the tag.
     */
    fun hide(activity: FragmentActivity) {
      val webViewCartFragment = activity
        .supportFragmentManager
        .findFragmentByTag(TAG_FRAGMENT_WEBVIEW_CART)

      if (webViewCartFragment != null) {
        activity
          .supportFragmentManager
          .beginTransaction()
          .setCustomAnimations(
            R.anim.slide_from_bottom,
            R.anim.slide_to_bottom,
          )
          .remove(webViewCartFragment)
          .commit()
      }
    }
  }
}
