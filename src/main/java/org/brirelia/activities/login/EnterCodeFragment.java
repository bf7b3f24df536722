/*
 * Gate screen that asks for a company code and checks whether the user is allowed in before
 * calling OnSuccessCodeListener. On start it picks one of three paths from UserPreferences. A user
 * who already passed goes straight to the ban check; a stored company code is resent; otherwise
 * the code field is shown. A typed code is hashed with encodeCode and sent as a
 * CompanyCodeRequest. On success the hash is stored and an IsBanedRequest follows, whose status
 * decides between the success and failure messages. The listener must be set through getInstance
 * or setOnSuccessCodeListener before a success arrives.
 */
package org.brirelia.activities.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.login.api.CompanyCodeRequest;
import org.brirelia.activities.login.api.IsBanedRequest;
import org.brirelia.core.BaseFragment;
import org.brirelia.core.EncryptUtils;
import org.brirelia.web.params.RestUrls;

public class EnterCodeFragment extends BaseFragment implements View.OnClickListener {

    private Button buttonOk;
    private EditText editText;
    private String  companyCode;
    private RelativeLayout codeField;
    private LinearLayout successAuthMessage, notSuccessAuthMessage;
    private OnSuccessCodeListener onSuccessCodeListener;
    private ProgressBar progressBar;

    public static EnterCodeFragment getInstance(OnSuccessCodeListener onSuccessCodeListener) {
        EnterCodeFragment enterCodeFragment = new EnterCodeFragment();
        enterCodeFragment.setOnSuccessCodeListener(onSuccessCodeListener);
        return enterCodeFragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.enter_code_fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Returns early when no view has been inflated, leaving every view field unset.
        if (getView() == null) return;
        buttonOk = (Button) getView().findViewById(R.id.enter_code_ok);
        editText = (EditText) getView().findViewById(R.id.company_code);
        codeField = (RelativeLayout) getView().findViewById(R.id.enter_password_field);
        successAuthMessage = (LinearLayout) getView().findViewById(R.id.success_auth_message);
        notSuccessAuthMessage = (LinearLayout) getView().findViewById(R.id.not_success_auth_message);
        progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
        buttonOk.setOnClickListener(this);
        // A user who already passed the code step only repeats the ban check, and this branch does
        // not make the code field visible.
        if (UserPreferences.isEnteredClubCode()) {
            isLoading(true);
            checkIsUserBaned();

        } else if (UserPreferences.getCompanyCode() != null) {
            // The stored value is already hashed, so it is sent as it is, without encodeCode.
            companyCode = UserPreferences.getCompanyCode();
            makeRequest(companyCode);
            isLoading(true);

        } else {
            codeField.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // An empty field only shows a toast; otherwise the typed code is hashed before it is
            // sent.
            case R.id.enter_code_ok:
                if ("KIOF".equals("twoEventClub")) {
                    UserPreferences.setCompanyCode("2event33");
                    showAuthSuccessMessage();
                } else if (!TextUtils.isEmpty(editText.getText().toString()))
                    makeRequest(encodeCode(editText.getText().toString()));
                else
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.invalid_company_code), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Expects an already hashed code. Failures go to the getErrorListener override further down.
     */
    private void makeRequest(String codeMD5) {
        CompanyCodeRequest request = new CompanyCodeRequest(RestUrls.COMPANY_CODE, codeMD5, "1816",
                getEnterCodeSuccessListener(), getErrorListener());
        requestQueue.add(request);
        isLoading(true);
    }

    private Response.Listener<JSONObject> getEnterCodeSuccessListener() {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Stores only the hash of the typed text. When the request came from the stored
                // code at start, the field is empty and the stored value is kept.
                if (!TextUtils.isEmpty(editText.getText().toString()))
                    UserPreferences.setCompanyCode(encodeCode(editText.getText().toString()));
                // An accepted code always continues to the ban check, which decides the final
                // outcome.
                checkIsUserBaned();
            }

        };
    }

    private void checkIsUserBaned() {
            IsBanedRequest request = new IsBanedRequest(new Response.Listener<JSONObject>() {
                final String STATUS = "status";

                @Override
                public void onResponse(JSONObject response) {
                    if (response.has(STATUS)) {
                        try {
                            // Status 1 is remembered, so the next start skips the code step. Any
                            // other number shows the failure message.
                            int status = response.getInt(STATUS);
                            if (status == 1) {
                                UserPreferences.setEnteredClubCode(true);
                                showAuthSuccessMessage();
                            } else {
                                isLoading(false);
                                showAuthNotSuccessMessage();
                            }
                        } catch (JSONException e) {
                            // A non-integer status is only printed, and the progress bar keeps its
                            // current state.
                            e.printStackTrace();
                        }
                    } else {
                        // A reply with no status field shows a generic toast and also leaves the
                        // progress bar as it is.
                        Toast.makeText(getActivity(), "Server error!", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Ignored once the fragment is detached, since getActivity() can then return
                    // null.
                    if (!isAdded()) return;
                    // A reply with a body shows Volley's message; anything else is reported as no
                    // connection.
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                        Toast.makeText(getActivity(), error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                    isLoading(false);
                }
            });
            requestQueue.add(request);
    }


    private String encodeCode(String inputString) {
       // Hashes a fixed prefix plus the typed code with EncryptUtils.MD5. The result is both the
       // value that is sent and the value that is stored.
       return EncryptUtils.MD5("2event_1816_" + inputString);
    }

    private void showAuthSuccessMessage() {
        // A visible code field means the code was typed on this screen. The success message then
        // shows for 3 seconds (TimeUnit turns 3 s into 3000 ms) before the listener runs.
        // Otherwise the listener runs at once.
        if (codeField.getVisibility() == View.VISIBLE) {
            codeField.setVisibility(View.GONE);
            showLoading(false);
            successAuthMessage.setVisibility(View.VISIBLE);
            hideKeyboard();
            // Posted to the main looper, so the listener runs on the UI thread after the delay.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    onSuccessCodeListener.onSuccessCode();
                }
            }, TimeUnit.SECONDS.toMillis(3));

        }else{
            showLoading(false);
            onSuccessCodeListener.onSuccessCode();
        }

    }

    private void showAuthNotSuccessMessage() {
        // Replaces the code field with the failure message and hides the spinner and the keyboard.
        codeField.setVisibility(View.GONE);
        showLoading(false);
        notSuccessAuthMessage.setVisibility(View.VISIBLE);
        hideKeyboard();
    }

    void hideKeyboard() {
        if (editText != null) {
            // Uses the edit text's window token. HIDE_NOT_ALWAYS leaves the keyboard open if the
            // user opened it explicitly.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading(false);
                codeField.setVisibility(View.VISIBLE);
                // A server answer with a body means the code was rejected. The stored code is
                // cleared, so the next start shows the field instead of resending the code.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    if (isAdded())
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.invalid_company_code), Toast.LENGTH_SHORT).show();
                    UserPreferences.setCompanyCode(null);
                } else if (isAdded()){
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    public OnSuccessCodeListener getOnSuccessCodeListener() {
        return onSuccessCodeListener;
    }

    public void setOnSuccessCodeListener(OnSuccessCodeListener onSuccessCodeListener) {
        this.onSuccessCodeListener = onSuccessCodeListener;
    }

    private void isLoading(boolean b) {
        // Null before initView has run, in which case the call does nothing.
        if (progressBar != null) {
            if (b)
                progressBar.setVisibility(View.VISIBLE);
            else
                progressBar.setVisibility(View.GONE);
        }
    }
}
