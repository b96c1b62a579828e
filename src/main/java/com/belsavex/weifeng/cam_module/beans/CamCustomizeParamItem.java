package com.belsavex.weifeng.cam_module.beans;

/**
 * One row of the camera gimbal's parameter table: the value's name and the value, both as text.
 */
public class CamCustomizeParamItem {
    public String paramName;
    public String value;

    public CamCustomizeParamItem(String paramName, String value) {
        this.paramName = paramName;
        this.value = value;
    }
}
