/*
 * Shows an external web page in a WebView after posting the logged-in user's id and token to it.
 * setUrl must be called before the view is created, because onCreateView builds a small HTML page
 * whose form targets that url and submits itself on load. The fragment registers itself as a
 * JavaScript object named "Haititalk". This lets the loaded page show or dismiss MainActivity's
 * progress dialog, write to the log and show toasts.
 */
package com.seldevan.haititalk.reseller;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.charset.StandardCharsets;

public class ExternalFragment extends Fragment {

    private static final String TAG = "ExternalFragment";

    private String _url = null;
    public WebView mWebView;

    public void setUrl(String url){
        _url=url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View rootView = inflater.inflate(
                R.layout.fragment_external,container,false);

        // Page that auto-submits the user id and token by POST to the target url
        String postData = "<!DOCTYPE html><html> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, shrink-to-fit=no\"><body style=\"padding-top: 30px; padding-left: 10px; padding-right: 10px; background: #e3e3e3\" onload='document.frm1.submit()'><div>\n" +
                "  <style>\n" +
                "div {\n" +
                "  position: fixed;\n" +
                "  top: 30%;\n" +
                "  left: 30%;\n" +
                "}</style>\n" +
                "<h1>loading...</h1>\n" +
                "</div>"+
                "<form action='"+htmlAttr(_url)+"' method='post' name='frm1'>" +
                "  <input type='hidden' name='uid' value='"+htmlAttr(HaititalkResellerApp.getInstance().getUserID())+"'><br>" +
                "  <input type='hidden' name='auth' value='"+htmlAttr(HaititalkResellerApp.getInstance().getAccountInfo().token)+"'><br>" +
                "</form></body></html>";

        mWebView = (WebView) rootView.findViewById(R.id.webview);
        // Passing true clears disk cache files as well as memory before the posting page is
        // loaded.
        mWebView.clearCache(true);
        // Base64, since a data URL's text would end at the "#" of the background colour.
        mWebView.loadData(Base64.encodeToString(postData.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "text/html", "base64");


        WebSettings webSettings = mWebView.getSettings();



        // JavaScript is needed for the form's onload submit and for page calls into the Haititalk
        // interface.
        webSettings.setJavaScriptEnabled(true);
        // Together with overview mode, the page honours its viewport meta tag and starts zoomed
        // out to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(false);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(true);
        }

        // From API 17 on, page script reaches only the @JavascriptInterface methods below, as
        // window.Haititalk.
        mWebView.addJavascriptInterface(this, "Haititalk");

        // A plain WebViewClient keeps navigation, including the form's POST target, inside this
        // WebView instead of opening a browser.
        mWebView.setWebViewClient(new WebViewClient());


        return rootView;
    }

    /**
     * String.valueOf turns null into "null". htmlEncode escapes quotes, angle brackets and
     * ampersands, so a value cannot end the single-quoted attribute early; for example, a'b
     * becomes a&#39;b.
     */
    private static String htmlAttr(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }


    /**
     * Page script passes the title and message, and MainActivity's static dialog displays them.
     */
    @JavascriptInterface
    public void showLoading(String title,String message) {
        MainActivity.showProgress(title,message);
    }
    @JavascriptInterface
    public void dismissLoading(){
        MainActivity.dismissProgress();
    }
    @JavascriptInterface
    public void log(String tag,String message) {
        // Both tag and message come from the page.
        Log.d(tag,message);
    }
    @JavascriptInterface
    public void toast(String message) {
        MainActivity.getInstance().toast(message);
    }
}
