/*
 * Read-only points record: title, type, score, date and status. The date and status are plain
 * strings, and score is boxed, so it may be null.
 */
package icl.com.yrqz.entity;

import java.io.Serializable;

public class IntegralInfo implements Serializable {
    private String title;
    private String type;
    private Integer score;
    private String date;
    private String status;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public Integer getScore() {
        return score;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }
}
