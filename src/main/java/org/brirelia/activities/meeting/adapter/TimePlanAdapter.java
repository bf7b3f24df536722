/*
 * Backs a RecyclerView of meeting time slots, kept sorted by meeting time. A slot whose status and
 * user status are both FREE gets an invite layout, and every other slot gets a busy layout that
 * shows who holds it. For free slots, tapping the row toggles a message box. The send button
 * copies the message and the chosen place into the slot's MeetingVO and hands it to the registered
 * OnTimeplanItemClickListener. The chosen place lives in the adapter-wide whereType and where
 * fields: initSpinner resets them on each free-row bind and the spinner listener overwrites them.
 * setHasTable and setStartTime only affect rows bound after they are called, since neither one
 * notifies the view.
 */
package org.brirelia.activities.meeting.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.meeting.MeetingEnum;
import org.brirelia.activities.meeting.MeetingSpinnerAdapter;
import org.brirelia.activities.meeting.MeetingVO;
import org.brirelia.activities.meeting.api.MeetingTypeItem;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.utils.EWLoader;

public class TimePlanAdapter extends RecyclerView.Adapter<TimePlanAdapter.MeetingHolder> {

    /**
     * Values returned by getItemViewType and received by onCreateViewHolder to choose between the
     * two row layouts.
     */
    private static final int FREE_ITEM = 0;
    private static final int BUSY_ITEM = 1;
    private static final int VIEW_TYPES_COUNT = 2;

    private Context mContext;
    private List<MeetingVO> listItem;
    private LayoutInflater inflater;
    private Profile profile;
    private Drawable mCircleYellow;
    private Drawable mCircleGreen;
    private String[] places_label;
    /**
     * Icons paired by index with the labels of the meeting_place string array in
     * getMeetingPlaceValue, so this order must match that array's order.
     */
    private int[] places_meeting = {R.drawable.ic_recention, R.drawable.ic_outside,
            R.drawable.ic_inside, R.drawable.ic_coffee_break, R.drawable.ic_table,
            R.drawable.ic_inside_gps};
    private OnTimeplanItemClickListener onTimeplanItemClickListener;
    /**
     * Milliseconds, since setStartTime scales its argument by 1000; 0 until set, which leaves only
     * the meeting time deciding whether a free row is dimmed.
     */
    private long startTime;
    /**
     * When true, free rows hide the place spinner and always invite at a table; when false, the
     * table entry is left out of the spinner.
     */
    private boolean hasTable;
    /**
     * Shared by all rows rather than kept per row, so the value read at send time is whatever the
     * last bind or spinner selection left here.
     */
    private int whereType;
    private String where;
    private List<MeetingTypeItem> meetingPlacesItemList;

    public interface OnTimeplanItemClickListener {
        void onItemClick(MeetingVO meetingVO);
    }

    /**
     * Keeps the given list itself rather than a copy and sorts it in place, so the caller's list
     * is reordered too. The profile and the two status circles are loaded once here and reused by
     * every bind.
     */
    public TimePlanAdapter(Context context, List<MeetingVO> listItem) {
        startTime = 0;
        hasTable = false;
        this.listItem = listItem;
        mContext = context;
        Collections.sort(this.listItem, new TimePlanComparator());
        inflater = LayoutInflater.from(context);
        ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        profile = profileProxy.getProfile();
        Resources r = context.getResources();
        mCircleYellow = r.getDrawable(R.drawable.circle_yellow);
        mCircleGreen = r.getDrawable(R.drawable.circle_green);

        places_label = r.getStringArray(R.array.meeting_place);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift whenever the list changes.
        return i;
    }

   @Override
    public int getItemCount() {
        return listItem.size();
    }

    public void addItems(List<MeetingVO> items) {
        // Replaces the held reference and then sorts the new list in place before redrawing
        // everything.
        listItem = items;
        Collections.sort(listItem, new TimePlanComparator());
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnTimeplanItemClickListener onTimeplanItemClickListener) {
        this.onTimeplanItemClickListener = onTimeplanItemClickListener;
    }

    public void updateItems(List<MeetingVO> items) {
        // Empties the currently held list, which may be the caller's own list from the
        // constructor, before addItems switches to the new one.
        listItem.clear();
        addItems(items);
    }

    public List<MeetingVO> getItems() {
        return listItem;
    }

