package com.valtavik.kyazanga.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import kernel.KernelStandIn;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as the host does, with the stand-ins running, follows its own activity starts and
 * results (the kernel stand-in answers the kernel's screens), and runs commands from -Dapp.script (';'-separated) or standard input (-Dapp.stdin=true):
 *   start CLASS [KEY=VALUE | KEY:int=N | KEY:long=N | KEY:bool=B ...]   (an activity with extras)
 *   click ID | item LIST_ID POSITION | menu ID | text ID TEXT | back | wait MS | shot [NAME] | dump | quit
 * With no start command it starts the manifest's launcher; with no commands at all it lets the first
 * screen run for 3.5 s and writes a PNG of the screen before and after (target/screenshots/).
 * Not a test (its name doesn't end in Test): build-tools/run-app.sh, or mvn test -Dtest=RunApp -Dapp.script='...'
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    @Rule
    public StandIns standIns = new StandIns();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        // the device's external media directory (the member form keeps its photos there)
        ShadowEnvironment.setExternalStorageState(ShadowEnvironment.addExternalDir("sdcard"), Environment.MEDIA_MOUNTED);
        String script = System.getProperty("app.script");
        List<String> commands = new ArrayList<>();
        BufferedReader stdin = System.getProperty("app.stdin") != null
                ? new BufferedReader(new InputStreamReader(System.in)) : null;
        if (script != null) commands.addAll(Arrays.asList(script.split(";")));
        else if (stdin == null) commands.addAll(Arrays.asList("shot", "wait 3500", "shot"));
        if (commands.isEmpty() || !commands.get(0).trim().startsWith("start ")) {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
            if (info == null) throw new IllegalStateException("no launcher activity in the manifest");
            start(launch.setClassName(info.activityInfo.packageName, info.activityInfo.name));
        }
        for (int i = 0; ; i++) {
            String line;
            if (i < commands.size()) line = commands.get(i);
            else if (stdin != null) { System.out.print("> "); System.out.flush(); line = stdin.readLine(); }
            else break;
            if (line == null || line.trim().equals("quit")) break;
            if (line.isBlank()) continue;
            try { run(line.trim()); } catch (Exception e) { System.out.println("! " + e); }
        }
    }

    private Activity top() { return stack.peek().get(); }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.push(Robolectric.buildActivity(type, intent).setup());
        idle();
        System.out.println("= " + type.getSimpleName());
    }

    private void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Follows startActivity/startActivityForResult and finish(), like the system would. */
    private void settle() throws Exception {
        for (int round = 0; round < 10; round++) {
            idle();
            Activity top = top();
            ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
            if (forResult != null && forResult.intent.getComponent() != null
                    && KernelStandIn.PACKAGE.equals(forResult.intent.getComponent().getPackageName())) {
                KernelStandIn.Answer answer = standIns.kernel.answer(forResult.intent);
                shadowOf(top).receiveResult(forResult.intent, answer.getResultCode(), answer.getData());
                System.out.println("= the kernel answered " + forResult.intent.getComponent().getShortClassName()
                        + " with result " + answer.getResultCode());
                continue;
            }
            if (forResult != null && forResult.intent.getComponent() != null) {
                start(forResult.intent);
                Activity child = top();
                if (child.isFinishing()) {
                    ShadowActivity s = shadowOf(child);
                    stack.pop().pause().stop().destroy();
                    shadowOf(top()).receiveResult(forResult.intent, s.getResultCode(), s.getResultIntent());
                    System.out.println("= back in " + top().getClass().getSimpleName() + " with result " + s.getResultCode());
                }
                continue;
            }
            if (top.isFinishing() && stack.size() > 1) {
                stack.pop().pause().stop().destroy();
                stack.peek().resume();
                System.out.println("= back in " + top().getClass().getSimpleName());
                continue;
            }
            return;
        }
    }

    private void run(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        System.out.println("$ " + line);
        if (w[0].equals("start")) {
            String[] words = line.split("\\s+");
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), words[1]);
            for (int i = 2; i < words.length; i++) extra(intent, words[i]);
            start(intent);
            settle();
            return;
        }
        Activity a = top();
        switch (w[0]) {
            case "click": view(a, w[1]).performClick(); break;
            case "item": {
                RecyclerView list = (RecyclerView) view(a, w[1]);
                list.findViewHolderForAdapterPosition(Integer.parseInt(w[2])).itemView.performClick();
                break;
            }
            case "menu": {
                if (!shadowOf(a).clickMenuItem(id(a, w[1]))) System.out.println("! menu item not handled: " + w[1]);
                break;
            }
            case "text": {
                View v = view(a, w[1]);
                if (!(v instanceof EditText) && !(v instanceof SearchView)) { // a menu item: expand its action view
                    androidx.appcompat.widget.Toolbar bar = find(a.getWindow().getDecorView(), androidx.appcompat.widget.Toolbar.class);
                    android.view.MenuItem item = bar.getMenu().findItem(id(a, w[1]));
                    item.expandActionView();
                    v = item.getActionView();
                }
                if (v instanceof SearchView) ((SearchView) v).setQuery(w[2], true);
                else ((EditText) v).setText(w[2]);
                break;
            }
            case "back": ((androidx.activity.ComponentActivity) a).getOnBackPressedDispatcher().onBackPressed(); break;
            case "wait": { // the app's timers run on the looper's clock, its network on real time: advance both
                long end = System.currentTimeMillis() + Long.parseLong(w[1]);
                while (System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                    Thread.sleep(10);
                    settle();
                }
                break;
            }
            case "shot": shot(top(), w.length > 1 ? w[1] : top().getClass().getSimpleName()); break;
            case "dump": dump(a.getWindow().getDecorView(), 0); break;
            default: System.out.println("! unknown command " + w[0]);
        }
        settle();
    }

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
        int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        return id;
    }

    private static View view(Activity a, String name) {
        View v = a.findViewById(id(a, name));
        if (v == null) throw new IllegalArgumentException("no view " + name + " on this screen");
        return v;
    }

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

    private static void shot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot " + out.getAbsolutePath());
    }

    private static void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder s = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try { s.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception ignored) { }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) s.append(" \"").append(((TextView) v).getText()).append('"');
        if (v.getContentDescription() != null) s.append(" [").append(v.getContentDescription()).append(']');
        System.out.println(s);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
