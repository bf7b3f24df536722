/*
 * Turns typed text into server city suggestions and tracks which city counts as chosen. The text
 * watcher calls loadCities when the text is not the chosen city's own name, is long enough to
 * filter and the field has focus. Each reply replaces the adapter and may mark a city as chosen.
 * selectedCity is shared state, set by a tap on a suggestion, by setCity or by an exact-name match
 * in a reply. isSelected compares it with the text, so getCity and the watcher know whether the
 * text still names that city.
 */
package org.brirelia.transport;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.brirelia.activities.event.api.AutocompleteJSONRequest;
import org.brirelia.activities.event.fragment.entity.City;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;

/**
 * A city field that suggests cities from the server's places autocomplete as the user types.
 * getCity gives the suggestion the user picked, or a City with id 0 for typed text.
 */
public class SearchCitiesEditView extends AutoCompleteTextView {

    /**
     * The row layout of the suggestion list; it is read only when a reply builds a new adapter.
     */
    private int listItemResId = android.R.layout.simple_dropdown_item_1line;
    /**
     * Stays set after the user edits the text; only isSelected decides whether it still applies.
     */
    private City selectedCity;

    public SearchCitiesEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The isSelected test keeps the setText calls that set selectedCity from starting
                // a request for the name just chosen, because afterTextChanged still fires for
                // them.
                if (!isSelected(s.toString()) && enoughToFilter() && hasFocus()) {
                    loadCities(s.toString());
                }
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds City objects (built in loadCities), so the cast holds for
                // every row.
                selectedCity = (City) parent.getItemAtPosition(position);
            }
        });
    }

    /**
     * The row layout of the suggestion list; its root must be a TextView.
     */
    public void setListItemResId(int listItemResId) {
        // Takes effect on the next reply, since the current adapter is not rebuilt here.
        this.listItemResId = listItemResId;
    }

    /**
     * Null while the field is empty.
     */
    public City getCity() {
        String text = getText().toString().trim();
        // Compared exactly and case-sensitively after trimming: with "Paris" chosen, the text
        // "Paris " returns that city, but "paris" does not.
        if (isSelected(text)) {
            return selectedCity;
        }
        // Empty or all-whitespace text gives null, not a City.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // Text that does not name the chosen city becomes a new City carrying only that name.
        City city = new City();
        city.setCity(text);
        return city;
    }

    public void setCity(City city) {
        selectedCity = city;
        // Passing false keeps the dropdown from filtering; the watcher still runs, but isSelected
        // is now true, so no request is made. The city must not be null.
        setText(city.getCity(), false);
    }

    /**
     * Asks the server for the cities matching the query and offers them; a city named exactly as
     * the field's text is taken as chosen.
     */
    public void loadCities(final String query) {
        // Drops any earlier request tagged with this view (see setTag below), so a reply to an
        // older query is not delivered over newer suggestions.
        RequestQueueUtil.getQueue(getContext()).cancelAll(this);
        AutocompleteJSONRequest request = new AutocompleteJSONRequest(query, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<City> cities = GsonUtils.getGson().fromJson(response.toString(), new TypeToken<List<City>>() {
                }.getType());
                // Read when the reply arrives, not when it was asked for, so it reflects whatever
                // the user typed meanwhile.
                String text = getText().toString().trim();
                for (City city : cities) {
                    // Matching ignores case, and the last matching city wins. For example, typed
                    // "paris" and server "Paris" set the text to "Paris" and choose that city.
                    if (text.equalsIgnoreCase(city.getCity())) {
                        selectedCity = city;
                        setText(city.getCity(), false);
                    }
                }
                // A new adapter on each reply replaces the previous suggestions entirely.
                setAdapter(new ArrayAdapter<>(getContext(), listItemResId, cities));
                // text still holds the value read before any setText above. A match that differed
                // only in case therefore still shows the list. A missing window token means the
                // view is not attached, and no dropdown is shown then.
                if (hasFocus() && !isSelected(text) && getWindowToken() != null) {
                    showDropDown();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the current suggestions and selection stay as they
                // are.
                L.e("cities for " + query + ": " + error);
            }
        });
        // This tag is what cancelAll matches on the next call.
        request.setTag(this);
        RequestQueueUtil.addRequest(getContext(), request);
    }

    private boolean isSelected(String text) {
        return selectedCity != null && TextUtils.equals(selectedCity.getCity(), text);
    }
}
