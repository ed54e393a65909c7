/*
 * Declares the HTTP calls for the app's REST service. Each method maps to a GET or PUT path whose
 * placeholders are filled from the parameters of the same name. Request and response bodies go
 * through a form converter or a Jackson JSON converter.
 */
package com.lanteno.app.api;

import com.googlecode.androidannotations.annotations.rest.Get;
import com.googlecode.androidannotations.annotations.rest.Put;
import com.googlecode.androidannotations.annotations.rest.Rest;

import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Rest(rootUrl = "https://www.sample-app.example", converters = { FormHttpMessageConverter.class, MappingJacksonHttpMessageConverter.class })
public interface RestClient {

    RestTemplate getRestTemplate();

    @Get("/")
    void main();

    @Get("/app/authcallback/{aToken}")
    SignInResponse loginWithFacebookToken(String aToken);

    @Get("/search?q={aQuery}")
    SearchResponse search(String aQuery);

    @Get("/{aCategory}/search?q={aQuery}")
    SearchResponse search(String aCategory, String aQuery);

    // The three strings are joined with commas into one "near" query value, giving latitude,
    // longitude and distance.
    @Get("/search?near={aLat},{aLng},{aDist}")
    SearchResponse search(String aLat, String aLng, String aDist);

    @Get("/{aCategory}/{aId}")
    ItemResponse fetch(String aCategory, String aId);
    
    // Uses a three-segment path, category, then subcategory, then id, for listings under a
    // category with subtypes.
    @Get("/{aCategory}/{aSubCategory}/{aId}")
    ItemResponse fetch(String aCategory, String aSubCategory, String aId);
    
    @Put("/{aCategory}/{aId}/rating")
    void rate(String aCategory, String aId, Rating aRating);
    
    @Put("/{aCategory}/{aId}/comment")
    void comment(String aCategory, String aId, Comment aComment);

}
