/*
 * Serializable personal profile covering identity, contact, address, job, income and an optional
 * nested credit card. Apart from avatar, no field has a setter, so values are filled by whatever
 * creates the object, and callers only read them.
 */
package icl.com.yrqz.entity;

import java.io.Serializable;

public class PersonalInfo implements Serializable {
    private String name;
    private String idNumber;
    private String gender;
    private Integer age;
    private String mobile;
    private String education;
    private String familyAddress;   // 现居地址（省市区）
    /**
     * Boxed, so it reads as null when no area is set.
     */
    private Long areaId;
    private String familyAddressDetail;
    private String corpPost;        // 职位
    private String incomes;
    /**
     * Primitive, so it defaults to false when absent rather than null; creditCard is a separate
     * field and may be null either way.
     */
    private boolean hasCreditCard;
    private String avatar;
    /**
     * Nothing in this class creates the card, so callers must handle null.
     */
    private CreditCard creditCard;

    public String getName() {
        return name;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getGender() {
        return gender;
    }

    public Integer getAge() {
        return age;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEducation() {
        return education;
    }

    public String getFamilyAddress() {
        return familyAddress;
    }

    public Long getAreaId() {
        return areaId;
    }

    public String getFamilyAddressDetail() {
        return familyAddressDetail;
    }

    public String getCorpPost() {
        return corpPost;
    }

    public String getIncomes() {
        return incomes;
    }

    public boolean isHasCreditCard() {
        return hasCreditCard;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public CreditCard getCreditCard() {
        return creditCard;
    }

    /**
     * Card record: bank name and id, card number, issuing date, validity and credit limit, all
     * read-only.
     */
    public static class CreditCard implements Serializable {
        private String bankName;
        /**
         * Boxed like amount, so an absent value reads as null.
         */
        private Long bankId;
        private String number;
        private String issuingDate;
        private String indate;      // 有效期（年）
        private Long amount;  // 额度（元），整数（输入框只收数字）

        public String getBankName() {
            return bankName;
        }

        public Long getBankId() {
            return bankId;
        }

        public String getNumber() {
            return number;
        }

        public String getIssuingDate() {
            return issuingDate;
        }

        public String getIndate() {
            return indate;
        }

        public Long getAmount() {
            return amount;
        }
    }
}
