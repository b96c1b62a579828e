// Stand-in for XCL-Charts' SplineData (org.xclcharts, not served by any registry): points placed
// by their own x on the category axis.
package org.xclcharts.chart;

import java.util.List;

public class SplineData extends LnData {
  private final List<PointD> lineDataSet;

  public SplineData(String label, List<PointD> dataSeries, int color) {
    super(label, color);
    lineDataSet = dataSeries;
  }

  public List<PointD> getLineDataSet() {
    return lineDataSet;
  }

  @Override
  int size() {
    return lineDataSet.size();
  }

  @Override
  double x(int i) {
    return lineDataSet.get(i).x;
  }

  @Override
  double y(int i) {
    return lineDataSet.get(i).y;
  }
}
