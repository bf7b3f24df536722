/*
 * Fetches the business, country and hobby tag lists with the user's token, replaces each cached
 * table with the fresh list on a background thread, and hands the list to a listener. The static
 * readers return the stored names, or an empty list on a database error. Each getHelper call is
 * paired with one releaseHelper: in the write thread after a response, in the error listener on
 * failure, or in the finally of readAll.
 */
package org.brirelia.profile;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.UserPreferences;
import org.brirelia.profile.interfaces.OnLoadTags;
import org.brirelia.profile.model.Business;
import org.brirelia.profile.model.Country;
import org.brirelia.profile.model.Hobby;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;
import org.brirelia.web.params.RestUrls;

/**
 * The tag lists of profiles (business, countries, hobby): loaded from the server, kept in the
 * database, read from there as plain names.
 */
public class TagsManager {

    /**
     * Loads the three lists; each one is stored in place of the cached one and handed to the
     * listener on the main thread, or its error callback is called.
     */
    public void loadingAndSaveDataTags(Context context, final OnLoadTags listener) {
        // The three requests share one queue but run independently, so their callbacks can arrive
        // in any order and one list may fail while the others load.
        RequestQueue queue = RequestQueueUtil.getQueue(context);
        // One helper is taken per request because each load releases one when it ends.
        load(queue, OpenHelperManager.getHelper(context, DatabaseHelper.class), RestUrls.TAGS_BUSINESS, Business.class, new Result<Business>() {
            public void onLoad(List<Business> list) { listener.onLoadBusinesses(list); }
            public void onError() { listener.onErrorLoadingBusinesses(); }
        });
        load(queue, OpenHelperManager.getHelper(context, DatabaseHelper.class), RestUrls.TAGS_COUNTRIES, Country.class, new Result<Country>() {
            public void onLoad(List<Country> list) { listener.onLoadCountries(list); }
            public void onError() { listener.onErrorLoadingCountries(); }
        });
        load(queue, OpenHelperManager.getHelper(context, DatabaseHelper.class), RestUrls.TAGS_HOBBY, Hobby.class, new Result<Hobby>() {
            public void onLoad(List<Hobby> list) { listener.onLoadHobbies(list); }
            public void onError() { listener.onErrorLoadingHobbies(); }
        });
    }

    /**
     * Names come in the order the DAO returns them; an empty table or a failed read gives an empty
     * list, here and in the two readers below.
     */
    public static List<String> getBusinessInBd(Context context) {
        List<String> names = new ArrayList<>();
        for (Business business : readAll(context, Business.class)) {
            names.add(business.getName());
        }
        return names;
    }

    public static List<String> getCountriesInBd(Context context) {
        List<String> names = new ArrayList<>();
        for (Country country : readAll(context, Country.class)) {
            names.add(country.getName());
        }
        return names;
    }

    public static List<String> getHobbyInBd(Context context) {
        List<String> names = new ArrayList<>();
        for (Hobby hobby : readAll(context, Hobby.class)) {
            names.add(hobby.getName());
        }
        return names;
    }

    /**
     * Takes and releases the helper around a single query; on SQLException it logs and returns an
     * empty list, so callers cannot tell a failure from an empty table.
     */
    private static <T> List<T> readAll(Context context, Class<T> type) {
        try {
            Dao<T, ?> dao = OpenHelperManager.getHelper(context, DatabaseHelper.class).getDao(type);
            return dao.queryForAll();
        } catch (SQLException e) {
            L.e(e.toString());
            return new ArrayList<>();
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * Bridges the generic load to the typed OnLoadTags callbacks.
     */
    private interface Result<T> {
        void onLoad(List<T> list);

        void onError();
    }

    private static <T> void load(RequestQueue queue, final DatabaseHelper helper, String url, final Class<T> type, final Result<T> result) {
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // TypeToken.getParameterized builds List of the given class at runtime, since T is
                // erased.
                final List<T> list = GsonUtils.getGson().fromJson(response.toString(),
                        TypeToken.getParameterized(List.class, type).getType());
                // The database work runs on a new thread so the response callback does not wait
                // for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The table is cleared first, so tags the server dropped also vanish
                            // locally; each item is then inserted or updated by its name, which is
                            // the row id.
                            TableUtils.clearTable(helper.getConnectionSource(), type);
                            Dao<T, ?> dao = helper.getDao(type);
                            for (T item : list) {
                                // Because the name is the id, duplicate names in the response end
                                // up as one row.
                                dao.createOrUpdate(item);
                            }
                        } catch (SQLException e) {
                            L.e(e.toString());
                        } finally {
                            // Releases the helper taken for this request whether the write
                            // succeeded or not.
                            OpenHelperManager.releaseHelper();
                        }
                    }
                }).start();
                // Called right after the thread starts, not after the write ends, so reading the
                // table at this moment may still see the old or partly written rows.
                result.onLoad(list);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the cached table is left untouched, and the helper for this request
                // is released here because no write thread starts.
                OpenHelperManager.releaseHelper();
                result.onError();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("USER-AUTH", UserPreferences.getToken());
                return headers;
            }
        };
        // Volley sends the request asynchronously; this method returns at once.
        queue.add(request);
    }
}
