/*
 * Gson target for the categories reply: the array under "categories" becomes a list of Category,
 * and the field stays null if the key is missing.
 */
package org.brirelia.activities.event.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the categories request: {"categories":[{"id":1,"name":"IT"},...]}.
 */
public class CategoriesResponse {

    @SerializedName("categories")
    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }

    @Override
    public String toString() {
        return "CategoriesResponse{categories=" + categories + '}';
    }
}
