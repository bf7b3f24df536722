/*
 * Holds event search criteria and turns them into a JSON body through IRequest.build. Callers set
 * only the criteria they need. Boxed fields left null are dropped by Gson, while the primitive
 * dateFrom is always written, as 0 when unset. Only fields marked Expose are serialized, so the
 * key-name constants, although they are instance fields, never appear in the output.
 */
package org.brirelia.activities.event.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.hotels.IRequest;

public class EventSearchRequest implements IRequest {
    /**
     * Shared year-month-day pattern. build does not apply it. SimpleDateFormat keeps internal
     * state, so one shared instance should not be used from several threads at once.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * These names can feed SerializedName because each is a final String initialized by a literal,
     * which Java treats as a compile-time constant.
     */
    private final String RECOMMEND = "recommend";
    private final String CITY = "city";
    private final String GEO = "geo";
    private final String CATEGORY = "category";
    private final String TITLE = "title";
    private final String DATE_FROM = "date_from";
    private final String DATE_TO = "date_to";
    private final String LIMIT = "limit";
    private final String OFFSET = "offset";
    private final String MAX_DURATION = "max_duration";
    private final String MIN_DURATION = "min_duration";
    private final String TOTAL = "total";

    @Expose(serialize = true)
    @SerializedName(RECOMMEND)
    private Boolean recommend;
    @Expose(serialize = true)
    @SerializedName(CITY)
    private Long city;

    @Expose(serialize = true)
    @SerializedName(GEO)
    private Geo geo;

    @Expose(serialize = true)
    @SerializedName(CATEGORY)
    private List<Category> category;

    /**
     * The free-text search is sent under the key title, not query.
     */
    @Expose(serialize = true)
    @SerializedName(TITLE)
    private String query;

    /**
     * Sent as a number, while date_to is sent as a string, so the two date bounds use different
     * JSON forms.
     */
    @Expose(serialize = true)
    @SerializedName(DATE_FROM)
    private long dateFrom;

    @Expose(serialize = true)
    @SerializedName(DATE_TO)
    private String dateTo;

    @Expose(serialize = true)
    @SerializedName(LIMIT)
    private Integer limit;

    @Expose(serialize = true)
    @SerializedName(OFFSET)
    private Integer offset;

    @Expose(serialize = true)
    @SerializedName(MAX_DURATION)
    private Integer maxDuration;

    @Expose(serialize = true)
    @SerializedName(MIN_DURATION)
    private Integer minDuration;

    @Expose(serialize = true)
    @SerializedName(TOTAL)
    private Boolean total;

    public Boolean getRecommend() {
        return recommend;
    }

    public void setRecommend(Boolean recommend) {
        this.recommend = recommend;
    }

    public Long getCity() {
        return city;
    }

    public void setCity(Long city) {
        this.city = city;
    }

    public Geo getGeo() {
        return geo;
    }

    public void setGeo(Geo geo) {
        this.geo = geo;
    }

    public List<Category> getCategory() {
        return category;
    }

    public void setCategory(List<Category> category) {
        this.category = category;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public long getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(long dateFrom) {
        this.dateFrom = dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public Integer getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(Integer maxDuration) {
        this.maxDuration = maxDuration;
    }

    public Integer getMinDuration() {
        return minDuration;
    }

    public void setMinDuration(Integer minDuration) {
        this.minDuration = minDuration;
    }

    public Boolean getTotal() {
        return total;
    }

    public void setTotal(Boolean total) {
        this.total = total;
    }

    @Override
    public JSONObject build() {
        // excludeFieldsWithoutExposeAnnotation limits the output to annotated fields, and default
        // null handling still drops unset boxed values. With only city 5 and limit 20 set, the
        // JSON holds exactly city 5, date_from 0 and limit 20. Nested Geo and Category values are
        // filtered by the same rule, so their fields need Expose too.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String result = gson.toJson(this);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            // On a parse failure the trace is printed and null is returned to the caller.
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Wraps a single id under the key id. The int argument is boxed into the Integer field, so the
     * id is always written.
     */
    public static class IdObject {
        @Expose(serialize = true)
        @SerializedName("id")
        private Integer id;

        public IdObject(int id) {
            this.id = id;
        }
    }
}
