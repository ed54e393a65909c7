/*
 * Wraps a single-listing reply, in which the listing arrives under a key named for its category.
 * getItem returns whichever of those is present, and isRated checks the first per-parameter rating
 * entry for a "quality" value. Unknown JSON properties are ignored.
 */
package com.lanteno.app.api;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemResponse {

    @JsonProperty("studio")
    protected Item studio;
    @JsonProperty("convention")
    protected Item convention;
    @JsonProperty("magazine")
    protected Item magazine;
    @JsonProperty("museum")
    protected Item museum;
    @JsonProperty("model")
    protected Item model;
    @JsonProperty("modelagency")
    protected Item modelagency;
    @JsonProperty("artist")
    protected Item artist;
    
    @JsonProperty("totalRateByParams")
    protected ArrayList totalRateByParams;

    /**
     * Checks the keys in a fixed order and returns the first non-null one, so studio wins if
     * several are present. It returns null when none is set.
     */
    public Item getItem() {
        Item item = null;

        if (studio != null) {
            item = studio;
        } else if (convention != null) {
            item = convention;
        } else if (magazine != null) {
            item = magazine;
        } else if (museum != null) {
            item = museum;
        } else if (model != null) {
            item = model;
        } else if (modelagency != null) {
            item = modelagency;
        } else if (artist != null) {
            item = artist;
        }

        return item;
    }
    
    /**
     * Only the first list element is read, and it must be a map. The result is true only when that
     * map has a non-null "quality" entry.
     */
    public boolean isRated() {
        boolean isRated = false;
        if (totalRateByParams != null && totalRateByParams.size() > 0) {
            @SuppressWarnings("rawtypes")
            HashMap ratesByDate = (HashMap)totalRateByParams.get(0);
            if (ratesByDate.get("quality") != null) {
                isRated = true;
            }
        }
        
        return isRated;
    }

}
