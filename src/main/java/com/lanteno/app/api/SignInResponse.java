/*
 * Carries the user id and name that Jackson reads from a JSON object's "id" and "name" fields,
 * ignoring every other field.
 */
package com.lanteno.app.api;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The user that a Facebook token signs in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SignInResponse {

    @JsonProperty("id")
    protected String userId;
    @JsonProperty("name")
    protected String userName;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

}
