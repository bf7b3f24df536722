/*
 * Shows a sign-up form for first name, last name, email and password, optionally prefilled with an
 * email passed as an argument. A click on the accept button validates the fields and posts a
 * registration request whose password is md5-hashed and signed with a secret. On success the names
 * are cached in preferences and the profile proxy, and then the host activity is told through
 * OnAuthSuccess, so the host must implement that interface or the cast fails. On failure the
 * progress dialog is hidden and a toast explains the error.
 */
package org.brirelia.activities.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.auth.AuthResponse;
import org.brirelia.auth.RegisterRequest;
import org.brirelia.core.BaseFragment;
import org.brirelia.core.EncryptUtils;
import org.brirelia.core.VolleyErrorListener;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.core.api.JSONObjectRequest;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.utils.L;
import org.brirelia.web.params.RestUrls;

import java.util.regex.Pattern;

public class SignUpFragment extends BaseFragment implements View.OnClickListener {

    private EditText firstName;
    private EditText lastName;

    private EditText emailField;
    private EditText passwordField;

    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }

    /**
     * The "email" entry of the bundle prefills the email field in initView.
     */
    public static SignUpFragment newInstance(Bundle bundle) {
        SignUpFragment signUpFragment = new SignUpFragment();
        signUpFragment.setArguments(bundle);
        return signUpFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.signup_profile_fragment_new, container, false);
    }

    @Override
    protected int getContentView() {
        return R.layout.signup_profile_fragment_new;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        getView().findViewById(R.id.acceptChanges).setOnClickListener(this);
        firstName = (EditText) getView().findViewById(R.id.firstName);
        lastName = (EditText) getView().findViewById(R.id.lastName);
        emailField = (EditText) getView().findViewById(R.id.emailField);
        passwordField = (EditText) getView().findViewById(R.id.passwordField);

        Bundle bundle = getArguments();
        // Arguments are null when the fragment comes from the no-argument newInstance.
        if (bundle != null) {
            emailField.setText(bundle.getString("email"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.acceptChanges: {
            if (confirmFields()) {
                signUp();
            }
        }
        break;
        default:
            break;
        }
    }

    private boolean confirmFields() {
        // Checks short-circuit, so only the first failing field gets an error, in the order email,
        // password (minimum 6), first name (minimum 3), last name (minimum 3). An invalid email
        // fails with no error text shown.
        return checkTextEmail(emailField) && checkTextLength(passwordField, 6, getResources().getString(R.string.min_symbols))
                && checkTextLength(firstName, 3, getResources().getString(R.string.min_symbols))
                && checkTextLength(lastName, 3, getResources().getString(R.string.min_symbols))
                && checkTextLength(passwordField, 6, getResources().getString(R.string.min_symbols));
    }

    /**
     * Checks that the text is a non-empty e-mail address.
     *
     * @param textView - given EditText component
     * @return true - if the trimmed text matches an e-mail address
     */
    private boolean checkTextEmail(TextView textView) {
        // Trimmed before matching, so surrounding spaces do not make a valid address fail.
        String email = textView.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(email).matches();
    }

    /**
     * Checks text on minimum number of symbols and shows an error if it is too short.
     *
     * @param textView - given EditText component
     * @param length   - minimum number of symbols in component text
     * @param message  - error text, shown followed by the minimum length
     * @return true - if the text is long enough<br>
     * false - if the error was shown and the view was focused
     */
    public boolean checkTextLength(TextView textView, int length, String message) {
        // Counts the raw, untrimmed characters. For example, a last name "Al" has length 2, is
        // under 3, and shows "<min_symbols text> 3"; a last name "ab " has length 3 and passes.
        if (textView.length() < length) {
            textView.setError(message + " " + length);
            textView.requestFocus();
            return false;
        }
        return true;
    }

    private void signUp() {
        // secret is the md5 of a fixed prefix + email + hashed password
        String email = emailField.getText().toString();
        // The hash is computed once and used both as the sent password and inside the secret, so
        // the two always agree.
        String password = EncryptUtils.md5Custom(passwordField.getText().toString());
        RegisterRequest request = new RegisterRequest();
        request.setSecret(EncryptUtils.md5Custom("YOUR_SIGN_UP_SECRET" + email + password));
        request.setFirstName(firstName.getText().toString());
        request.setLastName(lastName.getText().toString());
        request.setEmail(email);
        request.setPassword(password);
        request.setDeviceType(RegisterRequest.DEVICE_TYPE_ANDROID);
        request.setAppName(getResources().getString(R.string.app_name));

        // The error listener hides this dialog; the success path leaves it open.
        showProgressDialog("Loading");
        JSONObjectRequest registerRequest = new JSONObjectRequest(RestUrls.REGISTER_USER_BY_EMAIL, request, new VolleySuccessListener<AuthResponse, JSONObject>() {

            @Override
            public void onResult(AuthResponse t) {
                // Runs before notifying the activity, while this fragment's fields are still
                // readable, since the activity then replaces this fragment.
                saveProfile();
                ((OnAuthSuccess) getActivity()).onAuthSuccess(t);
            };
        }, new VolleyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                boolean shown = false;
                // The raw response body is searched. A body containing "Invalid password" gets the
                // specific message; any other failure, or a missing body, gets the generic one.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    String responseMessage = new String(error.networkResponse.data);
                    L.d(responseMessage);
                    if (responseMessage.contains("Invalid password")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_sign_up_message), Toast.LENGTH_LONG).show();
                        shown = true;
                    }
                }
                // The generic toast is skipped if the fragment is no longer attached to its
                // activity.
                if (!shown && isAdded()) {
                    Toast.makeText(getActivity(), R.string.sign_up_failed, Toast.LENGTH_LONG).show();
                }
                error.printStackTrace();
            }
        });
        // requestQueue is the queue inherited from BaseFragment.
        requestQueue.add(registerRequest);
    }

    private void saveProfile() {
        // The names stored here are what LoginFragmentActivity later copies into a loaded profile
        // whose names are blank.
        UserPreferences.setUserFirstName(firstName.getText().toString());
        UserPreferences.setUserLastName(lastName.getText().toString());
        Profile profile = new Profile();
        profile.setFirstName(firstName.getText().toString());
        profile.setLastName(lastName.getText().toString());
        profile.setEmail(emailField.getText().toString());
        // The proxy profile holds only names and email until LoginFragmentActivity replaces it
        // with the loaded profile.
        ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        proxy.setProfile(profile);
    }
}
