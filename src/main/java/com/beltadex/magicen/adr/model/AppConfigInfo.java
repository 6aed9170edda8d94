/*
 * Serializable holder of launch settings, with nested types for the banner ad, an available
 * upgrade and a notice. No field has a setter, so the values are never changed here after the
 * object is built.
 */
package com.beltadex.magicen.adr.model;

import com.beltadex.magicen.adr.model.advert.AdvertItem;

import java.io.Serializable;

/** App settings fetched at launch. */
public class AppConfigInfo implements Serializable {
    private String shareLink;
    private int bannerInvl;
    private AdvertConfig advertConfig;
    private VersionInfo versionInfo;
    private Notice notice;

    public String getShareLink() { return shareLink; }
    /** Word loads between two banners. */
    public int getBannerInvl() { return bannerInvl; }
    public AdvertConfig getAdvertConfig() { return advertConfig; }
    /** A newer version to upgrade to, or null. */
    public VersionInfo getVersionInfo() { return versionInfo; }
    /** A notice to show once, or null. */
    public Notice getNotice() { return notice; }

    /**
     * Groups the ad settings; the banner is the only slot.
     */
    public static class AdvertConfig implements Serializable {
        private AdvertItem banner;

        public AdvertItem getBanner() { return banner; }
    }

    /**
     * Describes an offered upgrade: its code, name, release notes and download address.
     */
    public static class VersionInfo implements Serializable {
        private int versionCode;
        private String versionName;
        private String notes;
        private String downloadUrl;

        public int getVersionCode() { return versionCode; }
        public String getVersionName() { return versionName; }
        public String getNotes() { return notes; }
        public String getDownloadUrl() { return downloadUrl; }
    }

    /**
     * A notice's id and text.
     */
    public static class Notice implements Serializable {
        private String id;
        private String text;

        public String getId() { return id; }
        public String getText() { return text; }
    }
}
