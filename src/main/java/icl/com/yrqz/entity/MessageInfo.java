/*
 * Read-only message with a title, a date and two text fields, text and content, each returned as
 * stored.
 */
package icl.com.yrqz.entity;

import java.io.Serializable;

public class MessageInfo implements Serializable {
    private String title;
    private String date;
    private String text;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    public String getContent() {
        return content;
    }
}
