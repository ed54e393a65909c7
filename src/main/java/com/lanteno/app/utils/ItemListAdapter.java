package com.lanteno.app.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanteno.app.R;
import com.lanteno.app.api.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The caller's list is shared with ArrayAdapter, not copied, so sorting here reorders both the
 * caller's list and the rows the base adapter shows.
 */
public class ItemListAdapter extends ArrayAdapter<Item>
{
    /**
     * The activity containing the list
     */
    private final Activity     context;
    
    /**
     * A list of all the items
     */
    private final ArrayList<Item> items;
    
    /**
     * An enum to denote the different methods available for sorting the items
     */
    public static enum SortType
    {
        RatingCount,
        Rating,
        Name 
    }

    /**
     * Constructor
     * 
     * @param aContext the activity containing the list
     * @param aItems all the {@link Item} objects that will be displayed
     */
    public ItemListAdapter(Activity aContext, ArrayList<Item> aItems)
    {
        super(aContext, R.layout.item_row_layout, aItems);
        context = aContext;
        items = aItems;
        // The initial order is highest rating first, because the comparator sorts ascending and
        // the true flag reverses the result.
        sort(SortType.Rating, true);
    }
    
    /**
     * Sort the items by a particular method and sequence
     * @param aSort the sort method
     * @param aDescending true to reverse the order produced by the comparator, so the highest values come first
     */
    public void sort(SortType aSort, boolean aDescending) {
        switch (aSort) {
            case RatingCount:
                Collections.sort(items, new ItemListAdapter.RatingCountComparator());
                break;
            case Rating:
                Collections.sort(items, new ItemListAdapter.RatingComparator());
                break;
            case Name:
                Collections.sort(items, new ItemListAdapter.NameComparator());
                break;
        }
        // Collections.sort is stable, so reversing afterwards also flips ties: items A and B, both
        // rated 4.0 and in that order, come out as B, A.
        if (aDescending) {
            Collections.reverse(items);
        }
        // The list was changed directly rather than through ArrayAdapter methods, so the list must
        // be told to redraw.
        notifyDataSetChanged();
    }
    
    @Override
    public Item getItem(int position) {
        return items.get(position);
    }
    
    /**
     * Return the {@link View} object to be placed in the list at position {@code aPosition}
     * 
     * @param aPosition the position in the list of the view
     * @param aConvertView the view being passed around
     * @param aParent ViewGroup
     * @return the {@link View} object to be placed in the list
     */
    @Override
    public View getView(int aPosition, View aConvertView, ViewGroup aParent)
    {
        View rowView = aConvertView;

        // reuse views
        if (rowView == null)
        {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.item_row_layout, null);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = (TextView) rowView.findViewById(R.id.title);
            viewHolder.subtitle = (TextView) rowView.findViewById(R.id.subtitle);
            viewHolder.image = (ImageView)rowView.findViewById(R.id.list_image);
            viewHolder.crown1 = (ImageView)rowView.findViewById(R.id.crown1);
            viewHolder.crown2 = (ImageView)rowView.findViewById(R.id.crown2);
            viewHolder.crown3 = (ImageView)rowView.findViewById(R.id.crown3);
            viewHolder.crown4 = (ImageView)rowView.findViewById(R.id.crown4);
            viewHolder.crown5 = (ImageView)rowView.findViewById(R.id.crown5);
            viewHolder.ratingsLabel = (TextView) rowView.findViewById(R.id.ratingsLabel);
            
            rowView.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        // Every holder field is overwritten on each bind, because a recycled row still shows the
        // previous item's data.
        Item item = items.get(aPosition);
        holder.id = item.getId();
        holder.title.setText(StringEscapeUtils.unescapeHtml4(item.getName()));
        holder.subtitle.setText(StringEscapeUtils.unescapeHtml4(item.getCategoriesString(getContext())));
        holder.image.setImageResource(getDrawableForCategory(item));
        
        updateRatings(holder, item);

        return rowView;
    }
    
