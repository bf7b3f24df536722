/*
 * Binds a profile screen into a RecyclerView as a single header row at adapter position 0,
 * followed by one row per entry of values, so adapter position p always maps to values index p -
 * 1. getItemViewType turns each entry's activity type key into a view type, and onCreateViewHolder
 * turns that type into a layout: 1 for events, 2 for check-ins, HEAD for the header. Binding the
 * header wires every header button to the shared onClickListener, then fills it through
 * loadAvatar, initContactInfo, inflateProfile, initStatusView and generateProfileQR in that order.
 * Both listeners are read at bind or click time, so they should be set before the list is shown.
 */
package org.brirelia.activities.profile.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jwetherell.quick_response_code.qrcode.QRCodeGenerator;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.brirelia.Checkin;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.profile.fragment.api.IActivity;
import org.brirelia.profile.model.Profile;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.utils.AppContract;

public class ProfileActivityAdapter extends RecyclerView.Adapter<ProfileActivityAdapter.ProfileHolder> {
    /**
     * View type for the header row. It is 3 so it does not clash with activity keys 1 and 2, which
     * onCreateViewHolder also switches on.
     */
    final int HEAD = 3;
    private LayoutInflater inflater;
    private List<IActivity> values;
    private Profile profile;
    /**
     * Shared by all header buttons. It is copied into the views when position 0 is bound, so a
     * later change only takes effect after the header is bound again.
     */
    View.OnClickListener onClickListener;
    /**
     * Used by getDate when the event starts at a non-zero hour. 'H' gives no leading zero, so 9
     * o'clock prints as "9:00".
     */
    private SimpleDateFormat dateFormatWithHours = new SimpleDateFormat("H:mm, dd MMMM, yyyy");
    /**
     * Used by getDate when the start time falls in hour 0 of the day.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM, yyyy");
    /**
     * Check-in times and dates use these two formats instead of getDate, so they always show the
     * hour.
     */
    private SimpleDateFormat formatHour = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat formatDate = new SimpleDateFormat("dd MMM yyyy");
    Context context;
    /**
     * Called without a null check inside the row click handler, so it must be set before a row can
     * be tapped.
     */
    OnProfileItemClickListener onProfileItemClickListener;

    /**
     * The list is kept by reference, not copied. Header binding calls profile.getId() directly, so
     * profile has to be non-null by the time position 0 is bound.
     */
    public ProfileActivityAdapter(Activity context, List<IActivity> values, Profile profile) {
        this.inflater = LayoutInflater.from(context);
        this.values = values;
        this.context = context;
        this.profile = profile;
    }

    /**
     * Sets the callback for taps on activity rows. It receives the values index, not the adapter
     * position.
     */
    public void setOnProfileItemClickListener(OnProfileItemClickListener onProfileItemClickListener) {
        this.onProfileItemClickListener = onProfileItemClickListener;
    }

    /**
     * Callback for taps on activity rows.
     */
    public interface OnProfileItemClickListener {

        void onItemClick(int position);

    }

    /**
     * Row ids: the header gets 0, and each activity row gets its entry's activity id. For example,
     * position 3 returns values.get(2).getActivityId().
     */
    @Override
    public long getItemId(int position) {
        return position == 0 ? position : values.get(position - 1).getActivityId();
    }

    @Override
    public int getItemCount() {
        // Both branches give values.size() + 1 (an empty list gives 0 + 1 = 1), so the header is
        // always present and 4 activities give 5 rows.
        return values.size() != 0 ? values.size() + 1 : 1;
    }

    @Override
    public ProfileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays 0 if viewType matches none of the cases below.
        int layoutRes = 0;

        switch (viewType) {
            case 1:
                layoutRes = R.layout.map_search_list_fragment_item;
                break;
            case 2:
                layoutRes = R.layout.profile_activity_item;
                break;
            case HEAD:
                layoutRes = R.layout.profile_header_item;
                break;

        }
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout params from the XML are applied.
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(layoutRes, parent, false);

