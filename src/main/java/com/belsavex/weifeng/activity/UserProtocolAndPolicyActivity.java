/*
 * Shows the user agreement and privacy policy from a bundled HTML asset, titled through the
 * toolbar text view inside titleBar.
 */
package com.belsavex.weifeng.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belsavex.weifeng.BaseActivity;
import com.belsavex.weifeng.R;
import com.belsavex.weifeng.utils.UtilsWF;

public class UserProtocolAndPolicyActivity extends BaseActivity {

    WebView webView;
    View titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = titleBar.findViewById(R.id.app_toolbar_title_tv);
        title.setText(getString(R.string.user_protocol_and_policy_tag));
        // When UtilsWF.isZh() is true the protocol_and_policy page loads; otherwise the _en page
        // loads.
        if (UtilsWF.isZh()) {
            webView.loadUrl("file:///android_asset/protocol_policy/protocol_and_policy.html");
        } else {
            webView.loadUrl("file:///android_asset/protocol_policy/protocol_and_policy_en.html");
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_protocol_and_policy;
    }
}
