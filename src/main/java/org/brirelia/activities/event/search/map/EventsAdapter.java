/*
 * Shows events in a RecyclerView. The adapter keeps its own copy-on-write list, with each added
 * batch ordered latest start first, and binds each event into a row with its logo, time and date,
 * counts and owner, ticket and check-in state. Each bind gives the row one click listener that
 * opens event details, behind a password dialog for protected events the user has not joined. It
 * also sends check-in status with local updates that are undone on error, sends a push message, or
 * opens the scanner app or a payments page. The context is held weakly and must be a
 * FragmentActivity, because addAll posts its refresh through runOnUiThread.
 */
package org.brirelia.activities.event.search.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.collect.ComparisonChain;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.TrainesConfig;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.api.CheckinJSONRequest;
import org.brirelia.activities.event.api.RemoveEventCheckinJSONRequest;
import org.brirelia.activities.event.api.SendPushRequest;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.core.EncryptUtils;
import org.brirelia.event.thread_utils.UpdateEvent;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.DateFormatUtil;
import org.brirelia.utils.L;
import org.brirelia.utils.views.CheckinButton;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.Holder> {

    /**
     * Package name of the scanner app. launchScanner checks whether it is installed and, if not,
     * opens its store listing instead.
     */
    private static final String SCAN_EVENT = "com.evetnscan";
    /**
     * Shared by every holder. makeSpannableDate sets this format's time zone to the device default
     * before each use.
     */
    private final SimpleDateFormat timeFormat;
    private final SimpleDateFormat dateFormat;
    private List<Event> events;
    /**
     * Held weakly so the adapter does not keep the activity alive. get() returns null once it has
     * been collected, and the null checks around its uses skip work in that case.
     */
    private WeakReference<Context> mContextWeakReference;
    private float mEventListPlaceholderDimension;
    private boolean itsMyEvents = false;
    private AdapterView.OnItemClickListener onItemClickListener;


    /**
     * The adapter works on its own CopyOnWriteArrayList. Because of that, addAll can append from
     * another thread while the UI thread iterates or binds rows without a
     * ConcurrentModificationException.
     */
    public EventsAdapter(Context context, List<Event> events, boolean itsMyEvents) {
        this.events = new CopyOnWriteArrayList<>(events);
        Collections.copy(events, this.events);

        timeFormat = DateFormatUtil.getHhMmDateFormat();
        dateFormat = DateFormatUtil.getDdMmmDateFormat();
        this.itsMyEvents = itsMyEvents;
        mEventListPlaceholderDimension = context.getResources().getDimension(R.dimen.event_list_placeholder);
        mEventListPlaceholderDimension = (int) (85 * context.getResources().getDisplayMetrics().density);
        mContextWeakReference = new WeakReference<>(context);
    }

    /**
     * The row layout is chosen by the global TrainesConfig.EVENT_LIST_VARIANT rather than per
     * item, and the default is the big layout. Holder looks up views that may be absent from the
     * small layout, so its optional fields can be null.
     */
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        switch (TrainesConfig.EVENT_LIST_VARIANT) {
            case LITTLE_EVENT_LIST_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.events_list_item, parent, false);
                break;
            case BIG_EVENT_LIST_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_item, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_item, parent, false);
                break;
        }

        return new Holder(view);
    }

    /**
     * Order matters: populate first clears the icon bitmap, then paintLogo loads the new image,
     * then onClicks rebinds listeners so a recycled row acts on this position.
     */
    @Override
    public void onBindViewHolder(Holder holder, int position) {
        if (events != null && events.size() >= position) {
            holder.populate(events.get(position));
            paintLogo(holder, events.get(position));
            holder.onClicks(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return events != null ? events.size() : 0;
    }

    /**
     * Returns null instead of throwing when the list is null or the position is past the end.
     */
    public Event getItem(int position) {
        return events != null && events.size() > position ? events.get(position) : null;
    }

    /**
     * Each batch is sorted on its own and appended after the existing items, so the whole list
     * stays ordered only when it is filled in one call, as updateAll does after clearing.
     */
    public void addAll(final Collection<? extends Event> events) {
        if (events != null) {
            // Sorts a copy: the caller's list (an EventBuffer list) is refilled on other threads.
            List<Event> sorted = new ArrayList<>(events);
            sortEvents(sorted);
            this.events.addAll(sorted);

            // The notify is posted to the UI thread because addAll may be called from worker
            // threads. It casts the context to FragmentActivity, so any other context type throws
            // ClassCastException here.
            if (mContextWeakReference.get() != null) {
                ((FragmentActivity) mContextWeakReference.get()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Sorts ascending by start time and then reverses, giving latest first. For example, starts
     * 100, 300, 200 become 100, 200, 300 and then 300, 200, 100. If the sort throws
     * IllegalArgumentException, the error is only logged and the reverse is skipped.
     */
    private void sortEvents(List<Event> events) {
        if (events != null) {
            try {
                Collections.sort(events, getComparatorDesc());
                Collections.reverse(events);
            } catch (IllegalArgumentException e) {
                Log.e(EventsAdapter.class.getSimpleName(), e.toString());
            }
        }
    }

    /**
     * Despite its name, this comparator orders ascending through byStartTime. The descending order
     * comes from the reverse in sortEvents.
     */
    private Comparator<Event> getComparatorDesc() {
        return new Comparator<Event>() {
            @Override
            public int compare(Event leftUser, Event rightUser) {
                return ComparisonChain.start()
                        .compare(leftUser, rightUser, byStartTime)
                        .result();
            }
        };
    }

    /**
     * Compares start dates numerically. For example, 100 against 200 gives -1, equal starts give
     * 0, and 300 against 200 gives 1.
     */
    private Comparator byStartTime = new Comparator<Event>() {
        @Override
        public int compare(Event object1, Event object2) {
            return object1.getStartDate() < object2.getStartDate() ? -1 : object1.getStartDate() > object2.getStartDate() ? 1 : 0;
        }
    };

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Notifies directly rather than posting, so it must be called on the UI thread.
     */
    public void clear() {
        events.clear();
        notifyDataSetChanged();
    }

    /**
     * Clears the list, then refills and notifies through addAll, so the new items form one sorted
     * batch.
     */
    public void updateAll(List<Event> events) {
        this.events.clear();
        addAll(events);
    }

    /**
     * Returns the index of the first event in list order whose start is no later than 12 hours
     * from now. It returns 0 when none matches or the list is empty. With the list in latest-first
     * order, that is the first event not more than 12 hours in the future.
     */
    public int getFirstCurrentDatePosition() {
        int position = 0;
        // 43200000 ms is 12 hours. The sum is divided by 1000 because start dates are stored in
        // seconds, as makeSpannableDate's multiply by 1000 shows.
        long today = (System.currentTimeMillis() + 43200000) / 1000;

        for (Event event : events) {
            if (event.getStartDate() <= today) {
                position = events.indexOf(event);
                break;
            }
        }
        return position;
    }

    /**
     * A URL equal to the placeholder image URL counts as absent. When both logos are usable, the
     * small one wins because it is checked second. For example, a big URL with an empty small URL
     * uses the big one, while both set uses the small one.
     */
    private void paintLogo(Holder holder, Event event) {
        String url = "";
        final String noImageEventURL = "http://api2.eventhub.example/media/events/no-image-event.jpg";

        if (!TextUtils.isEmpty(event.getLogoBigUrl()) && !event.getLogoBigUrl().equals(noImageEventURL)) {
            url = event.getLogoBigUrl();
        }

        if (!TextUtils.isEmpty(event.getLogoSmallUrl()) && !event.getLogoSmallUrl().equals(noImageEventURL)) {
            url = event.getLogoSmallUrl();
        }
        loadLogoImage(holder, url);
    }

    /**
     * URLs containing the original_facebook marker are cropped to fill the view, and others are
     * fitted inside it. An empty URL shows the local no-image drawable without a network load.
     */
    private void loadLogoImage(Holder holder, String url) {
        if (!TextUtils.isEmpty(url)) {
            Pattern pt = Pattern.compile("(original_facebook)");
            Matcher mt = pt.matcher(url);
            if (mt.find()) {
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                picasso(holder, url);
            } else {
                holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                picasso(holder, url);
            }
        } else {
            holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.icon.setImageResource(R.drawable.no_image_event);
        }
    }

    /**
     * The same no-image drawable is shown if the download fails.
     */
    private void picasso(Holder holder, String url) {
        Picasso.with(holder.icon.getContext())
                .load(url)
                .error(R.drawable.no_image_event)
                .into(holder.icon);
    }

    /**
     * Starts the installed scanner through its launch intent; otherwise it opens the store page
     * with ACTION_VIEW. It does nothing if the context has been collected.
     */
    private void launchScanner() {
        if (mContextWeakReference.get() != null) {
            PackageManager pm = mContextWeakReference.get().getPackageManager();
            if (isPackageInstalled(SCAN_EVENT, pm)) {
                Intent intent = pm.getLaunchIntentForPackage(SCAN_EVENT);
                mContextWeakReference.get().startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.evetnscan"));
                mContextWeakReference.get().startActivity(intent);
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * becomes false here.
     */
    private boolean isPackageInstalled(String packagename, PackageManager pm) {
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Caches the row's views. The null checks around the optional fields cover views that the
     * chosen layout does not contain, since findViewById returns null for those.
     */
    protected class Holder extends RecyclerView.ViewHolder {
        ImageView icon;

        View emptyView;
        TextView titleIcon;
        ImageView ticket;
        ImageView checkedIn;
        TextView category;
        TextView title;
        TextView date;
        TextView address;
        TextView members;
        TextView friends;
        TextView fromMyCity;
        LinearLayout usersLayout;
        LinearLayout ownerContainer;

        LinearLayout eventItem;

        Button sendPushBtn;
        Button eventScannerBtn;
        Button statisticBtn;

        LinearLayout visitorsContainer;
        TextView hideVisitorsMessage;

        TextView visitor;
        TextView friend;

        CheckinButton IWillButton;
        CheckinButton IWillNotButton;
        LinearLayout friendsField;

        public Holder(View view) {
            super(view);
            friendsField = (LinearLayout) view.findViewById(R.id.friends_count_field);
            eventItem = (LinearLayout) view.findViewById(R.id.event_item);
            icon = (ImageView) view.findViewById(R.id.icon);
            emptyView = view.findViewById(R.id.emptyViewLayout);
            titleIcon = (TextView) view.findViewById(R.id.titleIcon);
            ticket = (ImageView) view.findViewById(R.id.ticket);
            checkedIn = (ImageView) view.findViewById(R.id.checkedin);
            category = (TextView) view.findViewById(R.id.category);
            title = (TextView) view.findViewById(R.id.title);
            date = (TextView) view.findViewById(R.id.date);
            address = (TextView) view.findViewById(R.id.address);
            members = (TextView) view.findViewById(R.id.members);
            friends = (TextView) view.findViewById(R.id.friends);
            fromMyCity = (TextView) view.findViewById(R.id.from_my_city_count);

            usersLayout = (LinearLayout) view.findViewById(R.id.users);
            ownerContainer = (LinearLayout) view.findViewById(R.id.owner_container);
            sendPushBtn = (Button) view.findViewById(R.id.send_push_btn);
            eventScannerBtn = (Button) view.findViewById(R.id.event_scanner_btn);
            statisticBtn = (Button) view.findViewById(R.id.statistic_btn);
            visitorsContainer = (LinearLayout) view.findViewById(R.id.visitors_container);
            hideVisitorsMessage = (TextView) view.findViewById(R.id.hide_visitors_message);
            visitor = (TextView) view.findViewById(R.id.visitor);
            friend = (TextView) view.findViewById(R.id.friend);
            IWillButton = (CheckinButton) view.findViewById(R.id.IWillButton);
            IWillNotButton = (CheckinButton) view.findViewById(R.id.IWillNotButton);
        }


        /**
         * Binding is skipped entirely when the context is gone. Every visibility and colour is set
         * in both branches, so a recycled row never keeps the previous event's state.
         */
        public void populate(Event event) {
            if (EventsAdapter.this.mContextWeakReference.get() != null) {

                Resources res = mContextWeakReference.get().getResources();

                // Clears any previous bitmap so a recycled row does not show the old logo while
                // paintLogo loads the new one.
                icon.setImageBitmap(null);
                title.setText(event.getName());
                category.setText(event.getCategory());
                Spannable spanDate = makeSpannableDate(event.getStartDate());
                date.setText(spanDate);
                address.setText(event.getCity());

                if (visitor != null) {
                    // Counts of 0 and 1 both use the singular label, and only 2 or more use the
                    // plural.
                    if (event.getTotalPeople() <= 1) {
                        visitor.setText(mContextWeakReference.get().getString(R.string.event_item_visitor));
                    } else {
                        visitor.setText(mContextWeakReference.get().getString(R.string.event_item_visitors));
                    }
                }

                if (friend != null) {
                    if (event.getFriendsCount() <= 1) {
                        friend.setText(mContextWeakReference.get().getString(R.string.event_item_friend));
                    } else {
                        friend.setText(mContextWeakReference.get().getString(R.string.event_item_friends));
                    }
                }
                members.setText(String.valueOf(event.getTotalPeople()));
                friends.setText(String.valueOf(event.getFriendsCount()));
                if (fromMyCity != null) {

                    fromMyCity.setText(String.valueOf(event.getFromCityCount()));
                }
                setIsMyVisibilityTv(event);
                setIsTicketVisibility(event);
                paintTotalPeopleTv(event, res);
                paintFriendCountTv(event, res);
                paintFromMyCityTv(event, res);
                initIsOwnerStyle(event, res);
                setVisibleIsShowVisitors(event);
                // Both check-in buttons must exist, because setStateStatusButton touches them
                // without null checks.
                if (IWillButton != null && IWillNotButton != null) {
                    setStateStatusButton(event.getCheckinStatus(), res);
                }
            }
        }

        /**
         * Owner rows show the owner container on the event_owner colour. Other rows hide it and
         * reset the background to white, which a recycled holder needs.
         */
        private void initIsOwnerStyle(Event event, Resources res) {
            if (ownerContainer != null) {
                if (event.getIsOwner()) {
                    ownerContainer.setVisibility(View.VISIBLE);
                    // From API 23 on, the theme-aware getColor overload is used; older versions
                    // fall back to the single-argument one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        eventItem.setBackgroundColor(res.getColor(R.color.event_owner, mContextWeakReference.get().getTheme()));
                    } else {
                        eventItem.setBackgroundColor(res.getColor(R.color.event_owner));
                    }
                } else {
                    ownerContainer.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        eventItem.setBackgroundColor(res.getColor(R.color.white, mContextWeakReference.get().getTheme()));
                    } else {
                        eventItem.setBackgroundColor(res.getColor(R.color.white));
                    }
                }
            }
        }

        private void setIsTicketVisibility(Event event) {
            if (ticket != null) {
                if (event.isTicket()) {
                    ticket.setVisibility(View.VISIBLE);
                } else {
                    ticket.setVisibility(View.GONE);
                }
            }
        }

        private void setIsMyVisibilityTv(Event event) {
            if (checkedIn != null) {
                if (event.isMy()) {
                    checkedIn.setVisibility(View.VISIBLE);
                } else {
                    checkedIn.setVisibility(View.GONE);
                }
            }
        }

        /**
         * The visitors block is shown when the event allows showing visitors or the user has
         * joined it; otherwise only the hidden-visitors message is shown.
         */
        private void setVisibleIsShowVisitors(Event event) {
            if (visitorsContainer != null && hideVisitorsMessage != null) {
                if (event.isShowVisitors() || event.isMy()) {
                    visitorsContainer.setVisibility(View.VISIBLE);
                    hideVisitorsMessage.setVisibility(View.GONE);
                } else {
                    visitorsContainer.setVisibility(View.GONE);
                    hideVisitorsMessage.setVisibility(View.VISIBLE);
                }
            }
        }

        private void paintFromMyCityTv(Event event, Resources res) {
            if (fromMyCity != null) {
                if (event.getFromCityCount() > 0) {
                    fromMyCity.setTextColor(res.getColor(R.color.green));
                } else {
                    fromMyCity.setTextColor(Color.LTGRAY);
                }
            }
        }

        /**
         * The friend, member and same-city counters each use a highlight colour when above zero
         * and light gray at zero or below.
         */
        private void paintFriendCountTv(Event event, Resources res) {
            if (event.getFriendsCount() > 0) {
                friends.setTextColor(res.getColor(R.color.friends_count));
            } else {
                friends.setTextColor(Color.LTGRAY);
            }
        }

        private void paintTotalPeopleTv(Event event, Resources res) {
            if (event.getTotalPeople() > 0) {
                members.setTextColor(res.getColor(R.color.members_count));
            } else {
                members.setTextColor(Color.LTGRAY);
            }
        }

        /**
         * A single OnClick bound to this position serves the row and all its buttons, and onClick
         * dispatches by view id. Rebinding replaces the listeners, so stale positions from
         * recycled rows are overwritten.
         */
        private void onClicks(int position) {
            OnClick onClick = new OnClick(position);
            eventItem.setOnClickListener(onClick);
            if (sendPushBtn != null) {
                sendPushBtn.setOnClickListener(onClick);
            }
            if (eventScannerBtn != null) {
                eventScannerBtn.setOnClickListener(onClick);
            }
            if (statisticBtn != null) {
                statisticBtn.setOnClickListener(onClick);
            }
            if (IWillButton != null) {
                IWillButton.setOnClickListener(onClick);
            }
            if (IWillNotButton != null) {
                IWillNotButton.setOnClickListener(onClick);
            }
        }

        /**
         * Takes a start time in seconds and builds the time text, a space, then the date text,
         * with only the time part in bold.
         */
        private Spannable makeSpannableDate(long date) {
            Date d = new Date(date * 1000);
            String timezoneID = TimeZone.getDefault().getID();
            // Only the time format is switched to the device's current default zone. The date
            // format keeps whatever zone it was created with.
            EventsAdapter.this.timeFormat.setTimeZone(TimeZone.getTimeZone(timezoneID));
            String timeString = EventsAdapter.this.timeFormat.format(d);
            String dateString = EventsAdapter.this.dateFormat.format(new Date(date * 1000));

            SpannableStringBuilder spanDate = new SpannableStringBuilder(timeString + " " + dateString);
            spanDate.setSpan(new StyleSpan(Typeface.BOLD), 0, timeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spanDate;

        }

        /**
         * Keeps the position captured at bind time, but it reads the event from the adapter's
         * current list when clicked.
         */
        private class OnClick implements View.OnClickListener {
            private int position = 0;

            public OnClick(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.event_item:

                        // A password is asked only for protected events the user has not joined.
                        // Joined or unprotected events open directly.
                        if (!events.get(position).isMy() && events.get(position).isEnablePassword()) {
                            enterPasswordDialog(position);
                        } else {
                            openEvent(events.get(position));
                        }
                        break;
                    // The button states change at once, before the request is sent, and checkIn
                    // undoes the status if the request fails.
                    case R.id.IWillButton:
                        setStateStatusButton(1, mContextWeakReference.get().getResources());
                        checkIn(events.get(position), 1);
                        break;
                    case R.id.IWillNotButton:
                        setStateStatusButton(2, mContextWeakReference.get().getResources());
                        checkIn(events.get(position), 2);
                        break;
                    case R.id.send_push_btn:
                        sendPushDialog(position);
                        break;
                    case R.id.event_scanner_btn:
                        launchScanner();
                        break;
                    case R.id.statistic_btn:
                        showStatisticBoard();
                        break;
                }
            }
        }

        /**
         * When a listener is set, the tap goes to it with a null parent and this row's view, and
         * no activity is started. Otherwise it opens EventDetailsActivity, preferring the stored
         * database copy of the event over the list copy.
         */
        private void openEvent(Event event) {
            if (onItemClickListener != null) {
                // The position is looked up again by indexOf, so it reflects the event's current
                // index in the list.
                onItemClickListener.onItemClick(null, itemView, events.indexOf(event), event.getId());
            } else if (mContextWeakReference.get() != null) {
                Intent intent = new Intent(mContextWeakReference.get(), EventDetailsActivity.class);
                Event eventDB = getEventFromBD(event.getEventId());
                if (eventDB != null) {
                    event = eventDB;
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("KEY_EVENT", event);

                intent.putExtra("EVENT_ID_TAG", event.getId());
                intent.putExtra("event_bundle", bundle);
                mContextWeakReference.get().startActivity(intent);
            }
        }

        /**
         * Looks up the first row whose event_id column equals the given id. It returns null when
         * no row matches or the query throws SQLException, which is only logged.
         */
        private Event getEventFromBD(long eventId) {
            Event event = null;
            DatabaseHelper dbh = OpenHelperManager.getHelper(mContextWeakReference.get(), DatabaseHelper.class);
            try {
                event = dbh.getDao(Event.class).queryBuilder().where().eq("event_id", eventId).queryForFirst();
            } catch (SQLException e) {
                L.e(e.toString());
            } finally {
                // getHelper and releaseHelper are paired, so the helper's reference count is
                // dropped even when the query fails.
                OpenHelperManager.releaseHelper();
            }

            return event;
        }

        /**
         * Opens the fixed payments charges page in a browser through ACTION_VIEW, if the context
         * is still alive.
         */
        private void showStatisticBoard() {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://payments-board.example/payments/charges"));
            if (EventsAdapter.this.mContextWeakReference.get() != null) {
                EventsAdapter.this.mContextWeakReference.get().startActivity(browserIntent);
            }
        }

        /**
         * Messages are capped at 300 characters by the input filter and trimmed. An empty or
         * whitespace-only message sends nothing and shows no feedback.
         */
        private void sendPushDialog(final int position) {
            if (EventsAdapter.this.mContextWeakReference.get() != null) {
                AlertDialog.Builder alert = new AlertDialog.Builder(mContextWeakReference.get());
                final EditText input = new EditText(mContextWeakReference.get());
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(300);
                input.setFilters(FilterArray);

                alert.setView(input);
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String message = input.getText().toString().trim();
                        if (!message.isEmpty()) {
                            sendPush(message, events.get(position).getId());
                        }
                    }
                });

                alert.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });
                alert.show();
            }
        }

        /**
         * Events whose id was saved after an earlier correct password open without asking again.
         * Otherwise a dialog is inflated from event_code_dialog with its OK button wired by hand.
         */
        private void enterPasswordDialog(final int position) {
            if (isSaveEventPassword(events.get(position).getEventId())) {
                openEvent(events.get(position));
            } else {
                View view = LayoutInflater.from(EventsAdapter.this.mContextWeakReference.get()).inflate(R.layout.event_code_dialog, null);
                final AlertDialog dialog = new AlertDialog.Builder(mContextWeakReference.get()).create();

                final EditText password = (EditText) view.findViewById(R.id.event_code);
                view.findViewById(R.id.enter_code_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkPassword(position, password.getText().toString());
                        // The dialog is dismissed after every OK tap, whether the password was
                        // right or wrong.
                        dialog.dismiss();
                    }
                });
                dialog.setView(view);
                dialog.show();
            }
        }

        /**
         * The entered text is trimmed before hashing, and empty text fails without hashing. On
         * success the event opens and its eventId is saved, so later taps skip the dialog.
         */
        private void checkPassword(final int position, String password) {
            if (!TextUtils.isEmpty(password) && isPasswordCorrect(password.trim(), events.get(position).getPassword(), events.get(position).getId())) {
                openEvent(events.get(position));
                savePassword(events.get(position).getEventId());
            } else {
                Toast.makeText(EventsAdapter.this.mContextWeakReference.get(), "Password incorrect!", Toast.LENGTH_SHORT).show();
            }
        }

        // status 1: will come, status 2: will not come, anything else: none selected
        private void setStateStatusButton(int status, Resources res) {
            if (status == 1) {
                IWillButton.setChecked(true);
                IWillNotButton.setChecked(false);
            } else if (status == 2) {
                IWillButton.setChecked(false);
                IWillNotButton.setChecked(true);
            } else {
                IWillButton.setChecked(false);
                IWillNotButton.setChecked(false);
            }
        }

        /**
         * Updates locally before the server answers. The status, the people count and the joined
         * flag change at once and are written through UpdateEvent, and the error listener restores
         * all three. A success response changes nothing further.
         */
        private void checkIn(final Event event, final int status) {
            final int previousStatus = event.getCheckinStatus();
            final boolean previousMy = event.isMy();
            // The count changes only when moving into or out of status 1. For example, previous 2
            // to new 1 gives +1, previous 1 to new 2 gives -1, and 1 to 1 or 2 to 2 gives 0.
            final int peopleDelta = (status == 1 && previousStatus != 1) ? 1 : (status != 1 && previousStatus == 1) ? -1 : 0;
            // The event is marked as joined for either status, including status 2.
            event.setMy(true);
            RequestQueue queue = RequestQueueUtil.getQueue(EventsAdapter.this.mContextWeakReference.get());

            CheckinJSONRequest jsObjRequest = new CheckinJSONRequest(
                    (int) event.getEventId(),
                    Integer.parseInt(EventsAdapter.this.mContextWeakReference.get().getString(R.string.app_id)),
                    "",
                    "",
                    status,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Restores the values captured before the request, undoing the delta
                            // applied below, saves them, and refreshes every row so the button
                            // state is redrawn from the event.
                            event.setCheckinStatus(previousStatus);
                            event.setTotalPeople(event.getTotalPeople() - peopleDelta);
                            event.setMy(previousMy);
                            new UpdateEvent(mContextWeakReference.get(), event, previousMy).start();
                            notifyDataSetChanged();
                            if (mContextWeakReference.get() != null) {
                                Toast.makeText(mContextWeakReference.get(), "Check in failed", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            // The request is queued before the local status and count change. Both run on this
            // thread before the listeners can run, so the error path always sees the updated
            // values to undo.
            queue.add(jsObjRequest);
            event.setCheckinStatus(status);
            event.setTotalPeople(event.getTotalPeople() + peopleDelta);

            // The people count on screen updates only when the row is rebound, because no notify
            // call is made here.
            new UpdateEvent(mContextWeakReference.get(), event, true).start();
        }

        private void checkout(final Event event) {
            if (event != null) {
                RequestQueue queue = RequestQueueUtil.getQueue(EventsAdapter.this.mContextWeakReference.get());
                long eventId = event.getEventId() == 0 ? event.getId() : event.getEventId();
                RemoveEventCheckinJSONRequest jsObjRequest = new RemoveEventCheckinJSONRequest(
                        (int) eventId,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                            }

                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
                queue.add(jsObjRequest);

                new UpdateEvent(mContextWeakReference.get(), event, false).start();
                event.setTotalPeople(event.getTotalPeople() - 1);
                event.setMy(false);
            }
        }

        /**
         * Hashes the text "2event_", the id, "_", then the password, and compares the MD5 result
         * with the stored hash. For example, id 42 and password abc hash the text 2event_42_abc.
         * Callers pass getId() here but save getEventId().
         */
        private boolean isPasswordCorrect(String password, String passwordHash, long eventId) {
            return EncryptUtils.md5("2event_" + eventId + "_" + password).equals(passwordHash);
        }

        /**
         * Saved ids are kept as decimal strings in a set in UserPreferences.
         */
        private boolean isSaveEventPassword(long evnetId) {
            return UserPreferences.getEventsSavePassword().contains(Long.toString(evnetId));
        }

        /**
         * Reads the saved set, adds this id and writes the set back. Adding an id that is already
         * present leaves the set unchanged.
         */
        private void savePassword(long eventId) {
            Set<String> events = UserPreferences.getEventsSavePassword();
            events.add(Long.toString(eventId));
            UserPreferences.setSavePasswordEventIds(events);
        }

        /**
         * Sends the message for the event id given as a string, and shows a toast for success or
         * failure. Nothing is sent if the context has already been collected.
         */
        private void sendPush(String message, long eventId) {
            if (mContextWeakReference.get() != null) {
                SendPushRequest pushRequest = new SendPushRequest(String.valueOf(eventId),
                        message, Integer.parseInt(EventsAdapter.this.mContextWeakReference.get().getString(R.string.app_id)), new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Toast.makeText(mContextWeakReference.get(), "Message send", Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null && networkResponse.data != null) {
                            new String(networkResponse.data);
                        }
                        if (mContextWeakReference.get() != null) {
                            Toast.makeText(mContextWeakReference.get(), "Message not sent", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                RequestQueueUtil.addRequest(mContextWeakReference.get(), pushRequest);
            }
        }
    }


}
