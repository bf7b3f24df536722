/*
 * Shows checked-in event people in a RecyclerView, one row per person with name, company and
 * position, city, about-me and interests texts, a favorite star and a meeting button. peopleList
 * is what rows are bound from, and originalList is the full set. addItems sorts incoming people by
 * how much about-me and interests text they carry and makes that list both. The filter searches
 * the full list and swaps only the shown one. Row and meeting-button taps go to
 * OnItemClickListener, and star taps go to OnFavoriteChangeListener.
 */
package org.brirelia.activities.event.fragment.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.ComparisonChain;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brirelia.R;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.view.RoundedImageView;
import org.brirelia.utils.EWLoader;
import org.brirelia.utils.RobotoLightTypefaceSpan;

public class EventUsersAdapter extends RecyclerView.Adapter<EventUsersAdapter.EventUserHolder> {

    /**
     * Rows are counted and bound from this list. After a successful filter it holds just the
     * matches; otherwise it is the same object as originalList.
     */
    private List<CheckInPeopleResponse> peopleList;
    /** Every person given to the adapter; the filter searches these and an empty query shows them. */
    private List<CheckInPeopleResponse> originalList;
    private LayoutInflater inflater;
    /**
     * Fonts and the status titles are looked up through this reference; when it has been cleared,
     * those steps are skipped.
     */
    private WeakReference<Context> mWeakReferenceContext;
    private OnItemClickListener onItemClickListener;
    private OnFavoriteChangeListener mOnFavoriteChangeListener;
    private Typeface typeface;
    private Drawable mIconFavorite;
    private Drawable mIconNormalFavorite;
    private Context context;

    /**
     * Starts with an empty CopyOnWriteArrayList shared by both list fields, and loads the two star
     * drawables that initFavoriteIcon switches between.
     */
    public EventUsersAdapter(Context context, OnFavoriteChangeListener onFavoriteChangeListener) {
        mWeakReferenceContext = new WeakReference<>(context);
        peopleList = new CopyOnWriteArrayList<>();
        originalList = peopleList;
        inflater = LayoutInflater.from(context);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        Resources resources = context.getResources();
        mIconFavorite = resources.getDrawable(R.drawable.ic_star_favorite);
        mIconNormalFavorite = resources.getDrawable(R.drawable.ic_not_favorite_star);
        mOnFavoriteChangeListener = onFavoriteChangeListener;
        this.context = context;
    }

    /**
     * Uses the caller's list as both the shown and the full list. This form sets no star drawables
     * and no favorite listener, so star taps do nothing.
     */
    public EventUsersAdapter(Context context, List<CheckInPeopleResponse> peopleList) {
        mWeakReferenceContext = new WeakReference<>(context);
        this.peopleList = peopleList;
        this.originalList = peopleList;
        inflater = LayoutInflater.from(context);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        this.context = context;
    }

