/*
 * Fills the rows of a meeting list from MeetingVO items. The constructor reverses the given list
 * in place and loads the drawables and status strings once. getView then binds one meeting to a
 * recycled row through the ViewHolder kept in the row's tag, setting name, avatar, company line,
 * status, table number, time and GPS labels. Row, name, avatar and confirm/cancel clicks go to the
 * two listener interfaces or to the profile screen. The activity is held only weakly, so the
 * avatar loader and openProfile check that it is still present before using it.
 */
package org.brirelia.activities.meeting.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.brirelia.R;
import org.brirelia.activities.meeting.MeetingActivityNew;
import org.brirelia.activities.meeting.MeetingEnum;
import org.brirelia.activities.meeting.MeetingVO;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.utils.DateFormatUtil;
import org.brirelia.utils.EWLoader;

public class MyMeetingAdapter extends BaseAdapter {

    /**
     * Passed with CORNERS to EWLoader.loadRoundCornerAvatar for every avatar that has a URL.
     */
    private int LOGO_SIZE = 70;
    private int CORNERS = 5;

    private Calendar myCal = new GregorianCalendar();

    private LayoutInflater inflater;
    private List<MeetingVO> meetingList;
    private OnRowClickListener mOnRowClickListener;
    private OnResponseButtonClickListener mOnResponseButtonClickListener;
    private Resources mResources;
    /**
     * A weak reference keeps the adapter from holding the activity alive; get() may return null
     * after the activity is gone.
     */
    private WeakReference<Activity> mWeakReference;

    /**
     * Loaded once in the constructor and shared by every row instead of being looked up on each
     * bind.
     */
    private Drawable mYellowImg;
    private Drawable mGreenImg;
    private Drawable mGpsOffImg;
    private Drawable mGpsOnImg;
    /**
     * The my* strings label the viewer's own GPS state and the plain ones the other participant's;
     * initGpsViews chooses which flag counts as "mine".
     */
    private String myGpsOn;
    private String myGpsOff;
    private String gpsOn;
    private String gpsOff;

    public interface OnRowClickListener {
        void rowClick(MeetingVO meetingItem);
    }

    public interface OnResponseButtonClickListener {
        void confirm(MeetingVO meetingItem);

        void cancel(MeetingVO meetingItem);
    }

    /**
     * Either listener may be null; the matching clicks then do nothing. The list is reversed in
     * place, so the caller's list changes order too: [A, B, C] becomes [C, B, A], and position 0
     * shows C.
     */
    public MyMeetingAdapter(Activity act, List<MeetingVO> meetingList, OnRowClickListener onRowClickListener, OnResponseButtonClickListener onResponseButtonClickListener) {
        mResources = act.getResources();
        mOnResponseButtonClickListener = onResponseButtonClickListener;
        mWeakReference = new WeakReference<>(act);
        this.meetingList = meetingList;
        Collections.reverse(this.meetingList);
        inflater = LayoutInflater.from(act);
        mOnRowClickListener = onRowClickListener;
        mYellowImg = mResources.getDrawable(R.drawable.circle_yellow);
        mGreenImg = mResources.getDrawable(R.drawable.circle_green);
        mGpsOffImg = mResources.getDrawable(R.drawable.ic_taxi_location_off);
        mGpsOnImg = mResources.getDrawable(R.drawable.ic_taxi_location_on);
        myGpsOn = mResources.getString(R.string.your_gps_on);
        myGpsOff = mResources.getString(R.string.your_gps_off);
        gpsOn = mResources.getString(R.string.gps_on);
        gpsOff = mResources.getString(R.string.gps_off);
    }

    @Override
    public int getCount() {
        return meetingList.size();
    }

