/*
 * Holds one loan product as a mutable, Serializable bean: ids, image and link strings, application
 * and timing text, amount bounds, a minimum day rate, usage counters and a list of per-period
 * rates. FragmentHome builds a list of these from the home response and hands it to its list
 * adapter. Several values exist in two spellings, snake_case and camelCase
 * (product_logo/productLogo, product_name/productName, min_amount/minAmount,
 * max_amount/maxAmount). Each spelling is its own field with its own accessors, so setting one
 * leaves the other unchanged.
 */
package icl.com.yrqz.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductInfo implements Serializable {
    /**
     * All fields are wrapper or reference types with no initial value except periodRates, so a
     * field absent from the source data reads as null. Unboxing an unset Integer, Long or Boolean
     * throws NullPointerException.
     */
    private Long id;
    private String productImg;
    private Long cooperateOrganizationId;
    private String applyCondition;   // 申请条件
    private String applyContent;
    private String approval;   // 审批时间
    private String pend; //放款时间
    private String repay;
    private String productUrl;
    private Integer validDay;
    /**
     * This field is exposed through getUsed and setUsed rather than isUsed accessors, so
     * bean-style tools see the property as used while the field name stays isUsed.
     */
    private Boolean isUsed;
    private Integer priority;
    private String character;
    private String product_name;
    private String product_logo;
    /**
     * min and max are plain strings kept apart from the BigDecimal amount fields; nothing here
     * converts between them or checks that the minimum is below the maximum.
     */
    private String min;
    private BigDecimal min_amount;
    private String max;
    private BigDecimal max_amount;
    /**
     * BigDecimal keeps rates and amounts exact, but its equals also compares scale, so 0.05 and
     * 0.050 are unequal under equals while compareTo treats them as equal.
     */
    private BigDecimal minDayRate;
    private String productLogo;
    private String productName;
    private BigDecimal minAmount;
    private BigDecimal maxAmount;
    private Integer applyNumber;
    private String applyDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProduct_logo() {
        return product_logo;
    }

    public void setProduct_logo(String product_logo) {
        this.product_logo = product_logo;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public BigDecimal getMinDayRate() {
        return minDayRate;
    }

    public void setMinDayRate(BigDecimal minDayRate) {
        this.minDayRate = minDayRate;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public BigDecimal getMax_amount() {
        return max_amount;
    }

    public void setMax_amount(BigDecimal max_amount) {
        this.max_amount = max_amount;
    }

    public String getProductLogo() {
        return productLogo;
    }

    public void setProductLogo(String productLogo) {
        this.productLogo = productLogo;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public BigDecimal getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(BigDecimal minAmount) {
        this.minAmount = minAmount;
    }

    public BigDecimal getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(BigDecimal maxAmount) {
        this.maxAmount = maxAmount;
    }

    /**
     * This list starts empty, so a product with no period rates returns an empty list rather than
     * null. The getter hands out this same instance, so a caller that adds to it changes this
     * object, and setPeriodRates replaces the reference, null included.
     */
    private List<PerRateInfo> periodRates=new ArrayList<>();

    public List<PerRateInfo> getPeriodRates() {
        return periodRates;
    }

    public void setPeriodRates(List<PerRateInfo> periodRates) {
        this.periodRates = periodRates;
    }

    public String getApplyCondition() {
        return applyCondition;
    }

    public void setApplyCondition(String applyCondition) {
        this.applyCondition = applyCondition;
    }

    public String getApplyContent() {
        return applyContent;
    }

    public void setApplyContent(String applyContent) {
        this.applyContent = applyContent;
    }

    public String getApproval() {
        return approval;
    }

    public void setApproval(String approval) {
        this.approval = approval;
    }

    public String getPend() {
        return pend;
    }

    public void setPend(String pend) {
        this.pend = pend;
    }

    public String getRepay() {
        return repay;
    }

    public void setRepay(String repay) {
        this.repay = repay;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    public Integer getValidDay() {
        return validDay;
    }

    public void setValidDay(Integer validDay) {
        this.validDay = validDay;
    }

    public Boolean getUsed() {
        return isUsed;
    }

    public void setUsed(Boolean used) {
        isUsed = used;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public Long getCooperateOrganizationId() {
        return cooperateOrganizationId;
    }

    public void setCooperateOrganizationId(Long cooperateOrganizationId) {
        this.cooperateOrganizationId = cooperateOrganizationId;
    }

    public String getProductImg() {
        return productImg;
    }

    public void setProductImg(String productImg) {
        this.productImg = productImg;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(String applyDate) {
        this.applyDate = applyDate;
    }

    public Integer getApplyNumber() {
        return applyNumber;
    }

    public void setApplyNumber(Integer applyNumber) {
        this.applyNumber = applyNumber;
    }

    public BigDecimal getMin_amount() {
        return min_amount;
    }

    public void setMin_amount(BigDecimal min_amount) {
        this.min_amount = min_amount;
    }
}