    @Override
    public void onBindViewHolder(EventUserHolder holder, int position) {
        // Fonts are applied only while the context is still reachable.
        if (mWeakReferenceContext.get() != null) {
            Fonts.setFontRobotoRegular(holder.userName, mWeakReferenceContext.get());
            Fonts.setFontRobotoRegular(holder.userPosition, mWeakReferenceContext.get());
        }
        populate(peopleList.get(position), holder);

        // Both handlers look the person up in peopleList when the tap happens, so they read
        // whichever list is shown at that moment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(peopleList.get(position), false);
            }
        });

        holder.meetingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(peopleList.get(position), true);
            }
        });
    }


    @Override
    public EventUserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.event_people_list, null);
        return new EventUserHolder(v);
    }

    /**
     * Uses the person's user id as the row id.
     */
    @Override
    public long getItemId(int position) {
        return peopleList.get(position).getUserId();
    }

    @Override
    public int getItemCount() {
        return peopleList.size();
    }

    /**
     * Sorts the given list in place and makes it the backing and full list, replacing the previous
     * one, then notifies the view.
     */
    public void addItems(List<CheckInPeopleResponse> peopleList) {
        // The sort happens in the caller's own list object, which the adapter then keeps as both
        // lists.
        Collections.sort(peopleList, getComparator());
        this.peopleList = peopleList;
        this.originalList = peopleList;
        notifyDataSetChanged();
    }

    /**
     * Empties the current backing list without notifying.
     */
    public void clear () {
        if (peopleList == null || peopleList.size() == 0) {
            return;
        } else {
            // While no filter is applied, both fields point to one list, so clearing here also
            // empties the full list. After a filter, only the matches list is emptied. Locking on
            // the list pairs with the snapshot copy taken in performFiltering.
            synchronized (peopleList) {
                peopleList.clear();
            }
        }
    }

    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                // Filtering reads the full list, and an empty constraint returns the full list.
                if (!TextUtils.isEmpty(constraint)) {
                    // The query and each field are trimmed and lowercased before a substring test:
                    // the query "  Sh " becomes "sh" and matches the company "Workshop".
                    String searchQuery = constraint.toString().trim().toLowerCase();
                    List<CheckInPeopleResponse> source = originalList;
                    List<CheckInPeopleResponse> snapshot;
                    // performFiltering runs off the UI thread, so the full list is copied under
                    // its lock and the search then works on that stable snapshot.
                    synchronized (source) {
                        snapshot = new ArrayList<>(source);
                    }
                    int size = snapshot.size();
                    // An empty full list yields a count of zero and no values.
                    if (peopleList == null || size == 0) {
                        result.count = 0;
                    } else {
                        List<CheckInPeopleResponse> filtered = new ArrayList<>(size);
                        for (int position = 0; size > position; position++) {
                            CheckInPeopleResponse people = snapshot.get(position);
                            String name = people.getName();
                            String company = people.getCompany();
                            // The company is tested only when the name does not match, so a person
                            // matching both is added once.
                            if (!TextUtils.isEmpty(name)
                                    && name.toLowerCase().trim().contains(searchQuery)) {
                                filtered.add(people);
                            } else if (!TextUtils.isEmpty(company)
                                    && company.toLowerCase().trim().contains(searchQuery)) {
                                filtered.add(people);
                            }
                        }
                        result.values = filtered;
                        result.count = filtered.size();
                    }
                } else if (originalList != null) {
                    // An empty query hands back the full list object itself rather than a copy.
                    result.values = originalList;
                    result.count = originalList.size();
                }
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Zero results leave the list as it was. Otherwise the shown list is replaced by
                // the matches; the full list is left untouched.
                if (results.count != 0) {
                    peopleList = (List<CheckInPeopleResponse>) results.values;
                    notifyDataSetChanged();
                }

            }
        };
    }

    /**
     * Holds the row's views, looked up once per inflated row.
     */
    class EventUserHolder extends RecyclerView.ViewHolder{
        RoundedImageView userAvatar;
        TextView userName;
        TextView userPosition;
        TextView userStatus;
        TextView textViewUserCity;
        TextView textViewUserInterestStatus;
        AppCompatButton meetingBtn;
        ImageView fbProfile;
        ImageView vkProfile;
        ImageView twProfile;
        ImageView gpProfile;
        ImageView userFavorite;

        public EventUserHolder(View itemView) {
            super(itemView);
            userName = (TextView) itemView.findViewById(R.id.textViewUserName);
            userPosition = (TextView) itemView.findViewById(R.id.textViewUserPosition);
            userStatus = (TextView) itemView.findViewById(R.id.textViewUserStatus);
            textViewUserCity = (TextView) itemView.findViewById(R.id.textViewUserCity);
            textViewUserInterestStatus = (TextView) itemView.findViewById(R.id.textViewUserInterestStatus);
            userAvatar = (RoundedImageView) itemView.findViewById(R.id.event_user_avatar);
            fbProfile = (ImageView) itemView.findViewById(R.id.fb_profile);
            vkProfile = (ImageView) itemView.findViewById(R.id.vk_profile);
            twProfile = (ImageView) itemView.findViewById(R.id.tw_profile);
            gpProfile = (ImageView) itemView.findViewById(R.id.gp_profile);
            userFavorite = (ImageView) itemView.findViewById(R.id.user_favorite);
            meetingBtn = (AppCompatButton) itemView.findViewById(R.id.buttonProfileMeeting);
        }
    }

    /**
     * Fields are either set or hidden on each bind, so a recycled row does not carry over the
     * previous person's name, position or city.
     */
    private void populate(CheckInPeopleResponse people, EventUserHolder holder) {

        if (!TextUtils.isEmpty(people.getName().trim())) {
            holder.userName.setText(people.getName().trim());
            holder.userName.setVisibility(View.VISIBLE);
        } else {
            holder.userName.setVisibility(View.GONE);
        }

        // The default avatar is set first, so it shows while the remote image loads and stays when
        // there is no URL.
        holder.userAvatar.setImageResource(R.drawable.default_avatar_big);
        if (!TextUtils.isEmpty(people.getAvatarUrl())) {
            EWLoader.loadBigAvatar(inflater.getContext(), people.getAvatarUrl(), holder.userAvatar);
        }

        if (getUserPosition(people) != null && getUserPosition(people).length() > 0) {
            holder.userPosition.setText(getUserPosition(people).trim());
            holder.userPosition.setVisibility(View.VISIBLE);
        } else {
            holder.userPosition.setVisibility(View.GONE);
        }

        holder.textViewUserCity.setTypeface(typeface);
        if (!TextUtils.isEmpty(people.getCity())) {
            holder.textViewUserCity.setText(people.getCity());
            holder.textViewUserCity.setVisibility(View.VISIBLE);
        } else {
            holder.textViewUserCity.setVisibility(View.GONE);
        }

        initMeetingButton(people, holder);

        // All four social profile icons are hidden on every bind.
        holder.fbProfile.setVisibility(View.INVISIBLE);
        holder.vkProfile.setVisibility(View.INVISIBLE);

        holder.gpProfile.setVisibility(View.INVISIBLE);
        holder.twProfile.setVisibility(View.INVISIBLE);
        applyStatusAboutMe(holder, people, typeface);
        applyStatusInterests(holder, people, typeface);
        initFavoriteIcon(holder, people);
    }

    /**
     * The listener captures this row's person object, and a tap reports that object to the
     * favorite listener when one is set.
     */
    private void initFavoriteIcon(EventUserHolder holder, final CheckInPeopleResponse people) {
        holder.userFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnFavoriteChangeListener) mOnFavoriteChangeListener.onFavoriteChange(people);
            }
        });

        // Resetting to the plain star before the check keeps a recycled row from showing an
        // earlier favorite; any nonzero favorite value counts as favorite.
        holder.userFavorite.setImageDrawable(mIconNormalFavorite);
        if (people.getFavorite() != 0) {
            holder.userFavorite.setImageDrawable(mIconFavorite);
        }
    }

    /**
     * Compares the user id as text with the logged-in profile id. User id 42 becomes "42", and the
     * button is hidden only when the profile id is "42". INVISIBLE keeps the button's space in the
     * layout.
     */
    private void initMeetingButton(CheckInPeopleResponse people, EventUserHolder holder) {
        final ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        final Profile profile = profileProxy.getProfile();
        // No meeting button for the current user's own entry
        if (String.valueOf(people.getUserId()).equals(profile.getId())) {
            holder.meetingBtn.setVisibility(View.INVISIBLE);
        } else {
            holder.meetingBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prefers the check-in text for this event, falls back to the help text, and otherwise returns
     * an empty string, so callers never get null.
     */
    private String getMessageAboutMe(CheckInPeopleResponse people) {
        return people.getEventCheckIn() != null
                && !TextUtils.isEmpty(people.getEventCheckIn().getCheckinText())
                ? people.getEventCheckIn().getCheckinText() :
                people.getHelp() != null
                        && !people.getHelp().isEmpty()
                        ? people.getHelp() : "";
    }

    /**
     * Same fallback order for interests: the check-in interest first, then the status, then an
     * empty string.
     */
    private String getMessageInterests(CheckInPeopleResponse people) {
        return people.getEventCheckIn() != null
                && !TextUtils.isEmpty(people.getEventCheckIn().getInterest())
                ? people.getEventCheckIn().getInterest() :
                people.getStatus() != null
                        && !people.getStatus().isEmpty()
                        ? people.getStatus() : "";
    }

    /**
     * Empty interests clear and hide the line; otherwise it shows the title followed by the text.
     * When the context has been collected nothing is touched, and the view keeps what it showed
     * before.
     */
    private void applyStatusInterests(EventUserHolder holder, CheckInPeopleResponse people, Typeface typeface) {
        if (mWeakReferenceContext.get() != null) {
            String statusInterestsTag = mWeakReferenceContext.get().getResources().getString(R.string.profile_interest_title);
            String messageInterests = getMessageInterests(people);
            if (TextUtils.isEmpty(messageInterests)) {
                holder.textViewUserInterestStatus.setText("");
                holder.textViewUserInterestStatus.setVisibility(View.GONE);
            } else {
                holder.textViewUserInterestStatus.setVisibility(View.VISIBLE);
                Spannable spanInterests = makeSpanText(statusInterestsTag, messageInterests, typeface);
                holder.textViewUserInterestStatus.setText(spanInterests);
            }
        }
    }

    /**
     * Builds the about-me line the same way as applyStatusInterests, using the about-me title and
     * getMessageAboutMe.
     */
    private void applyStatusAboutMe(EventUserHolder holder, CheckInPeopleResponse people, Typeface typeface) {
        if (mWeakReferenceContext.get() != null) {
            String statusAboutMeTag = mWeakReferenceContext.get().getResources().getString(R.string.profile_about_me_title);
            String messageAboutMe = getMessageAboutMe(people);

            if (TextUtils.isEmpty(messageAboutMe)) {
                holder.userStatus.setText("");
                holder.userStatus.setVisibility(View.GONE);
            } else {
                holder.userStatus.setVisibility(View.VISIBLE);
                Spannable spanAboutMe = makeSpanText(statusAboutMeTag, messageAboutMe, typeface);
                holder.userStatus.setText(spanAboutMe);
            }
        }
    }

    /**
     * Joins the title and message with a space, then applies the light typeface from the end of
     * the title to the end of the text, covering the space and the message. A title "Title" (5
     * chars) and message "hi" give "Title hi", with the span covering 5 to 8.
     * SPAN_EXCLUSIVE_INCLUSIVE makes text appended at the end take the light font too.
     */
    private Spannable makeSpanText(String status, String message, Typeface typeface){
        StringBuilder builder = new StringBuilder(status);
        builder.append(" ").append(message);
        SpannableStringBuilder spanAboutMeBuilder = new SpannableStringBuilder(builder.toString());
        RobotoLightTypefaceSpan aboutMeSpan = new RobotoLightTypefaceSpan("", typeface);
        spanAboutMeBuilder.setSpan(aboutMeSpan, status.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spanAboutMeBuilder;
    }

    /**
     * Builds the secondary line from company and position. Company "Shop" with position "Lead"
     * gives "Shop , Lead", and no company gives "Lead". Company "Shop" with a blank position
     * appends the blanks, which populate's trim removes. A result equal to the literal text "null"
     * becomes an empty string.
     */
    private String getUserPosition(CheckInPeopleResponse people) {
        String result = "";

        if (people.getCompany() != null
                && people.getCompany().trim().length() > 0) {
            result += people.getCompany().trim();
        }

        if (result.trim().length() > 0
                && people.getPosition() != null
                && people.getPosition().trim().length() > 0) {
            result += " , " + people.getPosition();
        } else if (people.getPosition() != null) {
            result += people.getPosition();
        }

        if (result == null || result.equals("null")) {
            result = "";
        }

        return result;
    }

    /**
     * Must be set before any row or meeting button is tapped, because the click handlers call this
     * listener without a null check.
     */
    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.onItemClickListener = listener;
    }

    /**
     * moveToMeetingFragment is true when the meeting button was pressed and false for a tap on the
     * row itself.
     */
    public interface OnItemClickListener {
        void onItemClick(CheckInPeopleResponse people, boolean moveToMeetingFragment);
    }

    public interface OnFavoriteChangeListener {
        void onFavoriteChange(CheckInPeopleResponse people);
    }

    /**
     * Wraps byStatuses in a one-step ComparisonChain; addItems sorts with it.
     */
    public Comparator<CheckInPeopleResponse> getComparator() {
        Comparator<CheckInPeopleResponse> myComparator = new Comparator<CheckInPeopleResponse>() {
            @Override
            public int compare(CheckInPeopleResponse user,
                               CheckInPeopleResponse user2) {
                return ComparisonChain.start()
                        .compare(user, user2, byStatuses)
                        .result();
            }
        };
        return myComparator;
    }

    // Users with longer "about me" and interests texts come first
    Comparator byStatuses = new Comparator<CheckInPeopleResponse>() {
        // Each side's score is its about-me length plus its interests length, so 40 against 25
        // gives -1 and puts the 40 first. Equal scores return 0, and because Collections.sort is
        // stable those people keep their incoming order.
        @Override
        public int compare(CheckInPeopleResponse userVO1, CheckInPeopleResponse userVO2) {

            return (getMessageAboutMe(userVO1).length() + getMessageInterests(userVO1).length()) >
                    (getMessageAboutMe(userVO2).length() + getMessageInterests(userVO2).length()) ? -1 :
                        (getMessageAboutMe(userVO1).length() + getMessageInterests(userVO1).length()) <
                                (getMessageAboutMe(userVO2).length() + getMessageInterests(userVO2).length()) ? 1 : 0;
        }
    };
}
