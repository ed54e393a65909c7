/*
 * Models one directory listing bound from JSON by Jackson, reshaping several properties on the way
 * in: image entries shrink to one URL each, geometry keeps only its location map, business codes
 * become ItemCategory values, and opening hours keep only the periods list. Getters build display
 * data on demand, turning the stored maps into ContactDetails and ScheduleDay objects. They also
 * combine the category string with the categories list to get an enum value, a path string or a
 * label localized through a Context. getCategoryValue relies on setCategories, so both must agree
 * on the studio kinds.
 */
package com.lanteno.app.api;

import android.content.Context;

import com.lanteno.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * JSON properties with no matching field or setter are skipped instead of failing the whole parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Item {
    /**
     * The first five values are studio kinds, the only ones setCategories adds; the rest are
     * picked by getCategoryValue from the category string.
     */
    public static enum ItemCategory {
        ItemCategoryTattooStudio,
        ItemCategoryPiercing,
        ItemCategoryBodyModification,
        ItemCategoryLaserRemoval,
        ItemCategoryPermanentMakeup,
        ItemCategoryArtist,
        ItemCategoryConvention,
        ItemCategoryMagazine,
        ItemCategoryModel,
        ItemCategoryModelAgency,
        ItemCategoryMuseum,
    }

    /**
     * getContacts picks the type from the source key, and getTitle maps it to a label resource.
     */
    public static enum ContactDetailType {
        ContactDetailTypePhone,
        ContactDetailTypeFax,
        ContactDetailTypeWebsite,
        ContactDetailTypeEmail,
        ContactDetailTypeFacebook,
        ContactDetailTypeTwitter,
    }

    /**
     * An inner, non-static class, so each instance holds a reference to the Item that getContacts
     * built it from.
     */
    public class ContactDetails {

        public ContactDetailType type;
        public String value;

        public ContactDetails(ContactDetailType aType, String aValue) {
            type = aType;
            value = aValue;
        }

        /**
         * Phone has no case of its own and keeps the starting phone label.
         */
        public int getTitle() {
            int title = R.string.phone;

            switch (type)
            {
                case ContactDetailTypeEmail:
                    title = R.string.email;
                    break;
                case ContactDetailTypeWebsite:
                    title = R.string.website;
                    break;
                case ContactDetailTypeFax:
                    title = R.string.fax;
                    break;
                case ContactDetailTypeFacebook:
                    title = R.string.facebook;
                    break;
                case ContactDetailTypeTwitter:
                    title = R.string.twitter;
                    break;
            }

            return title;
        }
    }

    /**
     * day counts from 0 for Sunday to 6 for Saturday, and both times are packed as hours times 100
     * plus minutes.
     */
    public class ScheduleDay {

        public int day;
        public int openTime;
        public int closeTime;

        public ScheduleDay(int aDay, int aOpenTime, int aCloseTime) {
            day = aDay;
            openTime = aOpenTime;
            closeTime = aCloseTime;
        }

        public int getDayName() {
            // A day outside 0 to 6 keeps -1, which callers must check before using it as a
            // resource id.
            int dayName = -1;
            switch (day) {
                case 0:
                    dayName = R.string.sunday;
                    break;
                case 1:
                    dayName = R.string.monday;
                    break;
                case 2:
                    dayName = R.string.tuesday;
                    break;
                case 3:
                    dayName = R.string.wednesday;
                    break;
                case 4:
                    dayName = R.string.thursday;
                    break;
                case 5:
                    dayName = R.string.friday;
                    break;
                case 6:
                    dayName = R.string.saturday;
                    break;
            }
            return dayName;
        }

        /**
         * Splits each packed time by dividing by 100. For example, openTime 930 and closeTime 1800
         * give "09", "30", "18" and "00", passed in that order to the open_day format string.
         */
        public String getValue(Context aContext) {
            int openHours = openTime / 100;
            int openMinutes = openTime % 100;
            int closeHours = closeTime / 100;
            int closeMinutes = closeTime % 100;

            return aContext.getString(R.string.open_day, pad(openHours), pad(openMinutes), pad(closeHours), pad(closeMinutes));
        }

        /**
         * Adds a leading zero only below 10, so 5 becomes "05" while 30 stays "30".
         */
        private String pad(int aValue) {
            return aValue < 10 ? "0" + Integer.toString(aValue) : Integer.toString(aValue);
        }
    }

    @JsonProperty("_id")
    protected String id;
    @JsonProperty("name")
    protected String name;
    @JsonProperty("category")
    protected String category;
    /**
     * Has no JSON property of its own; setCategories fills it from "businessDirection", and the
     * constructor starts it empty.
     */
    protected ArrayList<ItemCategory> categories;
    @JsonProperty("icon")
    protected String icon;
    @JsonProperty("description")
    protected String subtitle;
    @JsonProperty("formatted_address")
    protected String address;
    /**
     * Set by setLocation from the "geometry" object. getLat and getLng parse its string "lat" and
     * "lng" entries.
     */
    protected HashMap<String, String> location;
    protected Double lat;
    protected Double lng;

    @JsonProperty("rating")
    protected Float rating;
    @JsonProperty("reviewed")
    protected int ratingCount;
    @JsonProperty("ratings")
    protected ArrayList<HashMap> ratings;
    @JsonProperty("accepts")
    public ArrayList<String> accepts;
    @JsonProperty("comments")
    public ArrayList<Comment> comments;

    /**
     * getContacts reads the keys phone_1, phone_2, fax, website and email from this map.
     */
    @JsonProperty("contacts")
    protected HashMap<String, String> contacts;
    /**
     * getContacts reads the keys facebook_url and twitter_url from this map.
     */
    @JsonProperty("social_profiles")
    protected HashMap<String, String> social_profiles;
    protected ArrayList<String> images;

    /**
     * Raw period maps from "opening_hours"; getOpeningHours turns them into ScheduleDay objects.
     */
    protected ArrayList<HashMap> openingHours;
    
    /**
     * Starting with an empty list lets containsCategory, getCategoryValue and getCategoriesString
     * run when the JSON has no "businessDirection".
     */
    public Item() {
        categories = new ArrayList<ItemCategory>();
    }
    
    /**
     * Holds one user comment. Jackson fills it through the setters and skips any extra properties.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Comment {
        
        protected String username;
        protected String text;
        
        public String getUsername() {
            return username;
        }
        public void setUsername(String username) {
            this.username = username;
        }
        public String getText() {
            return text;
        }
        public void setText(String text) {
            this.text = text;
        }

    }

    /**
     * Prefers the "hi_res" URL and falls back to "thumbnail". An entry with neither is dropped, so
     * [{hi_res:a, thumbnail:b}, {thumbnail:c}, {}] gives [a, c].
     */
    @JsonProperty("images")
    public void setImages(ArrayList<LinkedHashMap<String, String>> aImages) {
        // A fresh list each call replaces any earlier images instead of appending to them.
        images = new ArrayList<String>();

        for (LinkedHashMap<String, String> image : aImages) {
            String imageUrl = image.get("hi_res");
            if (imageUrl == null) {
                imageUrl = image.get("thumbnail");
            }

            if (imageUrl != null) {
                images.add(imageUrl);
            }
        }
    }

    public ArrayList<String> getImages() {
        return images;
    }

    /**
     * Keeps only the "location" entry of the geometry object and drops any other keys there.
     */
    @JsonProperty("geometry")
    public void setLocation(Map<String, HashMap<String, String>> geometry) {
        this.location = geometry.get("location");
    }

    public HashMap<String, String> getLocation() {
        return location;
    }
    
    /**
     * Returns null when there is no location or no "lat" key. A value that is not a number makes
     * Double.parseDouble throw NumberFormatException.
     */
    public Double getLat() {
        Double lat = null;

        if (getLocation() != null && getLocation().get("lat") != null) {
            lat = Double.parseDouble(getLocation().get("lat"));
        }

        return lat;
    }
    
    /**
     * Works the same way as getLat, but reads the "lng" key.
     */
    public Double getLng() {
        Double lng = null;

        if (getLocation() != null && getLocation().get("lng") != null) {
            lng = Double.parseDouble(getLocation().get("lng"));
        }

        return lng;
    }

    /**
     * Output order follows the checks below, not the input, and unknown codes are ignored. For
     * example, ["s_permmakup", "x", "s_tattoo"] gives [TattooStudio, PermanentMakeup], and a null
     * or empty list gives an empty one.
     */
    @JsonProperty("businessDirection")
    public void setCategories(ArrayList<String> aBusinessDirections) {
        categories = new ArrayList<ItemCategory>();
        if (aBusinessDirections != null && aBusinessDirections.size() > 0) {
            if (aBusinessDirections.contains("s_tattoo")) {
                categories.add(ItemCategory.ItemCategoryTattooStudio);
            }
            if (aBusinessDirections.contains("s_piercing")) {
                categories.add(ItemCategory.ItemCategoryPiercing);
            }
            if (aBusinessDirections.contains("s_bodymod")) {
                categories.add(ItemCategory.ItemCategoryBodyModification);
            }
            if (aBusinessDirections.contains("s_laserrem")) {
                categories.add(ItemCategory.ItemCategoryLaserRemoval);
            }
            if (aBusinessDirections.contains("s_permmakup")) {
                categories.add(ItemCategory.ItemCategoryPermanentMakeup);
            }
        }
    }

    public ArrayList<ItemCategory> getCategories() {
        return categories;
    }

    /**
     * Keeps only the "periods" list. If it is absent, openingHours becomes null and
     * getOpeningHours returns an empty list.
     */
    @JsonProperty("opening_hours")
    public void setOpeningHours(Map<String, Object> schedule) {
        this.openingHours = (ArrayList<HashMap>)schedule.get("periods");
    }

    /**
     * A missing rating is replaced by 0 and stored, so every later read also returns 0.0f.
     */
    public Float getRating() {
        if (rating == null) {
            rating = 0.0f;
        }
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public ArrayList<HashMap> getRatings() {
        return ratings;
    }
    
    public ArrayList<String> getAccepts() {
        return accepts;
    }
    
    public ArrayList<Comment> getComments() {
        return comments;
    }

    /**
     * A null argument is stored as an empty list, so getRatings never returns null once this has
     * run.
     */
    public void setRatings(ArrayList<HashMap> ratings) {
        this.ratings = ratings == null ? new ArrayList<HashMap>() : ratings;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCategory() {
        return category;
    }

    /**
     * category must not be null, since equals is called on it. For "studio", the first match in
     * the order piercing, body modification, laser removal, permanent makeup wins, and tattoo
     * studio is the fallback. So categories [TattooStudio, Piercing] gives Piercing. Any string
     * not listed, including "museum", gives Museum.
     */
    public ItemCategory getCategoryValue() {
        ItemCategory value = ItemCategory.ItemCategoryMuseum;

        if (category.equals("studio")) {
            if (categories.contains(ItemCategory.ItemCategoryPiercing)) {
                value = ItemCategory.ItemCategoryPiercing;
            } else if (categories.contains(ItemCategory.ItemCategoryBodyModification)) {
                value = ItemCategory.ItemCategoryBodyModification;
            } else if (categories.contains(ItemCategory.ItemCategoryLaserRemoval)) {
                value = ItemCategory.ItemCategoryLaserRemoval;
            } else if (categories.contains(ItemCategory.ItemCategoryPermanentMakeup)) {
                value = ItemCategory.ItemCategoryPermanentMakeup;
            } else {
                value = ItemCategory.ItemCategoryTattooStudio;
            }
        } else if (category.equals("artist")) {
            value = ItemCategory.ItemCategoryArtist;
        } else if (category.equals("convention")) {
            value = ItemCategory.ItemCategoryConvention;
        } else if (category.equals("magazine")) {
            value = ItemCategory.ItemCategoryMagazine;
        } else if (category.equals("modelagency")) {
            value = ItemCategory.ItemCategoryModelAgency;
        } else if (category.equals("model")) {
            value = ItemCategory.ItemCategoryModel;
        }

        return value;
    }

    /**
     * Builds the path form of a category. Studio kinds become "studio/" plus the setCategories
     * code without its "s_" prefix, for example Piercing gives "studio/piercing". A null argument
     * gives null.
     */
    public static String getCategoryString(ItemCategory aCategory) {
        String category = null;
        if (aCategory != null) {
            switch (aCategory) {
                case ItemCategoryPiercing:
                    category = "studio/piercing";
                    break;
                case ItemCategoryBodyModification:
                    category = "studio/bodymod";
                    break;
                case ItemCategoryLaserRemoval:
                    category = "studio/laserrem";
                    break;
                case ItemCategoryPermanentMakeup:
                    category = "studio/permmakup";
                    break;
                case ItemCategoryTattooStudio:
                    category = "studio/tattoo";
                    break;
                case ItemCategoryArtist:
                    category = "artist";
                    break;
                case ItemCategoryConvention:
                    category = "convention";
                    break;
                case ItemCategoryMagazine:
                    category = "magazine";
                    break;
                case ItemCategoryModelAgency:
                    category = "modelagency";
                    break;
                case ItemCategoryModel:
                    category = "model";
                    break;
                case ItemCategoryMuseum:
                    category = "museum";
                    break;
            }
        }

        return category;
    }

    /**
     * Checks only the list from setCategories, so any kind other than the five studio kinds always
     * gives false.
     */
    public boolean containsCategory(ItemCategory aCategory) {
        return categories.contains(aCategory);
    }

    /**
     * Localizes getCategoryValue, so it inherits that method's rules, including the need for a
     * non-null category.
     */
    public String getCategoryString(Context aContext) {
        String categoryString = aContext.getString(R.string.tattoo_studio);

        switch (getCategoryValue()) {
            case ItemCategoryPiercing:
                categoryString = aContext.getString(R.string.piercing);
                break;
            case ItemCategoryBodyModification:
                categoryString = aContext.getString(R.string.body_modification);
                break;
            case ItemCategoryLaserRemoval:
                categoryString = aContext.getString(R.string.laser_removal);
                break;
            case ItemCategoryPermanentMakeup:
                categoryString = aContext.getString(R.string.permanent_makeup);
                break;
            case ItemCategoryTattooStudio:
                categoryString = aContext.getString(R.string.tattoo_studio);
                break;
            case ItemCategoryArtist:
                categoryString = aContext.getString(R.string.artist);
                break;
            case ItemCategoryConvention:
                categoryString = aContext.getString(R.string.convention);
                break;
            case ItemCategoryMagazine:
                categoryString = aContext.getString(R.string.magazine);
                break;
            case ItemCategoryModelAgency:
                categoryString = aContext.getString(R.string.model_agency);
                break;
            case ItemCategoryModel:
                categoryString = aContext.getString(R.string.model);
                break;
            case ItemCategoryMuseum:
                categoryString = aContext.getString(R.string.museum);
                break;
            default:
                break;
        }

        return categoryString;
    }

    /**
     * Joins a label for each entry of categories with ", ", putting the separator only between
     * labels. An empty list gives "".
     */
    public String getCategoriesString(Context aContext) {
        String categoriesString = "";
        if (categories != null) {
            for (ItemCategory category : categories) {
                if (categoriesString.length() != 0) {
                    categoriesString += ", ";
                }

                switch (category) {
                    case ItemCategoryPiercing:
                        categoriesString += aContext.getString(R.string.piercing);
                        break;
                    case ItemCategoryBodyModification:
                        categoriesString += aContext.getString(R.string.body_modification);
                        break;
                    case ItemCategoryLaserRemoval:
                        categoriesString += aContext.getString(R.string.laser_removal);
                        break;
                    case ItemCategoryPermanentMakeup:
                        categoriesString += aContext.getString(R.string.permanent_makeup);
                        break;
                    case ItemCategoryTattooStudio:
                        categoriesString += aContext.getString(R.string.tattoo_studio);
                        break;
                    case ItemCategoryArtist:
                        categoriesString += aContext.getString(R.string.artist);
                        break;
                    case ItemCategoryConvention:
                        categoriesString += aContext.getString(R.string.convention);
                        break;
                    case ItemCategoryMagazine:
                        categoriesString += aContext.getString(R.string.magazine);
                        break;
                    case ItemCategoryModelAgency:
                        categoriesString += aContext.getString(R.string.model_agency);
                        break;
                    case ItemCategoryModel:
                        categoriesString += aContext.getString(R.string.model);
                        break;
                    case ItemCategoryMuseum:
                        categoriesString += aContext.getString(R.string.museum);
                        break;
                }
            }
        }

        return categoriesString;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Missing maps are replaced by empty ones and kept, so both fields are non-null after the
     * first call. The list order is fixed: phone_1, phone_2, fax, website, email, facebook,
     * twitter. Absent keys are skipped, and both phone numbers get the Phone type.
     */
    public ArrayList<ContactDetails> getContacts() {
        ArrayList<ContactDetails> contactDetails = new ArrayList<ContactDetails>();

        if (contacts == null) {
            contacts = new HashMap<String, String>();
        }

        if (social_profiles == null) {
            social_profiles = new HashMap<String, String>();
        }

        String val = contacts.get("phone_1");
        if (val != null) {
            contactDetails.add(new ContactDetails(ContactDetailType.ContactDetailTypePhone, val));
        }

        val = contacts.get("phone_2");
        if (val != null) {
            contactDetails.add(new ContactDetails(ContactDetailType.ContactDetailTypePhone, val));
        }

        val = contacts.get("fax");
        if (val != null) {
            contactDetails.add(new ContactDetails(ContactDetailType.ContactDetailTypeFax, val));
        }

        val = contacts.get("website");
        if (val != null) {
            contactDetails.add(new ContactDetails(ContactDetailType.ContactDetailTypeWebsite, val));
        }

        val = contacts.get("email");
        if (val != null) {
            contactDetails.add(new ContactDetails(ContactDetailType.ContactDetailTypeEmail, val));
        }

        val = social_profiles.get("facebook_url");
        if (val != null) {
            contactDetails.add(new ContactDetails(ContactDetailType.ContactDetailTypeFacebook, val));
        }

        val = social_profiles.get("twitter_url");
        if (val != null) {
            contactDetails.add(new ContactDetails(ContactDetailType.ContactDetailTypeTwitter, val));
        }

        return contactDetails;
    }

    /**
     * Makes one ScheduleDay per period, in list order. The "open" map must exist for every period,
     * because its size is read without a null check.
     */
    public ArrayList<ScheduleDay> getOpeningHours() {
        ArrayList<ScheduleDay> scheduleDays = new ArrayList<ScheduleDay>();

        if (openingHours != null) {
            for (HashMap day : openingHours) {
                HashMap open = (HashMap) day.get("open");
                HashMap close = (HashMap) day.get("close");

                ScheduleDay scheduleDay;
                // Times are read only when both open and close have more than one entry. Otherwise,
                // as for a place open around the clock that has no close, the day is kept with open
                // and close times of 0.
                if (open.size() > 1 && close != null && close.size() > 1) {
                    // The day comes from open and the close time from close, and close's own day
                    // is ignored. For example, open {day:1, time:900} with close {day:1,
                    // time:1700} gives Monday, shown as 09:00 to 17:00.
                    scheduleDay = new ScheduleDay((Integer) open.get("day"), (Integer) open.get("time"), (Integer) close.get("time"));
                } else {
                    scheduleDay = new ScheduleDay((Integer) open.get("day"), 0, 0);
                }

                scheduleDays.add(scheduleDay);
            }
        }

        return scheduleDays;
    }
}
