package com.lanteno.app.api;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The answer of every search: the items found.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchResponse {

    @JsonProperty("items")
    protected ArrayList<Item> items;

    public ArrayList<Item> getItems() {
        return items;
    }

}
