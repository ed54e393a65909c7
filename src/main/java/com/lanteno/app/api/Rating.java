package com.lanteno.app.api;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The five values a user rates an item by, sent as the body of the rating PUT.
 */
public class Rating {

    @JsonProperty("quality")
    protected float quality;
    @JsonProperty("cleanness")
    protected float cleanness;
    @JsonProperty("service")
    protected float service;
    @JsonProperty("price")
    protected float price;
    @JsonProperty("atmosphere")
    protected float atmosphere;

    public void setQuality(float quality) {
        this.quality = quality;
    }

    public void setCleanness(float cleanness) {
        this.cleanness = cleanness;
    }

    public void setService(float service) {
        this.service = service;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setAtmosphere(float atmosphere) {
        this.atmosphere = atmosphere;
    }

}
