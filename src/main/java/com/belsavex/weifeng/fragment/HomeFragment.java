/*
 * Builds one home page per product. newInstance stores the page position in the fragment's
 * arguments, and onCreateView reads it back to pick the page title. A tap anywhere on the page is
 * passed to mListener when one is set.
 */
package com.belsavex.weifeng.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belsavex.weifeng.BaseFragment;
import com.belsavex.weifeng.R;

/**
 * One home page per product, titled from R.array.productListTitle.
 */
public class HomeFragment extends BaseFragment {
    private static final String ARG_POSITION = "position";

    public static Fragment newInstance(int position) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The number of product pages: one per entry of R.array.productListTitle.
     */
    public static int getmCount() {
        // The count is fixed, so it must match the length of R.array.productListTitle, or a
        // position will index past the array in onCreateView.
        return 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        TextView title = view.findViewById(R.id.home_product_title);
        // The position from newInstance indexes the title array; position 0 takes the first title.
        title.setText(getResources().getStringArray(R.array.productListTitle)[getArguments().getInt(ARG_POSITION)]);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap is ignored.
                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
        return view;
    }
}
