/*
 * Shows an array of doubles as a list of text rows, one row per entry, and reports the value of a
 * tapped row to a registered listener. Each bound row keeps its full value as its view tag, and
 * the adapter itself handles every row click by reading that tag back. Position 0 shows the raw
 * double and position 1 shows it cut to an int. Later positions are also cut to an int but shown
 * blank above a cap of 100 or 360, chosen by isJiange.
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

public class IntervalAdapter extends RecyclerView.Adapter implements View.OnClickListener{
    private Context mContext;
    /**
     * Held by reference, so the row count and binding use whatever the array holds when they run;
     * null gives zero rows.
     */
    private double mIntervatime[];
    private  boolean isStaticLapse;
    private  boolean isJiange;

    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public IntervalAdapter(){

    }


    public IntervalAdapter(Context context, double[] intervatime, boolean isStaticLapse, boolean isJiange){
        this.mContext = context;
        this.mIntervatime = intervatime;
        this.isStaticLapse = isStaticLapse;
        this.isJiange = isJiange;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_lapse_video , parent,false);
        IntervalAndTotalViewholder viewholder = new IntervalAndTotalViewholder(view);
        // One listener serves all rows; onClick tells them apart only through the tag set in
        // onBindViewHolder.
        view.setOnClickListener(this); //设置监听
        return viewholder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        double time = mIntervatime[position];
        // Example: {2.5, 30.9, 150.0} with isJiange true shows "2.5", then "30", then a blank,
        // since 150 > 100.
        if(position == 1 ){
            ((IntervalAndTotalViewholder)holder).mLapseVideoTime.setText(""  + (int)time);
        }else if(position == 0){
            ((IntervalAndTotalViewholder)holder).mLapseVideoTime.setText(""  + time);
        } else {
            int itg = (int)time;
            // The cast cuts toward zero, so 100.7 becomes 100 and still shows when isJiange is
            // true.
            if(isJiange && itg > 100){
                ((IntervalAndTotalViewholder)holder).mLapseVideoTime.setText( " ");
            }else if(!isJiange && itg > 360){
                ((IntervalAndTotalViewholder)holder).mLapseVideoTime.setText( " ");
            }else {
                ((IntervalAndTotalViewholder)holder).mLapseVideoTime.setText(""  + (int)time);
            }
        }
        ((IntervalAndTotalViewholder)holder).itemView.setTag(mIntervatime[position]);
    }

    @Override
    public int getItemCount() {
        return mIntervatime == null ? 0 : mIntervatime.length;
    }

    @Override
    public void onClick(View v) {
        if(mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v,(double)v.getTag());
        }
    }

    private  class IntervalAndTotalViewholder extends RecyclerView.ViewHolder {

        private  TextView mLapseVideoTime;
        public IntervalAndTotalViewholder(@NonNull View itemView) {
            super(itemView);
            mLapseVideoTime = itemView.findViewById(R.id.camera_mode_select_tv);
        }
    }

    /**
     * Passing null turns clicks off, because onClick checks for null.
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener){
        this.mOnItemClickListener = listener;
    }
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, double data);
    }
}
