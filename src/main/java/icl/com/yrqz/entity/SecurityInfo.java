/*
 * Mutable, Serializable holder of settings: password length bounds, a service hotline, two tip
 * messages and a minimum recharge amount, each read and written through plain accessors without
 * validation.
 */
package icl.com.yrqz.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class SecurityInfo implements Serializable {


   /**
    * Both bounds are Long wrappers that stay null until set, and nothing keeps the minimum at or
    * below the maximum.
    */
   private Long     passwordMinLength;
   private Long     passwordMaxLength;
   private String     serviceHotLine;
   private String     qzTipsMsg;
   /**
    * BigDecimal equals also checks scale, so 10 and 10.00 are unequal under equals but equal under
    * compareTo.
    */
   private BigDecimal minRechargeAmount;
   private String     tgTipsMsg;

    public Long getPasswordMinLength() {
        return passwordMinLength;
    }

    public void setPasswordMinLength(Long passwordMinLength) {
        this.passwordMinLength = passwordMinLength;
    }

    public Long getPasswordMaxLength() {
        return passwordMaxLength;
    }

    public void setPasswordMaxLength(Long passwordMaxLength) {
        this.passwordMaxLength = passwordMaxLength;
    }

    public String getServiceHotLine() {
        return serviceHotLine;
    }

    public void setServiceHotLine(String serviceHotLine) {
        this.serviceHotLine = serviceHotLine;
    }

    public String getQzTipsMsg() {
        return qzTipsMsg;
    }

    public void setQzTipsMsg(String qzTipsMsg) {
        this.qzTipsMsg = qzTipsMsg;
    }

    public BigDecimal getMinRechargeAmount() {
        return minRechargeAmount;
    }

    public void setMinRechargeAmount(BigDecimal minRechargeAmount) {
        this.minRechargeAmount = minRechargeAmount;
    }

    public String getTgTipsMsg() {
        return tgTipsMsg;
    }

    public void setTgTipsMsg(String tgTipsMsg) {
        this.tgTipsMsg = tgTipsMsg;
    }
}
