/*
 * Read-only invitation record: the invited mobile number, a date and a status, all strings.
 */
package icl.com.yrqz.entity;

import java.io.Serializable;

public class IntvitationInfo implements Serializable {
    private String mobile;
    private String date;
    private String status;

    public String getMobile() {
        return mobile;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }
}
