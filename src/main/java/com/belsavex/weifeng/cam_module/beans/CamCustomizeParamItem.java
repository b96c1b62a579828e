package com.belsavex.weifeng.cam_module.beans;

/**
 * One row of the camera gimbal's parameter table: the value's name and the value, both as text.
 */
public class CamCustomizeParamItem {
    public String paramIndex;
    public String recommend;

    public CamCustomizeParamItem(String paramIndex, String recommend) {
        this.paramIndex = paramIndex;
        this.recommend = recommend;
    }
}
