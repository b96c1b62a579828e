// Stand-in for ViewPagerIndicator's CirclePageIndicator (not served by any registry): one circle per
// page of an androidx ViewPager, the current page's circle filled, following page changes.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicator extends View {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final float radius = 3 * getResources().getDisplayMetrics().density;
  private ViewPager viewPager;
  private int currentPage;

  /**
   * Unlike ViewPagerIndicator, styling attributes are ignored: circles are always white with a 3dp
   * radius.
   */
  public CirclePageIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setColor(Color.WHITE);
    paint.setStrokeWidth(radius / 3);
  }

  /**
   * Unlike ViewPagerIndicator, which throws IllegalStateException, a pager without an adapter is
   * accepted here and shows no circles.
   */
  public void setViewPager(ViewPager view) {
    viewPager = view;
    currentPage = view.getCurrentItem();
    view.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
      }
    });
    requestLayout();
    invalidate();
  }

  private int getCount() {
    return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = (int) (getCount() * radius * 4) + getPaddingLeft() + getPaddingRight();
    int height = (int) (radius * 2 + paint.getStrokeWidth()) + 1 + getPaddingTop() + getPaddingBottom();
    setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int count = getCount();
    float cx = (getWidth() - (count - 1) * radius * 4) / 2f;
    float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    for (int i = 0; i < count; i++) {
      paint.setStyle(i == currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
      canvas.drawCircle(cx + i * radius * 4, cy, radius, paint);
    }
  }
}
