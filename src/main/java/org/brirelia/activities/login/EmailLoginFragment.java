/*
 * Email and password login screen built on BaseFragment. The login button checks that both fields
 * are filled, builds a RegisterRequest with hashed credentials and sends it on the inherited
 * requestQueue. A progress dialog stays up until the answer comes. On success the host activity,
 * which must implement OnAuthSuccess, receives the AuthResponse. On failure, known server messages
 * are turned into toasts. The sign-up button passes the typed email to SignUpFragment through the
 * host's INavigationFragments navigation.
 */
package org.brirelia.activities.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.io.Serializable;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.auth.AuthResponse;
import org.brirelia.auth.RegisterRequest;
import org.brirelia.core.BaseFragment;
import org.brirelia.core.EncryptUtils;
import org.brirelia.core.VolleyErrorListener;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.core.api.JSONObjectRequest;
import org.brirelia.listeners.INavigationFragments;
import org.brirelia.utils.L;
import org.brirelia.web.params.RestUrls;

public class EmailLoginFragment extends BaseFragment implements View.OnClickListener, Serializable {

    private EditText emailField, passwordField;

    public static EmailLoginFragment newInstance() {
        return new EmailLoginFragment();
    }

    public static EmailLoginFragment newInstance(Bundle bundle) {
        EmailLoginFragment frag = new EmailLoginFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_email_login_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        emailField = (EditText) getView().findViewById(R.id.email_field);
        passwordField = (EditText) getView().findViewById(R.id.password_field);
        getView().findViewById(R.id.loginButton).setOnClickListener(this);
        getView().findViewById(R.id.signUpButton).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // An empty field stops the request and shows a toast instead, so no dialog is opened.
            case R.id.loginButton:
                if (checkFields()) {
                    login();
                } else {
                    Toast.makeText(getContext(), getString(R.string.empty_email_and_password), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.signUpButton:
                signUp();
                break;
        }
    }

    private boolean checkFields() {
        // True only when both fields have at least one character. Spaces count, so a single " "
        // passes.
        return !(emailField.getText().length() == 0 || passwordField.getText().length() == 0);
    }

    private void login() {
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        RegisterRequest registerRequest = new RegisterRequest();
        // The secret hashes a fixed prefix, the email and the already hashed password together.
        // The password field is also set only in hashed form, so the plain password is not put on
        // the request.
        registerRequest.setSecret(EncryptUtils.md5Custom("2event" + email + EncryptUtils.md5Custom(password)));
        registerRequest.setDeviceType(RegisterRequest.DEVICE_TYPE_ANDROID);
        registerRequest.setAppName(getResources().getString(R.string.app_name));
        registerRequest.setEmail(email);
        registerRequest.setPassword(EncryptUtils.md5Custom(password));
        // Both listeners below hide this dialog, so every completed request clears it.
        showProgressDialog("Loading");
        JSONObjectRequest request = new JSONObjectRequest(RestUrls.AUTHINTICATE_BY_EMAIL_NEW, registerRequest, new VolleySuccessListener<AuthResponse, JSONObject>() {

            @Override
            public void onResult(final AuthResponse response) {
                L.d(response.toString());
                // The dialog is hidden before the response goes to the host activity. The cast to
                // OnAuthSuccess throws ClassCastException if the host does not implement it.
                hideProgressDialog();
                ((OnAuthSuccess) getActivity()).onAuthSuccess(response);
            }
        }, new VolleyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                 // Only a server reply with a body is examined. A timeout or a missing connection
                 // just hides the dialog, with no toast.
                 if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    // The body is decoded with the platform default charset and searched for each
                    // known message. Each match shows its own toast, and a body that matches none
                    // shows nothing.
                    String s = new String(error.networkResponse.data);
                    showErrorToast(s, "User not found", getString(R.string.user_not_found));
                    showErrorToast(s, "Wrong password", getString(R.string.wrong_password));
                    showErrorToast(s, "Secret not valid", getString(R.string.wrong_email));
                }
            }
        });
        requestQueue.add(request);
    }

    /**
     * A plain, case-sensitive substring test. For example, a body containing "Wrong password"
     * anywhere shows the wrong-password toast.
     */
    private void showErrorToast(String error, String patternMessage, String toastMessage) {
        if (error.contains(patternMessage))
            Toast.makeText(getContext(), toastMessage, Toast.LENGTH_SHORT).show();
    }

    private void signUp() {
        SignUpFragment signUpFragment = SignUpFragment.newInstance();
        Bundle bundle = new Bundle();
        // Pre-fills sign-up with whatever is in the email field, possibly empty, under the key
        // "email". The host must implement INavigationFragments or the cast below fails.
        bundle.putString("email", emailField.getText().toString());
        signUpFragment.setArguments(bundle);
        ((INavigationFragments) getActivity()).replaceFragment(signUpFragment, true);
    }
}
