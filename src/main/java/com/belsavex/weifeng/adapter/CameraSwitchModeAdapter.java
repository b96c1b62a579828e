/*
 * Feeds a RecyclerView with camera mode names from a string array, one text row each. The adapter
 * itself is the click listener for every row. onBindViewHolder stores the mode string in the row's
 * tag, and onClick finds that string's index in the array and passes it to the registered
 * listener. Constructors given no array produce zero items.
 */
package com.belsavex.weifeng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belsavex.weifeng.R;

public class CameraSwitchModeAdapter extends RecyclerView.Adapter implements View.OnClickListener{
    private String [] mCameraMode;
    private Context mContext;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public CameraSwitchModeAdapter(){}

    public CameraSwitchModeAdapter(Context context) {
        this.mContext = context;
    }

    public CameraSwitchModeAdapter(Context context, String[] strings) {
        this.mCameraMode = strings;
        this.mContext = context;
    }

    private class CameraModeViewholder extends RecyclerView.ViewHolder {
        private TextView mModeName;

        public CameraModeViewholder(@NonNull View itemView) {
            super(itemView);
            mModeName = itemView.findViewById(R.id.camera_mode_select_tv);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_mode_list_layout,parent,false);
        CameraModeViewholder caViewholder =  new CameraModeViewholder(view);
        // One listener instance serves all rows, so the clicked row is told apart only by its tag.
        view.setOnClickListener(this);
        return caViewholder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String text = mCameraMode[position];
        CameraModeViewholder caViewholder = (CameraModeViewholder) holder;
        caViewholder.mModeName.setText(text);

        // The tag holds the mode string, which onClick turns back into the row's index.
        caViewholder.itemView.setTag(mCameraMode[position]);
    }

    @Override
    public int getItemCount() {
        return mCameraMode == null ? 0 : mCameraMode.length;
    }

    public interface OnRecyclerViewItemClickListener {
        /**
         * The position arrives as a double: the int index is widened when the callback is called.
         */
        void onItemClick(View view, double data);
    }
    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v, java.util.Arrays.asList(mCameraMode).indexOf(v.getTag()));
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
