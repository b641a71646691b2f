/*
 * Read-only apply target for a product: a type, a general url and an Android-specific url.
 */
package icl.com.yrqz.entity;

import java.io.Serializable;

public class ProductApplyInfo implements Serializable {
    private String type;
    private String url;
    private String androidUrl;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getAndroidUrl() {
        return androidUrl;
    }
}
