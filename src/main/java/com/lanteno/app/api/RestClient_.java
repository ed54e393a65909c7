/*
 * Wraps one RestTemplate to call a remote JSON service. Searches, item fetches and the sign-in
 * call send GETs and return the converted response body, while comments and ratings are sent as
 * PUT bodies and no reply is read. Every call joins rootUrl with a URI template and fills its
 * {placeholders} from a map keyed by the same names, which RestTemplate expands. Each request
 * carries a new, empty header set. Under RestTemplate's default error handler, a 4xx or 5xx status
 * makes exchange throw instead of returning.
 */
package com.lanteno.app.api;

import java.util.HashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class RestClient_ implements RestClient
{
    /**
     * Shared by every call; its converter list is set up once in the constructor.
     */
    private RestTemplate restTemplate;
    /**
     * Base prefix for every request path, fixed when the object is built.
     */
    private String       rootUrl;

    public RestClient_()
    {
        restTemplate = new RestTemplate();
        // Both converters are appended after RestTemplate's defaults, and RestTemplate uses the
        // first converter in the list that can handle a type, so the defaults keep precedence.
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        // Read from the rootUrl system property when it is set; setting the property after this
        // object is built has no effect on it.
        rootUrl = System.getProperty("rootUrl", "https://www.inkguide.example");
    }

    @Override
    public RestTemplate getRestTemplate()
    {
        return restTemplate;
    }

    @Override
    public SearchResponse search(String aQuery)
    {
        // Populate the HTTP Request Entity
        final HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        // The key must match the {aQuery} placeholder in the template, or expansion fails because
        // the variable is missing.
        urlVariables.put("aQuery", aQuery);

        final HttpHeaders httpHeaders = new HttpHeaders();

        final HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        // getBody holds the SearchResponse read by a matching converter; it can be null when the
        // reply has no body.
        final ResponseEntity<SearchResponse> responseEntity = restTemplate.exchange(rootUrl.concat("/search?q={aQuery}"), HttpMethod.GET, requestEntity, SearchResponse.class, urlVariables);
        return responseEntity.getBody();
    }

    @Override
    public SearchResponse search(String aLat, String aLng, String aDist)
    {
        // Populate the HTTP Request Entity
        final HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("aLat", aLat);
        urlVariables.put("aLng", aLng);
        urlVariables.put("aDist", aDist);

        final HttpHeaders httpHeaders = new HttpHeaders();

        final HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        // Example: aLat 51.5, aLng -0.1 and aDist 10 give rootUrl/search?near=51.5,-0.1,10, all
        // three packed into one near parameter.
        final ResponseEntity<SearchResponse> responseEntity = restTemplate.exchange(rootUrl.concat("/search?near={aLat},{aLng},{aDist}"), HttpMethod.GET, requestEntity, SearchResponse.class, urlVariables);
        return responseEntity.getBody();
    }

    @Override
    public SignInResponse loginWithFacebookToken(String aToken)
    {
        // Populate the HTTP Request Entity
        final HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("aToken", aToken);

        final HttpHeaders httpHeaders = new HttpHeaders();

        final HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        // The token travels as a path segment of a GET, not in a header or a body.
        final ResponseEntity<SignInResponse> responseEntity = restTemplate.exchange(rootUrl.concat("/app/authcallback/{aToken}"), HttpMethod.GET, requestEntity, SignInResponse.class, urlVariables);
        return responseEntity.getBody();
    }

    @Override
    public ItemResponse fetch(String aCategory, String aSubCategory, String aId)
    {
        final HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("aCategory", aCategory);
        urlVariables.put("aSubCategory", aSubCategory);
        urlVariables.put("aId", aId);

        final HttpHeaders httpHeaders = new HttpHeaders();

        final HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        // Example: aCategory studio, aSubCategory x and aId 42 request rootUrl/studio/x/42.
        final ResponseEntity<ItemResponse> responseEntity = restTemplate.exchange(rootUrl.concat("/{aCategory}/{aSubCategory}/{aId}"), HttpMethod.GET, requestEntity, ItemResponse.class, urlVariables);
        return responseEntity.getBody();
    }

    @Override
    public SearchResponse search(String aCategory, String aQuery)
    {
        final HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("aCategory", aCategory);
        urlVariables.put("aQuery", aQuery);

        final HttpHeaders httpHeaders = new HttpHeaders();

        final HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        // Same search as the one-argument form, scoped under a category path: aCategory artist and
        // aQuery ink give rootUrl/artist/search?q=ink.
        final ResponseEntity<SearchResponse> responseEntity = restTemplate.exchange(rootUrl.concat("/{aCategory}/search?q={aQuery}"), HttpMethod.GET, requestEntity, SearchResponse.class, urlVariables);
        return responseEntity.getBody();
    }

    @Override
    public ItemResponse fetch(String aCategory, String aId)
    {
        final HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("aCategory", aCategory);
        urlVariables.put("aId", aId);

        final HttpHeaders httpHeaders = new HttpHeaders();

        final HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        final ResponseEntity<ItemResponse> responseEntity = restTemplate.exchange(rootUrl.concat("/{aCategory}/{aId}"), HttpMethod.GET, requestEntity, ItemResponse.class, urlVariables);
        return responseEntity.getBody();
    }

    @Override
    public void main()
    {
        final HttpHeaders httpHeaders = new HttpHeaders();

        final HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

        // With a null response type RestTemplate reads no body, so getBody below yields null and
        // the call's only effects are the GET itself and any exception it raises.
        final ResponseEntity<Object> responseEntity = restTemplate.exchange(rootUrl.concat("/"), HttpMethod.GET, requestEntity, null);
        responseEntity.getBody();
    }

    @Override
    public void comment(String aCategory, String aId, Comment aComment)
    {
        final HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("aCategory", aCategory);
        urlVariables.put("aId", aId);

        final HttpHeaders httpHeaders = new HttpHeaders();

        final HttpEntity<Comment> requestEntity = new HttpEntity<Comment>(aComment, httpHeaders);

        // The Comment is written by whichever registered converter accepts its type; the null
        // response type means any reply body is ignored.
        restTemplate.exchange(rootUrl.concat("/{aCategory}/{aId}/comment"), HttpMethod.PUT, requestEntity, null, urlVariables);
    }

    @Override
    public void rate(String aCategory, String aId, Rating aRating)
    {
        final HashMap<String, Object> urlVariables = new HashMap<String, Object>();
        urlVariables.put("aCategory", aCategory);
        urlVariables.put("aId", aId);

        final HttpHeaders httpHeaders = new HttpHeaders();

        final HttpEntity<Rating> requestEntity = new HttpEntity<Rating>(aRating, httpHeaders);

        // Same PUT pattern as comment, sent to the rating sub-path.
        restTemplate.exchange(rootUrl.concat("/{aCategory}/{aId}/rating"), HttpMethod.PUT, requestEntity, null, urlVariables);
    }
}