    @Override
    public Object getItem(int position) {
        return meetingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MeetingVO meeting = meetingList.get(position);
        ViewHolder viewHolder;
        // A row is inflated and bound only when there is no view to reuse; a recycled view brings
        // back its holder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_meeting_list, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Listeners are set again on every bind so that a recycled row reports its current
        // meeting, not the one it showed before.
        viewHolder.meetingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRowClickListener != null) {
                    mOnRowClickListener.rowClick(meeting);
                }
            }
        });
        // Joining with a space and trimming drops the gap when one part is empty: "Anna" and ""
        // give "Anna " and then "Anna".
        viewHolder.name.setText(StringUtils.join(new String[]{
                meeting.getFirstName(),
                meeting.getLastName()
        }, " ").trim());
        Fonts.setFontRobotoMedium(viewHolder.name, mWeakReference.get());
        viewHolder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(meeting.getUserId() + "");
            }
        });
        viewHolder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(meeting.getUserId() + "");
            }
        });

        if (!TextUtils.isEmpty(meeting.getUserAvatarUrl())) {
            if (mWeakReference.get() != null) {
                EWLoader.loadRoundCornerAvatar(mWeakReference.get(), meeting.getUserAvatarUrl(), CORNERS,
                        LOGO_SIZE, viewHolder.userAvatar, mResources.getDrawable(R.drawable.default_avatar));
            }
        } else {
            viewHolder.userAvatar.setImageDrawable(mResources.getDrawable(R.drawable.default_avatar));
        }
        if (mWeakReference.get() != null) {
            Fonts.setFontRobotoRegular(viewHolder.position, mWeakReference.get());
        }
        // The company line is hidden only when both position and company name are empty; otherwise
        // they are joined like the name.
        if (TextUtils.isEmpty(meeting.getPosition()) && TextUtils.isEmpty(meeting.getCompanyName())) {
            viewHolder.position.setVisibility(View.GONE);
        } else {
            viewHolder.position.setVisibility(View.VISIBLE);
            viewHolder.position.setText(StringUtils.join(new String[]{
                    meeting.getPosition(),
                    meeting.getCompanyName()
            }, " ").trim());
        }

        // DONE, INGNORE and FREE hide the button container here. IN_PROGRESS shows it.
        MeetingEnum myStatus = meeting.getStatus();

        // IN_PROGRESS pairs the yellow dot with the waiting text and DONE the green dot with the
        // accepted text; INGNORE and FREE clear both drawable and text.
        if (myStatus.equals(MeetingEnum.IN_PROGRESS)) {
            viewHolder.btnContainer.setVisibility(View.VISIBLE);
            initConfirmStatusView(viewHolder, mYellowImg, R.string.waiting_meeting_item);
        } else if (myStatus.equals(MeetingEnum.DONE)) {
            viewHolder.btnContainer.setVisibility(View.GONE);
            initConfirmStatusView(viewHolder, mGreenImg, R.string.accept_meeting_item);
        } else if (myStatus.equals(MeetingEnum.INGNORE) || myStatus.equals(MeetingEnum.FREE)) {
            viewHolder.btnContainer.setVisibility(View.GONE);
            viewHolder.confirmStatus.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            viewHolder.confirmStatus.setText(null);
        }

        // A table number of 0 means no table, so the whole table block is hidden rather than
        // showing "0".
        if (meeting.getTableNum() != 0) {
            viewHolder.tableLayout.setVisibility(View.VISIBLE);
            viewHolder.tableNum.setText(String.valueOf(meeting.getTableNum()));
        } else {
            viewHolder.tableLayout.setVisibility(View.GONE);
        }

        // start date comes in seconds
        final Long value = meeting.getStartDate() * 1000L;
        // The seconds value is scaled to milliseconds for Date: a start of 90 seconds becomes
        // 90000 ms.
        final Date date = new Date(value);
        // The converted date only feeds myCal; the time and date labels below are formatted from
        // the unconverted date.
        final Date parseDate = MeetingActivityNew.toGmtFromZone(date, TimeZone.getTimeZone("GMT").getID());
        myCal.setTime(parseDate);

        viewHolder.time.setText(DateFormatUtil.getHhMmDateFormat().format(date));
        viewHolder.date.setText(DateFormatUtil.getDdMmmmDateFormat().format(date));

        if (mWeakReference.get() != null) {
            Fonts.setFontRobotoLight(viewHolder.date, mWeakReference.get());
            Fonts.setFontRobotoRegular(viewHolder.time, mWeakReference.get());
        }

        initGpsViews(meeting, viewHolder);

        // Reassigned on each bind for the same recycling reason as the row listener.
        viewHolder.confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnResponseButtonClickListener != null) {
                    mOnResponseButtonClickListener.confirm(meeting);
                }
            }
        });
        viewHolder.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnResponseButtonClickListener != null) {
                    mOnResponseButtonClickListener.cancel(meeting);
                }
            }
        });

        // This runs after the status branch, so for the owner the buttons stay hidden even when
        // IN_PROGRESS shows them; moving it earlier would let that branch show them again.
        if (meeting.isOwner()) {
            viewHolder.btnContainer.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * The drawable sits at the start of the status text, with no drawables on the other sides.
     */
    private void initConfirmStatusView(ViewHolder viewHolder, Drawable drawable, int stringId) {
        viewHolder.confirmStatus.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        viewHolder.confirmStatus.setText(stringId);
    }

    /**
     * The "my" label shows the flag of the viewer's own side and the other label the
     * counterpart's: an owner uses isOwnerGpsLocation for "my" and isInvitedGpsLocation for the
     * other, and an invited user the reverse. Example: owner, owner flag true, invited flag false
     * gives the "your GPS on" text with the on icon, and the GPS-off text for the other person.
     * Only the "my" label has an icon.
     */
    private void initGpsViews(MeetingVO meeting, ViewHolder viewHolder) {

        if (mWeakReference.get() != null) {
            Fonts.setFontRobotoLight(viewHolder.myGpsOnTv, mWeakReference.get());
            Fonts.setFontRobotoLight(viewHolder.gpsOn, mWeakReference.get());
        }

        if (meeting.isOwner()) {
            if (meeting.isOwnerGpsLocation()) {
                viewHolder.myGpsOnTv.setText(myGpsOn);
                viewHolder.myGpsOnIv.setImageDrawable(mGpsOnImg);
            } else {
                viewHolder.myGpsOnTv.setText(myGpsOff);
                viewHolder.myGpsOnIv.setImageDrawable(mGpsOffImg);
            }

            if (meeting.isInvitedGpsLocation()) {
                viewHolder.gpsOn.setText(gpsOn);
            } else {
                viewHolder.gpsOn.setText(gpsOff);
            }
        } else {
            if (meeting.isInvitedGpsLocation()) {
                viewHolder.myGpsOnTv.setText(myGpsOn);
                viewHolder.myGpsOnIv.setImageDrawable(mGpsOnImg);
            } else {
                viewHolder.myGpsOnTv.setText(myGpsOff);
                viewHolder.myGpsOnIv.setImageDrawable(mGpsOffImg);
            }

            if (meeting.isOwnerGpsLocation()) {
                viewHolder.gpsOn.setText(gpsOn);
            } else {
                viewHolder.gpsOn.setText(gpsOff);
            }
        }
    }

    /**
     * Starts the profile screen with the id under "key_profile_id"; when the activity is gone the
     * click does nothing.
     */
    private void openProfile(String profileId) {
        if (mWeakReference.get() != null) {
            Intent intent = new Intent(mWeakReference.get(), ProfileFragmentActivity.class);
            intent.putExtra("key_profile_id", String.valueOf(profileId));
            mWeakReference.get().startActivity(intent);
        }
    }

    /**
     * One holder exists per inflated row and lives in that row's tag; its fields are filled by the
     * binding in the constructor.
     */
    protected class ViewHolder {

        @BindView(R.id.time)
        protected TextView time;
        @BindView(R.id.date)
        protected TextView date;
        @BindView(R.id.user_avatar)
        protected ImageView userAvatar;
        @BindView(R.id.name)
        protected TextView name;
        @BindView(R.id.company_position)
        protected TextView position;
        @BindView(R.id.gps_on_tv)
        TextView gpsOn;
        @BindView(R.id.my_gps_on_iv)
        ImageView myGpsOnIv;
        @BindView(R.id.my_gps_on)
        TextView myGpsOnTv;
        @BindView(R.id.confirmed_tv)
        TextView confirmStatus;
        @BindView(R.id.btn_container)
        LinearLayout btnContainer;
        @BindView(R.id.btn_confirm)
        Button confirmBtn;
        @BindView(R.id.btn_cancel)
        Button cancelBtn;
        @BindView(R.id.meeting_item)
        LinearLayout meetingItem;
        @BindView(R.id.tableLayout)
        LinearLayout tableLayout;
        @BindView(R.id.tableNum)
        TextView tableNum;

        public ViewHolder(View itemView) {
            // Binding here finds every annotated view right away, so getView can use all fields as
            // soon as the holder is built.
            ButterKnife.bind(this, itemView);
        }
    }
}
