// Stand-in for XCL-Charts' AnchorDataPoint (org.xclcharts, not served by any registry): only the
// type is used.
package org.xclcharts.renderer.info;

public class AnchorDataPoint {
}
