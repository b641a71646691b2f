/*
 * Mutable, Serializable set of four Boolean flags, each with a plain getter and setter.
 */
package icl.com.yrqz.entity;

import java.io.Serializable;

public class StatusInfo implements Serializable {
    /**
     * The flags are Boolean wrappers, so an unset flag is null rather than false, and unboxing it
     * in a condition throws NullPointerException. Boolean.TRUE.equals(flag) treats null as false.
     */
    private    Boolean customization;
    private    Boolean gjj;                // 公积金
    private    Boolean shebao;             // 社保
    private    Boolean zengxin;


    public Boolean getZengxin() {
        return zengxin;
    }

    public void setZengxin(Boolean zengxin) {
        this.zengxin = zengxin;
    }


    public Boolean getCustomization() {
        return customization;
    }

    public void setCustomization(Boolean customization) {
        this.customization = customization;
    }

    public Boolean getShebao() {
        return shebao;
    }

    public void setShebao(Boolean shebao) {
        this.shebao = shebao;
    }

    public Boolean getGjj() {
        return gjj;
    }

    public void setGjj(Boolean gjj) {
        this.gjj = gjj;
    }
}
