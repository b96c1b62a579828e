/*
 * ButterKnife binder: bind looks up the web view and the title bar by id and stores them in the
 * target's fields, failing if either is missing, and unbind clears both references.
 */
package com.belsavex.weifeng.activity;

import butterknife.ButterKnife;

import com.belsavex.weifeng.R;

public class UserProtocolAndPolicyActivity$$ViewBinder<T extends UserProtocolAndPolicyActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.webView = finder.castView(
                finder.findRequiredView(source, R.id.protocol_policy_webview, "field 'webView'")
                , R.id.protocol_policy_webview, "field 'webView'");
        target.titleBar = finder.findRequiredView(source, R.id.user_policy_title_bar, "field 'titleBar'");
    }

    @Override
    public void unbind(T target) {
        target.webView = null;
        target.titleBar = null;
    }
}
