/*
 * Serializable login result: customer id, mobile numbers, name, remaining points, avatar and a
 * flag. Only avatar and plInfo can be changed after creation, and the numeric fields are boxed, so
 * they may be null.
 */
package icl.com.yrqz.entity;

import java.io.Serializable;

public class LoginBean implements Serializable {
    private Long customerId;
    private String mobile;
    private String realMobile;
    private String name;
    private Integer surplusIntegral;
    private String avatar;
    /**
     * Write-only here, since this class has no getter for it.
     */
    private Boolean plInfo;

    public Long getCustomerId() {
        return customerId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRealMobile() {
        return realMobile;
    }

    public String getName() {
        return name;
    }

    public Integer getSurplusIntegral() {
        return surplusIntegral;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setPlInfo(Boolean plInfo) {
        this.plInfo = plInfo;
    }
}
