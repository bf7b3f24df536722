/*
 * Drives an event details screen: it works out which event to show, fills in the header, dates,
 * people counts, ticket and check-in controls, an embedded map and a grid of action tiles, and
 * sends taps to other screens. Data comes from the fragment arguments or a shared EventProxy, from
 * the local ORMLite database, and from Volley requests whose listeners save results on pool
 * threads and report tile counts through an ActionViewObservable that is handed to the grid
 * adapter. The event field is the state most methods read. initView builds the full UI only once
 * it is set, and getSuccessEventListener rebuilds the same parts when a full event arrives later.
 * A bound location service, an EventBus listener and a local broadcast receiver carry check-in,
 * trip plan and user location updates back into this fragment between onCreate/onStart and
 * onStop/onDestroy.
 */
package org.brirelia.activities.event.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.collect.Iterables;
import com.google.common.primitives.Ints;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.withmyfrieds.db.DatabaseHelper;
import org.brirelia.PermissionRequestFragment;
import org.brirelia.R;
import org.brirelia.TrainesConfig;
import org.brirelia.UserPreferences;
import org.brirelia.activities.camera.CameraActivity;
import org.brirelia.activities.chat.ChatGroupActivity;
import org.brirelia.activities.chat.ChatGroupDeserialization;
import org.brirelia.activities.chat.CompanyChatActivity;
import org.brirelia.activities.chat.SaveGroupRunnable;
import org.brirelia.activities.chat.api.GroupListRequest;
import org.brirelia.activities.chat.entity.Group;
import org.brirelia.activities.companies.CompaniesActivity;
import org.brirelia.activities.event.EventLoaded;
import org.brirelia.activities.event.EventLocationActivity;
import org.brirelia.activities.event.EventPosterActivity;
import org.brirelia.activities.event.SpeakerActivity;
import org.brirelia.activities.event.SponsorActivity;
import org.brirelia.activities.event.SurveyActivity;
import org.brirelia.activities.event.api.BoughtTicketJSONRequest;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.activities.event.api.CheckinJSONRequest;
import org.brirelia.activities.event.api.EventFullJSONRequest;
import org.brirelia.activities.event.api.EventPeopleListJSONRequest;
import org.brirelia.activities.event.api.EventTicket;
import org.brirelia.activities.event.api.EventVoteRequest;
import org.brirelia.activities.event.api.LocationsArraysRequest;
import org.brirelia.activities.event.api.PollsAnswersRequest;
import org.brirelia.activities.event.api.PollsRequest;
import org.brirelia.activities.event.api.RemoveEventCheckinJSONRequest;
import org.brirelia.activities.event.api.SendPushRequest;
import org.brirelia.activities.event.api.SponsorsJSONRequest;
import org.brirelia.activities.event.async.SaveTicketsThread;
import org.brirelia.activities.event.checkin.dialog.CheckinDialogListener;
import org.brirelia.activities.event.checkin.dialog.CheckinFragmentDialog;
import org.brirelia.activities.event.entity.Poll;
import org.brirelia.activities.event.fragment.action_event_view_observer.ActionViewObservable;
import org.brirelia.activities.event.fragment.adapter.AboutEventActionAdapter;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.entity.EventLocation;
import org.brirelia.activities.event.fragment.entity.Sponsors;
import org.brirelia.activities.event.fragment.interfaces.EventRefreshTabListener;
import org.brirelia.activities.event.fragment.interfaces.SaveCheckInPeopleRunnable;
import org.brirelia.activities.event.fragment.interfaces.SavePollAnswerRunnable;
import org.brirelia.activities.event.fragment.interfaces.ShowEventUsersListener;
import org.brirelia.activities.event.fragment.tab.EventTripPlanFragment;
import org.brirelia.activities.event.fragment.tab.MyBoughtTicketsFragment;
import org.brirelia.activities.event.fragment.tab.TwitterWallFragment;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.activities.event.search.map.runnable.SaveEventRunnable;
import org.brirelia.activities.event.utils.SaveLocationsRunnable;
import org.brirelia.activities.event.utils.SaveSponsorsRunnable;
import org.brirelia.activities.meeting.MeetingProxy;
import org.brirelia.activities.meeting.MeetingVO;
import org.brirelia.activities.meeting.MyMeetingActivity;
import org.brirelia.activities.news.NewsActivity;
import org.brirelia.activities.people.UserEventTabActivity;
import org.brirelia.base.activities.BaseMainActivity;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.event.EventProxy;
import org.brirelia.event.thread_utils.UpdateEvent;
import org.brirelia.event.user_location.EventUserLocationActivity;
import org.brirelia.event.user_location.event_bus_pojo.LocationEvent;
import org.brirelia.event.user_location.event_bus_pojo.PermissionRequestEvent;
import org.brirelia.event.user_location.runnable.ShowMyLocationRunnable;
import org.brirelia.listeners.INavigationFragments;
import org.brirelia.model.Model;
import org.brirelia.payment.PlatonActivity;
import org.brirelia.payment.api.PlatonRegisterRequest;
import org.brirelia.people.ProfileLinearLayout;
import org.brirelia.schedule.new_schedule.NewEventScheduleActivity;
import org.brirelia.taxi.api.TaxiForObjectIdAndObjectTypeRequest;
import org.brirelia.taxi.fragment.taxi_type_fragment.TaxiAfterEventFragment;
import org.brirelia.taxi.fragment.taxi_type_fragment.TaxiBeforeEventFragment;
import org.brirelia.taxi.service.SendUserLocationGeoService;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.utility.util.ProfileUtil;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.DateFormatUtil;
import org.brirelia.utils.EventProxyUtil;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;
import org.brirelia.utils.views.CheckinButton;

/**
 * Fragment for about event information
 */
