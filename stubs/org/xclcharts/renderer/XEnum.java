// Stand-in for XCL-Charts' XEnum (org.xclcharts, not served by any registry): the constants the
// project passes.
package org.xclcharts.renderer;

public class XEnum {
  public enum AxisLocation { LEFT, BOTTOM }

  public enum VerticalAlign { BOTTOM }

  public enum DyInfoStyle { ROUNDRECT }

  public enum DyLineStyle { Vertical }

  public enum PanMode { HORIZONTAL }

  public enum DotStyle { DOT }
}
