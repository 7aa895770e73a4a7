/*
 * Read-only view of one search result, exposing its tag text and two image URLs through getters
 * alone.
 */
package com.torrero.loadup.models;

/**
 * One image of the image search API's answer.
 */
public class Hits {
    private String tags;
    private String previewURL;
    private String webformatURL;

    public String getTags() {
        return tags;
    }

    public String getPreviewURL() {
        return previewURL;
    }

    public String getWebformatURL() {
        return webformatURL;
    }
}
