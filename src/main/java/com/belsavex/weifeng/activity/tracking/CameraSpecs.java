package com.belsavex.weifeng.activity.tracking;

/**
 * One camera's specifications, as listed in WeiFengApp.specs; nothing fills the list yet.
 */
public class CameraSpecs {
}
