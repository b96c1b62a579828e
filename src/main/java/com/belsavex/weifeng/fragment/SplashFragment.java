/*
 * Builds one page of the first-run guide. newInstance stores the page position and image in the
 * arguments, and onCreateView shows that image. Only the last page shows the enter button, whose
 * tap hands control to the host activity's permission request.
 */
package com.belsavex.weifeng.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.belsavex.weifeng.R;
import com.belsavex.weifeng.activity.SplashActivity;

/**
 * One page of the first-run guide. The last page has the button that asks for the permissions.
 */
public class SplashFragment extends Fragment {
    private static final String ARG_POSITION = "position";
    private static final String ARG_IMAGE = "image";
    /**
     * Positions count from 0, so 2 is the third page.
     */
    private static final int LAST_POSITION = 2;

    public static SplashFragment newInstance(int position, int type, int imageResId) {
        SplashFragment fragment = new SplashFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putInt(ARG_IMAGE, imageResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        ((ImageView) view.findViewById(R.id.splash_img)).setImageResource(getArguments().getInt(ARG_IMAGE));
        View enter = view.findViewById(R.id.splash_enter_btn);
        // On other pages the button keeps whatever visibility the layout gives it.
        if (getArguments().getInt(ARG_POSITION) == LAST_POSITION) {
            enter.setVisibility(View.VISIBLE);
            // The tap casts the host to SplashActivity, so this fragment must only be shown inside
            // that activity.
            enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SplashActivity) getActivity()).requestAllPermission();
                }
            });
        }
        return view;
    }
}
