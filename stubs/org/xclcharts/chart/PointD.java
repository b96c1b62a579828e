// Stand-in for XCL-Charts' PointD (org.xclcharts, not served by any registry): a point of doubles.
package org.xclcharts.chart;

public class PointD {
  public double x;
  public double y;

  public PointD(double x, double y) {
    this.x = x;
    this.y = y;
  }
}
