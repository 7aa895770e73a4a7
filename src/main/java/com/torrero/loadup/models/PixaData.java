/*
 * Holds the parsed search answer, whose only content is the list of hits.
 */
package com.torrero.loadup.models;

import java.util.List;

/**
 * The image search API's answer: its list of hits.
 */
public class PixaData {
    private List<Hits> hits;

    public List<Hits> getHits() {
        return hits;
    }
}
