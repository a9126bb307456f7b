/*
 * Drives the app inside Robolectric from a command script or standard input, playing the device
 * around it. A deque of ActivityControllers is the back stack. After each command, settle() idles
 * the main looper, runs started and stopped services and prints new toasts. It then takes the top
 * screen's next started activity and decides who answers it: KernelStandIn for its package, a new
 * controller for the app's own screens, the permission queue, or a pending outside request kept
 * for the photo and back commands. Results of finished screens return to the screen below through
 * the request recorded when each was started.
 */
package com.valtavik.kyazanga.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kernel.KernelStandIn;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as the host does, with the stand-ins running, and does the device's part: follows its
 * activity starts and results (the kernel stand-in answers the kernel's screens), runs its services,
 * answers permission requests and the photo chooser, prints toasts. Commands from -Dapp.script (';'-separated)
 * or standard input (-Dapp.stdin=true):
 *   start CLASS [KEY=VALUE | KEY:int=N | KEY:long=N | KEY:bool=B ...]   (an activity with extras)
 *   click ID|TEXT | item LIST_ID POSITION [ID] | select ID ITEM|POSITION | menu ID | text ID|TEXT TEXT | refresh ID
 *   date YYYY-MM-DD | time HH:MM | allow | deny | photo PATH | gps LAT,LON | network on|off | card RID|none
 *   bio RID|none | back | wait MS | shot [NAME] | dump | quit
 * Views are looked up in the showing dialog first, then in the screen.
 * With no start command it starts the manifest's launcher; with no commands at all it lets the first
 * screen run for 3.5 s and writes a PNG of the screen before and after (target/screenshots/).
 * Not a test (its name doesn't end in Test): build-tools/run-app.sh, or mvn test -Dtest=RunApp -Dapp.script='...'
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    /**
     * JUnit runs its before() ahead of run(), so the backend and standIns.kernel exist before the
     * first screen starts and before the card and bio commands use the kernel.
     */
    @Rule
    public StandIns standIns = new StandIns();
    /**
     * Top first: push, pop and peek work on the head, so stack.peek() is the showing screen. top()
     * and settle() expect at least one controller on it.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The request each screen was started with, to hand its result back. */
    private final Map<ActivityController<? extends Activity>, ShadowActivity.IntentForResult> requests = new HashMap<>();
    /** The app's running services, one per class, as the system keeps them. */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** A request that another app on the device answers (the photo chooser, a camera, a crop), and who asked. */
    private ShadowActivity.IntentForResult outside;
    /**
     * The screen that receives the answer to outside. It is set together with outside in settle()
     * and read by the back and photo commands.
     */
    private Activity outsideFrom;
    /** Permission requests waiting for the user, latest first, with the screen that asked. */
    private final Deque<Map.Entry<Activity, ShadowActivity.IntentForResult>> permissionRequests = new ArrayDeque<>();
    /**
     * The action and extras of the framework's permission request intent. settle() recognises a
     * request by the action, and allow or deny answers with names and grant results under these
     * same keys.
     */
    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSIONS_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /**
     * Incremented before each start command, so every onStartCommand across all services gets a
     * distinct start id, the first being 1.
     */
    private int startId;
    /**
     * How many of the shown toasts are already printed; settle() prints only those past this
     * index, so each toast prints once.
     */
    private int toasts;
    /**
     * The last active network seen by the network command, kept so that network on can restore it
     * after off has set the active network to null.
     */
    private NetworkInfo network;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets up the device, picks the command source, starts the launcher unless the first command
     * is start, then runs the commands in order.
     */
    @Test
    public void run() throws Exception {
        // the device's external media directory (the member form keeps its photos there)
        ShadowEnvironment.setExternalStorageState(ShadowEnvironment.addExternalDir("sdcard"), Environment.MEDIA_MOUNTED);
        // its location is on, and it has a camera app
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A resolvable camera activity makes resolving ACTION_IMAGE_CAPTURE find a match. App code
        // that checks for a camera therefore goes on to launch it, and the launch then reaches
        // settle() as an outside request.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        String script = System.getProperty("app.script");
        List<String> commands = new ArrayList<>();
        BufferedReader stdin = System.getProperty("app.stdin") != null
                ? new BufferedReader(new InputStreamReader(System.in)) : null;
        // The script is split on every ';', so no command can contain one. Script commands run
        // first and stdin lines are read after them. With neither a script nor stdin, the commands
        // are a shot, 3.5 s of waiting and a second shot.
        if (script != null) commands.addAll(Arrays.asList(script.split(";")));
        else if (stdin == null) commands.addAll(Arrays.asList("shot", "wait 3500", "shot"));
        // The launcher is started only when the first command is not start. For example, 'click
        // ok;start X' still launches the launcher first, while 'start X;click ok' does not.
        if (commands.isEmpty() || !commands.get(0).trim().startsWith("start ")) {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            // setPackage limits the match to this app's own manifest; null means no launcher
            // activity is declared.
            ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
            if (info == null) throw new IllegalStateException("no launcher activity in the manifest");
            // The resolved names are copied into the intent because start() reads the class from
            // getComponent(), which the launcher intent lacks.
            start(launch.setClassName(info.activityInfo.packageName, info.activityInfo.name));
            // Follows whatever the first screen starts or finishes during creation before any
            // command runs.
            settle();
        }
        // The index runs over the script and then over stdin lines with a '> ' prompt. The loop
        // ends on quit, on end of input (readLine returns null), or at the script's end when there
        // is no stdin.
        for (int i = 0; ; i++) {
            String line;
            if (i < commands.size()) line = commands.get(i);
            else if (stdin != null) { System.out.print("> "); System.out.flush(); line = stdin.readLine(); }
            else break;
            if (line == null || line.trim().equals("quit")) break;
            if (line.isBlank()) continue;
            // A failing command is printed with a '!' prefix and the loop goes on, so one bad
            // command does not end the session.
            try { run(line.trim()); } catch (Exception e) { System.out.println("! " + e); }
        }
    }

    /**
     * stack.peek() returns null on an empty stack, so this throws NullPointerException when no
     * screen is running.
     */
    private Activity top() { return stack.peek().get(); }

    /**
     * Builds and shows the activity named by the intent's component; an intent without a component
     * throws NullPointerException.
     */
    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // With FLAG_ACTIVITY_CLEAR_TOP and an instance of the class on the stack, screens are
        // popped down to and including that instance, and a new one is pushed. For example, stack
        // [Detail, List, Home] (top first) with a CLEAR_TOP start of Home finishes Detail, List
        // and the old Home. The anyMatch check keeps the while loop from emptying the stack.
        // Without the flag, a second instance is simply pushed.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                && stack.stream().anyMatch(c -> c.get().getClass() == type)) {
            while (top().getClass() != type) finish(stack.pop());
            finish(stack.pop()); // a standard screen is made anew
        }
        // setup() drives the new screen through create, start, resume and becoming visible.
        // Nothing here pauses the screen underneath.
        stack.push(Robolectric.buildActivity(type, intent).setup());
        // Runs the main-looper work posted during the lifecycle calls before the start is
        // reported.
        idle();
        System.out.println("= " + type.getSimpleName());
    }

    /**
     * Pauses, stops and destroys the controller and drops its recorded request. Callers pop or
     * remove it from the stack themselves.
     */
    private void finish(ActivityController<? extends Activity> c) {
        c.pause().stop().destroy();
        requests.remove(c);
    }

    /**
     * Runs every task already due on the main looper without advancing its clock. Delayed tasks
     * stay queued until wait advances the clock.
     */
    private void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Follows startActivity/startActivityForResult, finish() and startService, like the system would. */
    private void settle() throws Exception {
        // Each round handles at most one started activity or one finished top screen and then
        // loops again. Chains such as a screen that starts another, which at once finishes, are
        // therefore followed. It returns at the first round with nothing to do, and after ten
        // rounds it stops even if work remains.
        for (int round = 0; round < 10; round++) {
            idle();
            runServices();
            List<Toast> shown = shadowOf(app).getShownToasts();
            for (; toasts < shown.size(); toasts++) {
                // The toast text is read through reflection from the shadow's field named 'text'.
                System.out.println("= toast: " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) { // finished under the top one
                // A lower screen that called finish() is removed without handing back any result;
                // only the top screen's finish takes the result path below.
                if (c != stack.peek() && c.get().isFinishing()) { stack.remove(c); finish(c); }
            }
            Activity top = top();
            // Plain startActivity starts appear here too. The branches below tell them apart by a
            // negative requestCode.
            ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
            // No activity is created for the kernel's package: standIns.kernel.answer builds the
            // result, and it goes straight back to the asking screen.
            if (forResult != null && forResult.intent.getComponent() != null
                    && KernelStandIn.PACKAGE.equals(forResult.intent.getComponent().getPackageName())) {
                KernelStandIn.Answer answer = standIns.kernel.answer(forResult.intent);
                shadowOf(top).receiveResult(forResult.intent, answer.getResultCode(), answer.getData());
                System.out.println("= the kernel answered " + forResult.intent.getComponent().getShortClassName()
                        + " with result " + answer.getResultCode());
                continue;
            }
            // The request is stored against the new controller so that its result can be delivered
            // when it finishes. A plain start stores a negative requestCode, which the finish path
            // skips.
            if (forResult != null && forResult.intent.getComponent() != null
                    && app.getPackageName().equals(forResult.intent.getComponent().getPackageName())) {
                start(forResult.intent);
                requests.put(stack.peek(), forResult);
                continue;
            }
            // The asking screen is kept with the request because the top may change before allow
            // or deny answers it.
            if (forResult != null && PERMISSIONS.equals(forResult.intent.getAction())) {
                permissionRequests.push(Map.entry(top, forResult));
                System.out.println("= asks for " + String.join(", ", forResult.intent.getStringArrayExtra(PERMISSIONS_NAMES)) + " (allow or deny)");
                continue;
            }
            if (forResult != null) { // another app's screen: the user answers it (photo, back) if it returns a result
                // Only a request expecting a result is kept, and it replaces any earlier
                // unanswered one. A plain start into another app is only reported.
                if (forResult.requestCode >= 0) { outside = forResult; outsideFrom = top; }
                System.out.println("= the system opened " + (forResult.intent.getComponent() != null
                        ? forResult.intent.getComponent().flattenToShortString() : forResult.intent.getAction()));
                continue;
            }
            // The finished top screen is destroyed and the one below resumed. If its start
            // expected a result, the code and intent it set are handed back: a child started with
            // request code 7 that called setResult(RESULT_OK, data) gives the parent
            // onActivityResult with 7 and RESULT_OK. The last screen is never popped, so the stack
            // keeps one controller even after that screen finishes.
            if (top.isFinishing() && stack.size() > 1) {
                ShadowActivity.IntentForResult request = requests.get(stack.peek());
                // The child's shadow is taken before destroying it so that its result code and
                // intent can still be read afterwards.
                ShadowActivity child = shadowOf(top);
                finish(stack.pop());
                stack.peek().resume();
                if (request != null && request.requestCode >= 0) {
                    shadowOf(top()).receiveResult(request.intent, child.getResultCode(), child.getResultIntent());
                }
                System.out.println("= back in " + top().getClass().getSimpleName()
                        + (request != null && request.requestCode >= 0 ? " with result " + child.getResultCode() : ""));
                continue;
            }
            // Nothing was started or finished this round, so everything has settled.
            return;
        }
    }

    /** The app's own services: created once, a start command for each startService, destroyed when stopped. */
    @SuppressWarnings("unchecked")
    private void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Starts aimed at other packages, or without a component, are drained and ignored.
            if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) continue;
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> service = services.get(type);
            // One controller per class, created on first start and then reused, so onCreate runs
            // once while every startService brings one onStartCommand with flags 0.
            if (service == null) services.put(type, service = Robolectric.buildService(type, intent).create());
            service.withIntent(intent).startCommand(0, ++startId);
            System.out.println("= service " + type.getSimpleName() + " started");
            if (shadowOf(service.get()).isStoppedBySelf()) stopService(service); // a later start makes a new one
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            // Stops are matched by class. A stop for a class with no running controller passes
            // null, which stopService ignores.
            if (intent.getComponent() != null) stopService(services.get(Class.forName(intent.getComponent().getClassName())));
        }
        // Catches services that called stopSelf outside their start command, during later looper
        // work.
        for (ServiceController<? extends Service> service : new ArrayList<>(services.values())) {
            if (shadowOf(service.get()).isStoppedBySelf()) stopService(service);
        }
    }

    /**
     * The controller is removed from the map before destroy, so a later start of the same class
     * builds a new service.
     */
    private void stopService(ServiceController<? extends Service> service) {
        if (service == null) return;
        services.remove(service.get().getClass());
        service.destroy();
        System.out.println("= service " + service.get().getClass().getSimpleName() + " stopped");
    }

    /**
     * Runs one command against the top screen and its showing dialog, then settles. w holds the
     * verb, the first argument and the unsplit remainder, so 'text name John Smith' gives w[2]
     * 'John Smith'. rest is everything after the verb, used where the argument may contain spaces.
     */
    private void run(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        String rest = line.substring(w[0].length()).trim();
        System.out.println("$ " + line);
        // The whole line is split on whitespace, so extra values cannot contain spaces. This
        // branch settles itself and returns before the shared settle at the end.
        if (w[0].equals("start")) {
            String[] words = line.split("\\s+");
            // The class name must be fully qualified; the package is this app's.
            Intent intent = new Intent().setClassName(app, words[1]);
            for (int i = 2; i < words.length; i++) extra(intent, words[i]);
            start(intent);
            settle();
            return;
        }
        // Both are captured before the command runs; shot looks them up again so it sees the state
        // at that moment.
        Activity a = top();
        Dialog dialog = dialog(a);
        switch (w[0]) {
            case "click": { // the view, or the list row or clickable parent that holds it
                View v = view(a, dialog, rest);
                // Walks up from the found view. The first ancestor whose parent is an AdapterView
                // gets an item click at its position, and nothing else is clicked. Otherwise the
                // nearest clickable view, itself included, is clicked. If neither is found, the
                // found view itself is clicked. The adapter check comes first at each level, so a
                // clickable row is still clicked as a list item.
                for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                    if (p.getParent() instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) p.getParent();
                        int position = list.getPositionForView(p);
                        list.performItemClick(p, position, list.getItemIdAtPosition(position));
                        v = null;
                        break;
                    }
                    if (p.isClickable()) { v = p; break; }
                }
                if (v != null) v.performClick();
                break;
            }
            case "item": { // a list's row, or a view of that row: item LIST_ID POSITION [ID]
                View list = view(a, dialog, w[1]);
                // w[2] holds the position and an optional view id: 'item list 2 delete' gives
                // position 2 and row view 'delete'.
                String[] row = w[2].split("\\s+");
                int position = Integer.parseInt(row[0]);
                // An AdapterView's row is built afresh by the adapter, with no recycled view, and
                // clicked by position; the optional id is ignored here.
                if (list instanceof AdapterView) {
                    AdapterView<?> adapterView = (AdapterView<?>) list;
                    adapterView.performItemClick(adapterView.getAdapter().getView(position, null, adapterView), position,
                            adapterView.getAdapter().getItemId(position));
                } else {
                    // A RecyclerView row must already be laid out.
                    // findViewHolderForAdapterPosition returns null for a position with no holder,
                    // and the dereference then throws.
                    View item = ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
                    (row.length > 1 ? item.findViewById(id(a, row[1])) : item).performClick();
                }
                break;
            }
            case "select": { // a spinner's item, by its text or position; a drop-down view is tapped open and its list's item picked
                View v = view(a, dialog, w[1]);
                AdapterView<?> list;
                if (v instanceof AdapterView) {
                    list = (AdapterView<?>) v;
                } else {
                    // A down and an up at (1,1) in the view, both at the same instant, act as a
                    // tap. idle() lets the popup show, and the first AdapterView found depth-first
                    // in its content is the list.
                    long now = SystemClock.uptimeMillis();
                    v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
                    v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
                    idle();
                    list = find(shadowOf(app).getLatestPopupWindow().getContentView(), AdapterView.class);
                }
                // The match compares String.valueOf of each item, ignoring case, and with several
                // matches the last one wins. If nothing matches, w[2] is parsed as a position:
                // 'select size 3' on a list with no item '3' picks position 3.
                int position = -1;
                for (int i = 0; i < list.getCount(); i++) {
                    if (String.valueOf(list.getItemAtPosition(i)).equalsIgnoreCase(w[2])) position = i;
                }
                if (position < 0) position = Integer.parseInt(w[2]);
                // A Spinner is chosen through setSelection. Any other list, including a
                // drop-down's popup list, gets an item click on a freshly built row.
                if (list instanceof Spinner) list.setSelection(position);
                else list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
                break;
            }
            case "menu": {
                // clickMenuItem reports false when nothing handles the item; an unknown id name
                // throws in id() before that.
                if (!shadowOf(a).clickMenuItem(id(a, w[1]))) System.out.println("! menu item not handled: " + w[1]);
                break;
            }
            case "text": {
                View v = view(a, dialog, w[1]);
                if (!(v instanceof EditText) && !(v instanceof SearchView)) { // a menu item: expand its action view
                    // The first Toolbar found depth-first in the screen is used. The item with the
                    // same id name is expanded so that its action view exists, and that view is
                    // then typed into.
                    androidx.appcompat.widget.Toolbar bar = find(a.getWindow().getDecorView(), androidx.appcompat.widget.Toolbar.class);
                    android.view.MenuItem item = bar.getMenu().findItem(id(a, w[1]));
                    item.expandActionView();
                    v = item.getActionView();
                }
                // setQuery with true also submits the query, as pressing enter would; an EditText
                // only receives the text.
                if (v instanceof SearchView) ((SearchView) v).setQuery(w[2], true);
                else ((EditText) v).setText(w[2]);
                break;
            }
            case "refresh": { // what the end of the pull gesture does
                SwipeRefreshLayout layout = (SwipeRefreshLayout) view(a, dialog, w[1]);
                layout.setRefreshing(true);
                ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
                break;
            }
            case "date": { // set the showing date picker and confirm it
                // The command's month is 1-based but DatePickerDialog's is 0-based, so a month of
                // 03 is passed as 2, March. Without a showing date picker, the cast or call
                // throws.
                String[] d = w[1].split("-");
                ((DatePickerDialog) dialog).updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
                ((DatePickerDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                break;
            }
            case "time": {
                // The hour is the hour of day, 0 to 23, so '14:30' sets half past two in the
                // afternoon.
                String[] t = w[1].split(":");
                ((TimePickerDialog) dialog).updateTime(Integer.parseInt(t[0]), Integer.parseInt(t[1]));
                ((TimePickerDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                break;
            }
            case "allow": case "deny": { // the user answers the latest permission request, the system hands the answer back
                if (permissionRequests.isEmpty()) { System.out.println("! no permission request pending"); break; }
                // The latest request is answered first.
                Map.Entry<Activity, ShadowActivity.IntentForResult> asked = permissionRequests.pop();
                String[] names = asked.getValue().intent.getStringArrayExtra(PERMISSIONS_NAMES);
                // Granting or denying in the app's permission state makes later permission checks
                // agree with the answer. The result carries one entry per name, all the same,
                // under RESULT_OK.
                int[] results = new int[names.length];
                if (w[0].equals("allow")) shadowOf(app).grantPermissions(names);
                else shadowOf(app).denyPermissions(names);
                Arrays.fill(results, w[0].equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                shadowOf(asked.getKey()).receiveResult(asked.getValue().intent, Activity.RESULT_OK,
                        new Intent().putExtra(PERMISSIONS_NAMES, names).putExtra(PERMISSIONS_RESULTS, results));
                break;
            }
            // rest is used so that the path may contain spaces.
            case "photo": answerWithPhoto(new File(rest)); break;
            case "gps": {
                // 'gps 1.5,2.5' gives latitude 1.5 and longitude 2.5; the pair must contain no
                // space because only w[1] is read. The location is stamped with the current time
                // and reported on the GPS provider.
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(w[1].split(",")[0]));
                fix.setLongitude(Double.parseDouble(w[1].split(",")[1]));
                fix.setTime(System.currentTimeMillis());
                shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
                break;
            }
            case "network": {
                // The current active network is remembered whenever one exists. Any word other
                // than 'off' restores the remembered network, so 'on' after 'off' brings back the
                // one that was active before.
                NetworkInfo on = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
                if (on != null) network = on;
                shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(w[1].equals("off") ? null : network);
                break;
            }
            // 'none' clears the card with null; any other word is passed on unchanged as the RID.
            case "card": standIns.kernel.setCardRid(w[1].equals("none") ? null : w[1]); break;
            // 'none' passes null; any other word is passed on unchanged.
            case "bio": standIns.kernel.setBiometricsOf(w[1].equals("none") ? null : w[1]); break;
            // Priority runs from a pending other-app request, to the showing dialog, to the
            // screen. If the screen's back finishes it, settle() returns its result to the screen
            // below.
            case "back": {
                if (outside != null) { // leaves the other app's screen without an answer
                    shadowOf(outsideFrom).receiveResult(outside.intent, Activity.RESULT_CANCELED, null);
                    outside = null;
                } else if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    a.onBackPressed();
                }
                break;
            }
            case "wait": { // the app's timers run on the looper's clock, its network on real time: advance both
                // Each step advances the looper clock by 10 ms, sleeps 10 ms of real time and
                // settles, so 'wait 3500' takes about 350 steps. The loop is bounded by real time,
                // and settle also takes time, so the looper clock may advance less than the
                // requested span.
                long end = System.currentTimeMillis() + Long.parseLong(w[1]);
                while (System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                    Thread.sleep(10);
                    settle();
                }
                break;
            }
            // The name is one word and defaults to the screen class's simple name, so repeated
            // unnamed shots of one screen overwrite one file.
            case "shot": shot(top(), dialog(top()), w.length > 1 ? w[1] : top().getClass().getSimpleName()); break;
            case "dump": {
                // Dialog views are printed one level deeper, under a 'dialog:' line.
                dump(a.getWindow().getDecorView(), 0);
                if (dialog != null) { System.out.println("dialog:"); dump(dialog.getWindow().getDecorView(), 1); }
                break;
            }
            // An unknown command still falls through to the settle below.
            default: System.out.println("! unknown command " + w[0]);
        }
        settle();
    }

    /** The user picks the file in the chooser's gallery (its uri comes back), or takes it with the camera (written to the asked output). */
    private void answerWithPhoto(File file) throws Exception {
        // A chooser is unwrapped to the intent it wraps in EXTRA_INTENT, so the answer follows
        // what was actually asked.
        if (outside == null) throw new IllegalStateException("no chooser or camera is open");
        Intent asked = outside.intent;
        if (Intent.ACTION_CHOOSER.equals(asked.getAction())) asked = asked.getParcelableExtra(Intent.EXTRA_INTENT);
        // By default the answer is the file's uri as data, as a gallery pick returns.
        Intent data = new Intent().setData(Uri.fromFile(file));
        Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A capture answer replaces that data. Without EXTRA_OUTPUT, the decoded bitmap goes in
        // the 'data' extra; with it, no extra is added and the file itself is written to that uri.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
            data = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (output == null) data.putExtra("data", BitmapFactory.decodeFile(file.getPath()));
        }
        // The file is copied through the content resolver to any requested EXTRA_OUTPUT uri,
        // whether the request was a capture or not.
        if (output != null) {
            try (OutputStream out = app.getContentResolver().openOutputStream(output)) { Files.copy(file.toPath(), out); }
        }
        // The pending request is cleared before the result is delivered, so a second photo or back
        // finds nothing left to answer.
        ShadowActivity.IntentForResult answeredRequest = outside;
        outside = null;
        shadowOf(outsideFrom).receiveResult(answeredRequest.intent, Activity.RESULT_OK, data);
    }

    /** The latest dialog showing over this screen. */
    private static Dialog dialog(Activity a) {
        // Walks the shown dialogs newest first, unwrapping ContextWrappers until an Activity or a
        // plain context is reached. It returns the first dialog still showing whose owner is this
        // screen; dialogs no longer showing are skipped.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            if (owner == a && shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /**
     * 'count:int=3' puts the int 3 under 'count'. A missing or unrecognised type, as in
     * 'x:float=1', puts the string value. A word without '=' makes kv[1] throw.
     */
    private static void extra(Intent intent, String word) {
        String[] kv = word.split("=", 2);
        String[] key = kv[0].split(":");
        String type = key.length > 1 ? key[1] : "";
        if (type.equals("int")) intent.putExtra(key[0], Integer.parseInt(kv[1]));
        else if (type.equals("long")) intent.putExtra(key[0], Long.parseLong(kv[1]));
        else if (type.equals("bool")) intent.putExtra(key[0], Boolean.parseBoolean(kv[1]));
        else intent.putExtra(key[0], kv[1]);
    }

    private static int id(Activity a, String name) {
        // getIdentifier returns 0 when no id has that name, which is turned into an error naming
        // it.
        int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        return id;
    }

    /** A view by its id (the app's or Android's) or by its text: in the showing dialog, then on the screen. */
    private static View view(Activity a, Dialog dialog, String name) {
        // Within each root, the app's id is tried, then Android's, then visible text ignoring
        // case. The dialog is searched fully before the screen, so text in the dialog wins over an
        // id on the screen.
        int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
        int androidId = a.getResources().getIdentifier(name, "id", "android");
        for (View root : dialog != null ? List.of(dialog.getWindow().getDecorView(), a.getWindow().getDecorView())
                : List.of(a.getWindow().getDecorView())) {
            View v = id != 0 ? root.findViewById(id) : null;
            if (v == null && androidId != 0) v = root.findViewById(androidId);
            if (v == null) v = withText(root, name);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view " + name + " on this screen");
    }

    /**
     * Depth-first search for a whole-text match, ignoring case. Invisible or gone views are
     * skipped along with all their children. Buttons match too, being TextViews.
     */
    private static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first, pre-order, with the root itself checked first. The first instance of the type
     * is returned regardless of visibility.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The screen, with the showing dialog drawn over it in the middle. */
    private static void shot(Activity a, Dialog dialog, String name) throws Exception {
        // The bitmap has the decor view's laid-out size; at w360dp-h640dp and xhdpi, 2 px per dp,
        // the screen is 720 by 1280 pixels.
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            // Dims the screen under the dialog with black at alpha 0x99, that is 153 of 255.
            canvas.drawColor(0x99000000);
            // Centres the dialog: with a screen 720 wide and a dialog 600 wide, the offset is 60.
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        // The path is relative to the working directory, and a file with the same name is
        // overwritten.
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot " + out.getAbsolutePath());
    }

    /**
     * Prints one line per visible view, indented two spaces per level: the class, the id name
     * after '#', the text in quotes, the content description in brackets and any error after '!'.
     * Invisible or gone views and their children are left out.
     */
    private static void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder s = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // An id with no resource entry makes getResourceEntryName throw; such a view is
            // printed without an id name.
            try { s.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception ignored) { }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) s.append(" \"").append(((TextView) v).getText()).append('"');
        if (v.getContentDescription() != null) s.append(" [").append(v.getContentDescription()).append(']');
        if (v instanceof TextView && ((TextView) v).getError() != null) s.append(" ! ").append(((TextView) v).getError());
        System.out.println(s);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
