/*
 * Turns an incoming push payload, given as a numeric code plus a Bundle of extras, into the Intent
 * a notification should open and the text it should show, returned together as a Pair.
 * generatePush switches on the code: many cases read string extras, pass display values through
 * decode, fill a localized template from resources and attach the extras the target screen reads.
 * Several codes also act at once: they send broadcasts, store or update meeting records through
 * MeetingDAO and MeetingProxy, or set the open event on the EventProxy fetched from the Model
 * registry. An unknown code yields null, while a gated code whose preference switch is off, and
 * code 36 in every case, yields a Pair whose intent and text are both null. The private helpers
 * map taxi status and type numbers to resource strings through BaseApplication.context.
 */
package org.brirelia.gcm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.SplashActivity;
import org.brirelia.activities.chat.ChatGroupActivity;
import org.brirelia.activities.chat.CompanyChatActivity;
import org.brirelia.activities.chat.PersonalChatActivity;
import org.brirelia.activities.chat.PrivateActivity;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.meeting.MeetingDAO;
import org.brirelia.activities.meeting.MeetingEnum;
import org.brirelia.activities.meeting.MeetingProxy;
import org.brirelia.activities.meeting.MeetingVO;
import org.brirelia.activities.news.NewsActivity;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.activities.report.ReportActivity;
import org.brirelia.activities.train.InfoActivity;
import org.brirelia.activities.useful.UsefulActivity;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.utils.L;

/**
 * Holds only static members and no instance state; each call works through the Context passed in
 * and the shared Model, UserPreferences and BaseApplication singletons.
 */
public class MessageGenerator {

    /**
     * Set as the action on the MainActivity intents built for meeting codes 31 and 32, so the
     * receiving screen can tell these apart from other launches.
     */
    public static final String MESSAGE_INVAITE = "message_invaite";
    public static final String FRIENDS_CHEKIN = "friends_chekin";

    /**
     * Passes the string to L.d and returns the same reference, so a null input comes back as null
     * and callers format exactly the text that arrived in the payload.
     */
    public static String decode(String str) {
        L.d(str);
        return str;
    }

