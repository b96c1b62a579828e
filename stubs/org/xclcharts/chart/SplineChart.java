// Stand-in for XCL-Charts' SplineChart (org.xclcharts, not served by any registry): points placed
// by their x between 0 and the category axis maximum, joined by straight lines (no curve fitting).
package org.xclcharts.chart;

public class SplineChart extends LnChart<SplineData> {
  private double categoryAxisMax;

  public void setCategoryAxisMax(double max) {
    categoryAxisMax = max;
  }

  @Override
  double xMax() {
    return categoryAxisMax;
  }
}
