// Stand-in (org.xclcharts, not served by any registry): the part XCL-Charts' LineData and
// SplineData share here, a labelled, coloured series of (x, y) points.
package org.xclcharts.chart;

import org.xclcharts.renderer.XEnum;

public abstract class LnData {
  private final String label;
  final int color;
  XEnum.DotStyle dotStyle;

  LnData(String label, int color) {
    this.label = label;
    this.color = color;
  }

  public String getLabel() {
    return label;
  }

  public void setDotStyle(XEnum.DotStyle style) {
    dotStyle = style;
  }

  abstract int size();

  abstract double x(int i);

  abstract double y(int i);
}
