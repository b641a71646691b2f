/*
 * Common server reply envelope; content may be a plain string or a nested object, depending on the
 * call.
 */
package icl.com.yrqz.entity;

import java.io.Serializable;

public class ReturnInfo implements Serializable {
    public String type;   // success / warn / error
    public Object content;

    public String getType() {
        return type;
    }

    public Object getContent() {
        return content;
    }
}
