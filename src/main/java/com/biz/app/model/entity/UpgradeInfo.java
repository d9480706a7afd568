package com.biz.app.model.entity;

/**
 * The latest release the server offers: its version code and name, the release notes and the
 * download address.
 */
public class UpgradeInfo {

    public int versionCode;
    public String versionName;
    public String content;
    public String url;

    public UpgradeInfo() {
    }
}
