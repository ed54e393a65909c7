/*
 * Checks how ItemListAdapter orders the list it is given, sorting it in place, and which crown
 * drawables its rows show for a rating. Items are built as museums from JSON with a name, rating
 * and review count, and rows are inflated with a plain activity as their context.
 */
package com.lanteno.app.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.lanteno.app.R;
import com.lanteno.app.api.Item;
import com.lanteno.app.utils.ItemListAdapter.SortType;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The list's order and crowns.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemListAdapterTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private static Item item(String name, float rating, int count) throws Exception {
        // The count goes into the reviewed field, by which the RatingCount sort orders the items.
        return new ObjectMapper().readValue("{\"category\":\"museum\",\"name\":\"" + name + "\",\"rating\":" + rating + ",\"reviewed\":" + count + "}", Item.class);
    }

    private static List<String> names(List<Item> items) {
        List<String> names = new ArrayList<String>();
        for (Item item : items) {
            names.add(item.getName());
        }
        return names;
    }

    @Test
    public void sortsByRatingByCountAndByNameEitherWay() throws Exception {
        ArrayList<Item> items = new ArrayList<Item>(List.of(item("b", 2, 30), item("C", 4, 10), item("a", 3, 20), item("B", 3, 5)));
        ItemListAdapter adapter = new ItemListAdapter(activity, items);

        // New adapters list the highest rating first; equal ratings come out reversed.
        assertEquals(List.of("C", "B", "a", "b"), names(items));
        // false sorts ascending by count: 5, 10, 20, 30 gives B, C, a, b.
        adapter.sort(SortType.RatingCount, false);
        assertEquals(List.of("B", "C", "a", "b"), names(items));
        // true gives the reverse, the highest count first.
        adapter.sort(SortType.RatingCount, true);
        assertEquals(List.of("b", "a", "C", "B"), names(items));
        // Names compare without case; "b" and "B" keep their order.
        adapter.sort(SortType.Name, false);
        assertEquals(List.of("a", "b", "B", "C"), names(items));
        // Descending puts B before b, the exact reverse of the ascending result.
        adapter.sort(SortType.Name, true);
        assertEquals(List.of("C", "B", "b", "a"), names(items));
        // getItem reads the sorted list, so position 0 is now C.
        assertEquals("C", adapter.getItem(0).getName());
    }

    @Test
    public void crownsFollowTheRatingThresholds() throws Exception {
        float[] ratings = { 0.4f, 0.5f, 3.7f, 5f };
        int off = R.drawable.crown_off, half = R.drawable.crown_half, on = R.drawable.crown_on;
        // One row per rating: 0.4 shows no crown, 0.5 a half first crown, 3.7 three full, a half
        // and an empty one, 5 all five full; the fractional parts 0.5 and 0.7 give a half crown,
        // 0.4 does not.
        int[][] expected = { { off, off, off, off, off }, { half, off, off, off, off }, { on, on, on, half, off }, { on, on, on, on, on } };
        int[] crowns = { R.id.crown1, R.id.crown2, R.id.crown3, R.id.crown4, R.id.crown5 };
        for (int r = 0; r < ratings.length; r++) {
            ItemListAdapter adapter = new ItemListAdapter(activity, new ArrayList<Item>(List.of(item("x", ratings[r], 1))));
            // A null convertView makes the adapter inflate a new row.
            View row = adapter.getView(0, null, null);
            for (int c = 0; c < crowns.length; c++) {
                ImageView crown = (ImageView) row.findViewById(crowns[c]);
                assertEquals("rating " + ratings[r] + " crown " + (c + 1), expected[r][c], shadowOf(crown.getDrawable()).getCreatedFromResId());
            }
        }
    }

}
