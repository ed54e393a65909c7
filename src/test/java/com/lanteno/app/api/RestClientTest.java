package com.lanteno.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanteno.app.SessionManager;
import com.lanteno.app.TestSupport;

import apistub.ApiServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Each public call of RestClient_ against the API stand-in, with the interceptor
 * that the app's initAuth puts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    /**
     * Id of the sample studio Ink & Iron Tattoo, which starts with twelve ratings averaging 4.5.
     */
    private static final String INK_AND_IRON = "51535f14ff5e99f41f0003e7";

    private ApiServer server;
    private RestClient_ client;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        client = new RestClient_();
        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();
        // The interceptor list is replaced by this one entry, so whether a rating is accepted
        // follows the session state each test sets.
        interceptors.add(HttpBasicAuthenticatorInterceptor_.getInstance_(RuntimeEnvironment.getApplication()));
        client.getRestTemplate().setInterceptors(interceptors);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> names(SearchResponse response) {
        List<String> names = new ArrayList<String>();
        for (Item item : response.getItems()) {
            names.add(item.getName());
        }
        return names;
    }

    @Test
    public void searchesByNameByCategoryAndByDistance() {
        // The name search ignores case: INK finds six items, each containing ink in some case.
        List<String> byName = names(client.search("INK"));
        assertEquals(6, byName.size());
        for (String name : byName) {
            assertTrue(name, name.toLowerCase().contains("ink"));
        }

        // The piercing category string with an empty query returns the two piercing studios in the
        // sample.
        assertEquals(List.of("Ink &amp; Iron Tattoo", "Nordic Piercing Lounge"), names(client.search(Item.getCategoryString(Item.ItemCategory.ItemCategoryPiercing), "")));
        // Category and text together narrow the result to one artist.
        assertEquals(List.of("Inka Sommer"), names(client.search("artist", "ink")));

        // Latitude, longitude and radius all go as strings; nine sample items fall inside, the
        // museum among them and the Berlin studio left out.
        List<String> near = names(client.search("53.5511", "9.9937", "15000"));
        assertEquals(9, near.size());
        assertTrue(near.contains("Museum of Skin Art"));
        assertFalse(near.contains("Berlin Black Ink"));
    }

    @Test
    public void fetchesAnItemUnderItsCategoryInBothForms() {
        ItemResponse response = client.fetch("studio", INK_AND_IRON);
        assertEquals("Ink &amp; Iron Tattoo", response.getItem().getName());
        // The latitude comes back as a number and is compared within 0.00001.
        assertEquals(53.5497, response.getItem().getLat(), 0.00001);
        assertFalse(response.isRated());

        // The three-argument form adds a subcategory and returns the same item.
        assertEquals(INK_AND_IRON, client.fetch("studio", "piercing", INK_AND_IRON).getItem().getId());
    }

    @Test
    public void aSignedInUsersRatingAndCommentShowInTheNextFetch() {
        // Sets the session directly, so the rating and comment go out as Anna Berg without signing
        // in.
        SessionManager.getInstance().setUserInfo("u-anna", "Anna Berg");
        Rating rating = new Rating();
        rating.setQuality(5);
        rating.setCleanness(5);
        rating.setService(5);
        rating.setPrice(5);
        rating.setAtmosphere(5);
        client.rate("studio", INK_AND_IRON, rating);

        Comment comment = new Comment();
        comment.setText("Clean and friendly");
        client.comment("studio", INK_AND_IRON, comment);

        ItemResponse response = client.fetch("studio", INK_AND_IRON);
        Item item = response.getItem();
        assertTrue(response.isRated());
        assertEquals(13, item.getRatingCount());
        // Twelve ratings averaging 4.5 plus one of 5: (54 + 5) / 13 = 59 / 13, about 4.538.
        assertEquals((4.5f * 12 + 5) / 13, item.getRating(), 0.0001);
        // The new comment is last in the list and carries the session user's name.
        Item.Comment last = item.getComments().get(item.getComments().size() - 1);
        assertEquals("Clean and friendly", last.getText());
        assertEquals("Anna Berg", last.getUsername());
    }

    @Test
    public void signedOutTheServerRefusesARating() {
        // With no session the server answers 401, and the client throws HttpClientErrorException.
        SessionManager.getInstance().clearSession();
        try {
            client.rate("studio", INK_AND_IRON, new Rating());
            fail("rated without credentials");
        } catch (HttpClientErrorException e) {
            assertEquals(HttpStatus.UNAUTHORIZED, e.getStatusCode());
        }
        // The refused rating leaves the count at twelve.
        assertEquals(12, client.fetch("studio", INK_AND_IRON).getItem().getRatingCount());
    }

    @Test
    public void signsInWithAFacebookTokenAndRefusesAnUnknownOne() {
        // A known token returns the user's id and name; an unknown one is refused with 401.
        SignInResponse response = client.loginWithFacebookToken("fb-token-jonas");
        assertEquals("u-jonas", response.getUserId());
        assertEquals("Jonas Meier", response.getUserName());
        try {
            client.loginWithFacebookToken("fb-token-nobody");
            fail("signed in with an unknown token");
        } catch (HttpClientErrorException e) {
            assertEquals(HttpStatus.UNAUTHORIZED, e.getStatusCode());
        }
        client.main();
    }

}
