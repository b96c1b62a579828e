// Stand-in for XCL-Charts' PointPosition (org.xclcharts, not served by any registry): the series
// index, point index, dot radius and position of a tapped point.
package org.xclcharts.event.click;

import android.graphics.PointF;

public class PointPosition {
  private final int dataID;
  private final int dataChildID;
  private final float radius;
  private final PointF position;

  public PointPosition(int dataID, int dataChildID, float radius, PointF position) {
    this.dataID = dataID;
    this.dataChildID = dataChildID;
    this.radius = radius;
    this.position = position;
  }

  public int getDataID() {
    return dataID;
  }

  public int getDataChildID() {
    return dataChildID;
  }

  public float getRadius() {
    return radius;
  }

  public PointF getPosition() {
    return position;
  }
}
