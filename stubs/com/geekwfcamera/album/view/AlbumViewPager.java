// Stands in for the camera module's album.view.AlbumViewPager (com.geekwfcamera), which no
// registry serves: our own code, written from how the album viewer calls it.
package com.geekwfcamera.album.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.geekwfcamera.FileOperateUtil;
import com.geekwfcamera.photoview.PhotoViewAttacher;

import java.util.List;

/** Pages through pictures given by path, one full-screen image a page. */
public class AlbumViewPager extends ViewPager {

    private PhotoViewAttacher.OnViewTapListener mOnViewTapListener;

    public AlbumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        mOnViewTapListener = listener;
    }

    /**
     * Deletes the shown file (a video with its thumbnail) and drops its page from the adapter's
     * path list. Returns the new "position/count", "0/0" when none is left, or null when nothing
     * was shown.
     */
    public String deleteCurrentPath() {
        if (!(getAdapter() instanceof ViewPagerAdapter) || getAdapter().getCount() == 0) {
            return null;
        }
        ViewPagerAdapter adapter = (ViewPagerAdapter) getAdapter();
        FileOperateUtil.deleteSourceFile(adapter.mPaths.remove(getCurrentItem()), getContext());
        adapter.notifyDataSetChanged();
        int count = adapter.getCount();
        return count == 0 ? "0/0" : (getCurrentItem() + 1) + "/" + count;
    }

    /** The picture at the path, scaled down by powers of two until its longer side is near size. */
    static Bitmap decodeFile(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Shows the paths in the list it is given, and removes from that same list on delete. */
    public class ViewPagerAdapter extends PagerAdapter {

        private final List<String> mPaths;

        public ViewPagerAdapter(List<String> paths) {
            mPaths = paths;
        }

        @Override
        public int getCount() {
            return mPaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(getContext());
            String path = mPaths.get(position);
            image.setTag(path);
            image.setImageBitmap(decodeFile(path, Math.max(getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels)));
            TapListener tapListener = new TapListener();
            image.setOnTouchListener(tapListener);
            image.setOnClickListener(tapListener);
            container.addView(image, new LayoutParams());
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            int position = mPaths.indexOf(((View) object).getTag());
            return position < 0 ? POSITION_NONE : position;
        }
    }

    /** Hands a tap on a page, where it touched, to the tap listener. */
    private class TapListener implements OnTouchListener, OnClickListener {

        private float mX, mY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mX = event.getX();
            mY = event.getY();
            return false;
        }

        @Override
        public void onClick(View v) {
            if (mOnViewTapListener != null) {
                mOnViewTapListener.onViewTap(v, mX, mY);
            }
        }
    }
}
