/*
 * Serializable, read-only bank entry with a boxed numeric id and a name.
 */
package icl.com.yrqz.entity;

import java.io.Serializable;

public class BankMsgInfo implements Serializable {
    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
