/*
 * Opens ProfileFragmentActivity for user 1, 2 or 3 against a ForumServer seeded from
 * ProfileEditTest.DATA, with the session of user 1 and a cached own profile in the proxy. The open
 * helper waits until the progress bar is gone. The header helper lays out the RecyclerView so its
 * first holder exists, and the tests then read that header, click its views and inspect the
 * intents or fragments started. The avatar tests feed a picture through the gallery or camera
 * path, or straight through put, and assertUploaded then reads the server's stored Base64 JPEG and
 * the URL the app took. The static helpers from ProfileEditTest supply idle, waitUntil, user
 * lookup and proxy access.
 */
package org.brirelia.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.brirelia.profile.ProfileEditTest.idle;
import static org.brirelia.profile.ProfileEditTest.proxy;
import static org.brirelia.profile.ProfileEditTest.user;
import static org.brirelia.profile.ProfileEditTest.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.chat.PersonalChatActivity;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.meeting.MeetingActivityNew;
import org.brirelia.activities.profile.fragment.EditProfileFragment;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.profile.model.Profile;
import org.brirelia.stub.server.ForumServer;
import org.brirelia.useractivity.TrainDetailsFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The profile screen against the server stand-in (signed in as Anna, 1): view, actions, avatar. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProfileScreenTest {
    /**
     * Replaced in every setUp, so uploads and edits never carry over between tests.
     */
    private ForumServer server;

    @Before
    public void setUp() throws Exception {
        server = ForumServer.start(new ByteArrayInputStream(ProfileEditTest.DATA.getBytes("UTF-8")));
        RuntimeEnvironment.getApplication();
        // the support FileProvider keeps its paths in a static cache, which outlives each test's storage folders
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        UserPreferences.setToken("token-anna");
        UserPreferences.setUserId("1");
        Profile own = new Profile();
        own.setId("1");
        own.setFirstName("Anna");
        own.setLastName("Koval");
        // Only id and names are cached here; the company, Skype and status shown in the header can
        // only have come from the server.
        proxy().setProfile(own);
    }

    @After
    public void tearDown() {
        server.stop();
        UserPreferences.setToken(null);
        UserPreferences.setUserId(null);
    }

    @Test
    public void myProfileShowsMyDataActivitiesAndQrCode() throws Exception {
        // The key_profile_id equals the signed-in user id, so the screen opens in its own-profile
        // mode.
        Activity activity = open(new Intent().putExtra("key_profile_id", "1"));
        View header = header(activity);
        assertEquals("Anna Koval", text(header, R.id.nameTextView));
        assertEquals("Koval Soft", text(header, R.id.company_text_view));
        assertEquals("anna.k", text(header, R.id.textViewSkypeLabel));
        assertEquals("Partners", text(header, R.id.my_interests_status_text_view));
        // Only on the own profile are the edit pen visible and the message, call and meeting
        // buttons hidden.
        assertEquals(View.VISIBLE, header.findViewById(R.id.imgEditProfile).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.buttonContainer).getVisibility());
        RecyclerView.Adapter<?> adapter = list(activity).getAdapter();
        // Position 0 is the header, 1 the checkin and 2 the event, in the order the merge gives.
        assertEquals(3, adapter.getItemCount());
        assertEquals(2, adapter.getItemViewType(1));
        assertEquals(1, adapter.getItemViewType(2));
        // The row shows the train number followed by the from and to stations in capitals.
        assertEquals("91K KYIV - LVIV", text(list(activity).findViewHolderForAdapterPosition(1).itemView, R.id.tvTrainName));
        list(activity).findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), event.getComponent().getClassName());
        // The event row starts EventDetailsActivity and passes the event id as a long extra.
        assertEquals(10L, event.getLongExtra("EVENT_ID_TAG", 0));
        list(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Clicking the train row commits TrainDetailsFragment under its class name. The commit is
        // queued, so idling is needed before the fragment can be found.
        idle();
        Fragment train = ((ProfileFragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(TrainDetailsFragment.class.getName());
        // The argument is the transport Checkin class, which is not the one the profile request
        // parses.
        assertEquals("91K", ((org.brirelia.transport.api.entities.Checkin) train.getArguments()
                .getSerializable("checkin")).getFullNumber());

        final ImageView qrImage = (ImageView) header.findViewById(R.id.qrCodeImageView);
        // The QR code appears later as a bitmap, so the test waits for a BitmapDrawable before
        // decoding.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return qrImage.getDrawable() instanceof BitmapDrawable;
            }
        });
        // The decoded text is the profile link ending with the id of the profile shown.
        assertEquals("http://app.example/profiles/1", decodeQr(((BitmapDrawable) qrImage.getDrawable()).getBitmap()));
    }

    @Test
    public void otherProfileOffersMessageCallMeetingAndContact() throws Exception {
        // Handlers for the dial and contact-insert intents are registered so the package manager
        // resolves them on the test device.
        resolvable(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+380560000002")));
        resolvable(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI));
        Activity activity = open(new Intent().putExtra("key_meeting", true).putExtra("profile_id", "2")
                .putExtra("key_profile_id", "2"));
        View header = header(activity);
        assertEquals("Petro Shevchuk", text(header, R.id.nameTextView));
        // On another user's profile, the edit pen and the QR code are both gone.
        assertEquals(View.GONE, header.findViewById(R.id.imgEditProfile).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.qrCodeImageView).getVisibility());

        header.findViewById(R.id.sendMessageButton).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat gets the profile id as a long and the full name as a string.
        assertEquals(2L, chat.getLongExtra(PersonalChatActivity.PROFILE_KEY, 0));
        assertEquals("Petro Shevchuk", chat.getStringExtra(PersonalChatActivity.PROFILE_NAME_KEY));

        header.findViewById(R.id.callButton).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial Uri uses the phone exactly as the server stores it for user 2.
        assertEquals("tel:+380560000002", dial.getDataString());

        header.findViewById(R.id.meetingButton).performClick();
        Intent meeting = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeetingActivityNew.class.getName(), meeting.getComponent().getClassName());
        // The meeting screen gets the user id as a string, unlike the chat's long.
        assertEquals("2", meeting.getStringExtra("key_user_id"));

        // The add-contact control sits in the activity itself, not in the header; the insert
        // intent is started only after the dialog is confirmed.
        View addContact = activity.findViewById(R.id.add_friend);
        assertEquals(View.VISIBLE, addContact.getVisibility());
        addContact.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the confirmation's work run before the started intent is read.
        idle();
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Petro Shevchuk", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+380560000002", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void editPenOpensTheEditorAndSavingReturnsToMyProfile() throws Exception {
        final ProfileFragmentActivity activity = (ProfileFragmentActivity) open(new Intent().putExtra("key_profile_id", "1"));
        header(activity).findViewById(R.id.imgEditProfile).performClick();
        // Idling commits the editor fragment so it can be found under its class name.
        idle();
        final Fragment editor = activity.getSupportFragmentManager().findFragmentByTag(EditProfileFragment.class.getName());
        ((EditText) editor.getView().findViewById(R.id.firstNameEditText)).setText("Hanna");
        ((EditText) editor.getView().findViewById(R.id.companyEditText)).setText("New Co");
        ((EditText) editor.getView().findViewById(R.id.positionEditText)).setText("CEO");
        editor.getView().findViewById(R.id.saveProfileButton).performClick();
        // The editor is removed once the save completes, and the activity must stay open
        // afterwards.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !editor.isAdded();
            }
        });
        assertFalse(activity.isFinishing());
        assertEquals("CEO", user(server, 1).get("position").getAsString());
        // The header is refreshed, joining the new first name with the unchanged last name.
        assertEquals("Hanna Koval", text(header(activity), R.id.nameTextView));
        assertEquals("New Co", text(header(activity), R.id.company_text_view));
    }

    @Test
    public void callNeedsAValidPhone() throws Exception {
        // User 3's phone is stored in a spaced local form, and no dial handler is registered.
        // Clicking call must start nothing and show the no-phone-number toast.
        Activity activity = open(new Intent().putExtra("key_profile_id", "3"));
        header(activity).findViewById(R.id.callButton).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.user_profile_havent_phone_number), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLoadFallsBackToTheCachedProfileOnlyForMyOwn() throws Exception {
        // The server refuses the expired token, so loading fails for both profiles; open still
        // returns, because the progress bar is hidden on failure too.
        UserPreferences.setToken("expired");
        Activity mine = open(new Intent().putExtra("key_profile_id", "1"));
        // On its own profile the screen falls back to the cached proxy profile and still shows the
        // name.
        assertEquals("Anna Koval", text(header(mine), R.id.nameTextView));

        Activity other = open(new Intent().putExtra("key_profile_id", "2"));
        // On another user's profile nothing is cached, so the list gets no adapter and the
        // add-contact control stays hidden.
        assertNull(list(other).getAdapter());
        assertEquals(View.GONE, other.findViewById(R.id.add_friend).getVisibility());
    }

    @Test
    public void avatarFromTheGalleryIsUploaded() throws Exception {
        Activity activity = open(new Intent().putExtra("key_profile_id", "1"));
        // Dialog item 1 is the gallery path; it starts a chooser for result.
        chooseAvatarSource(activity, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(picked,
                new ByteArrayInputStream(jpeg(0xff00c000, 400, 300)));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // A null colour means only the stored size and URL are checked for this path.
        assertUploaded(null);
        // my profile, opened again, shows the new avatar as the server serves it
        final ImageView avatar = (ImageView) header(open(new Intent().putExtra("key_profile_id", "1")))
                .findViewById(R.id.imgUserAvatarDrawer);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return avatar.getDrawable() instanceof BitmapDrawable;
            }
        });
        // The second open loads the avatar from the URL the server now stores, which gives a
        // bitmap 300 wide.
        assertEquals(300, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void avatarFromTheCameraIsUploaded() throws Exception {
        // With the camera permission already granted, the click goes straight to the capture
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        resolvable(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        Activity activity = open(new Intent().putExtra("key_profile_id", "1"));
        // on a device the public Pictures folder lies in the external storage the FileProvider shares
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // External storage is set to the parent of the Pictures folder, so the folder the
        // FileProvider shares contains the folder the app writes to.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        // Dialog item 0 is the camera path.
        chooseAvatarSource(activity, 0);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera (a device) saves its photo in the shared storage the output Uri names
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("kyiv.outsourcing.forum.provider", output.getAuthority());
        pictures.mkdirs();
        // Stripping the "/external/" prefix makes the Uri path relative to the storage root. For
        // example, /external/Pictures/a.jpg becomes Pictures/a.jpg under the parent of the
        // Pictures folder, which is where the app expects the photo.
        Files.write(new File(pictures.getParentFile(), output.getPath().substring("/external/".length())).toPath(),
                jpeg(0xffd00000, 640, 480));
        // A null result intent is passed here; the screen has to read the file it named in the
        // output Uri.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertUploaded(0xffd00000);
    }

    @Test
    public void refusedUploadKeepsTheAvatar() throws Exception {
        Activity activity = open(new Intent().putExtra("key_profile_id", "1"));
        // The token is expired only after the profile has loaded, so that only the upload fails.
        UserPreferences.setToken("expired");
        activity.getCacheDir().mkdirs();
        File file = new File(activity.getCacheDir(), "photo.jpg");
        Files.write(file.toPath(), jpeg(0xff0000ff, 300, 300));
        ((ProfileFragmentActivity) activity).put(file.getPath());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Error to load".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A refused upload must leave the cached avatar URL null and store nothing on the server.
        assertNull(proxy().getProfile().getAvatarUrl());
        assertEquals(0, server.object("avatars").size());
    }

    private void chooseAvatarSource(Activity activity, int item) throws Exception {
        // Clicking the avatar opens a list dialog, and item picks the source by its index.
        header(activity).findViewById(R.id.imgUserAvatarDrawer).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    /** The server stored a 300 x 300 JPEG (of the photo's colour, where given) as the avatar, and the app took its URL. */
    private void assertUploaded(Integer color) throws Exception {
        // The avatar URL in the proxy becomes non-null only after the upload reply is handled.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return proxy().getProfile().getAvatarUrl() != null;
            }
        });
        String url;
        String stored;
        // The URL and the first stored avatar are read while holding the same lock, so the two
        // come from one state of the data.
        synchronized (server.data()) {
            url = user(server, 1).get("avatar_url").getAsString();
            stored = server.object("avatars").entrySet().iterator().next().getValue().getAsString();
        }
        assertEquals(url, proxy().getProfile().getAvatarUrl());
        // The server stores the avatar as Base64 text; ImageIO reads the decoded JPEG on the JVM.
        java.awt.image.BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(stored)));
        assertEquals(300, image.getWidth());
        // The centre pixel is sampled, away from any edge of the 300 x 300 image.
        int rgb = image.getRGB(150, 150);
        // Shifts 0, 8 and 16 check the three colour channels and skip alpha. JPEG is lossy, so
        // each channel may differ by up to 23. For example, an expected 208 read back as 200
        // differs by 8 and passes.
        for (int shift = 0; color != null && shift <= 16; shift += 8) {
            assertTrue(Math.abs(((rgb >> shift) & 0xff) - ((color >> shift) & 0xff)) < 24);
        }
    }

    private Activity open(Intent extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileFragmentActivity.class).putExtras(extras);
        final Activity activity = Robolectric.buildActivity(ProfileFragmentActivity.class, intent).setup().get();
        // The progress bar going to GONE is the sign that loading ended, whether it succeeded or
        // failed.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                View progress = activity.findViewById(R.id.profile_progressbar);
                return progress.getVisibility() == View.GONE;
            }
        });
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.listViewProfileActivity);
    }

    private static View header(Activity activity) {
        RecyclerView list = list(activity);
        // Without a measure and layout pass the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition would return null. The height of 4000 is large enough
        // to bind the header and both activity rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void resolvable(Intent intent) {
        // A made-up activity entry is enough for the package manager to report the intent as
        // resolvable.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "device.app";
        info.activityInfo.name = "device.app.Handler";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static byte[] jpeg(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid colour keeps the centre pixel close to that colour after compression at quality
        // 100.
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    private static String decodeQr(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The ARGB pixels are turned into luminance and binarized before decoding; decode throws
        // if no QR code is found.
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
