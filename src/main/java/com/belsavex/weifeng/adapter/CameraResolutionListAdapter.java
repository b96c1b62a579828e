/*
 * Lists camera sizes, writing the width with a trailing "x" and the height in separate text views.
 * The row at the checked position gets the highLightColor resource as its background. The checked
 * index is set only by the constructor, and every getView call inflates a new row.
 */
package com.belsavex.weifeng.adapter;

import android.content.Context;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsavex.weifeng.R;

import java.util.List;

public class CameraResolutionListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Camera.Size> resolutionList;
    /**
     * The initializer 3 is always overwritten, because the only constructor assigns the given
     * position.
     */
    private int mCheckedPosition = 3;

    public CameraResolutionListAdapter(Context context, List<Camera.Size> list, int position) {
        this.mContext = context;
        this.resolutionList = list;
        this.mCheckedPosition = position;
    }

    @Override
    public int getCount() {
        return resolutionList == null ? 0 : resolutionList.size();
    }

    @Override
    public Object getItem(int position) {
        return resolutionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each row starts from the layout's default background. Because
        // of this, only the checked row needs an explicit colour.
        View view = View.inflate(mContext, R.layout.resolution_list_item_layout, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.resolutionWith = view.findViewById(R.id.resolution_width_tv);
        viewHolder.resolutionHeight = view.findViewById(R.id.resolution_height_tv);
        viewHolder.mStrokbg = view.findViewById(R.id.strok_bg);

        int width = resolutionList.get(position).width;
        int height = resolutionList.get(position).height;
        // A 1920 by 1080 size shows "1920x" and "1080", which read together as 1920x1080.
        viewHolder.resolutionWith.setText(width + "x");
        viewHolder.resolutionHeight.setText(height + "");
        if (position == mCheckedPosition) {
            view.setBackgroundColor(mContext.getResources().getColor(R.color.highLightColor));
        }

        return view;
    }

    private class ViewHolder {
        TextView resolutionWith;
        TextView resolutionHeight;
        LinearLayout mStrokbg;
    }
}
