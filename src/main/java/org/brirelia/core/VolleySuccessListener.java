package org.brirelia.core;

import com.android.volley.Response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.brirelia.utils.GsonUtils;

/**
 * A Volley listener that turns the reply R (a JSONObject or JSONArray) into T with Gson and hands
 * it to onResult. T is read from the subclass's type arguments, so subclass it with concrete types,
 * e.g. new VolleySuccessListener&lt;Event, JSONObject&gt;() {...}.
 */
public abstract class VolleySuccessListener<T, R> implements Response.Listener<R> {

    public abstract void onResult(T result);

    @Override
    public void onResponse(R response) {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        T result = GsonUtils.getGson().fromJson(response.toString(), type);
        onResult(result);
    }
}
