/** Stand-in for the AMap search SDK's PoiItem (not served): a place with its name and address line. */
package com.amap.api.services.core;

public class PoiItem {

    private final String title;
    private final String snippet;

    /**
     * Takes no id or point, unlike the SDK.
     */
    public PoiItem(String title, String snippet) {
        this.title = title;
        this.snippet = snippet;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
