// Stand-in for AVLoadingIndicatorView (com.wang.avi, not served by any registry): a plain
// indeterminate ProgressBar with the one member the project adds to it, show().
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

  public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setIndeterminate(true);
  }

  public void show() {
    setVisibility(VISIBLE);
  }
}
