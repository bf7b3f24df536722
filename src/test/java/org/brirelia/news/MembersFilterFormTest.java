/*
 * Hosts PeopleFilterFragment in a bare AppCompatActivity and waits until the tag lists from the
 * server reach both the business chip suggestions and the local store read through TagsManager. It
 * then fills the form and checks the Profile handed to the search listener.
 */
package org.brirelia.news;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import org.brirelia.R;
import org.brirelia.activities.members.fragment.PeopleFilterFragment;
import org.brirelia.profile.TagsManager;
import org.brirelia.profile.model.Profile;
import org.brirelia.utils.views.ChipLayout;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class MembersFilterFormTest extends AreaTest {

    private static final String TAGS = "{" + USERS + ",'tags':{'business':['IT','Finance'],'countries':['Poland'],'hobby':['Chess']}}";

    @Test
    public void theFormLoadsTagSuggestionsAndHandsOnTheSearch() throws Exception {
        startServer(TAGS);
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PeopleFilterFragment form = PeopleFilterFragment.newInstance();
        final Profile[] search = new Profile[1];
        form.setOnSearchMembersListener(profile -> search[0] = profile);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commitNow();
        final View v = form.getView();
        final ChipLayout business = (ChipLayout) v.findViewById(R.id.chip_text_business);
        // Two suggestions, from the server's business list.
        await(() -> business.getAdapter().getCount() == 2);
        await(() -> TagsManager.getHobbyInBd(activity).equals(Arrays.asList("Chess"))
                && TagsManager.getBusinessInBd(activity).size() == 2);

        ((EditText) v.findViewById(R.id.firstNameEditText)).setText("ann");
        ChipLayout company = (ChipLayout) v.findViewById(R.id.companyTextView);
        // Child 1 of the chip layout is its text field.
        AutoCompleteTextView input = (AutoCompleteTextView) ((ViewGroup) company).getChildAt(1);
        input.setText("Koval");
        // DONE turns the typed text into a chip.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Text left in the field is also taken, trimmed, so the company becomes the chips joined
        // by commas: Koval,North.
        input.setText(" North ");
        v.findViewById(R.id.search).performClick();

        assertEquals("ann", search[0].getFirstName());
        assertEquals("Koval,North", search[0].getCompany());
        // With no chips in the tag fields the tags are an empty string.
        assertEquals("", search[0].getTags());
    }
}
