// Stand-in for XCL-Charts' IFormatterTextCallBack (org.xclcharts, not served by any registry):
// formats a data-axis label.
package org.xclcharts.common;

public interface IFormatterTextCallBack {
  String textFormatter(String value);
}
