// Stand-in for the Flutter web view plugin's client: hands callbacks to its Flutter side.
package io.flutter.plugins.webviewflutter

import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView

class WebViewClientProxyApi {
    // flutterSide receives the callback's name, the web view and the request.
    class WebViewClientImpl(val flutterSide: (String, WebView, Any) -> Unit) {
        companion object {
            fun e(client: WebViewClientImpl, view: WebView, request: WebResourceRequest) =
                client.flutterSide("requestLoading", view, request)

            fun s(client: WebViewClientImpl, view: WebView, request: ClientCertRequest) =
                client.flutterSide("receivedClientCertRequest", view, request)
        }
    }
}
