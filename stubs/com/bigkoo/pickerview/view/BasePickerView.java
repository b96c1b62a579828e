// Stand-in for Android-PickerView's BasePickerView (com.bigkoo.pickerview, not served by any
// registry): the constructor and createDialog() that BaseActivity.showPickerDialog calls.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;

public class BasePickerView {
  protected final Context context;
  protected Dialog mDialog;

  public BasePickerView(Context context) {
    this.context = context;
  }

  /** Creates the (empty) picker dialog; it is not shown. */
  public void createDialog() {
    mDialog = new Dialog(context);
  }
}
