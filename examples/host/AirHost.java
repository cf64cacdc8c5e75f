/*
 * Drives an Android app's native-extension functions from a script under Robolectric, standing in
 * for both the AIR runtime and the device. play starts the app through start, then sends each
 * script line to one of two methods: call, which builds extension contexts on demand through
 * context and converts JSON arguments with toFRE, or device, which simulates system and user
 * actions. After every line, settle pumps the main looper and runs the app's own started
 * activities and services. It then has report print newly seen logs, extension events, toasts,
 * dialogs and notifications. The counters and the seen list persist across lines, so each item is
 * printed once.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import air.com.velnedex.mobile.slots.virgincasino.AppEntry;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.TextView;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The AIR host example: plays the AIR runtime and the device under Robolectric. It starts the
 * app's AppEntry activity, then runs a calls file, one call a line:
 * <pre>ExtensionClass contextType key [JSON args]</pre>
 * and prints each return value, each status event and what a person would see. Lines starting with
 * '@' do what the device or its user does:
 * <pre>
 * &#64;installer PACKAGE          the installer of this app
 * &#64;broadcast ACTION {extras}  a broadcast to the app
 * &#64;time SECONDS               time passes; due alarms fire
 * &#64;tap                        the latest notification is tapped
 * &#64;button WHICH               a button of the latest dialog (-1 positive, -2 negative, -3 neutral)
 * &#64;get URL                    a GET from this machine; prints the body
 * &#64;activity STATE             the AIR activity is paused, stopped, restarted (start), resumed or destroyed
 * &#64;setting NAME VALUE         a secure setting of the device
 * &#64;account TYPE NAME          an account on the device
 * &#64;wifi RSSI                  the device is on Wi-Fi with this signal strength
 * &#64;app PACKAGE ACTION DATA     an app of the device handles ACTION on DATA (a URI scheme or a MIME type)
 * &#64;open URI                    a link to URI is opened (a deep link)
 * </pre>
 * Lines starting with '#' are comments. Start: mvn exec:java -Dcalls=examples/calls/FILE
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = AirHost.DeviceWebView.class)
public class AirHost {
    /**
     * Extensions by class name; each is instantiated and initialized once and then shared by every
     * context type asked for it.
     */
    private final Map<String, FREExtension> extensions = new HashMap<String, FREExtension>();
    /**
     * Contexts keyed by "ExtensionClass contextType", so repeated calls with the same pair reuse
     * one context and any state it holds.
     */
    private final Map<String, FREContext> contexts = new HashMap<String, FREContext>();
    /**
     * Keys of dialog states and notifications that report has already printed; finding a key here
     * is what stops a second print.
     */
    private final List<String> seen = new ArrayList<String>();
    /**
     * Controller of the started AIR activity; set by start, and every other method reaches the
     * activity or its application through it, so start must run first.
     */
    private ActivityController<AppEntry> appEntry;
    /**
     * How many entries of FREContext.EVENTS, log items and toasts report has already printed;
     * report resumes from these counts on each call.
     */
    private int events;
    private int logItems;
    private int toasts;
    private long timePassed;

    /**
     * Runs the play test through JUnit; an optional first argument overrides the calls system
     * property, and the process exits 0 only when the test passed, after printing each failure's
     * trace.
     */
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) {
            System.setProperty("calls", args[0]);
        }
        org.junit.runner.Result result = JUnitCore.runClasses(AirHost.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println("   failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Lines are trimmed first, so indented comments and blank lines are skipped too. A
     * RuntimeException from a call line is printed, passed to the app's default handler, and the
     * script continues; a checked exception, or any exception from an @ line, ends the test as a
     * failure.
     */
    @Test
    public void play() throws Exception {
        ShadowAlarmManager.setAutoSchedule(true);
        start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println(">> " + line);
            if (line.startsWith("@")) {
                device(line);
            } else {
                try {
                    System.out.println("   returns " + call(line));
                } catch (RuntimeException e) {
                    // An exception out of a native function crashes the app: the default handler gets it.
                    System.out.println("   throws " + e);
                    if (Thread.getDefaultUncaughtExceptionHandler() != null) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            }
            // Runs after every line, including one that threw, so its effects are printed before
            // the next line is read.
            settle();
        }
    }

    /** Starts the AIR app's activity. */
    public AirHost start() {
        Application app = RuntimeEnvironment.getApplication();
        // The app is installed signed, as on a device.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082012a3081d1a003020102020101")};
        // setup takes the activity through create, start and resume, so the app is running before
        // the billing binding is registered.
        appEntry = Robolectric.buildActivity(AppEntry.class).setup();
        // Registers a billing service instance for the store's bind intent, so the app's bind to
        // it connects to this binder.
        playBilling(new com.android.vending.billing.InAppBillingService());
        return this;
    }

    /** The device's Play Store: the billing service bound for the billing bind intent. */
    public void playBilling(android.os.IBinder service) {
        // Any IBinder can be passed, so a test can put its own service in place of the store's.
        shadowOf((Application) appEntry.get().getApplicationContext()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new android.content.ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), service);
    }

    public AppEntry activity() {
        return appEntry.get();
    }

    /** Runs one call line: "ExtensionClass contextType key [JSON args]". */
    public FREObject call(String line) throws Exception {
        // The limit of 4 keeps the JSON arguments whole even when they contain spaces; a line of
        // fewer than three words throws ArrayIndexOutOfBoundsException, which play reports as a
        // throw.
        String[] parts = line.split("\\s+", 4);
        FREContext context = context(parts[0], parts[1]);
        FREFunction function = context.getFunctions().get(parts[2]);
        if (function == null) {
            throw new IllegalArgumentException("no function " + parts[2] + " in " + parts[0]);
        }
        // With no fourth part the function gets an empty argument array; otherwise each JSON
        // element becomes one argument, e.g. ["gold", 3, true] gives a String, an int and a
        // Boolean.
        JSONArray json = new JSONArray(parts.length > 3 ? parts[3] : "[]");
        FREObject[] args = new FREObject[json.length()];
        for (int i = 0; i < args.length; i++) {
            args[i] = toFRE(json.get(i));
        }
        return function.call(context, args);
    }

    /** The context of an extension for a context type: each extension is created once. */
    public FREContext context(String extensionClass, String contextType) throws Exception {
        // The key combines both names, so one extension can hold several contexts, one per context
        // type.
        String key = extensionClass + " " + contextType;
        if (!contexts.containsKey(key)) {
            FREExtension extension = extensions.get(extensionClass);
            if (extension == null) {
                // The class is loaded by name through its no-argument constructor, and initialize
                // runs before its first createContext.
                extension = (FREExtension) Class.forName(extensionClass).newInstance();
                extension.initialize();
                extensions.put(extensionClass, extension);
            }
            contexts.put(key, extension.createContext(contextType));
        }
        return contexts.get(key);
    }

    /**
     * Converts one parsed JSON value to an FREObject: strings, booleans, arrays and objects map
     * directly, recursing into elements and properties; any other value, such as JSON null, gives
     * null.
     */
    static FREObject toFRE(Object value) throws Exception {
        if (value instanceof String) {
            return FREObject.newObject((String) value);
        } else if (value instanceof Boolean) {
            return FREObject.newObject((Boolean) value);
        } else if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            // Whole numbers within plus or minus Integer.MAX_VALUE become ints, the rest doubles:
            // 3 and 3.0 give int 3, 2.5 stays 2.5, and 3000000000 stays a double because it
            // exceeds the int range.
            return d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE ? FREObject.newObject((int) d) : FREObject.newObject(d);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            FREArray result = FREArray.newArray(array.length());
            for (int i = 0; i < array.length(); i++) {
                result.setObjectAt(i, toFRE(array.get(i)));
            }
            return result;
        } else if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            // Properties are set one by one on a new plain "Object" built with no constructor
            // arguments.
            FREObject result = FREObject.newObject("Object", null);
            for (Iterator<String> keys = object.keys(); keys.hasNext();) {
                String name = keys.next();
                result.setProperty(name, toFRE(object.get(name)));
            }
            return result;
        }
        return null;
    }

    /** An '@' line: what the device or its user does. */
    public void device(String line) throws Exception {
        // Split into at most three parts, so the last part keeps its spaces: JSON extras, a
        // setting value, an account name, or the "ACTION DATA" pair of @app. An unknown @ word
        // does nothing.
        String[] parts = line.split("\\s+", 3);
        Application app = (Application) appEntry.get().getApplicationContext();
        if ("@installer".equals(parts[0])) {
            app.getPackageManager().setInstallerPackageName(app.getPackageName(), parts[1]);
        } else if ("@broadcast".equals(parts[0])) {
            // Limited to the app's own package, so only its receivers get the broadcast; every
            // extra is put as a String value.
            Intent intent = new Intent(parts[1]).setPackage(app.getPackageName());
            JSONObject extras = new JSONObject(parts.length > 2 ? parts[2] : "{}");
            for (Iterator<String> keys = extras.keys(); keys.hasNext();) {
                String name = keys.next();
                intent.putExtra(name, extras.getString(name));
            }
            app.sendBroadcast(intent);
        } else if ("@time".equals(parts[0])) {
            Duration passing = Duration.ofSeconds(Long.parseLong(parts[1]));
            ShadowSystemClock.advanceBy(passing);
            // Robolectric times every alarm on the elapsed-realtime clock and the wall clock stays: due RTC alarms are fired here.
            timePassed += passing.toMillis();
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                // Types RTC_WAKEUP (0) and RTC (1) are the wall-clock ones. E.g. after @time 60
                // and @time 30, timePassed is 90000, so an RTC alarm set for 80 seconds past the
                // current wall time is due while one set for 100 seconds is not.
                if (alarm.getType() <= AlarmManager.RTC && alarm.getTriggerAtMs() <= System.currentTimeMillis() + timePassed) {
                    alarms.fireAlarm(alarm);
                }
            }
            // Runs what the fired alarms posted to the main looper without moving the clock
            // further.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ZERO);
        } else if ("@tap".equals(parts[0])) {
            // The last entry of the shadow's list is taken as the latest; with none posted the get
            // throws, and since @ lines run outside play's try, that ends the run.
            List<Notification> all = shadowOf(notificationManager()).getAllNotifications();
            all.get(all.size() - 1).contentIntent.send();
        } else if ("@button".equals(parts[0])) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Integer.parseInt(parts[1])).performClick();
        } else if ("@get".equals(parts[0])) {
            // Read on the host JVM through java.net, outside the app's emulated network, and
            // printed whole after trimming.
            try (java.io.InputStream in = new java.net.URL(parts[1]).openStream()) {
                System.out.println("   body: " + new String(readAll(in), StandardCharsets.UTF_8).trim());
            }
        } else if ("@activity".equals(parts[0])) {
            // Unknown states are ignored; start maps to the controller's restart.
            String state = parts[1];
            if ("pause".equals(state)) appEntry.pause();
            else if ("stop".equals(state)) appEntry.stop();
            else if ("start".equals(state)) appEntry.restart();
            else if ("resume".equals(state)) appEntry.resume();
            else if ("destroy".equals(state)) appEntry.destroy();
        } else if ("@setting".equals(parts[0])) {
            // parts[2] is the rest of the line, so the value may contain spaces.
            Settings.Secure.putString(app.getContentResolver(), parts[1], parts[2]);
        } else if ("@account".equals(parts[0])) {
            // The script gives TYPE before NAME while Account takes name then type, hence the
            // swapped indexes.
            shadowOf(AccountManager.get(app)).addAccount(new Account(parts[2], parts[1]));
        } else if ("@wifi".equals(parts[0])) {
            // Both the active network and the Wi-Fi connection info are set, so the app sees Wi-Fi
            // through either manager.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
            WifiInfo wifi = ShadowWifiInfo.newInstance();
            shadowOf(wifi).setRssi(Integer.parseInt(parts[1]));
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        } else if ("@app".equals(parts[0])) {
            // The third part holds ACTION and DATA. DATA with a slash is a MIME type, otherwise a
            // URI scheme: "android.intent.action.VIEW https" registers a scheme,
            // "android.intent.action.SEND image/png" a data type.
            String[] handled = parts[2].split("\\s+");
            // The handling activity is registered under the package name plus ".Main".
            ComponentName component = new ComponentName(parts[1], parts[1] + ".Main");
            IntentFilter filter = new IntentFilter(handled[0]);
            if (handled[1].contains("/")) filter.addDataType(handled[1]); else filter.addDataScheme(handled[1]);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        } else if ("@open".equals(parts[0])) {
            // Built as a browser link would be: VIEW with the BROWSABLE category. resolveActivity
            // picks the matching activity, possibly one added by @app; with no match the component
            // stays null, and settle reports it as an intent for another app.
            Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(parts[1])).addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(intent.resolveActivity(app.getPackageManager()));
            // NEW_TASK is required when an activity is started from an application context rather
            // than from an activity.
            app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Reads the stream to its end into memory; read returns -1 at the end, which stops the loop.
     */
    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) appEntry.get().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Lets the device run until it is quiet: the main looper idles, background threads finish,
     * the app's own activities and services that were started run (an activity started for a result
     * hands it back to the AIR activity when it finishes); prints what a person sees.
     */
    public void settle() throws Exception {
        Application app = (Application) appEntry.get().getApplicationContext();
        // Settles only after 700 ms of wall time in which no round found work, and any work
        // restarts the window. E.g. a worker thread that posts its result after 300 ms is caught
        // by a later round, which then waits another 700 ms.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 700) {
            shadowOf(Looper.getMainLooper()).idle();
            // Tasks left on the main looper after idling count as work.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                busy = true;
                Class<?> own = ownClass(app, intent);
                if (own != null) {
                    System.out.println("   activity started: " + own.getSimpleName() + " " + describe(intent));
                    // The activity is created, started and resumed with the intent that launched
                    // it, so whatever it does in those steps runs now.
                    android.app.Activity started = Robolectric.buildActivity(own.asSubclass(android.app.Activity.class), intent).setup().get();
                    // Peeked rather than taken, so a for-result request from the AIR activity that
                    // does not match this intent stays queued.
                    ShadowActivity.IntentForResult forResult = shadowOf(appEntry.get()).peekNextStartedActivityForResult();
                    // A result is handed back only when the started activity finished during setup
                    // and AppEntry's next for-result request is this same intent by filterEquals,
                    // which compares action, data, type, component and categories but not extras.
                    if (started.isFinishing() && forResult != null && forResult.intent.filterEquals(intent)) {
                        shadowOf(appEntry.get()).getNextStartedActivityForResult();
                        System.out.println("   activity result: " + shadowOf(started).getResultCode());
                        shadowOf(appEntry.get()).receiveResult(intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
                    }
                } else {
                    System.out.println("   intent for another app: " + describe(intent));
                }
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                busy = true;
                Class<?> own = ownClass(app, intent);
                System.out.println("   service started: " + (own != null ? own.getSimpleName() : "") + " " + describe(intent));
                // An IntentService gets its one intent handled and is then destroyed; any other
                // own service is created and given one start command with flags 0 and start id 1.
                // Services of other apps are only printed.
                if (own != null && IntentService.class.isAssignableFrom(own)) {
                    Robolectric.buildIntentService(own.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
                } else if (own != null) {
                    Robolectric.buildService(own.asSubclass(Service.class), intent).create().startCommand(0, 1);
                }
            }
            // Printed output also restarts the quiet window; log lines alone do not count as
            // output.
            busy |= report();
            if (busy) {
                quietSince = System.currentTimeMillis();
            }
            // The pause gives background threads time to post before the next round.
            Thread.sleep(20);
        }
    }

    /**
     * Returns the class only for an explicit intent aimed at this app's package whose class loads;
     * implicit intents, other packages and unknown classes give null.
     */
    private static Class<?> ownClass(Context app, Intent intent) {
        try {
            return intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())
                    ? Class.forName(intent.getComponent().getClassName()) : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder();
        sb.append(intent.getAction() != null ? intent.getAction() : "").append(intent.getData() != null ? " " + intent.getData() : "");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                sb.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return sb.toString().trim();
    }

    /** Prints the new status events, toasts, dialogs and notifications; true when there was any. */
    private boolean report() {
        boolean any = false;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // logItems carries over between calls, so each log line is printed once.
        for (; logItems < logs.size(); logItems++) {
            ShadowLog.LogItem item = logs.get(logItems);
            // Only INFO and above are printed; the letter index is the level minus 2, so INFO (4)
            // gives 'I', WARN (5) 'W' and ERROR (6) 'E'.
            if (item.type >= android.util.Log.INFO) {
                System.out.println("   log " + "VDIWE".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg);
            }
        }
        // events is an index into the shared FREContext.EVENTS list, so each event is printed
        // once, in posting order.
        while (events < FREContext.EVENTS.size()) {
            System.out.println("   event " + FREContext.EVENTS.get(events++));
            any = true;
        }
        // Compares counts, so when several toasts appeared since the last report only the latest
        // text is printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            any = true;
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Each dialog is keyed by its identity and current state, and on a change the opposite
            // state's key is removed, so a dialog shown, hidden and shown again prints three
            // lines.
            String shown = "dialog " + System.identityHashCode(dialog) + " " + (dialog.isShowing() ? "showing" : "hidden");
            if (!seen.contains(shown)) {
                seen.remove("dialog " + System.identityHashCode(dialog) + " " + (dialog.isShowing() ? "hidden" : "showing"));
                seen.add(shown);
                System.out.println("   " + (dialog.isShowing() ? "dialog shown: " + dialogText(dialog) : "dialog hidden"));
                any = true;
            }
        }
        for (Notification n : shadowOf(notificationManager()).getAllNotifications()) {
            // one posted in place of another (same id) is new too
            if (!seen.contains("notification " + System.identityHashCode(n))) {
                seen.add("notification " + System.identityHashCode(n));
                System.out.println("   notification: " + n.tickerText + " " + shown(n));
                any = true;
            }
        }
        return any;
    }

    /** What a notification shows: "title / message", from its own layout when it has one. */
    public String shown(Notification notification) {
        // Without a custom layout the standard title and text extras are shown, e.g. "Bonus /
        // Collect now"; a missing extra prints as null.
        if (notification.contentView == null) {
            return notification.extras.get(Notification.EXTRA_TITLE) + " / " + notification.extras.get(Notification.EXTRA_TEXT);
        }
        // A custom RemoteViews layout is inflated against the activity, and only its direct
        // TextView children are read, in layout order; text in nested views is not shown.
        android.view.ViewGroup layout = (android.view.ViewGroup) notification.contentView.apply(appEntry.get(), null);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof TextView) {
                texts.add(((TextView) layout.getChildAt(i)).getText().toString());
            }
        }
        return String.join(" / ", texts);
    }

    private static String dialogText(Dialog dialog) {
        // Title and message are joined as "title / message"; a missing message view gives an empty
        // message, and a null title prints as "null".
        StringBuilder sb = new StringBuilder(String.valueOf(shadowOf(dialog).getTitle()));
        TextView message = dialog.findViewById(android.R.id.message);
        sb.append(" / ").append(message != null ? message.getText() : "");
        if (dialog instanceof ProgressDialog) {
            sb.append(" (progress)");
        }
        return sb.toString();
    }

    /**
     * The device's WebView, as on a device: each loaded page is a history entry, and restoring from
     * no saved state restores nothing (Robolectric's throws).
     */
    @Implements(WebView.class)
    public static class DeviceWebView extends ShadowWebView {
        /**
         * Calls Robolectric's loadUrl first, then records the URL, so the back/forward history
         * grows by one entry per load.
         */
        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            super.loadUrl(url, headers);
            pushEntryToHistory(url);
        }

        @Implementation
        @Override
        protected WebBackForwardList restoreState(Bundle inState) {
            // Null state returns null without calling Robolectric's restoreState.
            return inState != null ? super.restoreState(inState) : null;
        }
    }
}
