/*
 * Binds people records to RecyclerView rows for people, visitor and friend lists, with optional
 * header letters, favorite stars, meeting buttons and search filtering. The isMembers flag
 * switches the row style. Members rows get header letters and position only, while other rows get
 * city, company with position, about-me and interests lines and a favorite star. Header state
 * lives in lastLetter and firstEmptyFriend, which onBindViewHolder rebuilds from the previous item
 * before populate runs, so the list should already be sorted by name. Filtering searches
 * originalList and swaps peopleList, and clicks go to an OnItemClickListener set by the owner.
 */
package org.brirelia.activities.people.friends.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.collect.ComparisonChain;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.view.RoundedImageView;
import org.brirelia.utils.EWLoader;
import org.brirelia.utils.RobotoLightTypefaceSpan;

public class PeopleListAdapter extends RecyclerView.Adapter<PeopleListAdapter.PeopleViewHolder> {

    private OnItemClickListener onItemClickListener;


    /**
     * peopleList is what the rows show, and originalList is the full set that filtering searches.
     * The constructor and addItems point both at the same list object.
     */
    private List<CheckInPeopleResponse> peopleList;
    private List<CheckInPeopleResponse> originalList;
    boolean isVisitors;
    /**
     * The header letter of the row before the one being bound, later overwritten by
     * setHeaderLetter. It is only read in members mode.
     */
    private String lastLetter;
    private Context context;
    /**
     * The holder bound most recently, which is the only row showUpdateProgress can reach.
     */
    private PeopleViewHolder holder;
    /**
     * Fonts and the status title strings are only applied while this still returns a context.
     */
    private WeakReference<Context> mWeakReferenceContext;
    private Typeface typeface;
    private LayoutInflater inflater;
    private OnFavoriteChangeListener mOnFavoriteChangeListener;
    private Drawable mIconFavorite;
    private Drawable mIconNormalFavorite;
    boolean isMembers;

    /**
     * True when the next nameless member should get a blank header. It is rebuilt from the
     * previous item on each bind.
     */
    private boolean firstEmptyFriend = true;