    /**
     * Each code fixes its own required keys. Numeric fields arrive as strings and are parsed with
     * Integer or Long methods that throw NumberFormatException when the value is missing or not
     * numeric, and nothing here catches that, so it reaches the caller. Cases that call putLong
     * write into the caller's Bundle, and putExtras copies that whole Bundle, added key included,
     * into the intent.
     */
    public static Pair<Intent, String> generatePush(Context context, int code, Bundle bundle) {
        // Both stay null for a gated case whose switch is off and for code 36, so a non-null Pair
        // may still carry a null intent and null text.
        Intent intent = null;
        String notificationText = null;

        L.d("code: " + code);

        switch (code) {
            // GroupChat messages
            case 10:
                // The notification opens the group chat screen with no extras; the message content
                // itself travels on the broadcast built below.
                intent = new Intent(context, ChatGroupActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                String username10 = bundle.getString("username");
                // The broadcast uses the personal chat action and carries group id, avatar, sender
                // and message; getLong gives 0 when group_id is absent or stored with another
                // type.
                Intent forGroupName = new Intent(PersonalChatActivity.ACTION_CHAT_MESSAGE);
                forGroupName.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                forGroupName.putExtra("group_id", bundle.getLong("group_id"));
                forGroupName.putExtra("image", bundle.getString("image"));
                forGroupName.putExtra("username", username10);
                forGroupName.putExtra("message", bundle.getString("message"));
                notificationText = String.format(context.getString(R.string.push_msg_code_10), username10);
                // Sent at once, before the Pair is returned, so the broadcast goes out whatever
                // the caller later does with the notification.
                context.sendBroadcast(forGroupName);
                break;
            case 11:
                // Transport notifications are gated by the user's preference; when it is off the
                // case reaches break with intent and text still null.
                if (UserPreferences.getNotoficationTransportsSwitchState()) {
                    intent = new Intent(context, InfoActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Unlike codes 16 and 20 to 23, this code reads the station names from
                    // depart_station and arrive_station, without the train_ prefix.
                    intent.putExtra("key_date_key", bundle.getString("date"));
                    intent.putExtra("key_train_number", decode(bundle.getString("train_numer")));
                    intent.putExtra("key_depart_station", decode(bundle.getString("depart_station")));
                    intent.putExtra("key_arrive_station", decode(bundle.getString("arrive_station")));
                    notificationText = String.format(context.getResources().getString(R.string.push_msg_code_11),
                            decode(bundle.getString("train_numer")),
                            decode(bundle.getString("first_name")),
                            decode(bundle.getString("last_name")));
                }
                break;
            case 12:
                // The proxy is looked up by key in the Model registry and cast, so this case
                // relies on that key mapping to an EventProxy.
                EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
                intent = new Intent(context, EventDetailsActivity.class);
                // The event id arrives as a string and is written back into the same bundle as a
                // long under EVENT_ID_TAG before the whole bundle becomes the intent extras; a
                // missing event_id makes Long.valueOf throw.
                bundle.putLong("EVENT_ID_TAG", Long.valueOf(bundle.getString("event_id")));
                intent.putExtras(bundle);

                // Registers this event as the open one on the shared proxy, flagged as the user's
                // own, before any screen is started.
                Event event = new Event();
                event.setEventId(Long.valueOf(bundle.getString("event_id")));
                event.setMy(true);
                eventProxy.setOpenEvent(event);

                notificationText = String.format(context.getResources().getString(R.string.push_msg_code_12),
                        decode(bundle.getString("event_name")),
                        decode(bundle.getString("first_name")),
                        decode(bundle.getString("last_name")));
                break;
            case 13:
                // This is the taxi package's InfoActivity, not the train one imported above;
                // order_number is an Integer parsed from taxi_group_id.
                intent = new Intent(context, org.brirelia.activities.taxi.InfoActivity.class);
                intent.putExtra("order_number", Integer.valueOf(bundle.getString("taxi_group_id")));
                notificationText = String.format(context.getResources().getString(R.string.push_msg_code_13),
                        decode(bundle.getString("first_name")),
                        decode(bundle.getString("last_name")));
                break;
            // PM messages
            case 14:
                // Codes 14 and 15 build the same intent, keeping user_id as a string, and differ
                // only in the template that fills the first and last name.
                intent = new Intent(context, PrivateActivity.class);
                intent.putExtra("key_chat_private_with", bundle.getString("user_id"));
                notificationText = String.format(context.getResources().getString(R.string.push_msg_code_14),
                        decode(bundle.getString("first_name")),
                        decode(bundle.getString("last_name")));
                break;
            // PM messages
            case 15:
                intent = new Intent(context, PrivateActivity.class);
                intent.putExtra("key_chat_private_with", bundle.getString("user_id"));
                notificationText = String.format(context.getResources().getString(R.string.push_msg_code_15),
                        decode(bundle.getString("first_name")),
                        decode(bundle.getString("last_name")));
                break;
            // Train notification
            case 16:
                // Codes 16, 20, 21 and 22 build the same train intent and differ only in template
                // and arguments; each needs train_numer and the train_ prefixed station keys.
                intent = new Intent(context, InfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("key_date_key", bundle.getString("date"));
                intent.putExtra("key_train_number", decode(bundle.getString("train_numer")));
                intent.putExtra("key_depart_station", decode(bundle.getString("train_depart_station")));
                intent.putExtra("key_arrive_station", decode(bundle.getString("train_arrive_station")));

                notificationText = String.format(context.getResources().getString(R.string.push_msg_code_16),
                        decode(bundle.getString("train_numer")),
                        decode(bundle.getString("train_depart_station")),
                        decode(bundle.getString("train_arrive_station")));
                break;
            case 17:
                // Carries no extras; the text is a fixed resource string with nothing to format.
                intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationText = context.getResources().getString(R.string.push_msg_code_17);
                break;
            // Taxi GeoTracking
            case 18:
                intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Car and location are read raw and only passed through decode when the template
                // is filled.
                String taxiCar = bundle.getString("taxi_car");
                String taxiLocation = bundle.getString("taxi_location");

                notificationText = String.format(context.getResources().getString(R.string.push_msg_code_18), decode(taxiCar),
                        decode(taxiLocation));
                break;
            case 19:
                // Same intent as code 13, with the text built from district and city instead of
                // names.
                intent = new Intent(context, org.brirelia.activities.taxi.InfoActivity.class);
                intent.putExtra("order_number", Integer.valueOf(bundle.getString("taxi_group_id")));
                notificationText = String.format(context.getResources().getString(R.string.push_msg_code_19),
                        decode(bundle.getString("taxi_district")),
                        decode(bundle.getString("taxi_city")));
                break;
            case 20:
                intent = new Intent(context, InfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("key_date_key", bundle.getString("date"));
                intent.putExtra("key_train_number", decode(bundle.getString("train_numer")));
                intent.putExtra("key_depart_station", decode(bundle.getString("train_depart_station")));
                intent.putExtra("key_arrive_station", decode(bundle.getString("train_arrive_station")));
                notificationText = String.format(context.getResources().getString(R.string.push_msg_code_20),
                        decode(bundle.getString("train_numer")),
                        decode(bundle.getString("train_depart_station")),
                        decode(bundle.getString("train_arrive_station")));
                break;
            case 21:
                intent = new Intent(context, InfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("key_date_key", bundle.getString("date"));
                intent.putExtra("key_train_number", decode(bundle.getString("train_numer")));
                intent.putExtra("key_depart_station", decode(bundle.getString("train_depart_station")));
                intent.putExtra("key_arrive_station", decode(bundle.getString("train_arrive_station")));
                notificationText = String.format(context.getResources().getString(R.string.push_msg_code_21),
                        decode(bundle.getString("train_numer")),
                        decode(bundle.getString("train_depart_station")),
                        decode(bundle.getString("train_arrive_station")));
                break;
            case 22:
                intent = new Intent(context, InfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("key_date_key", bundle.getString("date"));
                intent.putExtra("key_train_number", decode(bundle.getString("train_numer")));
                intent.putExtra("key_depart_station", decode(bundle.getString("train_depart_station")));
                intent.putExtra("key_arrive_station", decode(bundle.getString("train_arrive_station")));
                // This template takes five arguments in this order: first name, last name, train
                // number, departure and arrival station.
                notificationText = String.format(context.getResources().getString(R.string.push_msg_code_22),
                        decode(bundle.getString("first_name")),
                        decode(bundle.getString("last_name")),
                        decode(bundle.getString("train_numer")),
                        decode(bundle.getString("train_depart_station")),
                        decode(bundle.getString("train_arrive_station")));
                break;
            case 23:
                // Opens MainActivity rather than the train screen but still attaches the same four
                // train extras.
                intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("key_date_key", bundle.getString("date"));
                intent.putExtra("key_train_number", decode(bundle.getString("train_numer")));
                intent.putExtra("key_depart_station", decode(bundle.getString("train_depart_station")));
                intent.putExtra("key_arrive_station", decode(bundle.getString("train_arrive_station")));
                notificationText = String.format(context.getResources().getString(R.string.push_msg_code_23),
                        decode(bundle.getString("train_numer")),
                        decode(bundle.getString("train_depart_station")),
                        decode(bundle.getString("train_arrive_station")));
                break;

            case 24:
                // The event package's InfoActivity; event_id stays a string extra here, unlike the
                // event detail codes that convert it to a long.
                intent = new Intent(context, org.brirelia.activities.event.InfoActivity.class);
                intent.putExtra("event_id", bundle.getString("event_id"));
                notificationText = String.format(context.getResources().getString(R.string.push_msg_code_24),
                        decode(bundle.getString("event_name")));
                break;
            case 25:
                // A view intent with no component, so Android picks the app that handles the
                // link's URI; the payload must supply link.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bundle.getString("link")));
                notificationText = String.format(context.getResources().getString(R.string.push_msg_code_25),
                        decode(bundle.getString("action_name")));
                break;
            case 26:
                // Codes 26, 27 and 29 build the same bare MainActivity intent and differ only in
                // the fixed text.
                intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                notificationText = context.getResources().getString(R.string.push_msg_code_26);
                break;
            case 27:
                intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                notificationText = context.getResources().getString(R.string.push_msg_code_27);
                break;

            case 28:
                // Same view intent as code 25, but the text is fixed and takes no payload values.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bundle.getString("link")));
                notificationText = context.getResources().getString(R.string.push_msg_code_28);
                break;

            case 29:
                intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationText = context.getResources().getString(R.string.push_msg_code_29);
                break;
            // Meeting request
            case 31:
                // The meetings switch gates codes 31, 32 and 36 alike.
                if (UserPreferences.getNotoficationMeetingsSwitchState()) {
                    intent = new Intent(context, MainActivity.class);
                    intent.setAction(MESSAGE_INVAITE);

                    // Only the user id and names go through decode; the remaining fields are used
                    // exactly as received.
                    String userId = decode(bundle.getString("user_id"));
                    String first_name = decode(bundle.getString("first_name"));
                    String last_name = decode(bundle.getString("last_name"));

                    String avatar_url = bundle.getString("avatar_url");
                    String company = bundle.getString("company");
                    String position = bundle.getString("position");

                    String where = bundle.getString("where");
                    String request_id = bundle.getString("request_id");
                    String phone = bundle.getString("phone");
                    String msg = bundle.getString("msg");
                    String timestart = bundle.getString("timeStart");

                    // The user and request ids are parsed as ints and timeStart as a long, so any
                    // of those keys missing or non-numeric throws before the record is saved.
                    MeetingVO meetingVO = new MeetingVO();

                    meetingVO.setUserId(Integer.parseInt(userId));
                    meetingVO.setFirstName(first_name);
                    meetingVO.setLastName(last_name);
                    meetingVO.setUserAvatarUrl(avatar_url);
                    meetingVO.setCompanyName(company);
                    meetingVO.setPosition(position);
                    meetingVO.setWhere(where);
                    meetingVO.setRequestId(Integer.parseInt(request_id));
                    meetingVO.setPhone(phone);
                    meetingVO.setMessage(msg);
                    meetingVO.setStartDate(Long.parseLong(timestart));
                    // The record starts IN_PROGRESS with owner false; code 36 later reads isOwner
                    // on this stored record to choose which GPS status to update.
                    meetingVO.setStatus(MeetingEnum.IN_PROGRESS);
                    meetingVO.setOwner(false);

                    L.e(meetingVO.toString());

                    // Saved before the intent is finished, so the record exists even if the
                    // notification is never shown.
                    MeetingDAO dao = new MeetingDAO();
                    dao.saveOrUpdateSafe(meetingVO);

                    // With CLEAR_TOP and SINGLE_TOP together, an existing MainActivity has the
                    // screens above it cleared and receives this intent through onNewIntent
                    // instead of a new instance starting.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    // Every extra here is a String, request_id included, while code 32 puts
                    // request_id as an int, so the extra's type differs between the two codes.
                    intent.putExtra("key_user_id",userId);
                    intent.putExtra("key_first_name",first_name);
                    intent.putExtra("key_last_name",last_name);
                    intent.putExtra("key_avatar_url",avatar_url);
                    intent.putExtra("key_company",company);
                    intent.putExtra("key_position",position);
                    intent.putExtra("key_where",where);
                    intent.putExtra("request_id",request_id);
                    intent.putExtra("phone",phone);
                    intent.putExtra("key_msg",msg);
                    intent.putExtra("key_timeStart",timestart);


                    notificationText = String.format(context.getResources().getString(R.string.push_msg_code_31),
                            first_name,
                            last_name);
                }
                break;
            // Meeting confirmation or decline
            case 32:
                if (UserPreferences.getNotoficationMeetingsSwitchState()) {
                    L.d("response 32");

                    // Both values are parsed before the comparison below, so a missing or
                    // non-numeric response throws here and equals never sees null.
                    int response = Integer.parseInt(bundle.getString("response"));
                    int requestId = Integer.parseInt(bundle.getString("request_id"));
                    String template;
                    // The raw string picks the template: "1" selects push_msg_code_32_1, while any
                    // other numeric value such as "0" or "2" selects push_msg_code_32_2.
                    if (bundle.getString("response").equals("1")) {
                        template = context.getResources().getString(R.string.push_msg_code_32_1);
                    } else {
                        template = context.getResources().getString(R.string.push_msg_code_32_2);
                    }
                    String name = decode(bundle.getString("first_name"));
                    String lastname = decode(bundle.getString("last_name"));
                    notificationText = String.format(template, name, lastname);
                    L.d(template);
                    L.d(notificationText);
                    intent = new Intent(context, MainActivity.class);
                    intent.setAction(MESSAGE_INVAITE);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The formatted text doubles as the title extra, and status and request id go
                    // out as ints.
                    intent.putExtra("key_title", notificationText);
                    intent.putExtra("key_meeting_status", response);
                    intent.putExtra("request_id", requestId);

                    L.d("status: " + response);

                    MeetingProxy meetingProxy = (MeetingProxy) Model.instance().getProxy("meeting.proxy");
                    // Updates the stored meeting status after the intent is built, using the same
                    // parsed request id and response.
                    meetingProxy.updateMeetingStatus(requestId, response);
                }
                break;
            case 33:
                // The text is the raw message value, and the event is set as open without the
                // own-event flag that code 12 sets.
                intent = new Intent(context, EventDetailsActivity.class);
                EventProxy proxy = (EventProxy) Model.instance().getProxy("event.proxy");
                if (bundle.containsKey("event_name")) {
                    intent.putExtra("event_name", bundle.getString("event_name"));
                }

                Event curEvent = new Event();
                curEvent.setEventId(Long.valueOf(bundle.getString("event_id")));
                notificationText = bundle.getString("message");
                proxy.setOpenEvent(curEvent);
                bundle.putLong("EVENT_ID_TAG", Long.valueOf(bundle.getString("event_id")));
                intent.putExtras(bundle);
                break;
            case 34:
                L.d("response 34");
                // Unlike the other cases, this intent names no component or action; it only
                // carries extras.
                intent = new Intent();

                intent.putExtra("address", bundle.getString("address"));
                // Push extras are Strings: the passenger status comes as JSON text.
                JSONObject taxiPushPassenger = null;
                // A malformed status string is logged and leaves taxiPushPassenger null, so the
                // ride branch below runs instead.
                if (bundle.getString("taxi_push_passenger_status") != null) {
                    try {
                        taxiPushPassenger = new JSONObject(bundle.getString("taxi_push_passenger_status"));
                    } catch (JSONException e) {
                        Log.e(MessageGenerator.class.getSimpleName(), e.toString());
                    }
                }
                if (taxiPushPassenger != null) {
                    try {
                        // A missing chatUser or status throws JSONException, which is logged and
                        // leaves notificationText null; only JSONException is caught, so a
                        // non-numeric status still throws NumberFormatException out of the method.
                        JSONObject chatUser = taxiPushPassenger.getJSONObject("chatUser");
                        if (chatUser != null) {
                            try {
                                String status = taxiPushPassenger.getString("status");
                                if (status != null) {
                                    // Maps the numeric status to a phrase: "0" gives the
                                    // user_leave string, "1" the user_join string, any other
                                    // number an empty string.
                                    status = handlePushCodeStatus(Integer.parseInt(status));
                                }
                                // Joins with single spaces, so first name Ann, last name Lee and
                                // status "1" give "Ann Lee " followed by the user_join text, while
                                // status "5" gives "Ann Lee " with an empty last part.
                                notificationText = StringUtils.join(new String[] {chatUser.getString("first_name"), chatUser.getString("last_name"), status}, " ");
                            } catch (JSONException e) {
                                Log.e(MessageGenerator.class.getSimpleName(), "o.getJSONObject(chatUser) error");
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(MessageGenerator.class.getSimpleName(), e.toString());
                    }
                } else {
                    // With no passenger status this is a ride update: ride_id is optional and
                    // stored as a Long, and the address becomes the notification text.
                    if (bundle.getString("ride_id") != null) {
                        intent.putExtra("ride_id", Long.valueOf(bundle.getString("ride_id")));
                    }
                    intent.putExtra("car_identifier", bundle.getString("car_identifier"));
                    notificationText = bundle.getString("address");
                }
                // Read in both branches; "2" maps to the cancel string, "1" and any other number
                // to an empty string, and a non-numeric type throws NumberFormatException.
                String type = bundle.getString("type");
                if (type != null) {
                    type = handlePushCodeType(Integer.parseInt(type));
                    intent.putExtra("type", type);
                }
                break;
            case 35:
                L.d("response 35");
                // Same event detail intent as the other event codes, with a fixed text and no
                // payload values in it.
                intent = new Intent(context, EventDetailsActivity.class);
                bundle.putLong("EVENT_ID_TAG", Long.valueOf(bundle.getString("event_id")));
                intent.putExtras(bundle);
                notificationText = context.getResources().getString(R.string.push_msg_code_35);
                break;
            // Geo status change
            case 36:
                // Builds no intent or text in any branch; this code only updates stored meeting
                // state and notifies listeners.
                if (UserPreferences.getNotoficationMeetingsSwitchState()) {
                    L.d("response 36");
                    if (bundle != null) {
                        String request_id_str = bundle.getString("request_id");
                        String geo_str = bundle.getString("geo");
                        int request_id;
                        int geo;

                        // The id may arrive as a string or an int; getInt gives 0 when the key is
                        // absent, and the string form is rebuilt from the int so the lookup below
                        // uses the same id.
                        if (request_id_str != null) {
                            request_id = Integer.valueOf(request_id_str);
                        } else {
                            request_id = bundle.getInt("request_id");
                            request_id_str = String.valueOf(request_id);
                        }
                        // Handled like the request id, but geo_str is not rebuilt, so the log line
                        // shows null when geo came as an int.
                        if (geo_str != null) {
                            geo = Integer.valueOf(geo_str);
                        } else {
                            geo = bundle.getInt("geo");
                        }

                        MeetingProxy proxy1 = (MeetingProxy) Model.instance().getProxy("meeting.proxy");

                        MeetingDAO meetingDAO = new MeetingDAO();

                        // Only the first matching record is used; an empty or null result leaves
                        // meetingVO null.
                        List<MeetingVO> meetingVOList = meetingDAO.getMeetingById(request_id_str);

                        MeetingVO meetingVO = null;
                        if(meetingVOList != null && meetingVOList.size() != 0) {
                            meetingVO = meetingVOList.get(0);
                        }

                        // A record not owned here sends the geo value to
                        // updateMeetingOwnerGpsStatus, an owned one to updateMeetingInvitedStatus;
                        // with no record neither call runs.
                        if (meetingVO != null && !meetingVO.isOwner()) {
                            proxy1.updateMeetingOwnerGpsStatus(request_id, geo);
                        } else if (meetingVO != null) {
                            proxy1.updateMeetingInvitedStatus(request_id, geo);
                        }
                        ((BaseApplication) context.getApplicationContext()).getObservable().setValue(1009);

                        Intent i= new Intent(GCMContract.ACTION_MEETING_GPS_CHANGE);
                        context.sendBroadcast(i);
                        Log.d("MEETING_GPS_CHANGE", "requestId : " + request_id_str + "geo" + geo_str);
                    }
                }
                break;
            case 37:
                // chat_id is parsed to an int for CHAT_ID_KEY, so a missing or non-numeric chat_id
                // throws before the broadcast is sent.
                intent = new Intent(context, CompanyChatActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                String username37 = bundle.getString("username");
                bundle.getString("company_id");
                String chatId = bundle.getString("chat_id");
                int chat_id = Integer.parseInt(chatId);
                intent.putExtra("CHAT_ID_KEY", chat_id);
                // Carries the same extras as the code 10 broadcast but under the company chat
                // action.
                Intent forGroupChat = new Intent(CompanyChatActivity.ACTION_COMPANY_CHAT_MESSAGE);
                forGroupChat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                forGroupChat.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                forGroupChat.putExtra("group_id", bundle.getLong("group_id"));
                forGroupChat.putExtra("image", bundle.getString("image"));
                forGroupChat.putExtra("username", username37);
                forGroupChat.putExtra("message", bundle.getString("message"));
                notificationText = String.format(context.getString(R.string.push_msg_code_37), username37);
                context.sendBroadcast(forGroupChat);
                break;
            case 39:
                // Opens the group chat screen with the company id and decoded username as extras.
                intent = new Intent(context, ChatGroupActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("company_id", bundle.getString("company_id"));
                intent.putExtra("username", decode(bundle.getString("username")));
                notificationText = String.format(context.getResources().getString(R.string.push_msg_code_39),
                        decode(bundle.getString("username")));
                break;
            case 40:
                // The profile to show comes from user_id, passed through decode and kept as a
                // string under key_profile_id.
                intent = new Intent(context, ProfileFragmentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("company_id", bundle.getString("company_id"));
                intent.putExtra("username", decode(bundle.getString("username")));
                intent.putExtra("key_profile_id", decode(bundle.getString("user_id")));
                notificationText = String.format(context.getResources().getString(R.string.push_msg_code_40),
                        decode(bundle.getString("username")));
                break;
            // New report
            case 41:
                // Codes 41, 42 and 43 each open their own screen and place the raw message into
                // their template without decode.
                intent = new Intent(context, ReportActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationText = String.format(context.getResources().getString(R.string.push_msg_code_41),
                        bundle.getString("message"));
                break;
            case 42:
                intent = new Intent(context, UsefulActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationText = String.format(context.getResources().getString(R.string.push_msg_code_42),
                        bundle.getString("message"));
                break;
            case 43:
                intent = new Intent(context, NewsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationText = String.format(context.getResources().getString(R.string.push_msg_code_43),
                        bundle.getString("message"));
                break;
            case 44:
                intent = new Intent(context, EventDetailsActivity.class);
                // Unlike the other event codes, this one reads the event id from id and the text
                // argument from msg.
                bundle.putLong("EVENT_ID_TAG", Long.valueOf(bundle.getString("id")));
                intent.putExtras(bundle);
                notificationText = String.format(context.getResources().getString(R.string.push_msg_code_44),
                        bundle.getString("msg"));
                break;
            case 45:
                intent = new Intent(context, EventDetailsActivity.class);
                bundle.putLong("EVENT_ID_TAG", Long.valueOf(bundle.getString("event_id")));
                intent.putExtras(bundle);

                notificationText = String.format(context.getResources().getString(R.string.push_msg_code_45),
                        bundle.getString("event_name"));
                break;
            // Event reminder
            case 46:
                // Codes 46 and 47 are event reminders gated by separate preferences, days-before
                // and hours-before respectively.
                if (UserPreferences.getNotoficationEventsDaysBeforeState()) {
                    intent = new Intent(context, EventDetailsActivity.class);
                    bundle.putLong("EVENT_ID_TAG", Long.valueOf(bundle.getString("event_id")));
                    intent.putExtras(bundle);

                    notificationText = String.format(context.getResources().getString(R.string.push_msg_code_46),
                            bundle.getString("event_name"));
                }
                break;
            // Event reminder
            case 47:
                if (UserPreferences.getNotoficationEventsHoursBeforeState()) {
                    intent = new Intent(context, EventDetailsActivity.class);
                    bundle.putLong("EVENT_ID_TAG", Long.valueOf(bundle.getString("event_id")));
                    intent.putExtras(bundle);

                    notificationText = String.format(context.getResources().getString(R.string.push_msg_code_47),
                            bundle.getString("event_name"));
                }
                break;
            case 48:
                // The notification text is push_body as sent; push_title is only logged and is not
                // put on the intent.
                intent = new Intent(context, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationText = bundle.getString("push_body");
                String push_title = bundle.getString("push_title");
                Log.e("TAG", String.valueOf(push_title));
                break;
            case 50:
                // Same event detail intent as code 45, with its own template.
                intent = new Intent(context, EventDetailsActivity.class);
                bundle.putLong("EVENT_ID_TAG", Long.valueOf(bundle.getString("event_id")));
                intent.putExtras(bundle);
                notificationText = String.format(context.getResources().getString(R.string.push_msg_code_50),
                        bundle.getString("event_name"));
                break;

            default:
                // Returns null itself rather than a Pair; codes 30, 38, 49 and anything outside 10
                // to 50 land here.
                return null;
        }
        return new Pair<Intent, String>(intent, notificationText);
    }

    /**
     * Reads resources through the static BaseApplication.context rather than a passed Context, so
     * that field must be set before a taxi push arrives; 0 gives user_leave, 1 gives user_join,
     * anything else an empty string.
     */
    private static String handlePushCodeStatus(int status) {
        String value = "";
        switch (status) {
            case 0:
                value = BaseApplication.context.getResources().getString(R.string.user_leave);
                break;
            case 1:
                value = BaseApplication.context.getResources().getString(R.string.user_join);
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Only 2 maps to a phrase, the taxi cancel string; 1 and any other number give an empty
     * string.
     */
    private static String handlePushCodeType(int type) {
        String value = "";
        switch (type) {
            case 1:
                value = "";
                break;
            case 2:
                value = BaseApplication.context.getResources().getString(R.string.taxi_status_cancel);
                break;
            default:
                break;
        }
        return value;
    }
}