    /**
     * Update the rating crown images to reflect the current rating
     * @param aHolder
     * @param aItem
     */
    private void updateRatings(ViewHolder aHolder, Item aItem)
    {
        // getRating() must not be null: unboxing it here, and compareTo in RatingComparator, would
        // throw NullPointerException.
        float rating = aItem.getRating();
        // The plural suffix is empty only for exactly one rating, so a count of zero reads as
        // plural.
        aHolder.ratingsLabel.setText(context.getString(R.string.ratings_label, aItem.getRatingCount(), aItem.getRatingCount() == 1 ? "" :"s"));
        
        // Default to good rating
        aHolder.crown1.setImageResource(R.drawable.crown_on);
        aHolder.crown2.setImageResource(R.drawable.crown_on);
        aHolder.crown3.setImageResource(R.drawable.crown_on);
        aHolder.crown4.setImageResource(R.drawable.crown_on);
        aHolder.crown5.setImageResource(R.drawable.crown_on);
        
        // Less than the first crown being on
        if (rating < 0.5) {
            aHolder.crown1.setImageResource(R.drawable.crown_off);
        } else if (rating < 1) {
            aHolder.crown1.setImageResource(R.drawable.crown_half);
        }
        
        // Less than the second crown being on
        if (rating < 1.5) {
            aHolder.crown2.setImageResource(R.drawable.crown_off);
        } else if (rating < 2) {
            aHolder.crown2.setImageResource(R.drawable.crown_half);
        }
        
        // Less than the third crown being on
        if (rating < 2.5) {
            aHolder.crown3.setImageResource(R.drawable.crown_off);
        } else if (rating < 3) {
            aHolder.crown3.setImageResource(R.drawable.crown_half);
        }
        
        // Less than the fourth crown being on
        if (rating < 3.5) {
            aHolder.crown4.setImageResource(R.drawable.crown_off);
        } else if (rating < 4) {
            aHolder.crown4.setImageResource(R.drawable.crown_half);
        }
        
        // Less than the fifth crown being on
        if (rating < 4.5) {
            aHolder.crown5.setImageResource(R.drawable.crown_off);
        } else if (rating < 5) {
            aHolder.crown5.setImageResource(R.drawable.crown_half);
        }
    }

    /**
     * Get Drawable resource id for category
     * 
     * @param aItem
     * @return resource id
     */
    private int getDrawableForCategory(Item aItem)
    {
        // Any category not matched below falls back to the studio icon; a null category value
        // makes the switch throw NullPointerException.
        int drawable = R.drawable.ic_studio;

        switch (aItem.getCategoryValue())
        {
            case ItemCategoryArtist:
                drawable = R.drawable.ic_artist;
                break;

            case ItemCategoryConvention:
                drawable = R.drawable.ic_convention;
                break;

            case ItemCategoryMagazine:
                drawable = R.drawable.ic_magazine;
                break;

            case ItemCategoryModelAgency:
                drawable = R.drawable.ic_model_agency;
                break;

            case ItemCategoryModel:
                drawable = R.drawable.ic_model;
                break;

            case ItemCategoryMuseum:
                drawable = R.drawable.ic_museum;
                break;

            case ItemCategoryBodyModification:
                drawable = R.drawable.ic_body_modification;
                break;

            case ItemCategoryPiercing:
                drawable = R.drawable.ic_piercing;
                break;

            case ItemCategoryLaserRemoval:
                drawable = R.drawable.ic_laser_removal;
                break;

            case ItemCategoryPermanentMakeup:
                drawable = R.drawable.ic_makeup;
                break;

            default:
                drawable = R.drawable.ic_studio;
                break;
        }
        return drawable;
    }

    /**
     * Class to represent a view list item
     */
    static class ViewHolder
    {
        /**
         * Set on every bind to the id of the item shown in this row.
         */
        public String id;
        public TextView  title;
        public TextView  subtitle;
        public TextView  ratingsLabel;
        public ImageView image;
        public ImageView crown1;
        public ImageView crown2;
        public ImageView crown3;
        public ImageView crown4;
        public ImageView crown5;
    }

    /**
     * Class to represent an comparator that can compare two items by their rating count
     */
    public class RatingCountComparator implements Comparator<Item>  {
        
        /**
         * Constructor
         */
        public RatingCountComparator() {
        }
        
        /**
         * Compares two items by their number of ratings
         */
        public int compare(Item lhs, Item rhs) {
              // Integer.compare cannot overflow, as subtracting one count from the other could.
              if(lhs == rhs) {
                return 0;
              }

              return Integer.compare(lhs.getRatingCount(), rhs.getRatingCount());
        }
    }
    
    /**
     * Class to represent an comparator that can compare two items by their ratings
     */
    public class RatingComparator implements Comparator<Item>  {
        
        /**
         * Constructor
         */
        public RatingComparator() {
        }
        
        /**
         * Compares two items
         */
        public int compare(Item lhs, Item rhs) {
              if(lhs == rhs) {
                return 0;
              }

              // Ascending by rating; the constructor and sort(..., true) reverse this to highest
              // first.
              return lhs.getRating().compareTo(rhs.getRating());
        }
    }

    /**
     * Class to represent an comparator that can compare two items by their name
     */
    public class NameComparator implements Comparator<Item>  {
        
        /**
         * Constructor
         */
        public NameComparator() {
        }
        
        /**
         * Compares two items
         */
        public int compare(Item lhs, Item rhs) {
            if(lhs == rhs) {
              return 0;
            }
            
            // The comparison ignores case, so names that differ only in case tie and keep their
            // relative order from the stable sort. A null name throws.
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    }
}
