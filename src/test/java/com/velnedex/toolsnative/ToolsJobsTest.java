/*
 * Drives each Tools key through AirHost and checks its effect on the Robolectric device: returned
 * values read as text, "payload | level" events in FREContext.EVENTS, started intents, dialogs,
 * toasts, log lines, preferences and files. host.device sets up device state with @-commands such
 * as @setting, @installer, @account, @app, @button, @open and @broadcast before the call that
 * reads that state. For unzip, digest checks, image processing and advertiser info, the events are
 * read only after host.settle. EVENTS is cleared in setUp, so indices such as EVENTS.get(0) refer
 * only to the current test.
 */
package com.velnedex.toolsnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Point;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.velnedex.toolsnative.immersive.ImmersiveUIOptions;

import host.AirHost;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Tests of the Tools functions, each through the extension, its context and its function map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AirHost.DeviceWebView.class)
public class ToolsJobsTest {
    /**
     * Path prefix, relative to the working directory, for the sample archives, digest lists and
     * images passed to the keys.
     */
    private static final String DATA = "examples/calls/tools/";
    /**
     * Shared prefix of the event codes and levels, for example LEVEL + "LEVEL_UNZIP_SUCCESS".
     */
    private static final String LEVEL = "com.velnedex.android.ane.tools.";
    private final AirHost host = new AirHost();
    private Application app;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        host.start();
        app = RuntimeEnvironment.getApplication();
        FREContext.EVENTS.clear();
    }

    /** Calls a Tools key with JSON args; the result as text. */
    private String call(String keyAndArgs) throws Exception {
        FREObject result = host.call("com.velnedex.toolsnative.ToolsExtension tools " + keyAndArgs);
        // String.valueOf turns a null result into "null", which several asserts compare against.
        return String.valueOf(result);
    }

    private Intent nextStarted() {
        // Takes the next intent started from the application and removes it, so successive calls
        // return the intents in start order.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void ids_package_and_signature_hash() throws Exception {
        // One android_id setting feeds both ID keys, which therefore return the same value.
        host.device("@setting android_id 5f2a9c0e81d3b7a4");
        assertEquals("5f2a9c0e81d3b7a4", call("id.built_in.uuid"));
        assertEquals("5f2a9c0e81d3b7a4", call("id.self_generated"));
        assertEquals(app.getPackageName(), call("id.package"));
        // The expected value is computed here the same way: SHA-1 over the signature bytes, then
        // Base64 with DEFAULT flags.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(new Signature("3082012a3081d1a003020102020101").toByteArray());
        assertEquals(Base64.encodeToString(sha1, Base64.DEFAULT), call("id.package.base64 [\"" + app.getPackageName() + "\"]"));
        // An unknown package gives its name in braces followed by NOT FOUND, not an exception.
        assertEquals("{com.example.none} NOT FOUND", call("id.package.base64 [\"com.example.none\"]"));
    }

    @Test
    public void platform_from_the_installer_and_store_urls() throws Exception {
        // With no installer set, the platform reads AMAZON_APP_STORE; an installer of
        // com.android.vending switches it to GOOGLE_PLAY_STORE.
        assertEquals("AMAZON_APP_STORE", call("id.platform"));
        host.device("@installer com.android.vending");
        assertEquals("GOOGLE_PLAY_STORE", call("id.platform"));
        // Any platform other than AMAZON_APP_STORE here gets the market.android.com link with the
        // package ID.
        assertEquals("http://market.android.com/details?id=" + app.getPackageName(), call("id.store.url [\"PLATFORM_UNKOWN\"]"));
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=" + app.getPackageName(), call("id.store.url [\"AMAZON_APP_STORE\"]"));
    }

    @Test
    public void advertiser_info_from_play_services_and_amazon_settings() throws Exception {
        call("id.advertiser.info");
        call("id.amazon.advertiser.info");
        host.settle();
        String play = "\\{\"id\":\"[-0-9a-f]{36}\",\"limitAdTracking\":false\\} \\| " + LEVEL + "LEVEL_ADVERTISER_INFO_SUCCESS";
        // The two keys' events may arrive in either order, so the Play-services result is accepted
        // at index 0 or 1: a 36-character hex-and-dash id with limitAdTracking false.
        assertTrue(FREContext.EVENTS.toString(), FREContext.EVENTS.get(0).matches(play) || FREContext.EVENTS.get(1).matches(play));
        // Before limit_ad_tracking is set, the Amazon key fails with that setting's name as its
        // payload.
        assertTrue(FREContext.EVENTS.contains("limit_ad_tracking | " + LEVEL + "LEVEL_ADVERTISER_INFO_ERROR"));
        host.device("@setting advertising_id ad-42");
        host.device("@setting limit_ad_tracking 1");
        call("id.amazon.advertiser.info");
        host.settle();
        // With advertising_id ad-42 and limit_ad_tracking 1, the Amazon key reports that id and
        // limitAdTracking true.
        assertTrue(FREContext.EVENTS.contains("{\"id\":\"ad-42\",\"limitAdTracking\":true} | " + LEVEL + "LEVEL_ADVERTISER_INFO_SUCCESS"));
    }

    @Test
    public void google_account_emails() throws Exception {
        host.device("@account com.google one@example.com");
        host.device("@account com.google not-an-email");
        host.device("@account com.example other@example.com");
        host.device("@account com.google two@example.com");
        // Only com.google accounts whose name holds an @ are listed, joined by commas in the order
        // they were added.
        assertEquals("one@example.com,two@example.com", call("id.account.google.all"));
    }

    @Test
    public void unzips_an_archive_and_reports_a_broken_one() throws Exception {
        File dest = tmp.newFolder("assets");
        call("file.unzip [\"" + DATA + "assets.zip\", \"" + dest + "\"]");
        // The broken archive gets its own folder so its failure cannot touch the extracted assets.
        call("file.unzip [\"" + DATA + "broken.zip\", \"" + tmp.newFolder("broken") + "\"]");
        host.settle();
        assertTrue(new File(dest, "img/logo.txt").isFile());
        assertTrue(FREContext.EVENTS.contains(dest.getAbsolutePath() + " | " + LEVEL + "LEVEL_UNZIP_SUCCESS"));
        assertTrue(FREContext.EVENTS.contains(LEVEL + "CODE_UNZIP_ERROR | " + LEVEL + "LEVEL_UNZIP_ERROR"));
    }

    @Test
    public void unzip_makes_folders_without_entries_and_reports_no_zip_path() throws Exception {
        File dest = tmp.newFolder("nodirs");
        // The file in this archive lies under img/icons, which the unzip must create itself.
        call("file.unzip [\"" + DATA + "nodirs.zip\", \"" + dest + "\"]");
        call("file.unzip [null, \"" + dest + "\"]");
        call("file.unzip");
        host.settle();
        assertTrue(new File(dest, "img/icons/coin.txt").isFile());
        assertTrue(FREContext.EVENTS.contains(dest.getAbsolutePath() + " | " + LEVEL + "LEVEL_UNZIP_SUCCESS"));
        // A null zip path and a call with no args each post one error, making two.
        assertEquals(2, Collections.frequency(FREContext.EVENTS, LEVEL + "CODE_UNZIP_ERROR | " + LEVEL + "LEVEL_UNZIP_ERROR"));
    }

    @Test
    public void sha1_of_a_file_and_of_a_digest() throws Exception {
        File root = tmp.newFolder("root");
        new File(root, "img").mkdir();
        Files.write(new File(root, "readme.txt").toPath(), "Lobby assets\n".getBytes("UTF-8"));
        Files.write(new File(root, "img/logo.txt").toPath(), "logo placeholder\n".getBytes("UTF-8"));
        String readme = new File(root, "readme.txt").getPath();
        // The first hash is the expected digest of readme.txt's bytes, so it validates; an
        // all-zero hash does not.
        assertEquals("true", call("misc.sha1.validate [\"10c2087d91c7f3b29157e7898ff58997fdd23058\", \"" + readme + "\"]"));
        assertEquals("false", call("misc.sha1.validate [\"0000000000000000000000000000000000000000\", \"" + readme + "\"]"));
        call("misc.sha1.digest.validate [\"" + DATA + "digest.json\", \"" + root + "\"]");
        // Settling between the two digest checks fixes their event order: VALID at index 0,
        // INVALID at index 1.
        host.settle();
        call("misc.sha1.digest.validate [\"" + DATA + "digest-bad.json\", \"" + root + "\"]");
        host.settle();
        // Digest events carry an empty payload, so each string starts with " | ".
        assertEquals(" | " + LEVEL + "LEVEL_CHECKSUM_DIGEST_VALID", FREContext.EVENTS.get(0));
        assertEquals(" | " + LEVEL + "LEVEL_CHECKSUM_DIGEST_INVALID", FREContext.EVENTS.get(1));
    }

    @Test
    public void lobby_images_cropped_and_scaled_to_each_file() throws Exception {
        File red = new File(tmp.getRoot(), "red.png");
        File blue = new File(tmp.getRoot(), "blue.png");
        // Each entry crops a rectangle and scales it: red is 40 by 40 at scale 2, giving 80 high;
        // blue is 40 by 20 at scale 0.5, giving 20 by 10.
        call("image.process.lobby [\"" + DATA + "lobby.png\", [{\"rect\": {\"x\": 0, \"y\": 0, \"width\": 40, \"height\": 40}, \"cornerRadius\": 8, \"filePath\": \"" + red
                + "\", \"scale\": 2}, {\"rect\": {\"x\": 40, \"y\": 10, \"width\": 40, \"height\": 20}, \"cornerRadius\": 0, \"filePath\": \"" + blue + "\", \"scale\": 0.5}], false]");
        // A missing source image gives the NO_SOURCE error event; the valid call gives a success
        // event with an empty payload.
        call("image.process.lobby [\"" + DATA + "none.png\", [], false]");
        host.settle();
        assertEquals(80, ImageIO.read(red).getHeight());
        assertEquals(20, ImageIO.read(blue).getWidth());
        assertEquals(10, ImageIO.read(blue).getHeight());
        assertTrue(FREContext.EVENTS.contains(LEVEL + "CODE_PROCESS_IMAGES_NO_SOURCE | " + LEVEL + "LEVEL_PROCESS_IMAGES_ERROR"));
        assertTrue(FREContext.EVENTS.contains(" | " + LEVEL + "LEVEL_PROCESS_IMAGES_SUCCESS"));
    }

    @Test
    public void device_values() throws Exception {
        assertEquals(android.os.Build.MODEL, call("misc.build.constants [\"model\"]"));
        assertEquals(String.valueOf(android.os.Build.VERSION.SDK_INT), call("misc.build.constants [\"ANDROID_VERSION\"]"));
        // An unknown constant name returns null, which call reads as "null".
        assertEquals("null", call("misc.build.constants [\"NOT_A_CONSTANT\"]"));
        float dpi = app.getResources().getDisplayMetrics().xdpi;
        // The result is a flash.geom.Point whose two fields both match the display's xdpi here.
        assertEquals("flash.geom.Point{xdpi=" + dpi + ", ydpi=" + dpi + "}", call("misc.graphic.dpi [\"flash.geom.Point\"]"));
        assertEquals("false", call("misc.graphic.is_tablet [7.0]"));
        // The same display answers false for 7.0 and true for 3.0.
        assertEquals("true", call("misc.graphic.is_tablet [3.0]"));
        assertEquals("false", call("misc.self.is_device_locked"));
    }

    @Test
    public void default_locale_codes() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.CANADA_FRENCH);
        try {
            assertEquals("CA", call("misc.locale.country"));
            assertEquals("fr", call("misc.locale.language"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void wifi_signal_strength_event() throws Exception {
        host.device("@wifi -61");
        call("misc.network.signal.strength");
        // The event is posted with no settle; its payload is the signal level set by @wifi.
        assertEquals("-61 | " + LEVEL + "LEVEL_SIGNAL_STRENGTH_WIFI", FREContext.EVENTS.get(0));
    }

    @Test
    public void stop_finishes_and_restart_starts_app_entry() throws Exception {
        call("misc.self.stop");
        assertTrue(host.activity().isFinishing());
        call("misc.self.restart");
        // restart starts the activity named by the package name plus ".AppEntry".
        assertEquals(app.getPackageName() + ".AppEntry", nextStarted().getComponent().getClassName());
    }

    @Test
    public void sms_and_mail_intents_or_no_application() throws Exception {
        call("misc.send.sms [\"Join me\"]");
        // With no app for the SMS intent, the key posts a no-application event instead of starting
        // anything.
        assertEquals(LEVEL + "CODE_SEND_SMS_NO_APPLICATION | " + LEVEL + "LEVEL_SEND_SMS", FREContext.EVENTS.get(0));
        host.device("@app com.example.sms android.intent.action.VIEW vnd.android-dir/mms-sms");
        host.device("@app com.example.mail android.intent.action.SENDTO mailto");
        call("misc.send.sms [\"Join me\"]");
        assertEquals("Join me", nextStarted().getStringExtra("sms_body"));
        call("misc.send.email [\"<b>Hi</b>\", \"Invitation\"]");
        Intent mail = nextStarted();
        assertEquals("Invitation", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The HTML body reaches the intent as text, so "<b>Hi</b>" arrives as "Hi".
        assertEquals("Hi", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        // Only the first, failed SMS posts an event; the sends that start an intent post none.
        assertEquals(1, FREContext.EVENTS.size());
    }

    @Test
    public void rating_counts_then_dialog_whose_rate_opens_the_store() throws Exception {
        String rate = "misc.rate.try [3, \"Enjoying it?\", \"Rate us\", \"Rate\", \"Later\", \"No\", \"5.22.0\", \"AMAZON_APP_STORE\"]";
        call(rate);
        call(rate);
        call(rate);
        assertEquals("2 | " + LEVEL + "LEVEL_RATING_CURRENT_COUNT", FREContext.EVENTS.get(0));
        assertEquals("3 | " + LEVEL + "LEVEL_RATING_CURRENT_COUNT", FREContext.EVENTS.get(1));
        // The first try posts no count; the second and third post 2 and 3, and reaching the
        // threshold of 3 shows the dialog titled "Rate us".
        assertEquals(2, FREContext.EVENTS.size());
        assertEquals("Rate us", String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
        // -1 is DialogInterface.BUTTON_POSITIVE; idling the main looper runs its click handler,
        // which opens the Amazon store link.
        host.device("@button -1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=" + app.getPackageName(), nextStarted().getDataString());
        call("misc.rate.reset [\"5.22.0\"]");
        call(rate);
        assertEquals("0 | " + LEVEL + "LEVEL_RATING_CURRENT_COUNT", FREContext.EVENTS.get(2));
        // After reset, EVENTS gains a count of 0 and then 2 for the single try that follows.
        assertEquals("2 | " + LEVEL + "LEVEL_RATING_CURRENT_COUNT", FREContext.EVENTS.get(3));
    }

    @Test
    public void rate_with_no_app_for_the_store_link_still_resets_the_count() throws Exception {
        // With checkActivities on, starting an intent no activity resolves fails, so the store
        // link cannot open.
        shadowOf(app).checkActivities(true);
        String rate = "misc.rate.try [1, \"Enjoying it?\", \"Rate us\", \"Rate\", \"Later\", \"No\", \"5.22.0\", \"AMAZON_APP_STORE\"]";
        call(rate);
        host.device("@button -1");
        shadowOf(Looper.getMainLooper()).idle();
        call(rate);
        // Even so, pressing Rate restarted the count, so the next try reports 1.
        assertEquals("1 | " + LEVEL + "LEVEL_RATING_CURRENT_COUNT", FREContext.EVENTS.get(0));
        ((ToolsContext) host.context("com.velnedex.toolsnative.ToolsExtension", "tools")).performRatingAction("Rate us", "Enjoying it?", "Rate", "Later", "No");
        host.device("@button -1");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deep_link_stores_launch_info_and_launches_the_app() throws Exception {
        // With no launch info stored, the key returns an empty object.
        assertEquals("Object{}", call("misc.info.launch.read"));
        host.device("@open gamesysapp://slots/lobby?utm_source=mail&utm_campaign=spring");
        host.settle();
        // The deep link's URI, utm_source and utm_campaign are stored under URI, UTM_SRC and
        // UTM_CAM; clean empties them again.
        assertEquals("Object{URI=gamesysapp://slots/lobby?utm_source=mail&utm_campaign=spring, UTM_SRC=mail, UTM_CAM=spring}", call("misc.info.launch.read"));
        call("misc.info.launch.clean");
        assertEquals("Object{}", call("misc.info.launch.read"));
    }

    @Test
    public void install_referrer_stored_read_and_cleaned() throws Exception {
        // The referrer extra of the INSTALL_REFERRER broadcast is stored as is and read back until
        // clean clears it to null.
        host.device("@broadcast com.android.vending.INSTALL_REFERRER {\"referrer\": \"utm_source=google&utm_medium=cpc\"}");
        host.settle();
        assertEquals("utm_source=google&utm_medium=cpc", call("misc.info.install.read"));
        call("misc.info.install.clean");
        assertEquals("null", call("misc.info.install.read"));
    }

    @Test
    public void preferences_written_and_read_back() throws Exception {
        // Args are read as key/value pairs; the trailing "orphan" has no value and is not stored.
        call("misc.prefs.write [\"level\", \"12\", \"nickname\", \"Ace\", \"orphan\"]");
        assertEquals("12", call("misc.prefs.read [\"level\"]"));
        assertEquals("Ace", call("misc.prefs.read [\"nickname\"]"));
        assertEquals("null", call("misc.prefs.read [\"orphan\"]"));
        // Writing null removes only that key; "level" keeps its value.
        call("misc.prefs.write [\"nickname\", null]");
        assertEquals("null", call("misc.prefs.read [\"nickname\"]"));
        assertEquals("12", call("misc.prefs.read [\"level\"]"));
    }

    @Test
    public void text_on_the_clipboard() throws Exception {
        call("misc.clipboard.copy [\"CUST-1234\"]");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CUST-1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void immersive_flags_set_read_back_and_reset() throws Exception {
        View decor = host.activity().getWindow().getDecorView();
        assertEquals("true", call("misc.immersive.supported"));
        assertEquals("true", call("misc.immersive.immersive [false]"));
        // An argument of false sets the immersive flags; the no-arg call later sets the sticky
        // flags.
        assertEquals(ImmersiveUIOptions.immersive(), decor.getSystemUiVisibility());
        assertEquals("true", call("misc.immersive.current.state"));
        call("misc.immersive.reset");
        assertEquals("false", call("misc.immersive.current.state"));
        call("misc.immersive.immersive");
        assertEquals(ImmersiveUIOptions.immersiveSticky(), decor.getSystemUiVisibility());
        Point size = new Point();
        // width and height must match the display's real size.
        decor.getDisplay().getRealSize(size);
        assertEquals(String.valueOf(size.x), call("misc.immersive.width"));
        assertEquals(String.valueOf(size.y), call("misc.immersive.height"));
    }

    @Test
    public void web_view_opened_navigated_moved_and_closed() throws Exception {
        assertEquals("true", call("web.open.gamesyslogin [\"https://login.example.com/\", \"gamesysapp\", {\"x\": 10, \"y\": 20, \"width\": 300, \"height\": 400}, false]"));
        host.settle();
        // A second open while a web view is already open returns false and leaves the first in
        // place.
        assertEquals("false", call("web.open.superslick [\"https://slick.example.com/\", \"gamesysapp\", {\"x\": 0, \"y\": 0, \"width\": 9, \"height\": 9}, false]"));
        assertEquals("https://login.example.com/", call("web.get.url"));
        call("web.load.url [\"https://login.example.com/2\"]");
        assertEquals("https://login.example.com/2", call("web.get.url"));
        // The load of the second URL made back available, and back returns to the first URL.
        assertEquals("true", call("web.get.isbackenabled"));
        call("web.back");
        assertEquals("https://login.example.com/", call("web.get.url"));
        assertEquals("flash.geom.Rectangle{x=10, y=20, width=300, height=400}", call("web.get.viewport"));
        call("web.set.viewport [{\"x\": 5, \"y\": 6, \"width\": 200, \"height\": 250}]");
        assertEquals("flash.geom.Rectangle{x=5, y=6, width=200, height=250}", call("web.get.viewport"));
        assertEquals("true", call("web.close"));
        host.settle();
        assertEquals("null", call("web.get.viewport"));
        // After close the viewport reads null and no fragment is left, so the web view lives in a
        // fragment.
        assertEquals(0, host.activity().getFragmentManager().getFragments().size());
    }

    @Test
    public void toast_shown() throws Exception {
        // The duration is given by constant name and maps to Toast.LENGTH_LONG.
        call("toast [\"Welcome back\", \"com.velnedex.android.ane.tools.TOAST_DURATION_LONG\"]");
        assertEquals("Welcome back", ShadowToast.getTextOfLatestToast());
        assertEquals(android.widget.Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void log_line_at_the_given_level() throws Exception {
        call("log [\"LEVEL_WARNING\", \"Lobby\", \"low on coins\"]");
        call("log [\"LEVEL_LOUD\", \"Lobby\", \"unknown level\"]");
        ShadowLog.LogItem warning = ShadowLog.getLogsForTag("Lobby").get(0);
        assertEquals(Log.WARN, warning.type);
        assertEquals("low on coins", warning.msg);
        // An unknown level name is logged at VERBOSE.
        assertEquals(Log.VERBOSE, ShadowLog.getLogsForTag("Lobby").get(1).type);
    }

    @Test
    public void progress_dialog_with_and_without_title_in_any_order() throws Exception {
        String show = "dialog.progress [\"com.velnedex.android.ane.tools.PROGRESS_DIALOG_ACTION_SHOW\", ";
        String hide = "dialog.progress [\"com.velnedex.android.ane.tools.PROGRESS_DIALOG_ACTION_HIDE\"]";
        call(show + "\"Please wait\", \"Loading\"]");
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        call(hide);
        assertFalse(first.isShowing());
        call(show + "\"\", \"Restoring\"]");
        // Showing again while a dialog is up replaces it: the latest dialog is a new one titled
        // "Again", and one hide closes it.
        call(show + "\"Again\", \"Saving\"]");
        Dialog last = ShadowDialog.getLatestDialog();
        assertNotEquals(first, last);
        assertTrue(last.isShowing());
        assertEquals("Again", String.valueOf(shadowOf(last).getTitle()));
        call(hide);
        assertFalse(last.isShowing());
    }
}
