/*
 * Search form for narrowing the members list. Plain text fields take name, position, phone and
 * email, and chip fields take several companies, business tags, countries and hobbies. Suggestions
 * for the chip fields are filled first from locally stored lists and replaced when TagsManager
 * reports freshly loaded ones; company suggestions come only from the arguments. Pressing the
 * search button packs every field into a Profile and passes it to the registered
 * OnSearchMembersListener, which performs the actual filtering.
 */
package org.brirelia.activities.members.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.brirelia.R;
import org.brirelia.activities.members.interfaces.OnSearchMembersListener;
import org.brirelia.profile.TagsManager;
import org.brirelia.profile.interfaces.OnLoadTags;
import org.brirelia.profile.model.Business;
import org.brirelia.profile.model.Country;
import org.brirelia.profile.model.Hobby;
import org.brirelia.profile.model.Profile;
import org.brirelia.utils.views.ChipLayout;

public class PeopleFilterFragment extends Fragment implements OnLoadTags, View.OnClickListener {
    public static String TAG = PeopleFilterFragment.class.getName();
    /**
     * Argument key for the list of company suggestions; the caller that opens this form writes
     * under this same key.
     */
    public static String KEY_COMPANIES = "companies";
    private ChipLayout textViewCompany;
    private ChipLayout businessText;
    private ChipLayout countriesText;
    private ChipLayout hobbyText;
    private EditText textViewFirstName;
    private EditText textViewLastName;
    private EditText textViewPosition;
    private EditText textViewTelephone;
    private EditText textViewEmail;
    private OnSearchMembersListener onSearchMembersListener;
    private LinearLayout searchButton;

    public static PeopleFilterFragment newInstance() {
        return new PeopleFilterFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // setHasOptionsMenu is set before super.onCreate so this fragment takes part in building
        // the options menu.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.members_search_fragment, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the shared menu and adds nothing, so the search action is hidden while this form
        // is shown.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    protected void initView(View view) {

        textViewFirstName = (EditText) view.findViewById(R.id.firstNameEditText);
        textViewLastName = (EditText) view.findViewById(R.id.lastNameEditText);
        textViewPosition = (EditText) view.findViewById(R.id.positionEditText);
        textViewTelephone = (EditText) view.findViewById(R.id.phoneTextView);
        textViewEmail = (EditText) view.findViewById(R.id.emailEditText);
        textViewCompany = (ChipLayout) view.findViewById(R.id.companyTextView);
        businessText = (ChipLayout) view.findViewById(R.id.chip_text_business);
        countriesText = (ChipLayout) view.findViewById(R.id.chip_text_country);
        hobbyText = (ChipLayout) view.findViewById(R.id.chip_text_hobby);
        searchButton = (LinearLayout) view.findViewById(R.id.search);
        searchButton.setOnClickListener(this);
        TagsManager tagsManager = new TagsManager();
        // Starts loading tags with this fragment as the callback. The lines below first seed each
        // adapter from the stored lists, so suggestions are available before loading finishes.
        tagsManager.loadingAndSaveDataTags(getActivity(), this);
        List<String> business = TagsManager.getBusinessInBd(getActivity());

        ArrayAdapter businessAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, business);
        businessText.setAdapter(businessAdapter);
        Bundle bundle = getArguments();
        // Company suggestions exist only when the caller supplied them; otherwise the company
        // field has no adapter.
        if (bundle != null && bundle.containsKey(KEY_COMPANIES)) {
            List<String> companies = getArguments().getStringArrayList(KEY_COMPANIES);
            ArrayAdapter companiesAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, companies);
            textViewCompany.setAdapter(companiesAdapter);
        }
        List<String> countries = TagsManager.getCountriesInBd(getActivity());

        ArrayAdapter countriesAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, countries);
        countriesText.setAdapter(countriesAdapter);

        List<String> hobby = TagsManager.getHobbyInBd(getActivity());

        ArrayAdapter hobbyAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, hobby);
        hobbyText.setAdapter(hobbyAdapter);

    }

    public OnSearchMembersListener getOnSearchMembersListener() {
        return onSearchMembersListener;
    }

    public void setOnSearchMembersListener(OnSearchMembersListener onSearchMembersListener) {
        this.onSearchMembersListener = onSearchMembersListener;
    }

    @Override
    public void onLoadBusinesses(List<Business> businessList) {
        // The adapter check skips an update that arrives before the adapter is attached. Otherwise
        // the stored suggestions are replaced in full by the loaded names.
        if (businessText != null && businessText.getAdapter() != null) {
            businessText.getAdapter().clear();
            for(Business business : businessList) {
                businessText.getAdapter().add(business.getName());
            }
        }
    }

    @Override
    public void onLoadCountries(List<Country> countryList) {
        if (countriesText != null && countriesText.getAdapter() != null) {
            countriesText.getAdapter().clear();
            for(Country country: countryList) {
                countriesText.getAdapter().add(country.getName());
            }
        }
    }

    @Override

    public void onLoadHobbies(List<Hobby> hobbyList) {
        if (hobbyText != null && hobbyText.getAdapter() != null) {
            hobbyText.getAdapter().clear();
            for(Hobby hobby: hobbyList) {
                hobbyText.getAdapter().add(hobby.getName());
            }
        }
    }

    @Override
    public void onErrorLoadingBusinesses() {

    }

    @Override
    public void onErrorLoadingCountries() {

    }

    @Override
    public void onErrorLoadingHobbies() {

    }

    /**
     * Text fields are copied exactly as typed; trimming happens when matching. Each chip field is
     * joined with commas to match the split on commas in the filtering code. For example, chips
     * Acme and Globex become "Acme,Globex".
     */
    private Profile getSearchProfile(){
        Profile profile = new Profile();
        profile.setFirstName(textViewFirstName.getText().toString());
        profile.setLastName(textViewLastName.getText().toString());
        profile.setPosition(textViewPosition.getText().toString());
        profile.setPhone(textViewTelephone.getText().toString());
        profile.setEmail(textViewEmail.getText().toString());
        profile.setCompany(StringUtils.join(textViewCompany.getText(), ','));
        profile.setTags(StringUtils.join(businessText.getText(), ','));
        profile.setCountries(StringUtils.join(countriesText.getText(), ','));
        profile.setHobby(StringUtils.join(hobbyText.getText(), ','));
        return profile;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                // With no listener registered, pressing search does nothing.
                if (onSearchMembersListener != null) {
                    onSearchMembersListener.onSearch(getSearchProfile());
                }
                break;
        }
    }
}
