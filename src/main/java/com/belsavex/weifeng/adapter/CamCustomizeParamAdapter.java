/*
 * Lists camera parameter name and value pairs. The row whose index equals selectItem is drawn in
 * green and the others in black, and setSelectItem changes that index and redraws. Each row has a
 * value field, and two touch listeners switch descendant focusability so that touching the field
 * lets it take focus, while touching elsewhere on the row blocks child focus. A fresh row is
 * inflated on every getView call.
 */
package com.belsavex.weifeng.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsavex.weifeng.R;
import com.belsavex.weifeng.cam_module.beans.CamCustomizeParamItem;

import java.util.List;

public class CamCustomizeParamAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<CamCustomizeParamItem> mList;
    /**
     * Defaults to 0, so the first row is highlighted until setSelectItem is called.
     */
    private int selectItem;

    public CamCustomizeParamAdapter(Context context, List<CamCustomizeParamItem> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        convertView = View.inflate(mContext, R.layout.cam_param_list_item, null);
        TextView paramTx = convertView.findViewById(R.id.param_tx);
        if (selectItem == position) {
            paramTx.setTextColor(Color.parseColor("#19E590"));
        } else {
            paramTx.setTextColor(Color.parseColor("#000000"));
        }
        TextView paramContentEdt = convertView.findViewById(R.id.param_content_edt);
        // Touching the field unblocks focus on its grandparent, which the inline comment calls the
        // ListView. Returning false lets the touch go on to normal handling, so the field can
        // still take focus.
        paramContentEdt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((ViewGroup) v.getParent().getParent()).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);//设置ListView和子类都能获取焦点
                return false;
            }
        });

        // Touching the row itself blocks focus for its children. It also returns false, so list
        // clicks and scrolling still receive the event.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((ViewGroup) v).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);//拦截子类的焦点
                return false;
            }
        });


        CamCustomizeParamItem item = mList.get(position);
        paramTx.setText(item.paramName);
        paramContentEdt.setText(item.value);

        return convertView;
    }

    /**
     * For example, setSelectItem(2) turns the third row green and every other row black on the
     * redraw.
     */
    public void setSelectItem(int index) {
        this.selectItem = index;
        notifyDataSetChanged();
    }

}