    public PeopleListAdapter(Context context, List<CheckInPeopleResponse> items, OnFavoriteChangeListener listener, boolean isMembers, boolean isVisitors) {
        super();
        this.isMembers = isMembers;
        this.peopleList = items;
        this.originalList = items;
        this.isVisitors = isVisitors;
        this.mWeakReferenceContext = new WeakReference<>(context);
        this.inflater = LayoutInflater.from(context);
        // Light typeface loaded from the app's assets, used for the city, the position in members
        // mode and the message part of the status lines.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        Resources res = context.getResources();
        mIconFavorite = res.getDrawable(R.drawable.ic_star_favorite);
        mIconNormalFavorite = res.getDrawable(R.drawable.ic_not_favorite_star);
        mOnFavoriteChangeListener = listener;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final PeopleViewHolder holder, int position) {

        this.holder = holder;
        if (mWeakReferenceContext.get() != null) {
            Fonts.setFontRobotoRegular(holder.userName, mWeakReferenceContext.get());
            Fonts.setFontRobotoRegular(holder.userPosition, mWeakReferenceContext.get());
        }

        if (isMembers) {
            // Header state is rebuilt from the previous item on every bind because rows can be
            // bound in any order while scrolling. Example: binding position 5 after a position 4
            // named "Boris" sets lastLetter to "B". If position 4 has no name, lastLetter is null
            // and firstEmptyFriend is false, so a nameless position 5 gets no header.
            CheckInPeopleResponse previous = position > 0 ? peopleList.get(position - 1) : null;
            lastLetter = previous != null ? headerLetterOf(previous) : null;
            firstEmptyFriend = previous == null || headerLetterOf(previous) != null;
        }
        populate(peopleList.get(position), null, holder);
        // Both listeners use the position captured at bind time, and onItemClickListener must
        // already be set when a row is tapped.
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

    /**
     * Returns null when the name is null or blank, which marks a nameless item for the
     * firstEmptyFriend rule. Otherwise it returns the first character of the trimmed getNameAll,
     * e.g. "  anna" gives "a".
     */
    private String headerLetterOf(CheckInPeopleResponse people) {
        if (people.getName() == null || TextUtils.isEmpty(people.getName().trim())) {
            return null;
        }
        if ("KIOF".equals("MoneyFestClub")) {
            return people.getLastName().trim().substring(0, 1);
        }
        return people.getNameAll().trim().substring(0, 1);
    }

    /**
     * holder is null until the first bind, so this needs at least one bound row.
     */
    public void showUpdateProgress(int visibility) {
        holder.updateProgress.setVisibility(visibility);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public PeopleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The outer row comes from item_row, inflated without a parent, and carries the header
        // letter. The visitor or people card layout is nested inside it, so the holder finds views
        // from both.
        LinearLayout llRow = (LinearLayout) inflater.inflate(R.layout.item_row, null);

        View view;
        if (isVisitors) {
            view = inflater.inflate(R.layout.event_visitors_item, parent, false);
        } else {
            view = inflater.inflate(R.layout.event_people_list, parent, false);
        }

        llRow.addView(view);

        return new PeopleViewHolder(llRow);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return peopleList == null ? 0 : peopleList.size();
    }

    @Override
    public long getItemId(int position) {
        // The row id is the person's user id.
        return peopleList.get(position).getUserId();
    }

    class PeopleViewHolder extends RecyclerView.ViewHolder {

        TextView userName;
        TextView userPosition;
        TextView userStatus;
        TextView textViewUserCity;
        TextView membersHeaderText;
        TextView userCompany;
        TextView textViewUserInterestStatus;
        RoundedImageView userAvatar;
        ImageView fbProfile;
        ImageView vkProfile;
        ImageView twProfile;
        ImageView gpProfile;
        ImageView userFavorite;
        AppCompatButton meetingBtn;
        LinearLayout cardView;
        CardView card;
        View separate;
        ProgressBar updateProgress;

        public PeopleViewHolder(View itemView) {
            super(itemView);

            userName = (TextView) itemView.findViewById(R.id.textViewUserName);
            userPosition = (TextView) itemView.findViewById(R.id.textViewUserPosition);
            userStatus = (TextView) itemView.findViewById(R.id.textViewUserStatus);
            textViewUserCity = (TextView) itemView.findViewById(R.id.textViewUserCity);
            membersHeaderText = (TextView) itemView.findViewById(R.id.item_row_letter);
            userCompany = (TextView) itemView.findViewById(R.id.textViewUserCompany);
            textViewUserInterestStatus = (TextView) itemView.findViewById(R.id.textViewUserInterestStatus);
            userAvatar = (RoundedImageView) itemView.findViewById(R.id.event_user_avatar);
            fbProfile = (ImageView) itemView.findViewById(R.id.fb_profile);
            vkProfile = (ImageView) itemView.findViewById(R.id.vk_profile);
            twProfile = (ImageView) itemView.findViewById(R.id.tw_profile);
            gpProfile = (ImageView) itemView.findViewById(R.id.gp_profile);
            userFavorite = (ImageView) itemView.findViewById(R.id.user_favorite);
            meetingBtn = (AppCompatButton) itemView.findViewById(R.id.buttonProfileMeeting);
            cardView = (LinearLayout) itemView.findViewById(R.id.cardLayout);
            card = (CardView) itemView.findViewById(R.id.card);
            separate = itemView.findViewById(R.id.separate);
            updateProgress = (ProgressBar) itemView.findViewById(R.id.update_progress);
        }
    }

    /**
     * Fills one row; profileItem is not read. Each view is set on both branches because holders
     * are recycled and would otherwise keep the previous person's values.
     */
    private void populate(final CheckInPeopleResponse bookPeopleVO, Profile profileItem, PeopleViewHolder holder) {

        if (bookPeopleVO.getName() != null && !TextUtils.isEmpty(bookPeopleVO.getName().trim())) {
            holder.userName.setText(bookPeopleVO.getName().trim());
            holder.userName.setVisibility(View.VISIBLE);
        } else {
            holder.userName.setVisibility(View.GONE);
        }

        // The default avatar is set first, so a recycled row never shows the previous picture
        // while the new one loads or when there is no URL.
        holder.userAvatar.setImageResource(R.drawable.default_avatar_big);
        if (!TextUtils.isEmpty(bookPeopleVO.getAvatarUrl())) {
            EWLoader.loadBigAvatar(inflater.getContext(), bookPeopleVO.getAvatarUrl(), holder.userAvatar);
        }

        // INVISIBLE rather than GONE keeps the company line's space in the layout.
        if (isMembers && bookPeopleVO.getCompany() != null && !TextUtils.isEmpty(bookPeopleVO.getCompany())) {
            holder.userCompany.setText(bookPeopleVO.getCompany());
            holder.userCompany.setVisibility(View.VISIBLE);
        } else {
            holder.userCompany.setVisibility(View.INVISIBLE);
        }

        // getUserPosition builds a fresh string from the same fields on each of these calls.
        if (getUserPosition(bookPeopleVO) != null && getUserPosition(bookPeopleVO).length() > 0) {
            holder.userPosition.setText(getUserPosition(bookPeopleVO).trim());
            holder.userPosition.setVisibility(View.VISIBLE);
        } else {
            holder.userPosition.setVisibility(View.GONE);
        }


        if (isMembers == false) {
            holder.textViewUserCity.setTypeface(typeface);
            if (!TextUtils.isEmpty(bookPeopleVO.getCity())) {

                holder.textViewUserCity.setVisibility(View.VISIBLE);
                holder.textViewUserCity.setText(bookPeopleVO.getCity());
            } else {
                holder.textViewUserCity.setVisibility(View.GONE);
            }
        } else {

            holder.textViewUserCity.setVisibility(View.GONE);
            holder.userPosition.setTypeface(typeface);

            // Members rows drop all four card margins.
            setCardMargin(0, 0, 0, 0, holder);

        }

        // A header shows only when this item's first letter differs, ignoring case, from the
        // letter of the last header set. For "Anna", "alex", "Boris" that gives header A, a
        // separator, then header B. lastLetter is set from the previous item before each bind, so
        // the result follows list order.
        if (isMembers) {

            if (bookPeopleVO.getName() != null && !TextUtils.isEmpty(bookPeopleVO.getName().trim())) {

                String headerLatter;

                if ("KIOF".equals("MoneyFestClub")) {
                    headerLatter = bookPeopleVO.getLastName().trim().substring(0, 1);
                } else {
                    headerLatter = bookPeopleVO.getNameAll().trim().substring(0, 1);
                }

                // An empty lastLetter counts as no previous letter, so the row starts a new
                // header.
                if (lastLetter != null && !lastLetter.isEmpty()) {

                    if (lastLetter.equalsIgnoreCase(headerLatter)) {
                        holder.membersHeaderText.setVisibility(View.GONE);
                        holder.separate.setVisibility(View.VISIBLE);
                    } else {
                        setHeaderLetter(headerLatter, holder);
                    }
                } else {
                    setHeaderLetter(headerLatter, holder);
                }
            } else if (firstEmptyFriend) {
                setHeaderLetter("    ", holder);
                firstEmptyFriend = false;
            } else {
                holder.membersHeaderText.setVisibility(View.GONE);
                holder.separate.setVisibility(View.VISIBLE);
            }
        } else {
            holder.membersHeaderText.setVisibility(View.GONE);
        }

        initMeetingButton(bookPeopleVO, holder);


        // The four social icons are hidden on every bind; nothing in this adapter makes them
        // visible.
        holder.fbProfile.setVisibility(View.INVISIBLE);
        holder.vkProfile.setVisibility(View.INVISIBLE);
        holder.gpProfile.setVisibility(View.INVISIBLE);
        holder.twProfile.setVisibility(View.INVISIBLE);

        if (!isMembers) {
            applyStatusAboutMe(holder, bookPeopleVO, typeface);
            applyStatusInterests(holder, bookPeopleVO, typeface);
        } else {
            holder.textViewUserInterestStatus.setVisibility(View.GONE);
            holder.userStatus.setVisibility(View.GONE);
        }
        if (!isMembers) {
            initFavoriteIcon(holder, bookPeopleVO);
        } else {
            holder.userFavorite.setVisibility(View.GONE);
        }
    }

    /**
     * Recording the letter in lastLetter lets the next row compare against it if it is bound right
     * after this one.
     */
    private void setHeaderLetter(String headerLatter, PeopleViewHolder holder) {
        holder.membersHeaderText.setVisibility(View.VISIBLE);
        holder.separate.setVisibility(View.GONE);
        holder.membersHeaderText.setText(headerLatter);
        lastLetter = headerLatter;
    }

    private void setCardMargin(int left, int right, int top, int bottom, PeopleViewHolder holder) {
        // The card's layout params are cast to margin params. setMargins takes top before right,
        // so the arguments are passed in that order.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);
        holder.cardView.requestLayout();
    }

    /**
     * The listener uses the item captured at bind, and taps do nothing when no
     * OnFavoriteChangeListener was given. The normal icon is set first so a recycled row keeps no
     * star, and any non-zero getFavorite shows the filled star.
     */
    private void initFavoriteIcon(PeopleViewHolder holder, final CheckInPeopleResponse bookPeopleVO) {
        holder.userFavorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnFavoriteChangeListener != null) {
                    mOnFavoriteChangeListener.onFavoriteChange(bookPeopleVO);
                }
            }
        });

        holder.userFavorite.setImageDrawable(mIconNormalFavorite);
        if (bookPeopleVO.getFavorite() != 0) {
            holder.userFavorite.setImageDrawable(mIconFavorite);
        }
    }

    private void initMeetingButton(CheckInPeopleResponse bookPeopleVO, PeopleViewHolder holder) {

        // The profile stored in the model under "profile.proxy" is compared with the row by user
        // id as text. A match hides the meeting button but keeps its space, and a null profile
        // leaves the button visible.
        ProfileProxy profileProxy = (ProfileProxy)
                Model.instance().getProxy("profile.proxy");
        Profile profile = profileProxy.getProfile();

        if (profile != null && String.valueOf(bookPeopleVO.getUserId()).equals(profile.getId())) {
            holder.meetingBtn.setVisibility(View.INVISIBLE);
        } else {
            holder.meetingBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Check-in text takes priority over help. An empty string comes back when neither is set, so
     * callers can take its length without a null check.
     */
    private String getMessageAboutMe(CheckInPeopleResponse bookPeopleVO) {

        if (bookPeopleVO.getEventCheckIn() != null && !TextUtils.isEmpty(bookPeopleVO.getEventCheckIn().getCheckinText())) {

            return bookPeopleVO.getEventCheckIn().getCheckinText();
        }

        if (bookPeopleVO.getHelp() != null && !bookPeopleVO.getHelp().isEmpty()) {
            return bookPeopleVO.getHelp();
        }

        return "";
    }

    /**
     * The check-in interest takes priority over status, with the same empty-string fallback.
     */
    private String getMessageInterests(CheckInPeopleResponse bookPeopleVO) {

        if (bookPeopleVO.getEventCheckIn() != null && !TextUtils.isEmpty(bookPeopleVO.getEventCheckIn().getInterest())) {

            return bookPeopleVO.getEventCheckIn().getInterest();
        }
        if (bookPeopleVO.getStatus() != null && !bookPeopleVO.getStatus().isEmpty())
            return bookPeopleVO.getStatus();


        return "";
    }

    /**
     * Nothing changes while the weak context is cleared, so the row keeps its previous interests
     * text. Otherwise an empty message hides the line, and a non-empty one shows the title
     * followed by the message.
     */
    private void applyStatusInterests(PeopleViewHolder holder, CheckInPeopleResponse bookPeopleVO, Typeface typeface) {
        if (mWeakReferenceContext.get() != null) {

            String statusInterestsTag = mWeakReferenceContext.get().getResources().getString(R.string.profile_interest_title);
            String statusInterestsMessage = getMessageInterests(bookPeopleVO);

            if (TextUtils.isEmpty(statusInterestsMessage)) {

                holder.textViewUserInterestStatus.setText("");
                holder.textViewUserInterestStatus.setVisibility(View.GONE);

            } else {

                holder.textViewUserInterestStatus.setVisibility(View.VISIBLE);
                Spannable spanInterests = makeSpanText(statusInterestsTag, statusInterestsMessage, typeface);
                holder.textViewUserInterestStatus.setText(spanInterests);
            }
        }
    }

    /**
     * Same rules as the interests line, applied to the about-me message and the userStatus view.
     */
    private void applyStatusAboutMe(PeopleViewHolder holder, CheckInPeopleResponse bookPeopleVO, Typeface typeface) {
        if (mWeakReferenceContext.get() != null) {

            String statusAboutMeTag = mWeakReferenceContext.get().getResources().getString(R.string.profile_about_me_title);
            String aboutMeMessage = getMessageAboutMe(bookPeopleVO);
            if (TextUtils.isEmpty(aboutMeMessage)) {

                holder.userStatus.setText("");
                holder.userStatus.setVisibility(View.GONE);
            } else {

                holder.userStatus.setVisibility(View.VISIBLE);
                Spannable spanAboutMe = makeSpanText(statusAboutMeTag, aboutMeMessage, typeface);
                holder.userStatus.setText(spanAboutMe);
            }
        }
    }

    /**
     * In non-members mode, company "Acme" and position "CTO" give "Acme , CTO", and a blank
     * company with position "CTO" gives "CTO". A blank company with a null position first appends
     * the text "null", which the check below turns back into "". In members mode only a non-blank
     * position is used.
     */
    private String getUserPosition(CheckInPeopleResponse bookPeopleVO) {
        String position = "";
        if (!isMembers) {
            if (bookPeopleVO.getCompany() != null && bookPeopleVO.getCompany().trim().length() > 0) {
                position += bookPeopleVO.getCompany().trim();
            }

            if (position.trim().length() > 0 && bookPeopleVO.getPosition() != null && bookPeopleVO.getPosition().trim().length() > 0) {
                position += " , " + bookPeopleVO.getPosition();
            } else if (position.trim().length() == 0) {
                position += bookPeopleVO.getPosition();
            }

            if (position == null || position.equals("null")) {
                position = "";
            }
        } else {
            if (bookPeopleVO.getPosition() != null && bookPeopleVO.getPosition().trim().length() > 0) {
                position = bookPeopleVO.getPosition();
            }
        }

        return position;
    }

    /**
     * The tag and message are joined by a space, and the light typeface covers the space and the
     * message. For tag "About:" and message "hi" the text is "About: hi" with the span from 6 to
     * 9. Because the span is EXCLUSIVE_INCLUSIVE, text typed at its end joins it.
     */
    private Spannable makeSpanText(String statusAboutMeTag, String aboutMeMessage, Typeface mCurrentTypeface) {
        StringBuilder spanAboutMeText = new StringBuilder(statusAboutMeTag);
        spanAboutMeText.append(" ").append(aboutMeMessage);
        SpannableStringBuilder spanAboutMeBuilder = new SpannableStringBuilder(spanAboutMeText.toString());
        spanAboutMeBuilder.setSpan(new RobotoLightTypefaceSpan("", mCurrentTypeface),
                statusAboutMeTag.length(), spanAboutMeText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spanAboutMeBuilder;
    }

    /**
     * A new Filter is made on each call. As with android.widget.Filter, performFiltering runs on a
     * worker thread and publishResults on the main thread.
     */
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Filtering reads the full list, and an empty query returns the full list.
                List<CheckInPeopleResponse> source = originalList;
                if (!TextUtils.isEmpty(constraint)) {
                    // The query is trimmed and lower-cased, and a person matches when the
                    // lower-cased name or company contains it, e.g. "ac" matches company "Acme".
                    // The company test runs only when the name misses, so each person is added at
                    // most once.
                    String query = constraint.toString().trim().toLowerCase();
                    int size = source.size();
                    if (source == null || size == 0) {
                        results.count = 0;
                    } else {
                        List<CheckInPeopleResponse> data = new ArrayList<>(size);
                        for (int i = 0; size > i; i++) {
                            CheckInPeopleResponse people = source.get(i);
                            String name = people.getName();
                            String company = people.getCompany();
                            if (!TextUtils.isEmpty(name) && name.toLowerCase().trim().contains(query)) {
                                data.add(people);
                            } else if (!TextUtils.isEmpty(company) && company.toLowerCase().trim().contains(query)) {
                                data.add(people);
                            }
                        }
                        results.values = data;
                        results.count = data.size();
                    }
                } else if (source != null) {
                    results.values = source;
                    results.count = source.size();
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With zero matches peopleList stays as it was, so the rows from the previous
                // query remain on screen.
                if (results.count != 0) {
                    // The shown list is replaced by the matches; the full list is left untouched.
                    List<CheckInPeopleResponse> result = (List<CheckInPeopleResponse>) results.values;
                    peopleList = result;
                    notifyDataSetChanged();
                }
            }


        };
    }

    /**
     * Both lists are replaced by the same object and the rows redrawn, which also ends any active
     * filter.
     */
    public void addItems(List<CheckInPeopleResponse> data) {

        this.peopleList = data;
        this.originalList = data;
        notifyDataSetChanged();
    }


    /**
     * Empties the shown list in place without notifying the adapter. When peopleList is the same
     * object as originalList, the full list is emptied too.
     */
    public void clear() {
        if (peopleList != null && peopleList.size() != 0) {
            peopleList.clear();
        }
    }

    /**
     * The chain has a single step, so it orders exactly as byStatuses does.
     */
    public Comparator<CheckInPeopleResponse> getComparator() {
        return new Comparator<CheckInPeopleResponse>() {
            @Override
            public int compare(CheckInPeopleResponse user, CheckInPeopleResponse user2) {
                return ComparisonChain.start().compare(user, user2, byStatuses).result();
            }
        };
    }

    /**
     * Orders by the combined length of the about-me and interests messages, longest first. A
     * person with 15 characters in total sorts before one with 3, and equal totals compare as 0.
     */
    Comparator byStatuses = new Comparator<CheckInPeopleResponse>() {
        @Override
        public int compare(CheckInPeopleResponse userVO1, CheckInPeopleResponse userVO2) {

            return (getMessageAboutMe(userVO1).length() + getMessageInterests(userVO1).length()) > (getMessageAboutMe(userVO2).length() + getMessageInterests(userVO2).length()) ? -1 :
                    (getMessageAboutMe(userVO1).length() + getMessageInterests(userVO1).length()) < (getMessageAboutMe(userVO2).length() + getMessageInterests(userVO2).length()) ? 1 : 0;
        }

    };

    /**
     * Receives the row's person when its favorite star is tapped outside members mode.
     */
    public interface OnFavoriteChangeListener {
        void onFavoriteChange(CheckInPeopleResponse profile);
    }

    /**
     * isStartMeeting is true for a tap on the meeting button and false for a tap on the row
     * itself.
     */
    public interface OnItemClickListener {
        void onItemClick(CheckInPeopleResponse bookPeopleVO, boolean isStartMeeting);
    }
}
