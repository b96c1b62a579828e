// Stand-in for XCL-Charts' LineChart (org.xclcharts, not served by any registry): the values of
// each series spread evenly over the category axis.
package org.xclcharts.chart;

public class LineChart extends LnChart<LineData> {

  public void setXCoordFirstTickmarksBegin(boolean begin) {
  }

  public void setLineAxisIntersectVisible(boolean visible) {
  }

  @Override
  double xMax() {
    int max = 0;
    for (LineData data : dataSource) {
      max = Math.max(max, data.size() - 1);
    }
    return max;
  }
}