public class AboutEventFragment extends BaseFragment implements View.OnClickListener, EventRefreshTabListener,
        CheckinDialogListener, AboutEventActionAdapter.OnActionItemClick ,
        PermissionRequestFragment.OnRequestPermissionsListener , ShowEventUsersListener {



    private static final int MY_PERMISSION_REQUEST_CALL = 1;

    /**
     * Set constant variable
     */
    private final int NO_VALUE = -1;

    // set event object
    private Event event;

    /**
     * Root view taken from getView in initView; nearly every findViewById here goes through it, so
     * methods that touch it assume initView has already run.
     */
    private View infoView;

    /**
     * Shared Volley queue taken from RequestQueueUtil in onCreate; some requests go through
     * RequestQueueUtil.addRequest instead, which takes the activity rather than this field.
     */
    private RequestQueue queue;

    private EventLocation mEventLocation;

    /**
     * Receives "trip_id_action" local broadcasts; it is registered in onCreate and unregistered in
     * onDestroy, so it also listens while the fragment is stopped.
     */
    private EventTripPlanReceiver mTripPlanReceiver;

    /**
     * True when the current user is treated as checked in. onClick uses it to choose between
     * checkout and the check-in dialog, and setPeopleLayoutVisibility lets checked-in users see
     * visitors even when the event hides them.
     */
    private boolean handleCheckIn;

    /**
     * Trip plan id from the last type-1 broadcast; sharedTripPlan does nothing while it still
     * equals NO_VALUE.
     */
    private int tripPlanId = NO_VALUE;

    /**
     * The user's tickets for this event, first read from the database by getTicketsInBd and then
     * replaced by the server list in getTicketListener; passed as it stands to the bought tickets
     * screen.
     */
    private ArrayList<EventTicket> eventTicketList;

    // catch boolean value set when showing location or not
    private boolean isMyLocationEnable = false;

    // set location markup
    private GoogleMap mMap;

    /**
     * Location service instance, set only in onServiceConnected; startLocationService and
     * stopLocationService do nothing while it is null.
     */
    private SendUserLocationGeoService mService;
    /**
     * Whether bindService was accepted; onStop unbinds only when it is true and then clears it.
     */
    private boolean mBound = false;
    /**
     * Marks that the camera permission was requested from the QR tile, so permissionGranted opens
     * the scanner only for that request and then resets the flag.
     */
    private boolean openQrOnGrant;

    /**
     * Set by the locations response: true when the server returned at least one location. Until
     * that response arrives, openLocation shows a toast instead of the locations screen.
     */
    private boolean is_location;

    /**
     * Row of visitor avatars; it is looked up in initView only when the event is known, so the
     * listeners that use it rely on that path having run.
     */
    private ProfileLinearLayout profileLayout;

    /**
     * The instance registered with the default EventBus; being final, the same object is
     * registered in startGeolocationService and unregistered in onStop.
     */
    @NonNull private final EventBusEventListener mEventBusEventListener = new EventBusEventListener();

    /**
     * Fragment's map used for location
     */
    private MapView mMapView;

    /**
     * Whether the event place marker has already been drawn on the map
     */
    private volatile boolean isDrawLocationOnMap = false;

    /**
     * Check-in toggle found in initButtons; setCheckbox changes its checkbox, background and text
     * color.
     */
    private View checkInButton;

    /**
     * Created in onCreate and given to the action grid adapter; response listeners call
     * notifyObservers with a count and a tile title to update that tile.
     */
    private ActionViewObservable mActionViewObservable;

    /**
     * Builds the fragment with arguments; loadEvent reads "KEY_EVENT" (a parcelable Event) or
     * "EVENT_ID_TAG" (a long) from them.
     */
    public static AboutEventFragment newInstance(Bundle arg) {
        AboutEventFragment f = new AboutEventFragment();
        f.setArguments(arg);
        return f;
    }

    /**
     * Builds the fragment without arguments, so loadEvent falls back to the event held by the
     * shared EventProxy.
     */
    public static AboutEventFragment newInstance() {
        AboutEventFragment f = new AboutEventFragment();
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved event takes priority; because it is set here first, loadEvent below skips the
        // argument and proxy lookups.
        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_EVENT")) {
            event = savedInstanceState.getParcelable("KEY_EVENT");
        }
        IntentFilter intentFilter = new IntentFilter("trip_id_action");
        mTripPlanReceiver = new EventTripPlanReceiver();
        // Registered with the local broadcast manager, so only in-process senders such as
        // getSuccessCheckinListener reach this receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mTripPlanReceiver, intentFilter);
        queue = RequestQueueUtil.getQueue(getActivity());
        mActionViewObservable = new ActionViewObservable();

        // The three loads run in this order because loadSponsors and loadLocations send requests
        // only if loadEvent managed to set the event; both the argument and database paths in
        // loadEvent set it synchronously.
        loadEvent();
        loadSponsors();
        loadLocations();
        // Keeps this instance across configuration changes, so fields such as event and the queue
        // survive a rotation.
        setRetainInstance(true);
        // Also called in onStart; the isRegistered check means EventBus registration happens only
        // once when both run.
        startGeolocationService();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Binds and registers again after each onStop, which unbinds and unregisters.
        startGeolocationService();
    }

    private void startGeolocationService() {
        Intent intent = new Intent(getActivity(), SendUserLocationGeoService.class);
        // BIND_AUTO_CREATE creates the service if needed; the return value only says the bind was
        // accepted, while mService is set later in mConnection.onServiceConnected.
        mBound = getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        if (!EventBus.getDefault().isRegistered(mEventBusEventListener)) {
            EventBus.getDefault().register(mEventBusEventListener);
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        if(mMapView != null) {
            mMapView.onResume();
        }
        String appLanguage = UserPreferences.getLanguage();
        // Reapplies the language from user preferences on every resume, before any strings are
        // loaded for this screen.
        changeAppLanguage(appLanguage);

        // Polls are fetched again on each resume so survey data stays current; initView also
        // requests them when it builds the screen.
        if (event != null && event.getId() != null) {
            loadPolls(String.valueOf(event.getId()));
        }

    }

    @Override
    public void onStop() {
        // Unbinds only while bound and clears the flag, so a second onStop without an onStart in
        // between does not unbind twice.
        if (mBound) {
            getActivity().unbindService(mConnection);
            mBound = false;
        }
        // Stops location and permission events from reaching the listener while the fragment is
        // not visible; startGeolocationService registers it again.
        EventBus.getDefault().unregister(mEventBusEventListener);
        super.onStop();
    }

    @Override
    public void onFinishEditDialog(String message, String about, String interests) {
        // Callback from the check-in dialog. All three strings must be non-null, and a confirmed
        // dialog always sends status 1, the value the I-will button also sends; message itself is
        // not forwarded.
        if (message != null && about != null && interests != null) {
            checkInUser(about, interests, 1);
        }
    }

    @Override
    public void onPause() {
        if(mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }

        // Pairs with the registration in onCreate.
        if (mTripPlanReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mTripPlanReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if(mMapView != null) {
            mMapView.onLowMemory();
        }
        super.onLowMemory();
    }


    @Override
    protected int getContentView() {
        return R.layout.new_about_event;
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        // Also rerun by getSuccessCheckInListener after a checkout response, so every step below
        // must tolerate running more than once.
        infoView = getView();
        initToolbar();
        // Without an event, only the load is started; most of the UI is then built by
        // getSuccessEventListener when the full event arrives.
        if (event == null) {
            loadEvent();
        } else {
            // needShow is false, so the ticket sale request only reveals the buy button and the
            // price range, with no toasts or navigation.
            sendPlatonQuestionForm(false);
            profileLayout = (ProfileLinearLayout) infoView.findViewById(R.id.usersLogoList);
            initUserView();

            // Fetches the first ten visitors for the avatar row; loadUserList returns early when
            // visitors are hidden and the user is not checked in.
            loadUserList(10);
            setPeopleLayoutVisibility(event);
            loadPolls(String.valueOf(event.getId()));

            initTripplanFragment();
            loadTickets();
            // Shows tickets already stored locally right away; the server list requested by
            // loadTickets replaces them when it arrives.
            getTicketsInBd();
            loadEventImageTitle();
            initButtons();
            initWidget();
            initMapView();
            initActionView();
            initPeopleInfo();
            loadTaxiToEvent();
            loadTaxiFromEvent();
            setScheduleBubble();
            setSurveyBubble();
            checkMeetingBubble();
            makeChatNewMessagesRequest();
            initClickListeners();
            ((NestedScrollView) infoView.findViewById(R.id.scrollView)).smoothScrollTo(0, 0);
            initFonts();
            initPushContainer();
        }
        initEventRatingDialog();
    }

    private void getTicketsInBd() {
        try {
            if (event != null) {
                try {
                    // OpenHelperManager keeps a reference count; each getHelper is matched by
                    // releaseHelper in the finally block, so the count returns to its earlier
                    // value even if the query throws.
                    eventTicketList = new ArrayList<>(OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class)
                            .getEventTicketsDao().queryBuilder().where().eq("event_id", event.getEventId()).query());
                } finally {
                    OpenHelperManager.releaseHelper();
                }
            }
        } catch (SQLException e) {
            // A failed query leaves eventTicketList as it was, possibly null, which the check
            // below treats as no tickets.
            e.printStackTrace();
        }

        View ticketView = infoView.findViewById(R.id.my_tickets_layout);

        // Null and empty lists both hide the tickets row; with three stored tickets the counter
        // reads "3".
        if (eventTicketList != null && eventTicketList.size() > 0) {
            ticketView.setVisibility(View.VISIBLE);
            ((TextView) ticketView.findViewById(R.id.boughtTicketCounter)).setText(String.valueOf(eventTicketList.size()));
        } else {
            ticketView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the trip plan area and places a trip plan fragment, given the same event, in its
     * container; replaceFragment swaps out any earlier one when initView runs again.
     */
    private void initTripplanFragment() {
        infoView.findViewById(R.id.TripPlanLayout).setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_EVENT", event);
        replaceFragment(EventTripPlanFragment.newInstance(bundle), false, R.id.tripPlanContainer);
    }

    /**
     * Uses the child fragment manager, so the fragment is tied to this one; the class name is both
     * tag and back stack name. commit is asynchronous, so the new fragment appears on a later
     * frame.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack, int containerId) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Dispatches every view whose click listener is this fragment, by view id.
        switch (v.getId()) {
            case R.id.aboutEventHeaderMyGeolocationBtn:
                gpsLocationState();
                break;
            case R.id.aboutEventHeaderMyGeolocationSizeBtn:
                openInOwnMap();
                break;
            case R.id.shareTripPlanImageView:
                sharedTripPlan();
                break;
            case R.id.buyTicketButton:
                openBuyTicketsScreen();
                break;
            case R.id.IWillButton:
                // The status buttons change at once, before the request; checkInUser then sends
                // status 1 or 2 with empty about and interests.
                setStateStatusButton(1);
                checkInUser("", "", 1);
                break;
            case R.id.IWillNotButton:
                setStateStatusButton(2);
                checkInUser("", "", 2);
                break;
            // No break: a tap on the preview layout falls through and opens the visitors list,
            // like a tap on the avatar row.
            case R.id.user_preview_layout: {
            }
            case R.id.usersLogoList: {
                openUserFragment();
                break;
            }
            case R.id.send_push_btn:
                sendPushDialog();
                break;
            case R.id.statistic_btn:
                showStatisticBoard();
                break;
            case R.id.logoLayout: {
                openEventPoster();
            }
            break;
            case R.id.eventTime:
                addEventToCalendar();
                break;
            case R.id.eventAddress:
                // listener for open or not gMap
                openGeolocation();
                break;
            case R.id.checkinButton: {
                // handleCheckIn picks the direction: checked-in users check out immediately
                // without confirmation, others get the dialog, whose confirmation comes back
                // through onFinishEditDialog.
                if (handleCheckIn) {
                    checkout();
                    handleCheckIn = false;
                } else {
                    checkIn();
                }
            }
            break;
            case R.id.my_tickets_layout:
                openMyTicketsActivity();
                break;
        }
    }

    @Override
    public void actionItemClick(int id) {
        // Tiles are identified by their drawable resource ids, so the grid adapter must report the
        // same drawable ids for these cases to match.
        switch (id) {
            case R.drawable.companies:
                Intent intent = new Intent(getActivity(), CompaniesActivity.class);
                intent.putExtra("EVENT_TAG", event);
                getActivity().startActivity(intent);
                break;
            case R.drawable.company_site:
                openCompanySite();
                break;
            case R.drawable.twitterwall:
                openActionFragment(TwitterWallFragment.newInstance(), true);
                break;
            case R.drawable.news:
                openNews();
                break;
            case R.drawable.shedule:
                openSchedule();
                break;
            case R.drawable.blogers:
                // This tile opens the speakers screen directly, without the speaker-count check
                // done by openSpeakers.
                Intent intentSpeaker = new Intent(getActivity(), SpeakerActivity.class);
                startActivity(intentSpeaker);
                break;
            case R.drawable.speakers:
                openSpeakers();
                break;
            case R.drawable.peoples:
                openUserFragment();
                break;

            case R.drawable.description:
                openDescription();
                break;
            case R.drawable.locations:
                openLocation();
                break;
            case R.drawable.sponsor:
                openSponsors();
                break;
            case R.drawable.surveys:
                openSurveys();
                break;
            case R.drawable.taxi_to:
                openActionFragment(TaxiBeforeEventFragment.newInstance("TAXI EVENT BEFORE ", false), true);
                break;
            case R.drawable.taxi_from:
                openActionFragment(TaxiAfterEventFragment.newInstance("TAXI EVENT AFTER", false), true);
                break;
            case R.drawable.chat:
                openMessageChat();
                break;
            case R.drawable.meeting:
                // Limits the meetings screen to this event by passing a flag and the event id.
                Intent previewMessage = new Intent(getActivity(),  MyMeetingActivity.class);
                previewMessage.putExtra("key_only_event_meeting", true);
                previewMessage.putExtra("key_event_id", event.getEventId());
                startActivity(previewMessage);
                break;
            case R.drawable.qr:
                // Without camera permission, the tile sets openQrOnGrant and starts a permission
                // request; the scanner then opens from permissionGranted.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    openQrOnGrant = true;
                    startPermissionFragment(Manifest.permission.CAMERA);
                } else {
                    openQrScan();
                }
                break;

        }
    }

    private void openCompanySite() {
        // Opens the address held in the site_domain string in whatever app handles ACTION_VIEW for
        // it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.site_domain)));
        startActivity(intent);
    }

    private void openNews() {
        Intent intent = new Intent(getContext(), NewsActivity.class);
        getActivity().startActivity(intent);
    }

    private void openSpeakers() {
        // Uses the speaker count carried by the loaded event; zero shows a toast instead of
        // opening a screen.
        if (event.getCount_speakers() != 0) {
            Intent intentSpeaker = new Intent(getActivity(), SpeakerActivity.class);
            startActivity(intentSpeaker);
        } else {
            Toast.makeText(getContext(), R.string.no_speakers, Toast.LENGTH_SHORT).show();
        }
    }

    private void openDescription() {
        // A missing or empty description shows a toast. Otherwise the host activity opens the
        // description, and hosts of any other type do nothing.
        if (event.getDescription() != null && !event.getDescription().isEmpty()) {
            if (getActivity() instanceof EventDetailsActivity) {
                ((EventDetailsActivity) getActivity()).openEventDetailsDescription();
            } else if (getActivity() instanceof BaseMainActivity) {
                ((BaseMainActivity) getActivity()).openEventDetailsDescription();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_description, Toast.LENGTH_SHORT).show();
        }
    }

    private void openLocation() {
        // is_location is set only by the locations response, so until it arrives the toast is
        // shown even when locations exist.
        if (is_location) {
            Intent intentLocation = new Intent(getContext(), EventLocationActivity.class);
            getActivity().startActivity(intentLocation);
        } else {
            Toast.makeText(getContext(), getString(R.string.no_location_schema), Toast.LENGTH_SHORT).show();
        }
    }

    private void openSponsors() {
        if(event == null) {
            loadEvent();
        }

        try {
            // Reads sponsors that SaveSponsorsRunnable stored from the loadSponsors response, so
            // the result reflects only what has been saved locally so far.
            List<Sponsors> sponsorList = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class).getDao(Sponsors.class).queryBuilder().where().eq("event_id", event.getEventId()).query();
            if (sponsorList == null || sponsorList.size() == 0) {
                Toast.makeText(getActivity(), getString(R.string.no_sponsors), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(getContext(), SponsorActivity.class);
                getActivity().startActivity(intent);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Releases the helper taken in the query line whether the query succeeded or threw.
            OpenHelperManager.releaseHelper();
        }


    }

    /**
     * Builds a custom rating dialog: the send button posts the rating and the trimmed comment
     * through eventVote and closes it, while cancel only closes it. Does nothing when the fragment
     * is not attached.
     */
    private void showVoteDialog() {
        if (isAdded()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final AlertDialog alertDialog = builder.create();
            // The layout is inflated with the dialog's own inflater and attached through setView
            // just before show.
            View view = alertDialog.getLayoutInflater().inflate(R.layout.event_rating_dialog, null);
            final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            final EditText ratingComment = (EditText) view.findViewById(R.id.ratingComment);
            LinearLayout sendEventVoteButton = (LinearLayout) view.findViewById(R.id.sendEventVoteButton);
            LinearLayout cancelButton = (LinearLayout) view.findViewById(R.id.cancelButton);
            sendEventVoteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The float rating is truncated to int, so 3.5 stars is sent as 3.
                    eventVote((int) ratingBar.getRating(), ratingComment.getText().toString().trim());
                    alertDialog.dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                public void onRatingChanged(RatingBar ratingBar, float rating,
                                            boolean fromUser) {
                    // Each rating change shows the whole-number value in a long toast.
                    Toast.makeText(getActivity(), "рейтинг: " + String.valueOf((int) rating), Toast.LENGTH_LONG).show();
                }
            });


            alertDialog.setView(view);
            alertDialog.show();
        }

    }

    private Response.Listener<JSONArray> getSponsorSuccessListener() {
        return new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                // The sponsors tile is notified with -2 before the emptiness check, so it updates
                // even when no sponsors come back.
                if (isAdded()) {
                    mActionViewObservable.notifyObservers(-2,
                            getResources().getString(R.string.event_sponsor_title));
                }
                if (response == null || response.length() == 0) {
                    return;
                }

                // run is called directly, so saving happens on the thread that delivers the
                // response, which for Volley is the main thread.
                SaveSponsorsRunnable runnable = new SaveSponsorsRunnable(getActivity(), response, event.getEventId());
                runnable.run();
            }
        };
    }


    @Override
    public void refreshTab() {

        // A refresh only redraws the address and dates from the current event.
        initWidget();
    }

    @Override
    public void showEventUsers(final List<CheckInPeopleResponse> peopleList) {
        // runOnUiThread lets callers on worker threads hand over the loaded people; isAdded guards
        // against a detached fragment with no activity.
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    profileLayout.loadProfilePlaceholders(peopleList);
                }
            });
        }
    }

    @Override
    public void permissionGranted() {
        // Only a request started from the QR tile leads to the scanner; the flag is cleared first
        // so a later grant does not reopen it.
        if (openQrOnGrant) {
            openQrOnGrant = false;
            openQrScan();
        }
    }

    @Override
    public void permissionDenied() {

    }

    private void drawEventLocationOnMap() {
        // Draws the marker at most once: firstLocationBehavior sets the flag when the marker is
        // added, and both the map callback and the full-event listener call this method.
        if (!isDrawLocationOnMap && event != null && event.getMap() != null) // draw event location on map
        {
            // Coordinates of exactly 0 count as missing, so an event at latitude 0 or longitude 0
            // gets no marker.
            if (event.getMap().getMapLat() != 0 && event.getMap().getMapLng() != 0) {
                firstLocationBehavior(event.getMap().getMapLat(), event.getMap().getMapLng(), true);
            }
        }
    }

    private void initFonts() {
        Fonts.setFontRobotoLight((TextView) infoView.findViewById(R.id.eventTitle), getActivity());
        Fonts.setFontRobotoLight((TextView) infoView.findViewById(R.id.eventTime), getActivity());
        Fonts.setFontRobotoLight((TextView) infoView.findViewById(R.id.eventAddress), getActivity());
        Fonts.setFontRobotoLight((TextView) infoView.findViewById(R.id.usersCount), getActivity());
        Fonts.setFontRobotoLight((TextView) infoView.findViewById(R.id.friendsCount), getActivity());
        Fonts.setFontRobotoLight((TextView) infoView.findViewById(R.id.fromMyRegion), getActivity());
    }

    /**
     * The address, check-in and avatar listeners are set elsewhere, in initPlaceInfo, initButtons
     * and initUserView.
     */
    private void initClickListeners() {
        infoView.findViewById(R.id.logoLayout).setOnClickListener(this);
        infoView.findViewById(R.id.my_tickets_layout).setOnClickListener(this);
        infoView.findViewById(R.id.aboutEventHeaderMyGeolocationBtn).setOnClickListener(this);
        infoView.findViewById(R.id.aboutEventHeaderMyGeolocationSizeBtn).setOnClickListener(this);
        infoView.findViewById(R.id.shareTripPlanImageView).setOnClickListener(this);
        infoView.findViewById(R.id.eventTime).setOnClickListener(this);
    }

    private void initPushContainer() {
        View view = getView();

        // Owner tools (push message and statistics) appear only for events whose owner flag is
        // set; for others the container keeps its layout visibility.
        if (view != null && event != null && event.getIsOwner()) {
            view.findViewById(R.id.owner_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.send_push_btn).setOnClickListener(this);
            view.findViewById(R.id.statistic_btn).setOnClickListener(this);
        }
    }

    private void initActionView() {

        RecyclerView actionList = (RecyclerView) infoView.findViewById(R.id.actionList);
        actionList.setHasFixedSize(true);
        // Nested scrolling is off so the grid moves with the outer NestedScrollView instead of
        // scrolling by itself.
        actionList.setNestedScrollingEnabled(false);
        // Three tiles per row.
        RecyclerView.LayoutManager lm = new GridLayoutManager(getActivity(), 3);
        actionList.setLayoutManager(lm);

        AboutEventActionAdapter eventActionAdapter = new AboutEventActionAdapter(getActivity(), this, mActionViewObservable, event);

        actionList.setAdapter(eventActionAdapter);

    }

    @SuppressLint("PrivateResource")
    private void initToolbar() {
        Toolbar toolbar = (Toolbar)infoView.findViewById(R.id.toolBar);

        // Only an EventDetailsActivity host gets this toolbar as its action bar; under other hosts
        // the toolbar stays as laid out.
        if (getActivity() instanceof EventDetailsActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);

                Resources res = getResources();
                final Drawable upArrow = res.getDrawable(R.drawable.ic_arrow_white);
                if (upArrow != null) {
                    // The up arrow is tinted white with SRC_ATOP before it becomes the home
                    // indicator.
                    upArrow.setColorFilter(res.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    actionBar.setHomeAsUpIndicator(upArrow);
                }
            }
        }
    }


    private void initMapView() {

        // The map lives in a child fragment of this one, so it is looked up with the child
        // fragment manager; without it no map callbacks are set.
        WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment);

        if (mapFragment != null) {
            // The map arrives asynchronously; storing it and then drawing covers events that
            // loaded before the map was ready.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;

                    drawEventLocationOnMap();

                }
            });

            // While the map is touched, the outer scroll view is told not to intercept, so drags
            // pan the map instead of scrolling the page.
            mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {
                    ((NestedScrollView)infoView.findViewById(R.id.scrollView)).requestDisallowInterceptTouchEvent(true);
                }
            });
        }
    }

    private void initPeopleInfo() {
        if(event != null ) {
            Resources resources = getActivity().getResources();
            // Counts of 0 and 1 use the singular string and 2 or more the plural; 5 visitors
            // formats the visitors string with "5". Friends follow the same rule, and the region
            // count has one string.
            if (event.getTotalPeople() <= 1) {
                ((TextView) infoView.findViewById(R.id.usersCount)).
                        setText(String.format(resources.getString(R.string.visitors_one),
                                String.valueOf(event.getTotalPeople())));
            } else {
                ((TextView) infoView.findViewById(R.id.usersCount)).
                        setText(String.format(resources.getString(R.string.visitors),
                                String.valueOf(event.getTotalPeople())));
            }

            if (event.getFriendsCount() <= 1) {
                ((TextView) infoView.findViewById(R.id.friendsCount)).
                        setText(String.format(resources.getString(R.string.friends_event_one),
                                String.valueOf(event.getFriendsCount())));
            } else {
                ((TextView) infoView.findViewById(R.id.friendsCount)).
                        setText(String.format(resources.getString(R.string.friends_event),
                                String.valueOf(event.getFriendsCount())));
            }

            ((TextView) infoView.findViewById(R.id.fromMyRegion)).
                    setText(String.format(resources.getString(R.string.from_my_region),
                            String.valueOf(event.getFromCityCount())));

            ((TextView) infoView.findViewById(R.id.eventCategory)).setText(event.getCategory());
        }
    }



    private void initUserView() {
        // Tapping the avatar row opens the visitors list through onClick.
        profileLayout.setOnClickListener(this);

        if (event != null){
            int totalPeopleCount = event.getTotalPeople();
            // With a positive total the row is given the total and shown as loading until
            // getSuccessUserListListener ends the loading state.
            if (totalPeopleCount > 0) {
                profileLayout.setTotalPeople(totalPeopleCount);
                profileLayout.setIsLoading(true);
            }

        }
        ImageView shareTripPlanView = (ImageView) infoView.findViewById(R.id.shareTripPlanImageView);

        Resources resources = getActivity().getResources();
        Drawable shareDrawable = resources.getDrawable(R.drawable.share_icon);

        if (shareDrawable != null) {
            // MULTIPLY tints the share icon gray before it is set on the share view.
            shareDrawable.setColorFilter(new PorterDuffColorFilter(resources.getColor(R.color.gray), PorterDuff.Mode.MULTIPLY));
            shareTripPlanView.setImageDrawable(shareDrawable);
        }
    }

    private void loadTickets() {

        if (event != null) {
            String eventId = String.valueOf(event.getEventId());

            // Some events carry eventId 0 and only an id, so the id is used instead: eventId 0 and
            // id 42 send "42". checkout and checkInUser use the same fallback.
            if (event.getEventId() == 0) {
                eventId = String.valueOf(event.getId());
            }

            BoughtTicketJSONRequest boughtTicketJSONRequest = new BoughtTicketJSONRequest(eventId, getTicketListener(), getErrorListener());
            queue.add(boughtTicketJSONRequest);
        }
    }

    private void loadSponsors() {
        if (event != null) {
            // Requests sponsors in the user's language; the listener saves them and updates the
            // sponsors tile.
            SponsorsJSONRequest sponsorsJSONRequest = new SponsorsJSONRequest(event.getEventId(), UserPreferences.getLanguage(), getSponsorSuccessListener(),
                    getErrorListener());
            RequestQueueUtil.addRequest(getActivity(), sponsorsJSONRequest);
        }
    }

    private void loadLocations() {
        if (event != null) {
            // The listener captures this event object, so saved locations are keyed to its eventId
            // even if the field changes later.
            LocationsArraysRequest locationsRequest = new LocationsArraysRequest(event.getEventId(), getLocationsSuccessListener(event), getErrorListener());
            RequestQueueUtil.addRequest(getActivity(), locationsRequest);
        }
    }

    private void loadEvent() {
        long eventId = 0;
        // Sources are tried in order: a parcelable event in the arguments, then an event id looked
        // up in the local database, then the event held by the shared proxy.
        if (event == null) {
            Bundle bundle = getArguments();
            if (bundle != null && bundle.containsKey("KEY_EVENT")) {
                event = bundle.getParcelable("KEY_EVENT");
                EventProxy eventProxy = EventProxyUtil.getEventProxy();
                // Publishes the event to the shared proxy so screens opened from here read the
                // same event.
                eventProxy.setOpenEvent(event);
            } else if (bundle != null && bundle.containsKey("EVENT_ID_TAG")) {
                eventId = bundle.getLong("EVENT_ID_TAG");
                // download is a synchronous database query; if it finds nothing, event stays null
                // and eventId is kept for the server request further down.
                download(eventId);
            } else {
                EventProxy eventProxy = EventProxyUtil.getEventProxy();
                // With no arguments and nothing in the proxy, a toast is shown and nothing else is
                // loaded.
                if (eventProxy.getOpenEvent() == null) {
                    Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    return;
                }
                event = eventProxy.getOpenEvent();
            }
        }
        if (event != null) {
            handleCheckIn = event.isMy();

            // A missing description or an empty visitors list marks the event as partial, and
            // either case fetches the full event with the same request.
            if (TextUtils.isEmpty(event.getDescription())) {
                loadFullEventInfo(event.getEventId());
            } else if (event.getCheckInPeopleList() == null || event.getCheckInPeopleList().size() == 0) {
                loadFullEventInfo(event.getEventId());
            }

            setScheduleBubble();
            setSurveyBubble();
            checkMeetingBubble();
        } else if (eventId > 0) {
            loadFullEventInfo(eventId);
        } else {
            Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the key onCreate reads back, so a recreated fragment skips the argument and
        // proxy lookups.
        outState.putParcelable("KEY_EVENT", event);

        super.onSaveInstanceState(outState);
    }

    private void download(long eventId) {
        try {
            // Takes the first row whose event_id matches; on SQLException the error is logged and
            // event is left unchanged.
            event = getHelper().getDao(Event.class).queryBuilder().where().eq("event_id", eventId).queryForFirst();
        } catch (SQLException e) {
            L.e(e.toString());
        }
    }

    private void loadTaxiToEvent() {
        if (event != null) {
            // The second argument is 1 for taxis to the event; loadTaxiFromEvent sends 0, and
            // getTaxiSuccessListener uses the same value to pick the tile. No error listener is
            // passed, so a failure leaves the tile unchanged.
            TaxiForObjectIdAndObjectTypeRequest taxiForObjectIdRequest = new TaxiForObjectIdAndObjectTypeRequest(String.valueOf(event.getEventId()),
                    String.valueOf(1), getTaxiSuccessListener(1), null);
            RequestQueueUtil.addRequest(getActivity(), taxiForObjectIdRequest);
        }
    }

    private void loadTaxiFromEvent() {
        if (event != null) {
            TaxiForObjectIdAndObjectTypeRequest taxiForObjectIdRequest = new TaxiForObjectIdAndObjectTypeRequest(String.valueOf(event.getEventId()),
                    String.valueOf(0), getTaxiSuccessListener(0), null);
            RequestQueueUtil.addRequest(getActivity(), taxiForObjectIdRequest);
        }
    }

    private void makeChatNewMessagesRequest() {
        // Fetches the user's chat groups; the listener saves them and shows the total of new
        // messages on the messages tile.
        GroupListRequest request = new GroupListRequest(getGroupSuccessListener(), getErrorListener());

        RequestQueueUtil.addRequest(getActivity(), request);
    }


    private void loadFullEventInfo(long eventId) {
        // The full event goes to getSuccessEventListener, which saves it and rebuilds most of the
        // screen.
        EventFullJSONRequest eventJSObjRequest = new EventFullJSONRequest(eventId, getSuccessEventListener(), getErrorListener());
        queue.add(eventJSObjRequest);
    }

    private void initEventRatingDialog() {
    }

    /**
     * Check whether the event has already ended
     *
     * @return True if the event end date has passed
     */
    private boolean isEventEnd() {
        // getEndDate is in seconds, so the current time in milliseconds is converted first; an end
        // date of 0 always counts as ended.
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) > event.getEndDate();
    }

    private void eventVote(int rating, String comment) {
        // Sends the rating and comment for this event; success and failure each just show a toast.
        EventVoteRequest eventJSObjRequest = new EventVoteRequest(String.valueOf(event.getEventId()), rating, comment,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Toast.makeText(getActivity(), getString(R.string.event_vote_succes), Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(eventJSObjRequest);
    }

    private void initButtons() {
        Button buyTicketButton = (Button) infoView.findViewById(R.id.buyTicketButton);
        checkInButton = infoView.findViewById(R.id.checkinButton);
        buyTicketButton.setOnClickListener(this);
        checkInButton.setOnClickListener(this);

        String format;

        // The two literals differ, so this comparison is false and the label comes from
        // event_buy_btn_text.
        if ("KIOF".equals("ShidEKSPO")) {
            format = getResources().getString(R.string.register);
        } else {
            format = getResources().getString(R.string.event_buy_btn_text);
        }


        SpannableStringBuilder strPrice = new SpannableStringBuilder(format);
        // Bold span over the whole label; SPAN_EXCLUSIVE_EXCLUSIVE with the text's length covers
        // exactly that text.
        strPrice.setSpan(new StyleSpan(Typeface.BOLD), 0, format.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        buyTicketButton.setText(strPrice);

        // The check-in label is upper-cased before the span is added, so the span length matches
        // the final text.
        String checkInText = getResources().getString(R.string.i_will_nbe_here).toUpperCase();
        SpannableStringBuilder strCheckIn = new SpannableStringBuilder(checkInText);
        strCheckIn.setSpan(new StyleSpan(Typeface.BOLD), 0, checkInText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ((TextView) checkInButton.findViewById(R.id.textcheckinButton)).setText(strCheckIn);
        if (event != null) {
            // Syncs the toggle look and handleCheckIn with the event's own flag; this also runs
            // after a full event arrives and overrides any earlier state.
            if (event.isMy()) {
                setCheckbox(true);
                handleCheckIn = true;
            } else {
                setCheckbox(false);
                handleCheckIn = false;
            }
        }

        // initStatusButtons reads event.getCheckinStatus, so it depends on the event being set at
        // this point.
        initStatusButtons();

    }

    private void initStatusButtons() {
        CheckinButton iWillButton = (CheckinButton) infoView.findViewById(R.id.IWillButton);
        CheckinButton iWillNotButton = (CheckinButton) infoView.findViewById(R.id.IWillNotButton);

        // Status buttons are optional in the layout; listeners are added only to those present.
        if (iWillButton != null ) {
            iWillButton.setOnClickListener(this);
        }
        if (iWillNotButton != null) {
            iWillNotButton.setOnClickListener(this);
        }

        setStateStatusButton(event.getCheckinStatus());

    }

    /**
     * 1 checks the I-will button, 2 the I-will-not button, and any other value, such as 0, clears
     * both; nothing changes if either button is missing.
     */
    private void setStateStatusButton(int buttonId) {

        CheckinButton iWillButton = (CheckinButton) infoView.findViewById(R.id.IWillButton);
        CheckinButton iWillNotButton = (CheckinButton) infoView.findViewById(R.id.IWillNotButton);


        if (iWillButton != null && iWillNotButton != null) {
            if (buttonId == 1) { //means IWillButton
                iWillButton.setChecked(true);
                iWillNotButton.setChecked(false);
            } else if (buttonId == 2) {
                iWillButton.setChecked(false);
                iWillNotButton.setChecked(true);
            } else {
                iWillButton.setChecked(false);
                iWillNotButton.setChecked(false);
            }
        }


    }


    /**
     * Method for loading event image and title
     */
    private void loadEventImageTitle() {

        if (event != null) {
            final ImageView logoLayout = (ImageView) infoView.findViewById(R.id.eventLogo);

            // Posting delays the work until after layout, so getHeight and getWidth return
            // measured sizes instead of 0.
            logoLayout.post(new Runnable() {
                @Override
                public void run() {

                    int height = logoLayout.getHeight();
                    int width = logoLayout.getWidth();


                    String noImageEventURL = "http://api2.mediahost.example/media/events/no-image-event.jpg";
                    // prefer the big logo, fall back to the small one, skipping the placeholder image
                    String logoUrl = null;
                    // The big logo check runs second, so it overrides the small one. A logo is
                    // skipped when empty or equal to the placeholder address; if both are skipped,
                    // logoUrl stays null and the fallback drawable is shown.
                    if (!TextUtils.isEmpty(event.getLogoSmallUrl()) && !event.getLogoSmallUrl().equals(noImageEventURL)) {
                        logoUrl = event.getLogoSmallUrl();
                    }

                    if (!TextUtils.isEmpty(event.getLogoBigUrl()) && !event.getLogoBigUrl().equals(noImageEventURL)) {
                        logoUrl = event.getLogoBigUrl();
                    }
                    loadLogoImage(getActivity(), logoLayout, logoUrl, height, width);
                }
            });
            ((TextView) infoView.findViewById(R.id.eventTitle)).setText(event.getName());
        }
    }

    /**
     * Load logo image to image view
     *
     * @param context   top parent activity
     * @param view      Image view
     * @param url       image url
     * @param height    scale height
     * @param width     scale width
     */
    @SuppressWarnings("all")
    private void loadLogoImage(Context context, ImageView view, final String url, int height, int width) {

        // Picasso loads into the eventLogo view found again from infoView; the view parameter is
        // used only to set the fallback drawable when no url is given.
        ImageView logoLayout = (ImageView) infoView.findViewById(R.id.eventLogo);

        if (!TextUtils.isEmpty(url)) {
            // URLs containing original_facebook are cropped to fill the view; all others are
            // fitted inside it.
            Pattern pt = Pattern.compile("(original_facebook)");

            Matcher mt = pt.matcher(url);

            if (mt.find()) {
                logoLayout.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Picasso
                        .with(logoLayout.getContext())
                        .load(url)
                        .error(R.drawable.no_image_event).into(logoLayout);
            } else {
                logoLayout.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // If loading fails, Picasso shows no_image_event in either branch.
                Picasso.with(logoLayout.getContext()).load(url).error(R.drawable.no_image_event).into(logoLayout);
            }
        } else {
            logoLayout.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setImageResource(R.drawable.no_image_event);
        }
    }

    private void loadUserList(int limit) {
        // Visitors load only when the event shows them or the user has checked in.
        if (event != null && (event.isShowVisitors() || event.isMy())) {

            if (event.getTotalPeople() > 0) {
                // Always starts from the first visitor; limit caps how many come back.
                int userShift = 0;
                EventPeopleListJSONRequest jsObjRequest = new EventPeopleListJSONRequest(event.getEventId(), userShift, limit,
                        getSuccessUserListListener(), getErrorUser());
                queue.add(jsObjRequest);
            } else {
                // With no visitors, no request is sent.
                setCurrent(0);
            }
        }
    }


    private void loadPolls(String eventId) {
        // One polls request; each poll in the reply triggers its own answers request, so an event
        // with three polls costs four requests.
        PollsRequest pollsRequest = new PollsRequest(eventId, getSuccessPollListener(eventId), getErrorListener());
        queue.add(pollsRequest);
    }

    private void initWidget() {
        // Both steps need the root view, hence the infoView check; refreshTab and the full-event
        // listener call this too.
        if (event != null && infoView != null) {
            initPlaceInfo(event);
            initCalendarInfo(event);
        }
    }

    private void setPeopleLayoutVisibility(Event event) {

        // Hidden visitors and no check-in: the avatar row is replaced by a message. Otherwise the
        // people section shows only when the total is positive.
        if (!event.isShowVisitors() && handleCheckIn == false) {
            infoView.findViewById(R.id.usersLogoList).setVisibility(View.GONE);
            infoView.findViewById(R.id.hide_visitors_message_event).setVisibility(View.VISIBLE);
        } else if (event.getTotalPeople() > 0) {
            infoView.findViewById(R.id.aboutEventPeopleLayout).setVisibility(View.VISIBLE);
            infoView.findViewById(R.id.aboutEventPeopleLayoutDivider).setVisibility(View.VISIBLE);
            infoView.findViewById(R.id.hide_visitors_message_event).setVisibility(View.GONE);
        } else {
            infoView.findViewById(R.id.aboutEventPeopleLayout).setVisibility(View.GONE);
            infoView.findViewById(R.id.aboutEventPeopleLayoutDivider).setVisibility(View.GONE);
            infoView.findViewById(R.id.hide_visitors_message_event).setVisibility(View.GONE);
        }

    }

    /**
     * Init place information
     *
     * @param event Event object
     */
    private void initPlaceInfo(Event event) {
        // The address line reads "address, where" and becomes clickable only when the address is
        // not empty; "Main St 1" and "Hall A" give "Main St 1, Hall A".
        if (!TextUtils.isEmpty(event.getAddress())) {
            TextView address = (TextView) infoView.findViewById(R.id.eventAddress);
            address.setOnClickListener(this);
            address.setText(event.getAddress() + ", " + event.getWhere());
        }
    }

    /**
     * Handling click on check-in button, shows the check-in dialog
     */
    private void checkIn() {
        // The dialog reports back through onFinishEditDialog on this fragment; cancelling it
        // resets the toggle to unchecked.
        CheckinFragmentDialog newFragment = CheckinFragmentDialog.newInstance(this);
        // Shown with getFragmentManager, the host's manager, not the child one used for the map
        // and trip plan.
        newFragment.show(getFragmentManager(), "dialog");
        newFragment.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setCheckbox(false);
            }
        });
    }

    /**
     * Update the check-in button look
     *
     * @param state true if the user is checked in
     */
    private void setCheckbox(boolean state) {
        // isAdded guards getResources, which needs an attached fragment.
        if (isAdded()) {
            if (state) {
                ((CheckBox) checkInButton.findViewById(R.id.cbCheckin)).setChecked(state);
                checkInButton.setBackgroundResource(R.drawable.btn_checkin_event);
                ((TextView) checkInButton.findViewById(R.id.textcheckinButton)).setTextColor(getResources().getColor(android.R.color.white));
            } else {
                ((CheckBox) checkInButton.findViewById(R.id.cbCheckin)).setChecked(state);
                checkInButton.setBackgroundResource(R.drawable.btn_checout_event);
                ((TextView) checkInButton.findViewById(R.id.textcheckinButton)).setTextColor(getResources().getColor(R.color.button_blue_state_disable));
            }
        }
    }

    /**
     * Init event information
     *
     * @param event Event object
     */
    private void initCalendarInfo(Event event) {
        if (event != null) {

            // Event times are stored in seconds and multiplied by 1000 for Date.
            long startDateLong = event.getStartDate() * 1000;
            long endDateLong = event.getEndDate() * 1000;
            String startDateString;
            String endDateString;

            boolean isEndDataExist;

            // An end date of 0 means there is none, and only the start is shown.
            if (event.getEndDate() == 0) {
                isEndDataExist = false;
            }else {
                isEndDataExist = true;
            }

            Date startDate = new Date(startDateLong);
            Date endDate = new Date(endDateLong);

            String timezoneID = TimeZone.getDefault().getID();

            SimpleDateFormat dateFormat = DateFormatUtil.getsEventDdMMMYYYY();
            SimpleDateFormat df;

            // Formats in the device's default time zone.
            dateFormat.setTimeZone(TimeZone.getTimeZone(timezoneID));

            startDateString = dateFormat.format(startDate);

            // When start and end fall on the same day by the day format, the end shows only the
            // time, giving the start date, " - ", then hours and minutes; otherwise both sides are
            // full dates.
            if (isOneDayEvent(startDate , endDate)) {
                df = DateFormatUtil.getHhMmDateFormat();
                df.setTimeZone(TimeZone.getTimeZone(timezoneID));
                endDateString = df.format(endDate);
            } else {
                endDateString = dateFormat.format(endDate);
            }

            ((TextView) infoView.findViewById(R.id.eventTime)).setText(setDate(isEndDataExist , startDateString , endDateString));
        }
    }

    private String setDate(boolean isEndDataExist, String startDateString, String endDateString) {
        if (isEndDataExist) {
            // Joins the two parts with a dash, so "A" and "B" give "A - B".
            return String.format("%s - %s", startDateString, endDateString);
        }
        return startDateString;
    }

    private boolean isOneDayEvent(Date startDate, Date endDate) {
        // Compares the two dates as formatted day strings, so any two times on the same day are
        // equal here.
        SimpleDateFormat dayFormat = DateFormatUtil.getDdMmYy();
        String startDay = dayFormat.format(startDate);
        String endDay = dayFormat.format(endDate);
        return TextUtils.equals(startDay, endDay);
    }

    private void sharedTripPlan() {
        // Sharing needs a trip plan id from the check-in broadcast, and a tap does nothing before
        // one arrives. The text holds the share_trip prefix, the event name and a link built from
        // the event id and the current profile id.
        if (tripPlanId != NO_VALUE) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_trip) + " "
                    + event.getName() + "\n" + String.format("http://ticketsite.example/events/%s/users/%s", event.getId(), ProfileUtil.getProfile().getId()));
            startActivity(Intent.createChooser(intent, "Share link"));
        }
    }

    /**
     * Open the event location on a map if the user has checked in
     */

    private void openGeolocation() {
        // Requires the user to be checked in; then TrainesConfig picks the external maps app or
        // the in-app user map, and any other value does nothing.
        if (!event.isMy()) {
            Toast.makeText(getActivity(), getString(R.string.checkin_not_exists), Toast.LENGTH_SHORT).show();
        } else {
            switch (TrainesConfig.OPEN_MAP_VARIANTS) {
                case WITH_GOOGLE_MAPS:
                    openInGoogleMap();
                    break;
                case WITH_OWN_MAPS:
                    openInOwnMap();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Open the in-app event users map
     */
    private void openInOwnMap() {
        Intent intent = new Intent(getActivity(), EventUserLocationActivity.class);
        // Only the event id is passed to the user location screen.
        intent.putExtra("EVENT_ID", event.getEventId());
        startActivity(intent);
    }

    private void openInGoogleMap() {
        // Create a Uri from a geo URI string
        String lat = Double.toString(event.getMap().getMapLat());
        String lng = Double.toString(event.getMap().getMapLng());
        int mapZoom = 14;
        // Lat 10.5 and lng 20.25 give "geo:10.5,20.25?z=14&q=10.5,20.25", which centres on and
        // marks that point at zoom 14.
        String uri = String.format("geo:%s,%s?z=%d&q=%s,%s", lat, lng, mapZoom, lat, lng);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Targets one maps app component explicitly; queryIntentActivities checks that it exists
        // first, since startActivity would throw if nothing resolves the intent.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.to_view_location_on_map_plaese_install_maps_app_, Toast.LENGTH_SHORT).show();
        }
    }

    private void openBuyTicketsScreen() {
        // needShow true: the same ticket request now navigates or shows toasts.
        sendPlatonQuestionForm(true);
    }

    private void sendPlatonQuestionForm(boolean needShow) {
        // In both modes the response also decides whether the buy button becomes visible.
        if (event != null) {
            PlatonRegisterRequest request = new PlatonRegisterRequest(event.getId(),
                    getSuccessQuestionRequest(needShow), getErrorListener());
            queue.add(request);

        }
    }

    private Response.Listener<JSONObject> getSuccessQuestionRequest(final boolean needShow) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // A null response or a missing status means nothing to sell.
                if (response == null || response.isNull("status")) {
                    makeToast(R.string.no_ticket_for_sold, needShow);
                } else if(!response.isNull("tickets")) {
                    try {
                        int status = response.getInt("status");
                        JSONArray tickets = response.getJSONArray("tickets");
                        // getJSONArray throws JSONException when coupons is missing; that is
                        // logged and the switch is skipped.
                        JSONArray coupons = response.getJSONArray("coupons");


                        // Statuses 0, 2, 3 and 4 each map to one toast; only 1 can open a purchase
                        // screen, and other values do nothing.
                        switch (status) {
                            case 0:
                                makeToast(R.string.we_dont_sell_ticket, needShow);
                                break;
                            case 1:
                                // Status 1 without tickets or coupons: an event with a hall opens
                                // the hall widget page when needShow is set; otherwise the
                                // no-tickets toast, which a silent call suppresses.
                                if (tickets.length() == 0 && coupons.length() == 0) {
                                    // Check for hall event
                                    if (event.getHallId() != 0 && needShow) {
                                         startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://ticketsite.example/ru/site/hallWidget/" + event.getId()
                                                 + "?bg_color=transparent&caption=&target=_top&lang=ru&tickets_type=&frame=tickets_iframe_0&tickets=#https%3A%2F%2Fticketsite-local.example%2Fru%2Fevents%2F"
                                                 + event.getId())));
                                    } else {
                                        makeToast(R.string.no_ticket_for_sold, needShow);
                                    }
                                } else {
                                    // Tickets or coupons exist, so the buy button becomes visible.
                                    // A tap opens the payment screen with the event id, while a
                                    // silent call fills in the price range.
                                    infoView.findViewById(R.id.buyTicketButton).setVisibility(View.VISIBLE);
                                    if (needShow && isAdded()) {
                                        Intent intent = new Intent(getActivity(), PlatonActivity.class);
                                        intent.putExtra("event_bundle", event.getEventId());
                                        startActivity(intent);
                                    } else {
                                        ticketsPrice(tickets);
                                    }
                                }
                                break;
                            case 2:
                                makeToast(R.string.all_ticket_sold, needShow);
                                break;
                            case 3:
                                makeToast(R.string.stop_selling, needShow);
                                break;
                            case 4:
                                makeToast(R.string.well_be_soon, needShow);
                                break;
                            default:
                                break;

                        }
                    } catch (JSONException e) {
                        L.e("getSuccessQuestionRequest : " + e);
                    }
                } else {
                    makeToast(R.string.no_ticket_for_sold, needShow);
                }
            }
        };
    }

    private Response.Listener<JSONObject> getTaxiSuccessListener(final int taxiType) {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // A response without count keeps 0, which is still sent to the tile.
                int count = 0;

                try {
                    count = response.getInt("count");

                } catch (JSONException e) {
                    L.e(e.toString());
                }

                if (isAdded()) {
                    notifyTaxiActionView(count, taxiType);
                }

            }
        };
    }

    private void notifyTaxiActionView(int count, int taxiType) {
        // 1 means to the event and 0 from it, matching loadTaxiToEvent and loadTaxiFromEvent;
        // other values are ignored.
        if (taxiType == 1) {
            mActionViewObservable.notifyObservers(count, getResources().getString(R.string.event_action_title_taxi_to));
        } else if (taxiType == 0) {
            mActionViewObservable.notifyObservers(count, getResources().getString(R.string.event_action_title_taxi_from));
        }
    }


    private void ticketsPrice(JSONArray tickets) {
        int size = tickets.length();
        // TreeSet keeps distinct prices in ascending order, so first and last give the range:
        // prices 300, 100 and 300 become 100 and 300, shown as "100 - 300".
        Set<Integer> integerSet = new TreeSet<>();
        for (int position = 0; size > position; position++) {
            try {
                int price = tickets.getJSONObject(position).getInt("price");
                integerSet.add(price);
            } catch (JSONException e) {
                // Entries without a numeric price are logged and skipped.
                L.e(e.toString());
            }
        }
        if (integerSet.size() != 0) {
            StringBuilder builder = new StringBuilder();
            // The default of 1 applies only to an empty set, which the check above already
            // excludes.
            Integer firsPrice = Iterables.getFirst(integerSet, 1);
            builder.append(firsPrice);
            // A single distinct price is shown alone, for example "100".
            if (integerSet.size() > 1) {
                int lastPrice = Iterables.getLast(integerSet);
                builder.append(" - ").append(lastPrice);
            }
            if (getView() != null) {
                // The currency follows after a space when set, for example "100 - 300" plus the
                // currency code.
                if (event != null && !TextUtils.isEmpty(event.getCurrency())) {
                    builder.append(" ").append(event.getCurrency());
                }
                getView().findViewById(R.id.eventCost).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.eventCost)).setText(builder.toString());
            }
        }
    }

    private void makeToast(int idRes, boolean needShow) {
        // Silent calls and detached fragments show nothing.
        if (isAdded() && needShow) {
            Toast.makeText(getActivity(), idRes, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Open my bought tickets fragment
     */
    private void openMyTicketsActivity() {
        Bundle bundle = new Bundle();
        // The list may be the locally read one, or null, if the server list has not arrived; the
        // host activity must implement INavigationFragments for the cast below.
        bundle.putSerializable("EVENT_TICKET_TAG", eventTicketList);
        ((INavigationFragments)getActivity()).addFragment(MyBoughtTicketsFragment.newInstance(bundle), true);
    }

    private void openEventPoster() {
        if (event != null) {
            Intent intent = new Intent(getActivity(), EventPosterActivity.class);
            String logo = "";
            // The big logo is preferred over the small one; with neither, the tap does nothing.
            if (!TextUtils.isEmpty(event.getLogoBigUrl())) {
                logo = event.getLogoBigUrl();
            } else if (!TextUtils.isEmpty(event.getLogoSmallUrl())) {
                logo = event.getLogoSmallUrl();
            }

            if (!TextUtils.isEmpty(logo)) {
                intent.putExtra("EVENT_POSTER_TAG", logo);
                startActivity(intent);
            }
        }

    }

    /**
     * Add event to calendar
     */

    private void addEventToCalendar() {
        // Opens the calendar editor filled with name and description; times are converted from
        // seconds to milliseconds, and the end time comes from getActionTime.
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(CalendarContract.Events.TITLE, event.getName());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription());
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStartDate() * 1000L);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, (event.getActionTime()*1000L));
        startActivity(intent);
    }

    private void openUserFragment() {
        // With nobody checked in, a toast is shown instead of the screen.
        if(event.getTotalPeople() != 0) {

            Intent intent = new  Intent(getActivity(), UserEventTabActivity.class);
            // Only the listed fields are copied into a fresh Event, so the visitors screen gets no
            // description, check-in list or other fields.
            Event eventShort = new Event();
            eventShort.setEventId(event.getEventId());
            eventShort.setName(event.getName());
            eventShort.setTotalPeople(event.getTotalPeople());
            eventShort.setMap(event.getMap());

            eventShort.setTables(event.getTables());
            eventShort.setStartDate(event.getStartDate());
            eventShort.setEndDate(event.getEndDate());

            eventShort.setPageUrl(event.getPageUrl());
            eventShort.setShortDescription(event.getShortDescription());

            intent.putExtra("EVENT_TAG", eventShort);

            startActivity(intent);

        } else {
            Toast.makeText(getContext(), getString(R.string.no_visitors), Toast.LENGTH_SHORT).show();
        }
    }

    private void checkout() {
        if (event != null) {
            // Same eventId-or-id fallback as loadTickets, narrowed to int for the request.
            long l= event.getEventId() == 0 ? event.getId() : event.getEventId();
            RemoveEventCheckinJSONRequest jsObjRequest = new RemoveEventCheckinJSONRequest((int) l, getSuccessCheckInListener(), getErrorListener());
            queue.add(jsObjRequest);
            // The local record, the count and the toggle change right away, before the server
            // replies; the count drops by one, so 10 becomes 9.
            new UpdateEvent(getActivity(), event, false).start();
            event.setTotalPeople(event.getTotalPeople() - 1);
            event.setMy(false);
            // The success listener then reruns initView to rebuild from the updated event.
            setCheckbox(false);
        }
    }

    private void gpsLocationState() {
        // Toggles display of the user's position: on starts updates for this event in the bound
        // service, off stops them. The flag also decides whether location events draw the user's
        // marker.
        if (!isMyLocationEnable) {
            isMyLocationEnable = true;
            setLocationOnStyle();
            startLocationService();
        } else {
            isMyLocationEnable = false;
            setLocationOffStyle();
            stopLocationService();
        }
    }

    private void setScheduleBubble() {

        if (isHaveSchedule()) {
            // Passes -2 as the count together with the agenda title.
            mActionViewObservable.notifyObservers(-2,
                    getResources().getString(R.string.event_action_title_agenda));
        }
    }


    private void openSchedule() {

        if (isHaveSchedule()) {
            // Ints.asList wraps the primitive array; copying it into an ArrayList gives the type
            // putIntegerArrayListExtra needs, so {4, 7} becomes [4, 7].
            int[] integers = event.getSchedule();

            int size = integers.length;

            ArrayList<Integer> listEventIds = new ArrayList<>(size);

            // subList(0, size) spans the whole array.
            listEventIds.addAll(Ints.asList(integers).subList(0, size));

            Intent intent = new Intent(getActivity(),  NewEventScheduleActivity.class);
            intent.putIntegerArrayListExtra("extra.schedule.ids", listEventIds);
            intent.putExtra("extra.event.id", event.getEventId());
            startActivity(intent);

        } else {
            Toast.makeText(getActivity(), R.string.event_without_schedule_, Toast.LENGTH_LONG).show();
        }
    }

    private boolean isHaveSchedule() {

        // A null schedule and an empty one both count as none.
        return event != null && event.getSchedule() != null && event.getSchedule().length > 0;
    }

    private Response.Listener<JSONArray> getSuccessUserListListener() {
        return new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                if (isAdded()) {
                    // Saving and the avatar update run on a pool thread with this fragment as the
                    // listener; the loading state ends as soon as the response arrives.
                    ExecutorServiceUtil.getCachedThreadPoolService().submit(new SaveCheckInPeopleRunnable(event, response, getActivity(), AboutEventFragment.this));
                    profileLayout.setIsLoading(false);
                }
            }
        };
    }

    private Response.Listener<JSONArray> getSuccessPollListener(final String eventId) {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                /* Parse json object to poll list*/
                    List<Poll> result = GsonUtils.getGson().fromJson(response.toString(), new TypeToken<List<Poll>>() {
                    }.getType());
                    for (Poll p : result) {
                        // Each poll is tagged with the event id before its answers are requested,
                        // and the same poll object goes to the answers listener for saving.
                        p.setEventId(eventId);
                        PollsAnswersRequest pollsAnswersRequest = new PollsAnswersRequest(Request.Method.GET, eventId, String.valueOf(p.getPollId()), getSuccessPollAnswerListener(p), getErrorListener());
                        queue.add(pollsAnswersRequest);
                    }
                } catch (JsonParseException e) {
                    // Malformed JSON is logged with the raw response, and no answers are
                    // requested.
                    L.e("getSuccessPollListener : " + response);
                }
            }
        };
    }

    private Response.Listener<JSONArray> getSuccessPollAnswerListener(final Poll poll) {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (isAdded()) {
                    // Answers are stored on a pool thread together with the poll they belong to.
                    ExecutorServiceUtil.getCachedThreadPoolService().submit(new SavePollAnswerRunnable(getActivity(), poll, response));
                }
            }
        };
    }

    private Response.Listener<JSONObject> getSuccessCheckInListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                L.e("response : " + response);
                // Used for checkout responses; rebuilding with initView redraws the screen from
                // the event that checkout has already updated.
                if (isAdded() && getView() != null) {
                    initView(null);
                }
            }
        };
    }

    /**
     * Send the check-in request and update the local event state
     */
    private void checkInUser(String about, String interests, int checkinStatus) {

        // Same eventId-or-id fallback as checkout.
        long l = event.getEventId() == 0 ? event.getId() : event.getEventId();
        // The app id is parsed from a string resource, so a non-numeric app_id throws
        // NumberFormatException here.
        CheckinJSONRequest jsObjRequest = new CheckinJSONRequest((int) l, Integer.parseInt(getResources().getString(R.string.app_id)),
                about, interests, checkinStatus, getSuccessCheckinListener(), getErrorListener());
        queue.add(jsObjRequest);
        // The total changes only on a move into or out of status 1: 2 to 1 adds one, 1 to 2
        // subtracts one, and 1 to 1 or 2 to 2 leaves 10 as 10.
        if (checkinStatus == 1 && event.getCheckinStatus() != 1) {
            event.setTotalPeople(event.getTotalPeople() + 1);
        } else if (checkinStatus != 1 && event.getCheckinStatus() == 1) {
            event.setTotalPeople(event.getTotalPeople() - 1);
        }
        // Any status, including 2, marks the user as checked in locally and saves the event on a
        // background thread before the server answers.
        event.setMy(true);
        event.setCheckinStatus(checkinStatus);
        handleCheckIn = true;
        new UpdateEvent(getActivity(), event, true).start();
        setCheckbox(true);

    }

    /**
     * Return success listener on checkin user response
     *
     * @return Success listener
     */
    private Response.Listener<JSONObject> getSuccessCheckinListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // Both ids default to NO_VALUE; a missing trip_id throws before checkin_id is
                // read, so that id keeps the default as well.
                int tripId = NO_VALUE;
                int checkInId = NO_VALUE;

                try {
                    tripId = response.getInt("trip_id");
                    checkInId = response.getInt("checkin_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent("trip_id_action");
                intent.putExtra("action", 0);
                intent.putExtra("trip_id", tripId);
                intent.putExtra("checkin_id", checkInId);
                // type 1 tells EventTripPlanReceiver to store trip_id; the broadcast is local, and
                // every receiver registered for this action gets it.
                intent.putExtra("type", 1);

                LocalBroadcastManager caster = LocalBroadcastManager.getInstance(getContext());
                caster.sendBroadcast(intent);
            }
        };
    }

    private VolleySuccessListener<Event, JSONObject> getSuccessEventListener() {
        return new VolleySuccessListener<Event, JSONObject>() {
            @Override
            public void onResult(Event event) {
                Log.v(getTag(), "Event response : " + event);

                // saveEvent replaces the field first, so every call below reads the new event; the
                // parameter hides the field inside this method.
                saveEvent(event);
                if (isAdded()) {
                    initPeopleInfo();
                    loadPolls(String.valueOf(event.getId()));
                    loadTickets();
                    initMapView();
                    loadEventImageTitle();
                    initButtons();
                    initWidget();

                    // Runs after initMapView: the marker appears now if the map is already ready,
                    // otherwise from the map callback.
                    drawEventLocationOnMap();

                    initTwitterWall();
                    initPushContainer();
                    loadTaxiToEvent();
                    loadTaxiFromEvent();
                    makeChatNewMessagesRequest();
                    setScheduleBubble();
                    setSurveyBubble();
                    checkMeetingBubble();
                }
            }
        };
    }

    private void initTwitterWall() {
        // Posts EventLoaded on the default EventBus for any subscriber waiting for the full event.
        EventBus.getDefault().post(new EventLoaded());
    }

    private class EventTripPlanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Type 1 stores the trip id and also requires the action to match; type 2 checks the
            // user out; other types are ignored.
            if (intent.hasExtra("type")) {
                switch (intent.getIntExtra("type", -1)) {
                    case 1: {
                        String action = intent.getAction();
                        if (!TextUtils.isEmpty(action) && action.equals("trip_id_action")) {
                            tripPlanId = intent.getIntExtra("trip_id", NO_VALUE);
                        }
                        break;
                    }
                    case 2: {
                        checkout();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Show the location toggle as enabled
     */
    private void setLocationOnStyle() {

        // Both styles need an attached fragment for getResources; the on style shows white text
        // and a checked box.
        if (isAdded()) {
            Resources res = getResources();
            ((TextView) infoView.findViewById(R.id.aboutEventHeaderMyGeolocationTextView))
                    .setTextColor(res.getColor(R.color.white));
            ((ImageView) infoView.findViewById(R.id.aboutEventHeaderCheckBoxImageView))
                    .setImageDrawable(res.getDrawable(R.drawable.checkbox_checked));
            infoView.findViewById(R.id.aboutEventHeaderMyGeolocationBtn)
                    .setBackgroundColor(res.getColor(R.color.main_app_color));
        }

    }

    /**
     * Show the location toggle as disabled
     */
    private void setLocationOffStyle() {
        if (isAdded()) {
            Resources res = getResources();
            ((TextView) infoView.findViewById(R.id.aboutEventHeaderMyGeolocationTextView))
                    .setTextColor(res.getColor(R.color.main_app_color));
            ((ImageView) infoView.findViewById(R.id.aboutEventHeaderCheckBoxImageView))
                    .setImageDrawable(res.getDrawable(R.drawable.checkbox_unchecked));
            infoView.findViewById(R.id.aboutEventHeaderMyGeolocationBtn)
                    .setBackgroundColor(res.getColor(R.color.main_app_color));
            // The off style first sets the main color background and then replaces it with the
            // checkout drawable.
            infoView.findViewById(R.id.aboutEventHeaderMyGeolocationBtn)
                    .setBackgroundDrawable(res.getDrawable(R.drawable.btn_checout_event));
        }
    }

    private void startLocationService() {
        // Both need a bound service and an event; otherwise nothing happens.
        if (mService != null && event != null) {
            mService.startLocationUpdates(event.getEventId());
        }
    }

    private void stopLocationService() {
        if (mService != null && event != null) {
            mService.stopLocationUpdates(event.getEventId());
        }
    }

    private void saveEvent(Event event) {
        // Puts the event in the proxy registered as "event.proxy", replaces the field, and writes
        // the event to the database on a pool thread.
        EventProxy proxy = (EventProxy) Model.instance().getProxy("event.proxy");
        proxy.setOpenEvent(event);
        this.event = event;
        ExecutorServiceUtil.getCachedThreadPoolService().execute(new SaveEventRunnable(event, getHelper()));
    }

    private Response.Listener<JSONArray> getTicketListener() {
        return new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {

                eventTicketList = GsonUtils.getGson().fromJson(response.toString(), new TypeToken<List<EventTicket>>() {
                }.getType());

                // An empty list leaves the row as getTicketsInBd set it; a non-empty one updates
                // the counter and stores the tickets on a pool thread.
                if (eventTicketList.size() > 0) {
                    View ticketView = infoView.findViewById(R.id.my_tickets_layout);
                    ticketView.setVisibility(View.VISIBLE);
                    ((TextView) ticketView.findViewById(R.id.boughtTicketCounter)).setText(String.valueOf(eventTicketList.size()));
                    ExecutorServiceUtil.getCachedThreadPoolService().execute(new SaveTicketsThread(getActivity(), event.getEventId(), eventTicketList));
                }
            }
        };
    }

    private Response.ErrorListener getErrorUser() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // When the visitors request fails, the avatar row falls back to the check-in
                // people carried by the event.
                if (infoView != null && event != null && event.getCheckInPeopleList() != null) {
                    profileLayout.loadProfilePlaceholders(event.getCheckInPeopleList());
                }
            }
        };
    }

    private Response.Listener<JSONArray> getLocationsSuccessListener(final Event event) {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // An empty reply clears is_location, so the locations tile shows its toast;
                // otherwise the locations are stored on a pool thread under this event's id.
                if (response == null || response.length() == 0) {
                    is_location = false;
                } else {
                    is_location = true;
                    SaveLocationsRunnable runnable = new SaveLocationsRunnable(getActivity(), response, event.getEventId());
                    ExecutorServiceUtil.getCachedThreadPoolService().submit(runnable);
                }
            }
        };
    }

    private Response.Listener<JSONObject> getGroupSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null or empty response leaves the messages tile untouched.
                if (response == null || response.length() == 0) {
                    return;
                }
                try {
                    String messages = response.getJSONArray("groups").toString();

                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(Group.class, new ChatGroupDeserialization());
                    Gson gson = gsonBuilder.create();

                    // Gson parses with a custom group deserializer; the type token comes from
                    // Guava but describes the same List of Group type.
                    List<Group> groupList = gson.fromJson(messages, new com.google.common.reflect.TypeToken<List<Group>>(){
                    }.getType());

                    // Groups are saved on a single-thread executor, so saves run one after another
                    // in submission order.
                    ExecutorServiceUtil.getSingleThreadPoolService().submit(new SaveGroupRunnable(groupList, getActivity()));
                    int newMessagesCount = 0;
                    // New message counts are summed, so groups with 2, 0 and 3 give 5; a total of
                    // 0 sends nothing.
                    for (Group group : groupList) {
                        newMessagesCount += group.getNewMessage();
                    }
                    if (newMessagesCount != 0 && isAdded()) {
                        mActionViewObservable.notifyObservers(newMessagesCount,
                                getResources().getString(R.string.event_action_title_messages));
                    }
                } catch (JSONException e) {
                    L.e(e.toString());
                }
            }
        };
    }

    private void openChat(int roomId) {
        // Opens one chat room, passing its id under CHAT_ID_KEY.
        Intent intent = new Intent(getActivity(), CompanyChatActivity.class);
        intent.putExtra("CHAT_ID_KEY", roomId);
        startActivity(intent);
    }

    private void openMessageChat() {
        Intent intent = new Intent(getActivity(), ChatGroupActivity.class);
        startActivity(intent);
    }


    private void setSurveyBubble() {

        // SQL errors are swallowed and leave the tile unchanged.
        try {
            long count = 0;

            if (event != null) {
                // Counts polls already stored for this event, so the badge reflects earlier saves,
                // not a poll request still in flight.
                count = getHelper().getDao(Poll.class).queryBuilder().where().eq("event_id", event.getEventId()).countOf();

                if (event != null && count > 0) {
                    mActionViewObservable.notifyObservers((int) count, getResources().getString(R.string.event_action_title_surveys));
                }
            }

        } catch (SQLException ignored) {

        }
    }

    private void openSurveys() {

        try {
            // The same local count decides; a database error shows the same toast as a count of
            // zero.
            if (getHelper().getDao(Poll.class).queryBuilder().where().eq("event_id", event.getEventId()).countOf() == 0) {
                Toast.makeText(getActivity(), R.string.no_surveys, Toast.LENGTH_SHORT).show();
            } else {
                getActivity().startActivity(new Intent(getActivity(), SurveyActivity.class));
            }
        } catch (SQLException e) {
            Toast.makeText(getActivity(), R.string.no_surveys, Toast.LENGTH_SHORT).show();
        }
    }

    private void openActionFragment(Fragment fragment, boolean isAddToStack) {
        // Hosts of any other type ignore the request.
        if (getActivity() instanceof EventDetailsActivity) {
            ((EventDetailsActivity) getActivity()).addFragment(fragment, isAddToStack);
        } else if (getActivity() instanceof BaseMainActivity) {
            ((BaseMainActivity) getActivity()).addFragment(fragment, isAddToStack);
        }
    }

    private void openQrScan() {
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        startActivity(intent);
    }

    private void startPermissionFragment(String permissionName) {
        // Adds a headless permission fragment with the permission name in its arguments; this
        // fragment implements its OnRequestPermissionsListener, whose permissionGranted and
        // permissionDenied handle the result.
        PermissionRequestFragment permissionFragment = new PermissionRequestFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PERMISSION NAME", permissionName);
        permissionFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().add(permissionFragment, PermissionRequestFragment.FRAGMENT_TAG).commit();
    }


    // Event Bus listener
    public class EventBusEventListener {
        /**
         * Belongs to the single listener instance, so only the first location this fragment ever
         * receives moves the camera.
         */
        private boolean isFirstLocation = false;

        /**
         * By EventBus naming this runs on a background thread; the map is changed through
         * firstLocationBehavior, which switches to the UI thread, and through a pool runnable for
         * the user's marker.
         */
        public void onEventBackgroundThread(LocationEvent event) {
            if ( mMap != null ) {
                if (!isFirstLocation) {
                    // The first fix centres the camera on the user at zoom 15 without a marker;
                    // later fixes do not move it.
                    firstLocationBehavior(event.getLocation().getLatitude(), event.getLocation().getLongitude(), false);
                    isFirstLocation = true;
                }

                if (isMyLocationEnable) {
                    ShowMyLocationRunnable showMyLocationRunnable = new ShowMyLocationRunnable(mMap, event.getLocation(), getActivity());
                    ExecutorServiceUtil.getCachedThreadPoolService().execute(showMyLocationRunnable);
                }
            }
        }

        public void onEventMainThread(PermissionRequestEvent event) {
            // Runs on the main thread, where fragment transactions may be started.
            startPermissionFragment(event.getPermission());
        }
    }


    private void firstLocationBehavior(final double lat, final double lng, final boolean isEventPlace) {
        // Needs an attached fragment and a ready map; otherwise the position is dropped.
        if (isAdded() && mMap != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final LatLng latLng = new LatLng(lat, lng);
                    // Only the event place gets a pin titled with the event name and sets the
                    // drawn flag; user positions only move the camera.
                    if (isEventPlace) {

                        mMap.addMarker(new MarkerOptions().position(latLng).title(event.getName())
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin)));
                        isDrawLocationOnMap = true;
                    }


                    CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(15).build();
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            });
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to the location service, cast the IBinder to get the service instance
            SendUserLocationGeoService.SendPassengersLocationBinder binder = (SendUserLocationGeoService.SendPassengersLocationBinder) service;
            mService = binder.getService();
            // Updates start with event id 0 as soon as the service connects, then are switched on
            // or off for this event below.
            mService.startLocationUpdates(0L);
            // The per-event opt-in is read from preferences as a set of event id strings, so event
            // 15 is enabled when the set holds "15".
            Set<String> allowLocation = UserPreferences.getAllowedLocationEvent();

            if (event != null && allowLocation != null && allowLocation.contains(String.valueOf(event.getEventId()))) {
                isMyLocationEnable = true;
                setLocationOnStyle();
                startLocationService();
            } else {
                isMyLocationEnable = false;
                setLocationOffStyle();
                stopLocationService();
            }
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    private void changeAppLanguage(String languageCode) {
        // Sets both the default locale and the resources' locale, so strings and date formats
        // created afterwards use the chosen language.
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private void showStatisticBoard() {
        // Opens the fixed statistics page in a browser.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ticketsite.example/payments/charges"));
        getActivity().startActivity(browserIntent);
    }

    private void sendPushDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        final EditText input = new EditText(getActivity());
        input.setHint("Enter text");
        // Input is capped at 300 characters; Ok sends only a non-empty trimmed message, and only
        // while the event is set.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});

        alert.setView(input);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String message = input.getText().toString().trim();
                if (!message.isEmpty() && event != null) {
                    sendPush(message, event.getEventId());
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

    private void sendPush(final String message, long eventID) {
        // The app id is parsed from the string resource, as in checkInUser.
        SendPushRequest pushRequest = new SendPushRequest(String.valueOf(eventID), message, Integer.parseInt(getString(R.string.app_id)),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Toast.makeText(getActivity(), "Message send", Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, the raw server body, when present, is logged before the toast.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    L.d(new String(networkResponse.data));
                }
                if (isAdded()) {
                    Toast.makeText(getActivity(), "Message not sent", Toast.LENGTH_SHORT).show();
                }
            }
        });
        RequestQueueUtil.addRequest(getActivity(), pushRequest);
    }

    private void checkMeetingBubble() {
        MeetingProxy meetingProxy = (MeetingProxy) Model.instance().getProxy("meeting.proxy");
        // The meetings badge counts meetings from the meeting proxy between the event's start and
        // end; an event with a zero start, end or id gets no badge.
        if (event != null && event.getEndDate() != 0 && event.getStartDate() !=0 && event.getEventId() != 0) {
            List<MeetingVO>  result = meetingProxy.getPastMeetingList(event.getStartDate(), event.getEndDate(), true, event.getEventId());
            if (result != null && result.size() > 0) {
                mActionViewObservable.notifyObservers(result.size(), getResources().getString(R.string.event_action_title_my_meetings));
            }
        }
    }

}
