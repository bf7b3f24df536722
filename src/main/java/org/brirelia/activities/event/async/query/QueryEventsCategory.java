/*
 * Serializable holder for one event search's criteria, so it can travel in a Bundle under
 * EVENTS_CATEGORY_QUERY_TAG and be completed by EventsCategoryLoader. The setters store values as
 * given, with no checks between fields.
 */
package org.brirelia.activities.event.async.query;

import java.io.Serializable;
import java.util.List;

import org.brirelia.activities.event.api.Category;

/**
 * One event search: text, dates in milliseconds (0 = not set), city and checked categories. A city
 * index of 0 means any city.
 */
public class QueryEventsCategory implements Serializable {

    /**
     * Serializing this object also serializes this list and every element in it.
     */
    private List<Category> categoryList;
    /**
     * A new query starts with both dates and the city index at 0 and the other fields null, which
     * means no dates set and any city.
     */
    private long fromDate;
    private long toDate;
    private String query;
    private String city;
    private long cityIndex;

    public List<Category> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<Category> categoryList) {
        this.categoryList = categoryList;
    }

    public long getFromDate() {
        return fromDate;
    }

    public void setFromDate(long fromDate) {
        this.fromDate = fromDate;
    }

    public long getToDate() {
        return toDate;
    }

    public void setToDate(long toDate) {
        this.toDate = toDate;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public long getCityIndex() {
        return cityIndex;
    }

    public void setCityIndex(long cityIndex) {
        this.cityIndex = cityIndex;
    }
}
