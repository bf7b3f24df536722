/*
 * Profile editor. onCreateView fills the fields from the profile that ProfileProxy caches, or from
 * a new Profile if it has none. Save validates the fields, writes them into that profile, stores
 * it through the proxy and in UserPreferences, and uploads it on a background thread. On return to
 * the UI thread it shows a toast and goes back. A VK sign-in result can fill the VK field before
 * Save.
 */
package org.brirelia.activities.profile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;

/**
 * Edits the user's own profile: the cached profile fills the fields; Save checks them, keeps the
 * profile in ProfileProxy and sends it to the server, then steps back.
 */
public class EditProfileFragment extends Fragment implements View.OnClickListener {

    /** 9 to 15 characters of digits, '-' and '+', as the profile screen dials. */
    private static final String PHONE_PATTERN = "^[0-9-+]{9,15}$";

    /**
     * The host activity can implement this to learn when the editor has been detached, for
     * instance after the back press that follows a save.
     */
    public interface FragmentOnDetachListener {
        void fragmentOnDetach();
    }

    /**
     * This is the object that Save fills and hands to the proxy, so edits land on the profile the
     * proxy returned, when it returned one.
     */
    private Profile profile;
    private EditText firstName, lastName, company, position, email, phone, status, help, tags, countries, hobby,
            skype, site, vk;

    public static EditProfileFragment newInstance() {
        return new EditProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_profile_fragment, container, false);
        firstName = (EditText) view.findViewById(R.id.firstNameEditText);
        lastName = (EditText) view.findViewById(R.id.lastNameEditText);
        company = (EditText) view.findViewById(R.id.companyEditText);
        position = (EditText) view.findViewById(R.id.positionEditText);
        email = (EditText) view.findViewById(R.id.emailEditText);
        phone = (EditText) view.findViewById(R.id.phoneEditText);
        status = (EditText) view.findViewById(R.id.statusEditText);
        help = (EditText) view.findViewById(R.id.helpEditText);
        tags = (EditText) view.findViewById(R.id.tagsEditText);
        countries = (EditText) view.findViewById(R.id.countriesEditText);
        hobby = (EditText) view.findViewById(R.id.hobbyEditText);
        skype = (EditText) view.findViewById(R.id.skypeEditText);
        site = (EditText) view.findViewById(R.id.siteEditText);
        vk = (EditText) view.findViewById(R.id.vkEditText);
        view.findViewById(R.id.saveProfileButton).setOnClickListener(this);

        profile = getProfileProxy().getProfile();
        // With no cached profile, a new one is created for the stored user id so the save still
        // targets the current user.
        if (profile == null) {
            profile = new Profile();
            profile.setId(UserPreferences.getUserId());
        }
        firstName.setText(profile.getFirstName());
        lastName.setText(profile.getLastName());
        company.setText(profile.getCompany());
        position.setText(profile.getPosition());
        email.setText(profile.getEmail());
        phone.setText(profile.getPhone());
        status.setText(profile.getStatus());
        help.setText(profile.getHelp());
        tags.setText(profile.getTags());
        countries.setText(profile.getCountries());
        hobby.setText(profile.getHobby());
        skype.setText(profile.getSkype());
        site.setText(profile.getSite());
        vk.setText(profile.getVk());
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hosts that don't implement the listener are skipped, not cast.
        if (getActivity() instanceof FragmentOnDetachListener) {
            ((FragmentOnDetachListener) getActivity()).fragmentOnDetach();
        }
    }

    /**
     * The result of the VK sign-in started for this profile: its user id becomes the VK link.
     */
    public void loginWithVK(Intent data) {
        long userId = data.getLongExtra("user_id", 0);
        if (userId != 0) {
            vk.setText("https://vk.com/id" + userId);
        }
    }

    @Override
    public void onClick(View v) {
        // Invalid input stops the save before anything is written, and the offending fields keep
        // their error marks.
        if (!checkFields()) {
            return;
        }
        // Each value is trimmed, so a field holding only spaces is saved as an empty string.
        profile.setFirstName(text(firstName));
        profile.setLastName(text(lastName));
        profile.setCompany(text(company));
        profile.setPosition(text(position));
        profile.setEmail(text(email));
        profile.setPhone(text(phone));
        profile.setStatus(text(status));
        profile.setHelp(text(help));
        profile.setTags(text(tags));
        profile.setCountries(text(countries));
        profile.setHobby(text(hobby));
        profile.setSkype(text(skype));
        profile.setSite(text(site));
        profile.setVk(text(vk));
        ProfileProxy profileProxy = getProfileProxy();
        // The proxy's cached profile is replaced first and then saved, so other screens see the
        // edit before the upload finishes.
        profileProxy.setProfile(profile);
        profileProxy.saveProfile(profile);
        // The names are also kept in UserPreferences, so places that read only the preferences
        // show the new name.
        UserPreferences.setUserFirstName(profile.getFirstName());
        UserPreferences.setUserLastName(profile.getLastName());

        // The button is disabled so a second tap can't start another upload while this one runs.
        v.setEnabled(false);
        // The activity and the profile are captured now, because getActivity() can return null
        // once the fragment is detached during the upload.
        final FragmentActivity activity = getActivity();
        final Profile saved = profile;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The upload runs on its own thread so the UI doesn't wait for it; its result
                // isn't checked before the success toast.
                BaseApplication.poster.updateProfile(saved);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.profile_saved, Toast.LENGTH_SHORT).show();
                        // If the user has already left the editor, the fragment is no longer added
                        // and no extra back press is sent.
                        if (isAdded()) {
                            activity.onBackPressed();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Names are required; an e-mail and a phone, when given, must be well-formed.
     */
    private boolean checkFields() {
        // Every check runs without an early return, so all bad fields show their errors at once.
        boolean valid = true;
        for (EditText required : new EditText[]{firstName, lastName}) {
            if (TextUtils.isEmpty(text(required))) {
                required.setError(getString(R.string.profile_field_required));
                valid = false;
            }
        }
        if (!TextUtils.isEmpty(text(email)) && !Patterns.EMAIL_ADDRESS.matcher(text(email)).matches()) {
            email.setError(getString(R.string.profile_wrong_email));
            valid = false;
        }
        // The phone must be the whole 9–15 character run of digits, '-' and '+': "+79001234567"
        // (12) passes, "+7-900-123-45-67" (16) fails.
        if (!TextUtils.isEmpty(text(phone)) && !text(phone).matches(PHONE_PATTERN)) {
            phone.setError(getString(R.string.profile_wrong_phone));
            valid = false;
        }
        return valid;
    }

    /**
     * Shared by the checks and Save, so both see the same trimmed text.
     */
    private static String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    private static ProfileProxy getProfileProxy() {
        // The proxy is looked up by its literal registered name.
        return (ProfileProxy) Model.instance().getProxy("profile.proxy");
    }
}
