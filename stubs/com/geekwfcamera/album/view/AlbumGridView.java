// Stands in for the camera module's album.view.AlbumGridView (com.geekwfcamera), which no
// registry serves: our own code, written from how the album grid screen calls it.
package com.geekwfcamera.album.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A grid of square thumbnails of pictures given by path. In edit mode every item shows a check
 * box and a tap selects or unselects it instead of reaching the item click listener.
 */
public class AlbumGridView extends GridView {

    /** Told the selected paths whenever the selection changes. */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(Set<String> selectedItems);
    }

    private boolean mEditable;
    private final Set<String> mSelected = new HashSet<>();
    private OnCheckedChangeListener mListener;

    public AlbumGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getEditable() {
        return mEditable;
    }

    /** Enters or leaves edit mode with nothing selected. */
    public void setEditable(boolean editable, OnCheckedChangeListener listener) {
        mEditable = editable;
        mListener = listener;
        mSelected.clear();
        notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        setEditable(editable, mListener);
    }

    public void selectAll(OnCheckedChangeListener listener) {
        for (int i = 0; i < getCount(); i++) {
            mSelected.add((String) getItemAtPosition(i));
        }
        selectionChanged(listener);
    }

    public void unSelectAll(OnCheckedChangeListener listener) {
        mSelected.clear();
        selectionChanged(listener);
    }

    /** The selected paths. */
    public Set<String> getSelectedItems() {
        return new HashSet<>(mSelected);
    }

    public void notifyDataSetChanged() {
        if (getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (!mEditable) {
            return super.performItemClick(view, position, id);
        }
        String path = (String) getItemAtPosition(position);
        if (!mSelected.remove(path)) {
            mSelected.add(path);
        }
        selectionChanged(mListener);
        return true;
    }

    private void selectionChanged(OnCheckedChangeListener listener) {
        notifyDataSetChanged();
        if (listener != null) {
            listener.onCheckedChanged(getSelectedItems());
        }
    }

    /** Shows the paths of the list it is given; each item view carries its path as tag. */
    public class AlbumViewAdapter extends BaseAdapter {

        private final List<String> mPaths;

        public AlbumViewAdapter(ArrayList<String> paths) {
            mPaths = paths;
        }

        @Override
        public int getCount() {
            return mPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return mPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout item = (FrameLayout) convertView;
            if (item == null) {
                item = new FrameLayout(getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                    }
                };
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                item.addView(image, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                CheckBox check = new CheckBox(getContext());
                check.setClickable(false);
                check.setFocusable(false);
                item.addView(check, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.END));
            }
            String path = mPaths.get(position);
            if (!path.equals(item.getTag())) {
                ((ImageView) item.getChildAt(0)).setImageBitmap(
                        AlbumViewPager.decodeFile(path, getColumnWidth() > 0 ? getColumnWidth() : 256));
                item.setTag(path);
            }
            CheckBox check = (CheckBox) item.getChildAt(1);
            check.setVisibility(mEditable ? VISIBLE : GONE);
            check.setChecked(mSelected.contains(path));
            return item;
        }
    }
}
