/*
 * Serializable area record with an id, a display name and a parent id, all strings; ShenShiAdpater
 * shows it by its name.
 */
package icl.com.yrqz.entity;

import java.io.Serializable;

public class AreaBean implements Serializable {
    private String areaId;
    private String areaName;
    /**
     * Kept as a string, like areaId.
     */
    private String parentId;

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
