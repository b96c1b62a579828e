/*
 * Wires HomeActivity's layout to its fields. bind looks up four views by id from the source and
 * casts each into its field. It also gives the help icon and the connect text a
 * DebouncingOnClickListener that forwards to onViewClicked, which tells the two apart by view id.
 * unbind nulls the same four fields so the activity stops holding those views.
 */
package com.belsavex.weifeng;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.viewpagerindicator.CirclePageIndicator;

public class HomeActivity$$ViewBinder<T extends HomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent. The quoted text only names the field and method
    // in that error message.
    view = finder.findRequiredView(source, R.id.view_page_home, "field 'viewPageHome'");
    target.viewPageHome = finder.castView(view, R.id.view_page_home, "field 'viewPageHome'");
    view = finder.findRequiredView(source, R.id.home_help, "field 'homeHelp' and method 'onViewClicked'");
    target.homeHelp = finder.castView(view, R.id.home_help, "field 'homeHelp'");
    // The listener is set on view, which at this point still holds the home_help view found above.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.circle_indicator_home, "field 'circleIndicatorHome'");
    target.circleIndicatorHome = finder.castView(view, R.id.circle_indicator_home, "field 'circleIndicatorHome'");
    view = finder.findRequiredView(source, R.id.home_connect_device_tx, "field 'homeConnectDeviceTx' and method 'onViewClicked'");
    target.homeConnectDeviceTx = finder.castView(view, R.id.home_connect_device_tx, "field 'homeConnectDeviceTx'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.viewPageHome = null;
    target.homeHelp = null;
    target.circleIndicatorHome = null;
    target.homeConnectDeviceTx = null;
  }
}
