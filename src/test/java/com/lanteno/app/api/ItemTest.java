/*
 * Reads Item and ItemResponse from small JSON snippets with Jackson and checks the values the app
 * derives from them: categories and their labels, contact order and titles, opening hours, which
 * item a response holds and whether the user has rated. The application context supplies the
 * string resources the labels come from.
 */
package com.lanteno.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanteno.app.R;
import com.lanteno.app.api.Item.ItemCategory;

import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of Item and ItemResponse that the server's answers go through.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemTest {

    private final ObjectMapper mapper = new ObjectMapper();
    private final Context context = RuntimeEnvironment.getApplication();

    private Item item(String json) throws Exception {
        // Every single quote becomes a double quote, so these snippets cannot hold an apostrophe
        // inside a value.
        return mapper.readValue(json.replace('\'', '"'), Item.class);
    }

    @Test
    public void categoriesComeFromBusinessDirectionInAFixedOrder() throws Exception {
        // The unknown direction is dropped and the repeated one counts once; the list follows a
        // fixed category order, tattoo before permanent makeup, not the order given.
        Item item = item("{'category':'studio','businessDirection':['s_permmakup','unknown','s_tattoo','s_tattoo']}");
        assertEquals(List.of(ItemCategory.ItemCategoryTattooStudio, ItemCategory.ItemCategoryPermanentMakeup), item.getCategories());
        assertEquals("Tattoo studio, Permanent makeup", item.getCategoriesString(context));
        // A studio with no businessDirection has no categories; the leading space shows that
        // whitespace before the object is accepted.
        assertTrue(item(" {'category':'studio'}").getCategories().isEmpty());
    }

    @Test
    public void theCategoryValueFollowsThePriorityOfTheStudioKinds() throws Exception {
        // Piercing wins over body modification, which wins over permanent makeup, whatever their
        // order in the array; a studio with no direction falls back to tattoo studio.
        assertEquals(ItemCategory.ItemCategoryPiercing, item("{'category':'studio','businessDirection':['s_permmakup','s_bodymod','s_piercing']}").getCategoryValue());
        assertEquals(ItemCategory.ItemCategoryBodyModification, item("{'category':'studio','businessDirection':['s_permmakup','s_bodymod']}").getCategoryValue());
        assertEquals(ItemCategory.ItemCategoryTattooStudio, item("{'category':'studio'}").getCategoryValue());
        assertEquals(ItemCategory.ItemCategoryModelAgency, item("{'category':'modelagency'}").getCategoryValue());
        // The gallery category maps to the museum value.
        assertEquals(ItemCategory.ItemCategoryMuseum, item("{'category':'gallery'}").getCategoryValue());

        // The reverse mapping puts studio kinds under a studio/ prefix and other categories as
        // their plain name; null gives null.
        assertEquals("studio/laserrem", Item.getCategoryString(ItemCategory.ItemCategoryLaserRemoval));
        assertEquals("modelagency", Item.getCategoryString(ItemCategory.ItemCategoryModelAgency));
        // The cast selects the ItemCategory overload of getCategoryString rather than the Context
        // one.
        assertNull(Item.getCategoryString((ItemCategory) null));
    }

    @Test
    public void anArtistIsLabelledAsAnArtist() throws Exception {
        Item artist = item("{'category':'artist'}");
        assertEquals(context.getString(R.string.artist), artist.getCategoryString(context));
        // Whether the label comes from the artist category alone or from the category list, it is
        // the single word artist.
        artist.getCategories().add(ItemCategory.ItemCategoryArtist);
        assertEquals(context.getString(R.string.artist), artist.getCategoriesString(context));
    }

    @Test
    public void contactsComeInAFixedOrderWithTheirTitles() throws Exception {
        Item item = item("{'social_profiles':{'twitter_url':'tw','facebook_url':'fb'},"
                + "'contacts':{'email':'e','website':'w','fax':'f','phone_2':'p2','phone_1':'p1'}}");
        StringBuilder values = new StringBuilder();
        StringBuilder titles = new StringBuilder();
        // Values and titles are collected side by side, so a wrong pairing shows up in one of the
        // two strings.
        for (Item.ContactDetails cd : item.getContacts()) {
            values.append(cd.value).append(' ');
            titles.append(context.getString(cd.getTitle())).append(' ');
        }
        // Phones come first, phone_1 before phone_2, then fax, website and email, then Facebook
        // before Twitter, whatever the key order in the JSON; both phones share the title Phone.
        assertEquals("p1 p2 f w e fb tw ", values.toString());
        assertEquals("Phone Phone Fax Website Email Facebook Twitter ", titles.toString());
        assertTrue(item("{}").getContacts().isEmpty());
    }

    @Test
    public void openingHoursComeFromThePeriods() throws Exception {
        // Day 0 is Sunday and times are hhmm integers, so 930 prints as 09:30.
        Item item = item("{'opening_hours':{'periods':["
                + "{'open':{'day':1,'time':930},'close':{'day':1,'time':1745}},"
                + "{'open':{'day':0},'close':{}},"
                + "{'open':{'day':2,'time':0}}]}}");
        List<Item.ScheduleDay> days = item.getOpeningHours();
        assertEquals(3, days.size());
        assertEquals(R.string.monday, days.get(0).getDayName());
        assertEquals("09:30 - 17:45", days.get(0).getValue(context));
        assertEquals(R.string.sunday, days.get(1).getDayName());
        // Missing times count as 0, giving 00:00 - 00:00.
        assertEquals("00:00 - 00:00", days.get(1).getValue(context));
        // Open around the clock: no close entry.
        assertEquals(R.string.tuesday, days.get(2).getDayName());
        assertEquals("00:00 - 00:00", days.get(2).getValue(context));
        // The constructor takes day, opening time and closing time directly; day 6 is Saturday.
        assertEquals(R.string.saturday, item.new ScheduleDay(6, 1005, 2300).getDayName());
        assertEquals("10:05 - 23:00", item.new ScheduleDay(6, 1005, 2300).getValue(context));
        // A day outside 0 to 6 gives -1 instead of a string resource.
        assertEquals(-1, item.new ScheduleDay(7, 0, 0).getDayName());
        assertTrue(item("{}").getOpeningHours().isEmpty());
    }

    @Test
    public void anItemResponseGivesTheFirstItemKeyAndWhetherTheUserRated() throws Exception {
        // Given artist and museum, the response's item comes from museum even though artist is
        // first in the JSON; an empty rating list means not rated.
        ItemResponse response = mapper.readValue("{\"artist\":{\"name\":\"A\"},\"museum\":{\"name\":\"M\"},\"totalRateByParams\":[]}", ItemResponse.class);
        assertEquals("M", response.getItem().getName());
        assertFalse(response.isRated());
        assertNull(mapper.readValue("{}", ItemResponse.class).getItem());
        // An entry with only price does not count as rated; one with quality does.
        assertFalse(mapper.readValue("{\"totalRateByParams\":[{\"price\":3}]}", ItemResponse.class).isRated());
        assertTrue(mapper.readValue("{\"totalRateByParams\":[{\"quality\":4}]}", ItemResponse.class).isRated());
    }

}
