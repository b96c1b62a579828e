/*
 * Integer ids for data-binding variable names, numbered from zero with _all first.
 */
package com.example.baselibrary;

/**
 * data binding 再生成类
 */

public class BR {
    public static final int _all = 0;
    public static final int presenter = 1;
    public static final int viewModel = 2;
    public static final int model = 3;
    public static final int bean = 4;
}
