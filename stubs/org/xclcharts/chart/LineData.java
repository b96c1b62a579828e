// Stand-in for XCL-Charts' LineData (org.xclcharts, not served by any registry): one value per
// category, the i-th value at the i-th step along the category axis.
package org.xclcharts.chart;

import java.util.List;

public class LineData extends LnData {
  private final List<Double> linePoint;

  public LineData(String label, List<Double> dataSeries, int color) {
    super(label, color);
    linePoint = dataSeries;
  }

  public List<Double> getLinePoint() {
    return linePoint;
  }

  @Override
  int size() {
    return linePoint.size();
  }

  @Override
  double x(int i) {
    return i;
  }

  @Override
  double y(int i) {
    return linePoint.get(i);
  }
}
