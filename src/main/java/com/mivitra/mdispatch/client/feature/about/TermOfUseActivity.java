/*
 * Shows a single web page in a full-screen WebView, chosen from the launching intent: an explicit
 * link extra wins, otherwise the fromAction code picks the terms or privacy resource URL. A
 * progress indicator is opened before loading and closed when the page finishes. A JavaScript
 * bridge lets the page close the screen by posting a JSON message.
 */
package com.mivitra.mdispatch.client.feature.about;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.gojo.dispatcher.R;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;

import unnamed.DialogUtils;

public class TermOfUseActivity extends DispatchActivity {

    @BindView(R.id.wvTermOfUse)
    public WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.term_of_user_activity;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // webView must already be bound when super.onCreate returns, since it is used straight
        // away.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                DialogUtils.closeMessage();
            }
        });
        DialogUtils.showProgress(this);

        webView.getSettings().setJavaScriptEnabled(true);


        Intent intent = getIntent();
        if(intent != null) {
            String link = intent.getStringExtra("link");

            // Only this path gets the extra settings and a blank title; the resource paths load
            // with default settings.
            if (!TextUtils.isEmpty(link)) {
                webView.getSettings().setDefaultTextEncodingName("utf-8");
                webView.getSettings().setAllowContentAccess(true);
                webView.getSettings().setAllowFileAccess(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webView.getSettings().setAllowFileAccessFromFileURLs(false);
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                setTitle("");
                webView.loadUrl(link);
            } else {
                // A missing extra defaults to 0, so any code other than 1, including the 2 sent by
                // openPrivacyPolicy, shows the privacy page.
                int actionFrom = intent.getIntExtra("fromAction", 0);
                if (actionFrom == 1) {
                    webView.loadUrl(getString(R.string.link_term));
                } else {
                    setTitle(getString(R.string.privacy));
                    webView.loadUrl(getString(R.string.link_privacy));
                }
            }
            // Registered only when an intent exists, under the name JSBridge that page scripts
            // call.
            webView.addJavascriptInterface(new JsBridge(), "JSBridge");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Lets the loaded page close this screen
    public class JsBridge {

        @JavascriptInterface
        public void showMessageInNative(String message) {
            // The message is JSON whose key a maps to action; for example {"a":"close"} finishes
            // the activity, and any other action is ignored.
            NativeMessage messageModel = new Gson().fromJson(message, NativeMessage.class);
            if( "close".equals( messageModel.getAction() ) ){
                finish();
            }
        }
    }

    public static class NativeMessage{
        @SerializedName("a")
        public String action;

        public String getAction() {
            return action;
        }
    }
}
