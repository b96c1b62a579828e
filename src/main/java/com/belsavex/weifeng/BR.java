/*
 * Holds fixed integer ids for the names bean, model, presenter and viewModel.
 */
package com.belsavex.weifeng;

public class BR {
  public static final int _all = 0;

  public static final int bean = 4;

  public static final int model = 3;

  public static final int presenter = 1;

  public static final int viewModel = 2;
}