        return new ProfileHolder(view);
    }

    @Override
    public void onBindViewHolder(ProfileHolder holder, final int position) {
        // Header row. All of its views come from findViewById, since the holder fields only cover
        // the work fields and the activities title.
        if (position == 0) {
            holder.itemView.findViewById(R.id.facebookShowProfile).setOnClickListener(onClickListener);
            holder.itemView.findViewById(R.id.vkShowProfile).setOnClickListener(onClickListener);
            holder.itemView.findViewById(R.id.twitterShowProfile).setOnClickListener(onClickListener);
            holder.itemView.findViewById(R.id.googleShowProfile).setOnClickListener(onClickListener);
            holder.itemView.findViewById(R.id.profileWebL).setOnClickListener(onClickListener);
            holder.itemView.findViewById(R.id.profileEMailL).setOnClickListener(onClickListener);
            holder.itemView.findViewById(R.id.profileSkypeL).setOnClickListener(onClickListener);

            holder.itemView.findViewById(R.id.imgEditProfile).setOnClickListener(onClickListener);

            holder.itemView.findViewById(R.id.meetingButton)
                    .setOnClickListener(onClickListener);
            holder.itemView.findViewById(R.id.sendMessageButton)
                    .setOnClickListener(onClickListener);
            holder.itemView.findViewById(R.id.callButton)
                    .setOnClickListener(onClickListener);

            // When the viewer looks at their own profile, the action buttons are hidden, the edit
            // icon and avatar pen are shown, and the avatar becomes clickable. Any other profile
            // gets the reverse, except that the avatar listener is left untouched.
            if (UserPreferences.getUserId().equals(profile.getId())) {
                holder.itemView.findViewById(R.id.buttonContainer).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.imgEditProfile).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.imgAvatarPen).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.imgUserAvatarDrawer).setOnClickListener(onClickListener);
            } else {
                holder.itemView.findViewById(R.id.buttonContainer).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.imgEditProfile).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.imgAvatarPen).setVisibility(View.GONE);
            }

            // The activities section and its title are shown only when there is at least one
            // activity row below the header.
            if (values.size() > 0) {
                holder.itemView.findViewById(R.id.activities_layout).setVisibility(View.VISIBLE);
                holder.activitiesTitle.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.findViewById(R.id.activities_layout).setVisibility(View.GONE);
                holder.activitiesTitle.setVisibility(View.GONE);
            }

            // loadAvatar runs before the null checks in initContactInfo and initStatusView, so it
            // is one of the steps that need profile to be non-null.
            loadAvatar(profile, holder);
            initContactInfo(holder);
            inflateProfile(profile, holder);
            initStatusView(profile, holder);
            generateProfileQR(profile, holder);

        } else {

            // Picks the binding by the same activity key that getItemViewType returned, so the
            // holder always carries the layout for that key.
            switch (values.get(position - 1).getActivityType().getKey()) {
                case 1:
                    // Entries with key 1 are cast to Event, so any item reporting key 1 must
                    // actually be an Event.
                    Event event = ((Event) values.get(position - 1));

                    // The logo is requested only when a URL exists; without one the default image
                    // is shown.
                    if (!TextUtils.isEmpty(event.getLogoSmallUrl())) {
                        loadImage(inflater.getContext(), event.getLogoSmallUrl(), holder.avatar);
                    } else {
                        // Cancelling a pending load matters for recycled holders: otherwise an
                        // earlier event's logo could finish loading later and replace the default
                        // image.
                        Picasso.with(inflater.getContext()).cancelRequest(holder.avatar);
                        holder.avatar.setImageResource(R.drawable.default_avatar);
                    }

                    holder.eventName.setText(event.getName());
                    holder.eventPlace.setText(event.getAddress());
                    // startDate is in seconds, while Date needs milliseconds. The 1000L makes the
                    // multiplication run in long, so 1,500,000,000 s becomes 1,500,000,000,000 ms
                    // without int overflow.
                    holder.eventDate.setText(getDate(event.getStartDate() * 1000L));
                    // Stores the event id on the row's container as a Long tag.
                    holder.userHolder.setTag(Long.valueOf(event.getEventId()));
                    // imhearView and eventIsMy point at the same view, so this toggles that label.
                    if (event.isMy()) {
                        holder.imhearView.setVisibility(View.VISIBLE);
                    } else {
                        holder.imhearView.setVisibility(View.GONE);
                    }
                    break;

                case 2:
                    // Check-in rows upper-case the train endpoints and stations, so each of these
                    // getters must return non-null text.
                    Checkin transport = ((Checkin) values.get(position - 1));

                    holder.trainName.setText(transport.getTrainNumber() + " "
                            + transport.getTrainFrom().toUpperCase() + " - " + transport.getTrainTo().toUpperCase());
                    holder.departPlace.setText(transport.getDepartStation().toUpperCase());
                    holder.arrivePlace.setText(transport.getArriveStation().toUpperCase());
                    // Unlike event start dates, check-in times are passed to Date as they are, so
                    // they are already in milliseconds.
                    Date date = new Date(transport.getDepartTime());
                    holder.departHour.setText(formatHour.format(date));
                    holder.departDate.setText(formatDate.format(date));
                    Date arrive = new Date(transport.getArriveTime());
                    holder.arriveHour.setText(formatHour.format(arrive));
                    holder.arriveDate.setText(formatDate.format(arrive));
                    break;

                default:
                    break;
            }

            // Row taps are attached only for app flavors other than APP_SEVERELY_ONE_EVENT. The
            // final position captured here is turned into a values index with position - 1.
            if (AppContract.APP_SEVERELY_ONE_EVENT != AppContract.getOneAppFlavorType(context).intValue()) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onProfileItemClickListener.onItemClick(position - 1);
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The header gets HEAD, and each other row gets its activity type key, which
        // onCreateViewHolder uses to choose the layout.
        return position == 0 ? HEAD : values.get(position - 1).getActivityType().getKey();
    }

    /**
     * The holder looks up every known id whatever layout it was inflated with. Fields whose id is
     * missing from that layout are null, and each binding branch only touches the fields of its
     * own layout.
     */
    class ProfileHolder extends RecyclerView.ViewHolder {
        View profileHeader;
        //CheckIn
        TextView trainName;
        TextView departPlace;
        TextView departHour;
        TextView departDate;
        TextView arrivePlace;
        TextView arriveHour;
        TextView arriveDate;
        TextView timeToRoad;
        LinearLayout layoutPeoples;
        LinearLayout actionCheckin;

        //MyEvent
        ImageView avatar;
        TextView eventName;
        TextView eventPlace;
        TextView eventDate;
        TextView eventIsMy;
        View imhearView;

        LinearLayout userHolder;
        TextView activitiesTitle;
        TextView companyTextView;
        TextView positionTextView;
        TextView businessTextView;
        TextView countryTextView;
        TextView hobbyTextView;
        LinearLayout companyField;
        LinearLayout positionField;
        LinearLayout businessField;
        LinearLayout countryField;
        LinearLayout hobbyField;
        LinearLayout workLayout;

        public ProfileHolder(View itemView) {
            super(itemView);
            //CheckIn
            trainName = (TextView) itemView.findViewById(R.id.tvTrainName);
            departPlace = (TextView) itemView.findViewById(R.id.tvDepartStation);
            departHour = (TextView) itemView.findViewById(R.id.tvDepartHour);
            departDate = (TextView) itemView.findViewById(R.id.tvDepartDate);
            arrivePlace = (TextView) itemView.findViewById(R.id.tvArriveStation);
            arriveHour = (TextView) itemView.findViewById(R.id.tvArriveHour);
            arriveDate = (TextView) itemView.findViewById(R.id.tvArriveDate);
            timeToRoad = (TextView) itemView.findViewById(R.id.tvTimeToRoad);
            layoutPeoples = (LinearLayout) itemView.findViewById(R.id.layoutPeoples);
            actionCheckin = (LinearLayout) itemView.findViewById(R.id.actionCheckin);
            //MyEvent
            avatar = (ImageView) itemView.findViewById(R.id.imageView1);
            eventName = (TextView) itemView.findViewById(R.id.textViewEventName);
            eventPlace = (TextView) itemView.findViewById(R.id.textViewEventPlace);
            eventDate = (TextView) itemView.findViewById(R.id.textViewEventDate);
            eventIsMy = (TextView) itemView.findViewById(R.id.textViewIsMyEvent);
            // Same id as eventIsMy, just typed as a plain View for visibility changes.
            imhearView = itemView.findViewById(R.id.textViewIsMyEvent);
            userHolder = (LinearLayout) itemView.findViewById(R.id.eventListUserHolder);
            activitiesTitle = (TextView) itemView.findViewById(R.id.activities_title);
            companyTextView = (TextView) itemView.findViewById(R.id.company_text_view);
            positionTextView = (TextView) itemView.findViewById(R.id.position_text_view);
            businessTextView = (TextView) itemView.findViewById(R.id.business_text_view);
            countryTextView = (TextView) itemView.findViewById(R.id.country_text_view);
            hobbyTextView = (TextView) itemView.findViewById(R.id.hobby_text_view);
            companyField = (LinearLayout) itemView.findViewById(R.id.company_field);
            positionField = (LinearLayout) itemView.findViewById(R.id.position_field);
            businessField = (LinearLayout) itemView.findViewById(R.id.business_field);
            countryField = (LinearLayout) itemView.findViewById(R.id.country_field);
            hobbyField = (LinearLayout) itemView.findViewById(R.id.hobby_field);
            workLayout = (LinearLayout) itemView.findViewById(R.id.workLayout);
        }
    }

    /**
     * Falls back to the default avatar when the URL is empty. The event branch only calls this
     * with a non-empty URL and sets the default itself otherwise.
     */
    private void loadImage(Context context, String url, ImageView imageView) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(context)
                    .load(url)
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.default_avatar);
        }
    }

    /**
     * Leaves out the time when the local hour of day is 0. For example, 00:45 gives "dd MMMM,
     * yyyy" and drops the minutes, while 14:05 gives "14:05, dd MMMM, yyyy". The shared formatter
     * fields are returned, not new instances.
     */
    private SimpleDateFormat getDateFormat(long dateMilis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateMilis);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        return hours == 0 ? dateFormat : dateFormatWithHours;
    }

    /**
     * Formats an epoch-millisecond time with whichever format getDateFormat picks for that same
     * instant.
     */
    private String getDate(long timeInMilis) {
        SimpleDateFormat dateFormat = getDateFormat(timeInMilis);
        return dateFormat.format(new Date(timeInMilis));
    }

    /**
     * A null profile hides the whole contact scroll view. Otherwise each non-empty field makes its
     * row, and usually its divider, visible. This method only ever turns rows on; it never hides
     * one.
     */
    private void initContactInfo(ProfileHolder holder) {
        if (profile == null) {
            holder.itemView.findViewById(R.id.scrollViewProfile).setVisibility(View.GONE);
        } else {
            TextView textViewEmailLabel = (TextView) holder.itemView.findViewById(R.id.textViewEmailLabel);
            TextView textViewSkypeLabel = (TextView) holder.itemView.findViewById(R.id.textViewSkypeLabel);
            TextView textViewWemLabel = (TextView) holder.itemView.findViewById(R.id.textViewWemLabel);
            TextView textViewPhoneNumber = (TextView) holder.itemView.findViewById(R.id.textViewPhoneLabel);
            String facebook = profile.getFacebook();
            String vk = profile.getVk();
            String twitter = profile.getTwitter();
            String gPlus = profile.getGPlus();
            String site = profile.getSite();
            String email = profile.getEmail();
            String skype = profile.getSkype();
            String phoneNumber = profile.getPhone();

            // Facebook only shows its row; no divider or text is set here.
            if (!TextUtils.isEmpty(facebook)) {
                holder.itemView.findViewById(R.id.profileFacebookL).setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(vk)) {
                holder.itemView.findViewById(R.id.profileVKL).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.viewVK).setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(twitter)) {
                holder.itemView.findViewById(R.id.profileTwitterL).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.viewTW).setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(gPlus)) {
                holder.itemView.findViewById(R.id.profileGPlusL).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.viewGP).setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(site)) {
                holder.itemView.findViewById(R.id.profileWebL).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.viewW).setVisibility(View.VISIBLE);
                textViewWemLabel.setText(site);
            }
            if (!TextUtils.isEmpty(email)) {
                holder.itemView.findViewById(R.id.profileEMailL).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.viewE).setVisibility(View.VISIBLE);
                textViewEmailLabel.setText(email);
            }
            if (!TextUtils.isEmpty(skype)) {
                holder.itemView.findViewById(R.id.profileSkypeL).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.viewS).setVisibility(View.VISIBLE);
                textViewSkypeLabel.setText(skype);
            }
            // For the phone, the label itself is made visible rather than a surrounding container
            // row.
            if (!TextUtils.isEmpty(phoneNumber)) {
                holder.itemView.findViewById(R.id.textViewPhoneLabel).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.viewG).setVisibility(View.VISIBLE);
                textViewPhoneNumber.setText(phoneNumber);
            }
        }
    }

    private void inflateProfile(Profile profile, ProfileHolder holder) {
        TextView textViewProfileName = (TextView) holder.itemView.findViewById(R.id.nameTextView);
        TextView textViewProfileCompany = (TextView) holder.itemView.findViewById(R.id.CompanyText);
        TextView textViewProfilePosition = (TextView) holder.itemView.findViewById(R.id.PositionText);

        // Joins first and last name with a space and trims the result, so a missing part leaves no
        // stray space. For example, "Anna" and an empty last name give "Anna " and then "Anna".
        String name = StringUtils.join(new String[]{profile.getFirstName(), profile.getLastName()}, " ").trim();
        String company = profile.getCompany();
        String position = profile.getPosition();

        textViewProfileName.setText(name);
        textViewProfileCompany.setText(company);
        textViewProfilePosition.setText(position);

        Fonts.setFontRobotoMedium(textViewProfileName, context);
        ((TextView) holder.itemView.findViewById(R.id.nameTextView)).setText(name);

        // The work block is hidden only when all five fields are empty. A single filled field
        // keeps it visible, and the checks below then show just the filled rows.
        if (TextUtils.isEmpty(profile.getCompany()) &&
                TextUtils.isEmpty(profile.getPosition()) &&
                TextUtils.isEmpty(profile.getTags()) &&
                TextUtils.isEmpty(profile.getCountries()) &&
                TextUtils.isEmpty(profile.getHobby())) {
            holder.workLayout.setVisibility(View.GONE);
        } else {
            holder.workLayout.setVisibility(View.VISIBLE);
        }

        // Each work field is switched both on and off, so a rebound header never keeps a row from
        // earlier data.
        if (!TextUtils.isEmpty(profile.getCompany())) {
            holder.companyField.setVisibility(View.VISIBLE);
            holder.companyTextView.setText(profile.getCompany());
        } else {
            holder.companyField.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(profile.getPosition())) {
            holder.positionField.setVisibility(View.VISIBLE);
            holder.positionTextView.setText(profile.getPosition());
        } else {
            holder.positionField.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(profile.getTags())) {
            holder.businessField.setVisibility(View.VISIBLE);
            holder.businessTextView.setText(profile.getTags());
        } else {
            holder.businessField.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(profile.getCountries())) {
            holder.countryTextView.setText(profile.getCountries());
            holder.countryField.setVisibility(View.VISIBLE);
        } else {
            holder.countryField.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(profile.getHobby())) {
            holder.hobbyField.setVisibility(View.VISIBLE);
            holder.hobbyTextView.setText(profile.getHobby());
        } else {
            holder.hobbyField.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing is loaded when the avatar URL is empty, so the image view keeps whatever it already
     * shows. While loading, the default avatar is used as a placeholder.
     */
    private void loadAvatar(Profile profile, ProfileHolder holder) {
        if (!TextUtils.isEmpty(profile.getAvatarUrl())) {
            Picasso.with(context)
                    .load(profile.getAvatarUrl())
                    .placeholder(R.drawable.default_avatar)
                    .into((ImageView) holder.itemView.findViewById(R.id.imgUserAvatarDrawer));
        }
    }

    /**
     * Skips the status section entirely when profile is null.
     */
    private void initStatusView(Profile profile, ProfileHolder holder) {
        if (profile != null) {
            writeStatusToTextView(profile.getStatus(), profile.getHelp(), holder);
        }
    }

    /**
     * The status layout is hidden only when both texts are empty. Otherwise writeStatus fills the
     * interests and about-myself parts separately.
     */
    private void writeStatusToTextView(String status, String aboutMySelf, ProfileHolder holder) {
        if (TextUtils.isEmpty(status) &&
                TextUtils.isEmpty(aboutMySelf)) {
            holder.itemView.findViewById(R.id.profile_status_layout).setVisibility(View.GONE);
        } else {
            writeStatus(status, R.id.my_interests_status_text_view, R.id.my_interests_header_text_view, holder);
            writeStatus(aboutMySelf, R.id.about_myself_status_text_view, R.id.about_myself, holder);
        }

    }

    /**
     * Shows the text, its header and the enclosing status layout, and sets the font and text, only
     * for non-empty input. Empty input leaves those views as they already are.
     */
    private void writeStatus(String status, int statusTextView, int statusHeaderTextView, ProfileHolder holder) {
        if (!TextUtils.isEmpty(status)) {
            holder.itemView.findViewById(statusTextView).setVisibility(View.VISIBLE);
            holder.itemView.findViewById(statusHeaderTextView).setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.profile_status_layout).setVisibility(View.VISIBLE);
            Fonts.setFontRobotoRegular((TextView) holder.itemView.findViewById(statusTextView), context);
            ((TextView) holder.itemView.findViewById(statusTextView)).setText(status);
        }
    }

    /**
     * The QR code is built only for the viewer's own profile. Other profiles leave the QR image
     * view untouched.
     */
    private void generateProfileQR(Profile profile, ProfileHolder holder) {
        if (profile != null && UserPreferences.getUserId().equals(profile.getId())) {

            int smallerDimension;

            WindowManager manager = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);

            Display display = manager.getDefaultDisplay();
            Point point = new Point();

            display.getSize(point);
            int width = point.x;
            int height = point.y;
            // Takes the smaller screen side so the square code fits both ways.
            smallerDimension = width < height ? width : height;
            // Integer arithmetic that multiplies before dividing: a 1080 × 1920 display gives 1080
            // * 3 = 3240, and 3240 / 4 = 810 pixels.
            smallerDimension = smallerDimension * 3/4;
            ImageView qrImage = (ImageView) holder.itemView.findViewById(R.id.qrCodeImageView);
            // The encoded text is this base address followed by the profile id.
            String url = "http://app.example/profiles/" + profile.getId();
            qrImage.setVisibility(View.VISIBLE);
            // Gets the text, the target image, the pixel size and the header's scroll view, and
            // starts the work with execute().
            QRCodeGenerator qrCodeGenerator = new QRCodeGenerator( url,
                    qrImage, smallerDimension, holder.itemView.findViewById(R.id.scrollView));
            //generate a qr code
            qrCodeGenerator.execute();
        }
    }

    /**
     * Must be called before the header is bound, because binding copies this listener into the
     * header's views.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
