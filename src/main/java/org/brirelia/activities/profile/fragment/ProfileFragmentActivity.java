/*
 * Shows one user's profile and acts on it. A Volley request loads the profile, and if it fails the
 * app falls back to the locally stored one. The profile then drives a RecyclerView adapter, and
 * clicks from that adapter are routed back here for dialing, chat, meeting planning, social links
 * and event or check-in details. mProfile, set by the load listeners or by fragmentOnDetach, is
 * the shared state that every action reads. Child fragments stack in fragmentContainer under
 * class-name tags. A new avatar flows from camera or gallery, through onActivityResult and a
 * background resize into photo.jpg in the cache, to put, which uploads it and stores the returned
 * URL in ProfileProxy.
 */
package org.brirelia.activities.profile.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;
import org.brirelia.Checkin;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.chat.PersonalChatActivity;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.entity.Table;
import org.brirelia.activities.meeting.MeetingActivityNew;
import org.brirelia.activities.profile.OpenEditProfileListener;
import org.brirelia.activities.profile.fragment.adapter.ProfileActivityAdapter;
import org.brirelia.activities.profile.fragment.api.ActivityUtils;
import org.brirelia.activities.profile.fragment.api.IActivity;
import org.brirelia.activities.profile.fragment.api.ProfileJSONRequest;
import org.brirelia.core.OnFragmentInteractionListener;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.useractivity.TrainDetailsFragment;
import org.brirelia.utils.EWLoader;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;
import org.brirelia.utils.UploadImageTask;
import org.brirelia.utils.WMFDialog;

