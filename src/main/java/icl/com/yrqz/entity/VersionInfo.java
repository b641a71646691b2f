/*
 * Read-only version check result: version string, download url and whether the update is forced.
 */
package icl.com.yrqz.entity;

import java.io.Serializable;

public class VersionInfo implements Serializable {
    private String version;
    private String url;
    private boolean forceAPP;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForceAPP() {
        return forceAPP;
    }
}
