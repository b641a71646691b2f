/*
 * Read-only pair of strings for system and user messages.
 */
package icl.com.yrqz.entity;

import java.io.Serializable;

public class MessageAllInfo implements Serializable {
    private String system;
    private String user;

    public String getSystem() {
        return system;
    }

    public String getUser() {
        return user;
    }
}