public class ProfileFragmentActivity extends AppCompatActivity implements OnFragmentInteractionListener,
        OpenEditProfileListener, ProfileActivityAdapter.OnProfileItemClickListener, EditProfileFragment.FragmentOnDetachListener,
        View.OnClickListener {

    /**
     * Boolean intent extra read by initBehaviorPolicy; when true the screen opens straight into
     * the profile editor instead of loading a profile.
     */
    public static final String IS_START_EDIT_ACTIVITY = "is_start_edit_activity";
    /**
     * Boolean intent extra read by initWidget; when true the profile id is taken from PROFILE_ID,
     * otherwise from the "key_profile_id" extra.
     */
    public static final String KEY_MEETING = "key_meeting";
    static final String USER_PROFILE = "user_profile";
    public static final String PROFILE_ID = "profile_id";
    private Drawable mIcNavigationCancelDrawable;
    private Drawable mIcWhitePlusDrawable;
    /**
     * Built in onCreate but only connected by gPlusLogin; onConnected fills the Google+ text view
     * once connected, and onDestroy disconnects it.
     */
    private GoogleApiClient mPlusClient;
    /**
     * Profile currently on screen, or null until a load listener sets it; every click handler
     * checks or reads it, so actions taken before loading finishes are skipped or fail.
     */
    private Profile mProfile;
    /**
     * Id requested from the server, taken from one of two intent extras in initWidget; it can be
     * null if neither extra is present.
     */
    private String mUserId;
    private long startEventDateForMeeting;

    /**
     * Request code for the camera permission prompt, matched in onRequestPermissionsResult to open
     * the camera once granted.
     */
    private final int PERMISSION_REQUEST = 1;
    /**
     * Target width and height in pixels passed to EWLoader.decodeBitmap for both camera and
     * gallery avatars.
     */
    private final int AVATAR_SIZE = 300;

    /**
     * The content view is set first because initToolbar, initBehaviorPolicy and the request
     * listeners all look views up by id in this layout.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_profile_fragment_container);
        mIcNavigationCancelDrawable = getResources().getDrawable(R.drawable.ic_navigation_cancel);
        mIcWhitePlusDrawable = getResources().getDrawable(R.drawable.ic_white_plus);
        initToolbar();

        initBehaviorPolicy();
        // The client is only built here; the connection and the person lookup happen later through
        // gPlusLogin and connectionCallbacks.
        mPlusClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailed).addApi(Plus.API)
                .addScope(new Scope("https://www.googleapis.com/auth/plus.login"))
                .build();
    }

    /**
     * Called only from startViewConfiguration, for another user's profile with a phone number; the
     * layout keeps this button hidden until then.
     */
    private void initAddInContactButton() {
        LinearLayout addContactButton = (LinearLayout) findViewById(R.id.add_friend);
        addContactButton.setOnClickListener(this);
        addContactButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        if (mPlusClient != null) mPlusClient.disconnect();
        super.onDestroy();
    }

    /**
     * Legacy managed-dialog hook used by gPlusLogin through showDialog(1); it returns null for any
     * other id or when Play services report SUCCESS.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == 1) {
            int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (available != ConnectionResult.SUCCESS) {
                if (GooglePlayServicesUtil.isUserRecoverableError(available)) {
                    // Play services supplies a resolution dialog for recoverable errors; 2 is the
                    // request code it reports back with.
                    dialog = GooglePlayServicesUtil.getErrorDialog(available, this,
                            2);
                } else {
                    dialog = new AlertDialog.Builder(this).setMessage(
                            R.string.plus_generic_error).setCancelable(true)
                            .create();
                }
            }
        }
        return dialog;
    }

    /**
     * Added to the back stack, so Back or Up pops the editor and returns to the profile rather
     * than finishing.
     */
    @Override
    public void openEditProfile() {
        addFragment(new EditProfileFragment(), true);
    }

    /**
     * Three request codes arrive here: 1 is forwarded to the editor, 101 and 102 each start a
     * background avatar upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.d(requestCode + " ");
        L.d(resultCode + " ");

        // The editor is found by its class-name tag, which addFragment sets; if the editor is not
        // attached, the result is dropped.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Fragment fr = getSupportFragmentManager().findFragmentByTag(EditProfileFragment.class.getName());
            if (fr instanceof EditProfileFragment) {
                ((EditProfileFragment) fr).loginWithVK(data);
            }
        }

        // 101 is the gallery chooser code from openGallery, and onItemClick also uses it for event
        // details. Only a returned data Uri matters here, and resultCode is not checked.
        if (requestCode == 101)
            if (data != null && data.getData() != null) {
                final Uri selectedImageUri = data.getData();
                Toast.makeText(this, "Image upload started...", Toast.LENGTH_SHORT).show();

                // Decoding, scaling and writing the file run off the main thread; any UI feedback
                // returns through runOnUiThread in put or showUploadError.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        Bitmap bitmap = null;
                        try {
                            // In this branch the image is center-cropped first and scaled to
                            // AVATAR_SIZE afterwards, which is the reverse of the camera branch.
                            bitmap = EWLoader.centerCropBitmap(MediaStore.Images.Media.
                                    getBitmap(getContentResolver(), selectedImageUri));
                            // Both branches write to the same photo.jpg in the cache directory, so
                            // each upload overwrites the previous temporary file.
                            File file = new File(getCacheDir(), "photo.jpg");
                            BufferedOutputStream os;
                            try {
                                os = new BufferedOutputStream(
                                        new FileOutputStream(file));
                            } catch (FileNotFoundException e) {
                                // On any I/O failure the upload is skipped and an error toast is
                                // shown.
                                throw e;
                            }
                            bitmap = EWLoader.decodeBitmap(bitmap, AVATAR_SIZE, AVATAR_SIZE);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                            os.close();
                            // put runs only after the stream is closed, so the uploader reads a
                            // fully written JPEG.
                            put(file.getAbsolutePath());
                            L.d(selectedImageUri.toString());
                        } catch (IOException e) {
                            showUploadError();
                        }
                    }
                }).start();
            }

        // The camera app wrote its photo to the EXTRA_OUTPUT location set in openCamera, so the
        // returned intent is ignored and that file is read directly.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            File photoStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // Must match the file name openCamera passes to FileProvider, or the photo just taken
            // would not be found.
            final File photoFile = new File(photoStorage, "temp_avatar.jpg");
            L.d("profile: " + photoFile.getAbsolutePath());
            Toast.makeText(this, "Image upload started...", Toast.LENGTH_SHORT).show();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // BitmapFactory.decodeFile returns null for a missing or undecodable file;
                        // NullPointerException is caught below together with IOException, so
                        // null-bitmap failures also end in the error toast.
                        Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                        bitmap = EWLoader.decodeBitmap(bitmap, AVATAR_SIZE, AVATAR_SIZE);
                        bitmap = EWLoader.centerCropBitmap(bitmap);
                        File file = new File(getCacheDir(), "photo.jpg");
                        BufferedOutputStream os;
                        try {
                            os = new BufferedOutputStream(
                                    new FileOutputStream(file));
                        } catch (FileNotFoundException e) {
                            throw e;
                        }
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                        os.close();
                        put(file.getAbsolutePath());
                    } catch (IOException | NullPointerException e) {
                        showUploadError();
                    }
                }
            }).start();
        }
    }

    /**
     * Any exception thrown while dispatching a touch is swallowed; the method then returns false,
     * reporting the event as not consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean checkDispatch = false;

        try {
            checkDispatch = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            // do nothing
        }
        return checkDispatch;
    }

    /**
     * Only id 111 is handled, and onItemClick sends it for check-ins; the train details fragment
     * goes on the back stack so Back returns to the profile.
     */
    @Override
    public void onFragmentInteraction(int fragmentId, Bundle args) {
        switch (fragmentId) {
            case 111:
                addFragment(TrainDetailsFragment.newInstance(args), true);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Up and the system Back key share backStack, so both pop a fragment before they would finish
     * the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                backStack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        backStack();
    }

    /**
     * Loading requests from fragments are ignored; the profile progress bar is driven only by
     * loadUserProfile and its two listeners.
     */
    @Override
    public void showLoading(boolean showLoading) {
    }

    /**
     * Receives clicks from views bound by ProfileActivityAdapter and from the add-contact button.
     * Several ids share a handler: both message buttons chat, both call buttons dial, and both
     * meeting buttons plan.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_friend:
                addContact(mProfile);
                break;
            case R.id.imgEditProfile:
                openEditProfile();
                break;
            case R.id.sendMessageButton:
                onSendMessage();
                break;
            case R.id.imgUserAvatarDrawer:
                initChangeAvatarDialog();
                break;
            case R.id.buttonProfileMeeting:
                openTimePlan();
                break;
            case R.id.facebookShowProfile:
                openFacebookProfile();
                break;
            case R.id.vkShowProfile:
                openVKProfile();
                break;
            case R.id.twitterShowProfile:
                openProfileTwitter();
                break;
            case R.id.googleShowProfile:
                openGPlusProfile();
                break;
            case R.id.profileSkypeL:
                openProfileSkype();
                break;
            case R.id.profileEMailL:
                openProfileEmail();
                break;
            case R.id.profileWebL:
                openProfileSite();
                break;
            case R.id.buttonProfileSendMessage:
                onSendMessage();
                break;
            case R.id.buttonProfileCall:
                phoneUser();
                break;
            case R.id.callButton:
                phoneUser();
                break;
            case R.id.meetingButton:
                openTimePlan();
                break;
        }
    }

    /**
     * Called when the editor detaches. The hidden profile container is shown again, and for the
     * signed-in user's own profile the view is rebuilt from the proxy, so edits saved there
     * appear.
     */
    @Override
    public void fragmentOnDetach() {
        LinearLayout profileContainer = (LinearLayout) findViewById(R.id.profileContainer);
        if (profileContainer != null)
            profileContainer.setVisibility(View.VISIBLE);
        // my own profile shows what the editor kept in the proxy
        if (mProfile != null && UserPreferences.getUserId().equals(mProfile.getId()))
            startViewConfiguration(mProfile = ((ProfileProxy) Model.instance().getProxy("profile.proxy")).getProfile());
    }

    /**
     * With the flag present and true, the editor is added without a back stack entry and no
     * profile is loaded; Back then finds zero entries and finishes the activity.
     */
    private void initBehaviorPolicy() {
        boolean isStartEditActivity;

        Intent intent = getIntent();

        if (intent.getExtras() != null && intent.getExtras().containsKey(IS_START_EDIT_ACTIVITY)) {
            isStartEditActivity = getIntent().getExtras().getBoolean(IS_START_EDIT_ACTIVITY);
            if (isStartEditActivity) {
                addFragment(new EditProfileFragment(), false);
            } else {
                initWidget();
            }
        } else {
            initWidget();
        }
    }

    /**
     * The extra key depends on how the screen was opened: a meeting screen passes PROFILE_ID,
     * everything else passes "key_profile_id".
     */
    private void initWidget() {
        boolean isPreviousActivityMeeting = getIntent().getBooleanExtra(KEY_MEETING, false);
        if (isPreviousActivityMeeting) {
            mUserId = getIntent().getStringExtra(PROFILE_ID);
        } else {
            mUserId = getIntent().getStringExtra("key_profile_id");
        }
        loadUserProfile(mUserId);
    }

    /**
     * Item 0 opens the camera, asking for the CAMERA permission first if needed; item 1 opens the
     * gallery. The dialog indices must match the itemTitle order.
     */
    private void initChangeAvatarDialog() {
        final String[] itemTitle = new String[]{"Camera", "Gallery"};

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Select photo");
        alert.setItems(itemTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // When the permission is missing, only the prompt is shown here; the
                        // camera opens later from onRequestPermissionsResult after it is granted.
                        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED)
                            ActivityCompat.requestPermissions(ProfileFragmentActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST);
                        else openCamera();
                        break;
                    case 1:
                        openGallery();
                        break;
                }
            }
        });
        alert.create().show();


    }

    /**
     * The photo target is exposed through FileProvider, whose authority must match the app's
     * provider declaration. The same file path is read back in the 102 branch of onActivityResult.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File photoFile = new File(photoPath, "temp_avatar.jpg");
        Uri photoUri = FileProvider.getUriForFile(this, "kyiv.outsourcing.forum.provider", photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // If no app handles ACTION_IMAGE_CAPTURE, nothing happens and no feedback is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 102);
        }
    }

    /**
     * The chooser returns through onActivityResult with code 101 and the picked content Uri as its
     * data.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(
                intent, "Select Picture"), 101);
    }

    /**
     * Opens the camera only when the first result is a grant; a denial or an empty result array,
     * as when the prompt is cancelled, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    /**
     * Called from the background threads in onActivityResult. Success and error callbacks switch
     * to the UI thread before touching toasts or the profile proxy.
     */
    public void put(final String file) {
        UploadImageTask uploadTask = new UploadImageTask(this) {

            @Override
            protected void onResult(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result shows nothing. A non-null result is taken as the new
                        // avatar URL and saved into the stored profile, so later reads of
                        // ProfileProxy see it.
                        if (result != null) {
                            Toast.makeText(getApplicationContext(), "Done!", Toast.LENGTH_SHORT).show();

                            ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
                            Profile profile = profileProxy.getProfile();
                            profile.setAvatarUrl(result);
                            profileProxy.setProfile(profile);
                            profileProxy.saveProfile(profile);

                        }
                    }
                });

            }

            // Shows the error toast on the UI thread, then still calls the base onError.
            @Override
            protected void onError(Exception ex) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Error to load", Toast.LENGTH_SHORT).show();
                    }
                });

                super.onError(ex);
            }
        };

        // The file path is registered against the avatar endpoint before execute starts the
        // upload.
        uploadTask.put("https://api2.app.example/api/v3/user/avatar", file);
        uploadTask.execute();
    }

    /**
     * Shared by both upload branches of onActivityResult, whose catch blocks run on a worker
     * thread, so the toast is posted to the UI thread.
     */
    private void showUploadError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "Error to load", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The adapter gets this activity both as item listener, through onItemClick, and as view click
     * listener, through onClick, so all profile actions end up here.
     */
    private void initListView(Profile profile) {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.listViewProfileActivity);
        // onItemClick rebuilds this list from mProfile, so positions only line up while mProfile
        // is the same profile shown here.
        List<IActivity> activities = ActivityUtils.getUserActivity(profile);
        ProfileActivityAdapter adapter = new ProfileActivityAdapter(this, activities, profile);
        adapter.setOnProfileItemClickListener(this);
        adapter.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Hides the title and shows a white-tinted arrow as the Up indicator; if the layout lacks the
     * toolbar, no action bar is set up at all.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activityFragmentToolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                Resources res = getResources();
                Drawable upArrow = res.getDrawable(R.drawable.ic_arrow_white);
                if (upArrow != null) {
                    upArrow.setColorFilter(res.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    actionBar.setHomeAsUpIndicator(upArrow);
                }
            }
        }
    }

    /**
     * The fragment class name serves as both tag and back stack name; onActivityResult relies on
     * the tag to find EditProfileFragment.
     */
    public void addFragment(Fragment fragment, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragmentContainer, fragment, fragment.getClass().getName());
        if (addToBackStack) transaction.addToBackStack(fragment.getClass().getName());
        transaction.commit();
    }

    /**
     * The progress bar shown here is hidden again by whichever listener, success or error, fires
     * first.
     */
    private void loadUserProfile(String userId) {
        ProfileJSONRequest jsonRequest = new ProfileJSONRequest(this, userId, "1816",
                getProfileSuccessListener(userId), getErrorListener(userId));
        RequestQueueUtil.addRequest(this, jsonRequest);
        findViewById(R.id.profile_progressbar).setVisibility(View.VISIBLE);
    }

    /**
     * userId is captured so the fallback can tell whether the failed request was for the signed-in
     * user's own profile.
     */
    private Response.ErrorListener getErrorListener(final String userId) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                findViewById(R.id.profile_progressbar).setVisibility(View.GONE);
                if (error != null && error.networkResponse != null) {
                    L.e(new String(error.networkResponse.data));
                }
                if (error != null && error.getMessage() != null) {
                    L.d(error.getMessage());
                    if (!TextUtils.isEmpty(error.getMessage())
                            && error.getMessage().contains("No address associated with hostname")) {
                    }
                }

                // fall back to the locally stored profile
                ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
                // mProfile is always replaced by the locally stored profile, but the view is built
                // only when the requested id equals the signed-in user's id; for anyone else the
                // screen stays empty.
                mProfile = profileProxy.getProfile();
                if (!TextUtils.isEmpty(userId) && userId.equals(UserPreferences.getUserId()))
                    startViewConfiguration(mProfile);
            }
        };
    }

    /**
     * Parses the JSON with the shared Gson instance, then overwrites the id with the requested one
     * before building the view.
     */
    private Response.Listener<JSONObject> getProfileSuccessListener(final String userId) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                findViewById(R.id.profile_progressbar).setVisibility(View.GONE);
                mProfile = GsonUtils.getGson().fromJson(response.toString(), Profile.class);
                // Later checks compare this id with UserPreferences.getUserId() to tell one's own
                // profile from someone else's, and chat and meetings send it on.
                mProfile.setId(userId);

                startViewConfiguration(mProfile);
            }
        };
    }

    /**
     * Null profiles are ignored. Otherwise the list is built, and the add-contact button is shown
     * only for another user who has a non-empty phone.
     */
    private void startViewConfiguration(Profile profile) {
        if (profile != null) {
            initListView(profile);
            if (!(UserPreferences.getUserId().equals(profile.getId())) && !TextUtils.isEmpty(profile.getPhone()))
                initAddInContactButton();

        }
    }

    /**
     * Only reached after gPlusLogin connects the client; suspension is logged and nothing else
     * changes.
     */
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {

        @Override
        public void onConnectionSuspended(int cause) {
            L.e("onDisconnected ");
        }

        @Override
        public void onConnected(Bundle bundle) {
            Person person = Plus.PeopleApi
                    .getCurrentPerson(mPlusClient);
            L.e("onConnected person : " + person);
            if (person != null) {
                // The profile URL is built from the Plus person id and written into the Google+
                // field of the current layout.
                String url = "https://plus.google.com/" + person.getId();
                TextView editGplus = (TextView) findViewById(R.id.textViewProfileGplus);
                editGplus.setText(url);
            }
        }
    };

    /**
     * Connection failures are ignored, so a failed gPlusLogin leaves the Google+ field as it was.
     */
    private GoogleApiClient.OnConnectionFailedListener connectionFailed = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * If Play services are unavailable, dialog 1 from onCreateDialog explains why; otherwise the
     * client connects unless already connected, and onConnected continues the flow.
     */
    void gPlusLogin() {
        int available = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        if (available != ConnectionResult.SUCCESS) {
            showDialog(1);
        } else {
            L.e("is connected " + mPlusClient.isConnected());
            if (!mPlusClient.isConnected())
                mPlusClient.connect();
        }
    }

    /**
     * Pops one back stack entry when any exist; with none left, the activity finishes.
     */
    private void backStack() {
        int fragmentsCount = getSupportFragmentManager().getBackStackEntryCount();
        if (fragmentsCount > 0) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                getSupportFragmentManager().popBackStack();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        } else {
            finish();
        }
    }

    private boolean isPhoneValid(String phoneNo) {
        boolean phoneIsValid;
        // 9 to 15 characters of digits, '-' and '+'
        if (phoneNo == null) return false;
        // Example: "+380441234567" has 13 allowed characters and passes; "044 123 4567" fails
        // because the inner spaces are not allowed; "12345678" fails with only 8 characters.
        String expression = "^[0-9-+]{9,15}$";
        CharSequence inputStr = phoneNo.trim();
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        phoneIsValid = matcher.matches();
        return phoneIsValid;
    }

    /**
     * Opens the dialer with the number pre-filled rather than placing the call. An invalid or
     * missing number, or no loaded profile, only shows the no-phone toast.
     */
    private void phoneUser() {
        if (mProfile != null && isPhoneValid(mProfile.getPhone())) {
            final String uri = "tel:" + mProfile.getPhone();
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(uri));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Toast.makeText(this, "Your device doesn't support phone call", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.user_profile_havent_phone_number), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Forwards the viewed user's id plus any map tag, event time range and table this screen was
     * opened with, so the meeting planner starts from the same context.
     */
    private void openTimePlan() {
        if (mProfile != null) {
            Intent intent = new Intent(this, MeetingActivityNew.class);
            intent.putExtra("key_user_id", mProfile.getId());
            if (getIntent().hasExtra("map_tag")) {
                intent.putExtra("map_tag", (Parcelable) getIntent().getExtras().getParcelable("map_tag"));
            }
            if (getIntent().hasExtra("EVENT_START_TIME")) {
                intent.putExtra("EVENT_START_TIME", getIntent().getLongExtra("EVENT_START_TIME", 0L));
                intent.putExtra("EVENT_END_TIME", getIntent().getLongExtra("EVENT_END_TIME", 0L));
            }
            if (getIntent().hasExtra("table_key")) {
                Table table = getIntent().getExtras().getParcelable("table_key");
                intent.putExtra("table_key", table);
            }
            // event_id is always sent, defaulting to 0 when this screen got none.
            intent.putExtra("event_id", getIntent().getLongExtra("event_id", 0L));

            startActivity(intent);
        }

    }

    private void onSendMessage() {
        if (mProfile != null) {
            Intent intent = new Intent(this, PersonalChatActivity.class);
            // The chat screen gets the id as a Long, so a non-numeric profile id throws
            // NumberFormatException here.
            intent.putExtra(PersonalChatActivity.PROFILE_KEY, Long.valueOf(mProfile.getId()));
            intent.putExtra(PersonalChatActivity.PROFILE_NAME_KEY, mProfile.getName());
            startActivity(intent);
        }
    }

    /**
     * Only ActivityNotFoundException is caught; the stored value is parsed and opened as is.
     */
    private void openVKProfile() {
        try {
            String link = mProfile.getVk();

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            L.e(e.toString());
        }
    }

    /**
     * The Google+ value is used as a full link; empty or missing values do nothing.
     */
    private void openGPlusProfile() {
        if (mProfile != null && !TextUtils.isEmpty(mProfile.getGPlus())) {
            String link = mProfile.getGPlus();
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(browserIntent);
        }
    }

    private void openProfileSite() {
        try {
            String url = mProfile.getSite();
            if (!url.contains("http")) {
                url = "http://" + url;
            }
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            L.e(e.toString());
        }
    }

    /**
     * Builds a mailto Uri from the profile email; with no loaded profile nothing happens, and a
     * missing mail app is only logged.
     */
    private void openProfileEmail() {
        try {
            if (mProfile != null) {
                String link = "mailto:" + mProfile.getEmail();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(browserIntent);
            }

        } catch (ActivityNotFoundException e) {
            L.e(e.toString());
        }
    }

    private void openProfileSkype() {
        if (mProfile != null && !TextUtils.isEmpty(mProfile.getSkype())) {
            try {
                // The skype: scheme with "?call" asks a registered app to start a call; if none is
                // installed, the exception is only logged.
                String link = "skype:" + mProfile.getSkype() + "?call";
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                L.e(e.toString());
            }
        }
    }

    /**
     * Like the Google+ link, the Twitter value is opened as a full link only when non-empty.
     */
    private void openProfileTwitter() {
        if (mProfile != null && !TextUtils.isEmpty(mProfile.getTwitter())) {
            String link = mProfile.getTwitter();
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(browserIntent);
        }
    }

    private void openFacebookProfile() {
        if (mProfile != null && !TextUtils.isEmpty(mProfile.getFacebook())) {
            String profileId = mProfile.getFacebook();

            String urlFb;
            // A value containing "facebook.com" is treated as a full URL; anything else counts as
            // a profile id or name and is appended to the site's base address.
            if (profileId.contains("facebook.com")) {
                urlFb = profileId;
            } else {
                urlFb = "https://www.facebook.com/" + profileId;
            }
            if (!TextUtils.isEmpty(urlFb)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlFb));
                // When no activity matches the built URL, the intent's data falls back to the raw
                // stored value before starting.
                List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (list.size() == 0) {
                    intent.setData(Uri.parse(profileId));
                }
                startActivity(intent);
            }
        }
    }

    /**
     * Positions come from the adapter, and the list is rebuilt from mProfile in the same way
     * initListView built it. Events open their details screen; check-ins open the train details
     * fragment through onFragmentInteraction.
     */
    @Override
    public void onItemClick(int position) {

        List<IActivity> activities = ActivityUtils.getUserActivity(mProfile);
        final IActivity activity = activities.get(position);
        if (activity != null) {
            if (activity instanceof Event) {
                Event event = (Event) activity;
                // The event is both stored in EventProxy as the open event and passed in a bundle,
                // so the details screen can read either.
                EventProxy mEventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
                mEventProxy.setOpenEvent(event);
                Intent intent = new Intent(this, EventDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("KEY_EVENT", event);
                intent.putExtra("EVENT_ID_TAG", event.getId());
                intent.putExtra("event_bundle", bundle);
                startActivityForResult(intent, 101);

            } else if (activity instanceof Checkin) {
                // The UI check-in is converted to the transport entity type, which is passed as a
                // Serializable for TrainDetailsFragment.
                org.brirelia.transport.api.entities.Checkin transportCheckin =
                        Checkin.getCheckinTransport((Checkin) activity);
                Bundle args = new Bundle();
                args.putSerializable("checkin", transportCheckin);
                onFragmentInteraction(111, args);
            }
        }
    }

    private void addContact(Profile profile) {
        final Intent addContactIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        // First and last names are joined with a space and trimmed; commons-lang joins null parts
        // as empty, so a null first name with last name "Lee" yields "Lee".
        addContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, StringUtils.join(new String[]{profile.getFirstName(), profile.getLastName()}, " ").trim());
        addContactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, profile.getEmail());
        addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, profile.getPhone());
        addContactIntent.putExtra(ContactsContract.Intents.Insert.COMPANY, profile.getCompany());
        addContactIntent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, profile.getPosition());

        // Nothing is offered when no contacts app can handle ACTION_INSERT.
        if (addContactIntent.resolveActivity(getPackageManager()) != null) {
            // the contact is only inserted after the user confirms the dialog
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg != null && msg.what == WMFDialog.dlgResultYes) {
                        startActivity(addContactIntent);
                    }
                }
            };

            // WMFDialog reports the user's answer through the handler above as a message whose
            // what field is compared with dlgResultYes.
            WMFDialog wmfDialog = new WMFDialog(this, handler,
                    getString(R.string.add_phone_contact_title),
                    getString(R.string.do_you_want_add_phone_contact_message), WMFDialog.dlgTypeYesNo);

        }
    }

    private void addToFriend() {
    }

}
