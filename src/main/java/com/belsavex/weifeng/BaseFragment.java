package com.belsavex.weifeng;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A page that hands its clicks to the screen holding it, when that screen listens.
 */
public class BaseFragment extends Fragment {

    protected OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onClick(View v);
    }
}
