/*
 * Plain holder for one promoted app: store URL, icon URL, package name, display name and drawable
 * icon id. The four-argument constructor leaves the icon id at 0. The icon id has no setter, so it
 * is fixed at construction.
 */
package com.dorromex.gamesforkids.coloring.princess.apicall;

/**
 * One promoted app: its store page, icon (a URL, else a drawable id), package and name.
 */
public class CrossMarketingEntity {

    private String mStoreUrl;
    private String mIconUrl;
    private String mPackageName;
    private String mName;
    /**
     * 0 when created without a drawable id, through either the four-argument or the empty
     * constructor.
     */
    private int mIconRes;

    /**
     * Leaves the strings null and the icon id 0 until the setters fill them.
     */
    public CrossMarketingEntity() {
    }

    public CrossMarketingEntity(String storeUrl, String iconUrl, String packageName, String name) {
        this(storeUrl, iconUrl, packageName, name, 0);
    }

    public CrossMarketingEntity(String storeUrl, String iconUrl, String packageName, String name, int iconRes) {
        mStoreUrl = storeUrl;
        mIconUrl = iconUrl;
        mPackageName = packageName;
        mName = name;
        mIconRes = iconRes;
    }

    public String getStoreUrl() {
        return mStoreUrl;
    }

    public void setStoreUrl(String storeUrl) {
        mStoreUrl = storeUrl;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getIconRes() {
        return mIconRes;
    }
}
