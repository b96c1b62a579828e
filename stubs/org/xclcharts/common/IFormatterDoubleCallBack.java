// Stand-in for XCL-Charts' IFormatterDoubleCallBack (org.xclcharts, not served by any registry).
package org.xclcharts.common;

public interface IFormatterDoubleCallBack {
  String doubleFormatter(Double value);
}
