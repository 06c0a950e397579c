package de.ralrolio.scoresheetsimple;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.ralrolio.spielblock.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/** Test helper: starts the app as Android does and joins its screens as Android would. */
class App {
    /**
     * A new process: Robolectric keeps the classes' static fields between tests, so the ones that
     * a process starts without are reset before the application's onCreate loads the saved state.
     */
    static void restart() {
        Statics.initialized = false;
        Statics.useLastInp = false;
        Statics.keepLastResult = false;
        Statics.editContiniousInput = false;
        Arrays.fill(Statics.lastInp, 0);
        Arrays.fill(Statics.blockDataLine, 0);
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** The launcher activity that the manifest names, started with its launch intent. */
    static MainActivity startMain() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Clicks a menu item of the main screen and starts the screen that it asks for. */
    static <T extends Activity> ActivityController<T> open(Activity from, int menuId, Class<T> type) {
        shadowOf(from).clickMenuItem(menuId);
        return started(from, type);
    }

    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("not started: " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    static void back(Activity from, Activity finished) {
        if (!finished.isFinishing())
            throw new AssertionError(finished.getClass().getSimpleName() + " has not finished");
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        ShadowActivity result = shadowOf(finished);
        shadowOf(from).receiveResult(request.intent, result.getResultCode(), result.getResultIntent());
        idle(100); // a frame: the lists lay out their rows
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Presses a button of the latest dialog. */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(0);
    }

    static int background(Activity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    /** Types a value into the entry window and assigns it with a player's button. */
    static void type(Activity edit, String value, int playerButton) {
        ((EditText) edit.findViewById(R.id.editTextNum)).setText(value);
        edit.findViewById(playerButton).performClick();
    }

    /** A cell of a row that the main screen's list shows. */
    static TextView cell(Activity main, int row, int id) {
        return ((ListView) main.findViewById(R.id.times_list)).getChildAt(row).findViewById(id);
    }

    /** The shared preferences that the app saves its sheet's settings to. */
    static SharedPreferences prefs() {
        return Statics.context.getSharedPreferences(Statics.PREF_FILE, Context.MODE_PRIVATE);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
