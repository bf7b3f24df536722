/*
 * Builds a Volley POST whose JSON object body lists company ids, an is_my flag and an invites
 * count, and which expects a JSON array back. The user's language is added to the URL as a query
 * parameter, and the auth token is sent in a USER-AUTH header. For ids "a" and "b" with isMy true
 * and INVITE, the body is {"company":[{"id":"a"},{"id":"b"}],"is_my":true,"invites":1}. The
 * request times out after 60 seconds and is sent only once.
 */
package org.brirelia.activities.event.search.map.api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;

public class CompanyRequest extends JsonArrayRequest {

	/**
	 * Values passed as invites and serialized unchanged into the invites field.
	 */
	public static final int INVITE = 1;
	public static final int NO_INVITE = 0;

	private static final int MY_SOCKET_TIMEOUT_MS = 60000;

	private final String requestBody;

	public CompanyRequest(String url, String[] companyId, boolean isMy, int invites,
	                      Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		// The language is read once, when the request is built, not when it is sent.
		super(JsonArrayRequest.Method.POST,
			  url + "?lang=" + UserPreferences.getLanguage(),
			  (JSONArray) null,
			  listener,
			  errorListener);
		// Volley's JsonArrayRequest takes only an array body, so the object body is sent by getBody.
		requestBody = setRequestBody(companyId, isMy, invites);

		// no retries
		setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
											  0,
											  1.0F));
	}

	@Override
	public byte[] getBody() {
		return requestBody.getBytes(Charset.forName("UTF-8"));
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> result = new HashMap<>();
		// The token is read each time Volley asks for headers.
		result.put("USER-AUTH", UserPreferences.getToken());
		return result;
	}

	private static String setRequestBody(String[] requestBody, boolean isMy, int invites) {
		Company company = new Company(requestBody, isMy, invites);
		Gson gson = new Gson();

		return gson.toJson(company);
	}

	private static class Company {
		@SerializedName("company")
		CompanyId[] company;

		@SerializedName("is_my")
		boolean isMy;

		@SerializedName("invites")
		int invites;

		Company(String[] companyId, boolean isMy, int invites) {
			this.company = init(companyId);
			this.isMy = isMy;
			this.invites = invites;
		}

		/**
		 * Wraps each id in its own object so it serializes as {"id": ...}. An empty array gives
		 * "company":[].
		 */
		CompanyId[] init(String[] companyId) {
			int size = companyId.length;
			CompanyId[] companyIds = new CompanyId[size];

			for (int position = 0; position < size; position++) {
				companyIds[position] = new CompanyId(companyId[position]);
			}

			return companyIds;
		}

		class CompanyId {
			@SerializedName("id")
			String companyId;

			CompanyId(String companyId) {
				this.companyId = companyId;
			}
		}
	}
}