    @Override
    public MeetingHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = null;
        switch (position) {
            case FREE_ITEM:
                view = inflater.inflate(R.layout.time_plan_meating_item, viewGroup, false);
                break;
            case BUSY_ITEM:
                view = inflater.inflate(R.layout.time_plan_item, viewGroup, false);
                break;
        }

        return new MeetingHolder(view);
    }

    @Override
    public void onBindViewHolder(final MeetingHolder holder, int position) {
        final MeetingVO meetingVO = listItem.get(position);
        holder.meetingTime.setText(meetingVO.getMeetingTime());
        switch (getItemViewType(position)) {
            case FREE_ITEM:
                initStatusBackground(holder, meetingVO);
                // The row toggle is only wired when a listener is registered; otherwise a recycled
                // free row keeps whatever click handler it had before.
                if (onTimeplanItemClickListener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (holder.messageLayout.getVisibility() == View.GONE) {
                                holder.messageEditText.setFocusable(true);

                                holder.messageLayout.setVisibility(View.VISIBLE);
                            } else {
                                holder.messageLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }
                initSpinner(holder);



                // whereType and where are adapter fields, not per row. When the spinner is shown,
                // they are refreshed from this row's selection when the button is clicked.
                holder.sendInviteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A message that is blank after trimming is not stored, but a non-blank
                        // one is stored untrimmed.
                        if (holder.messageEditText.getText().toString().trim().length() > 0) {
                            meetingVO.setMessage(holder.messageEditText.getText().toString());
                        }
                        // Replays this row's current spinner selection through its own listener.
                        // Without this, the shared fields could still hold the defaults that a
                        // later initSpinner call on another row reset them to. It is skipped with
                        // a table, where initSpinner already fixed the TABLE values.
                        AdapterView.OnItemSelectedListener placeListener = holder.placeSpinner.getOnItemSelectedListener();
                        int selected = holder.placeSpinner.getSelectedItemPosition();
                        if (!hasTable && placeListener != null && selected != AdapterView.INVALID_POSITION) {
                            placeListener.onItemSelected(holder.placeSpinner, holder.placeSpinner.getSelectedView(),
                                    selected, holder.placeSpinner.getSelectedItemId());
                        }
                        meetingVO.setWhereType(whereType);
                        meetingVO.setWhere(where);
                        onTimeplanItemClickListener.onItemClick(meetingVO);
                    }
                });


                break;
            case BUSY_ITEM:
                // BUSY_ME shows the current user as the recipient, using the profile avatar and
                // the first and last name from UserPreferences, and hides the sender views.
                if (meetingVO.getUserStatus().equals(MeetingEnum.BUSY_ME)) {
                    holder.userAvatarSender.setVisibility(View.INVISIBLE);
                    holder.userStatus.setVisibility(View.INVISIBLE);
                    holder.userNameSender.setVisibility(View.INVISIBLE);
                    holder.userAvatarRecipient.setVisibility(View.VISIBLE);
                    if(profile != null && !TextUtils.isEmpty(profile.getAvatarUrl())) {
                        EWLoader.load(inflater.getContext(), profile.getAvatarUrl(), holder.userAvatarRecipient);
                    } else {
                        holder.userAvatarRecipient.setImageBitmap(null);
                    }
                    holder.recipientStatus.setChecked(false);
                    // The name is only set when both parts are non-null. It goes into the plain,
                    // on and off texts so the toggle shows it whether checked or not.
                    if (UserPreferences.getUserFirstName() != null && UserPreferences.getUserLastName() != null) {
                        String userName = StringUtils.join(new String[]{UserPreferences.getUserFirstName(),
                                UserPreferences.getUserLastName()}, " ").trim();
                        holder.recipientStatus.setText(userName);
                        holder.recipientStatus.setTextOn(userName);
                        holder.recipientStatus.setTextOff(userName);
                    }
                    holder.recipientStatus.invalidate();

                } else if(meetingVO.getUserStatus().equals(MeetingEnum.BUSY)) {
                    // For a slot taken by someone else, the sender avatar, status and name are
                    // only visible once the meeting is IN_PROGRESS or DONE.
                    MeetingEnum status = meetingVO.getStatus();
                    if(status.equals(MeetingEnum.IN_PROGRESS) || status.equals(MeetingEnum.DONE)) {
                        holder.userAvatarSender.setVisibility(View.VISIBLE);
                        holder.userStatus.setVisibility(View.VISIBLE);
                        holder.userNameSender.setVisibility(View.VISIBLE);
                    } else {
                        holder.userAvatarSender.setVisibility(View.INVISIBLE);
                        holder.userStatus.setVisibility(View.INVISIBLE);
                        holder.userNameSender.setVisibility(View.INVISIBLE);
                    }
                    holder.userAvatarRecipient.setVisibility(View.GONE);
                    holder.recipientStatus.setChecked(true);

                } else if(meetingVO.getUserStatus().equals(MeetingEnum.FREE)) {
                    holder.recipientStatus.setChecked(false);
                    holder.userAvatarRecipient.setVisibility(View.GONE);
                }

                // With no URL the sender ImageView is cleared, so a recycled view does not keep
                // another row's avatar.
                if (!TextUtils.isEmpty(meetingVO.getUserAvatarUrl())) {
                    EWLoader.load(inflater.getContext(), meetingVO.getUserAvatarUrl(), holder.userAvatarSender);
                } else {
                    holder.userAvatarSender.setImageBitmap(null);
                }

                // IN_PROGRESS shows a yellow circle with the waiting text and DONE a green circle
                // with the accepted text. Any other status leaves the status view as the recycled
                // row had it.
                MeetingEnum status = meetingVO.getStatus();
                if(status.equals(MeetingEnum.IN_PROGRESS)) {
                    holder.userStatus.setCompoundDrawablesWithIntrinsicBounds(mCircleYellow, null, null, null);
                    holder.userStatus.setText(R.string.waiting_meeting_item);
                    populateUserInfo(holder, meetingVO);
                } else if (status.equals(MeetingEnum.DONE)) {
                    populateUserInfo(holder, meetingVO);
                    holder.userStatus.setCompoundDrawablesWithIntrinsicBounds(mCircleGreen, null, null, null);
                    holder.userStatus.setText(R.string.accept_meeting_item);
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        MeetingVO meetingVo = listItem.get(position);
        // Both fields must be FREE for the invite layout; for example, status FREE with user
        // status BUSY gives BUSY_ITEM.
        return (meetingVo.getStatus().equals(MeetingEnum.FREE) && meetingVo.getUserStatus().equals(MeetingEnum.FREE)) ?
                FREE_ITEM : BUSY_ITEM;
    }

    private class TimePlanComparator implements Comparator<MeetingVO> {
        @Override
        public int compare(MeetingVO meetingVO1, MeetingVO meetingVO2) {
            // Orders by meeting time ascending using comparisons, because subtracting the long
            // times could overflow the int result.
            return meetingVO1.getMeetingTimeInMilis() > meetingVO2.getMeetingTimeInMilis() ? 1 :
                    meetingVO1.getMeetingTimeInMilis() < meetingVO2.getMeetingTimeInMilis() ? -1 : 0 ;
        }
    }

    public void setStartTime(long startTime) {
        // Scales by 1000 so the value can be compared with millisecond times; for example 1500
        // becomes 1500000.
        this.startTime = startTime * 1000;
    }

    private void initStatusBackground(MeetingHolder holder, MeetingVO meetingVO) {
        // Null when the bound layout lacks that view.
        if (holder.backgroundStatus != null) {
            long meetingTime = meetingVO.getMeetingTimeInMilis();
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // Dims the row to half opacity only when both the slot's time and the start time are
            // before now. For example, with startTime 0, any slot whose time has passed is dimmed.
            if (meetingTime < currentTime && startTime < currentTime) {
                holder.backgroundStatus.setAlpha(0.5f);
            } else {
                holder.backgroundStatus.setAlpha(1);
            }
        }
    }

    private void populateUserInfo(MeetingHolder holder, MeetingVO meetingVO) {
        // Joins first and last name with a space and trims, so a missing part leaves no stray
        // space at the ends.
        String recepientName = StringUtils.join(new String[]{meetingVO.getFirstName(),
                meetingVO.getLastName()}, " ").trim();
        holder.userNameSender.setText(recepientName);
    }

    /**
     * One holder serves both layouts; findViewById yields null for ids the inflated layout does
     * not contain, so fields unused by a layout stay null.
     */
    class MeetingHolder extends RecyclerView.ViewHolder {
        ImageView userAvatarSender;
        ImageView userAvatarRecipient;
        TextView userNameSender;
        TextView userStatus;
        ToggleButton recipientStatus;
        View backgroundStatus;
        TextView meetingTime;
        LinearLayout messageLayout;
        EditText messageEditText;
        Button sendInviteBtn;
        Spinner placeSpinner;

        public MeetingHolder(View v) {
            super(v);
            userAvatarSender = (ImageView) v.findViewById(R.id.userAvatar1);
            userAvatarRecipient = (ImageView) v.findViewById(R.id.userAvatar2);
            userNameSender = (TextView) v.findViewById(R.id.textViewEventDate);
            userStatus = (TextView) v.findViewById(R.id.textViewEvenTitle);
            recipientStatus = (ToggleButton) v.findViewById(R.id.textView4);
            backgroundStatus = v.findViewById(R.id.buttonTripItem);
            meetingTime = (TextView) v.findViewById(R.id.textInviteCurrentTime);
            messageLayout = (LinearLayout) v.findViewById(R.id.message_layout);
            messageEditText = (EditText) v.findViewById(R.id.message_edit_text);
            sendInviteBtn = (Button) v.findViewById(R.id.send_invite_button);
            placeSpinner = (Spinner) v.findViewById(R.id.place_spinner);
        }
    }

    private void initSpinner(final MeetingHolder holder) {
        // Rebuilds the place list and spinner adapter on every bind; the listener below reads this
        // field at selection time, so it sees the list from the latest bind.
        meetingPlacesItemList = getMeetingPlaceValue();
        MeetingSpinnerAdapter adapterPlace = new MeetingSpinnerAdapter(mContext, meetingPlacesItemList);
        holder.placeSpinner.setAdapter(adapterPlace);
        // Resets the shared choice to the reception desk and the first meeting_place label on
        // every free-row bind, before any selection is made.
        whereType = MeetingVO.NEAR_THE_RECEPTION_DESK;
        where = mContext.getResources().getStringArray(R.array.meeting_place)[0];
        if (hasTable) {
            holder.placeSpinner.setVisibility(View.GONE);
            whereType = MeetingVO.TABLE;
            where = mContext.getResources().getString(R.string.on_table);
        } else {
            holder.placeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    TimePlanAdapter.this.whereType = meetingPlacesItemList.get(i).getMeetingType();
                    int placesListLength = TimePlanAdapter.this.mContext.getResources().getStringArray(R.array.meeting_place).length;
                    // The index two from the end of meeting_place stores the gps string instead of
                    // its label; for example, with six labels, index 4 does this.
                    if (i == placesListLength - 2) {
                        TimePlanAdapter.this.where = TimePlanAdapter.this.mContext.getResources().getString(R.string.gps);
                    } else {
                        TimePlanAdapter.this.where = TimePlanAdapter.this.mContext.getResources().getStringArray(R.array.meeting_place)[i];
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    private List<MeetingTypeItem> getMeetingPlaceValue() {
        List<MeetingTypeItem> meetingTypes = new ArrayList<>();

        // Loops over the label count and reads the icon array at the same index, pairing entries
        // by position.
        int placesLength = places_label.length;
        for (int i = 0; i < placesLength; i++) {
            MeetingTypeItem item = new MeetingTypeItem(places_meeting[i], places_label[i]);
            switch (places_meeting[i]) {
                case R.drawable.ic_recention:
                    item.setMeetingType(MeetingVO.NEAR_THE_RECEPTION_DESK);
                    break;
                case R.drawable.ic_outside:
                    item.setMeetingType(MeetingVO.AT_THE_ENTRANCE_INSIDE_ON_THE_STREET);
                    break;
                case R.drawable.ic_inside:
                    item.setMeetingType(MeetingVO.AT_THE_ENTRANCE_INSIDE);
                    break;
                case R.drawable.ic_coffee_break:
                    item.setMeetingType(MeetingVO.COFFEE_BREAK);
                    break;
                case R.drawable.ic_table:
                    item.setMeetingType(MeetingVO.TABLE);
                    break;
                // The last icon maps to the same meeting type as ic_outside, so the two differ
                // only in icon, label and the where text chosen in initSpinner.
                case R.drawable.ic_inside_gps:
                    item.setMeetingType(MeetingVO.AT_THE_ENTRANCE_INSIDE_ON_THE_STREET);
                    break;
            }
            // The table entry is only offered when hasTable is set. Without it, six labels give
            // five spinner items and the later entries move up one index.
            if (places_meeting[i] == R.drawable.ic_table) {
                if (hasTable) {
                    meetingTypes.add(item);
                }
            } else {
                meetingTypes.add(item);
            }
        }

        return meetingTypes;
    }

    public void setHasTable(boolean hasTable) {
        // Issues no redraw, so rows already bound keep their spinner and place until they are
        // bound again.
        this.hasTable = hasTable;
    }
}
