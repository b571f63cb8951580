/*
 * Holds one update record: version string, update notes, an int status and a download URL.
 * UpdataAPPDialog splits UpdateContent on ';' into rows and opens AppUrl. It treats status 2 as
 * hiding the later button and 0 as no update.
 */
package com.lordetor.vpn.models;

public class UpdateModel {

    private String Version;
    private String UpdateContent;
    private int UpdateStatus;
    private String AppUrl;

    public String getVersion() {
        return Version;
    }

    public void setVersion(String Version) {
        this.Version = Version;
    }

    public String getUpdateContent() {
        return UpdateContent;
    }

    public void setUpdateContent(String UpdateContent) {
        this.UpdateContent = UpdateContent;
    }

    public int getUpdateStatus() {
        return UpdateStatus;
    }

    public void setUpdateStatus(int UpdateStatus) {
        this.UpdateStatus = UpdateStatus;
    }

    public String getAppUrl() {
        return AppUrl;
    }

    public void setAppUrl(String AppUrl) {
        this.AppUrl = AppUrl;
    }
}
