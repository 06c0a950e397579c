/*
 * Drives the app under Robolectric through its settings screen and its files screen, then checks
 * what the main sheet, the edit screen and the static state show afterwards. Every test begins
 * from the state that start() writes: one row in which Ann scores 5 and the second player -3, with
 * the settings saved to the app preferences before MainActivity starts. The helpers files, slot
 * and rows open the files screen in a chosen mode, tap a slot and return to main, and count the
 * sheet's rows. They use the main field, so a test can call them only after start() has run.
 */
package de.ralrolio.scoresheetsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import de.ralrolio.spielblock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

/** The settings screen, and saving and loading sheets and settings in slots. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFilesTest {
    private MainActivity main;

    /**
     * Static state is reset first, so values left by an earlier test do not carry over. The row is
     * added while blockDataLine holds 5 and -3, and the line is zeroed afterwards. Saving with -1
     * writes to the preferences that App.prefs() returns.
     */
    @Before
    public void start() {
        App.restart();
        Statics.playername[0] = "Ann";
        Statics.blockDataLine[0] = 5;
        Statics.blockDataLine[1] = -3;
        Statics.appSBAdapter.blockData.addDiffLine();
        Arrays.fill(Statics.blockDataLine, 0);
        Statics.savePref(App.prefs(), -1);
        main = App.startMain();
    }

    @Test
    public void settingsChangeTheSheet() {
        SettingsActivity settings = App.open(main, R.id.menuSettings, SettingsActivity.class).get();
        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // Each pair is a preference key and the text typed into it. The "x" for line space is not
        // a number, and the checks below show how it is read.
        String[][] texts = {{"SET_MAIN_GOAL", "20"}, {"SET_MAIN_STARTVAL", "1"}, {"SET_SHOW_LINESPACE", "x"},
                {"SET_EDIT_SHOW_CUSTOM1", "7"}};
        for (String[] text : texts)
            ((EditTextPreference) screen.findPreference(text[0])).setText(text[1]);
        String[] off = {"SET_SHOW_ROWNR", "SET_SHOW_SINGLE", "SET_MINUS_RED", "SET_SHOW_GEBER", "SET_EDIT_SHOW_MINUS",
                "SET_ENTRY_CAN_BE_MINUS"};
        for (String key : off)
            ((CheckBoxPreference) screen.findPreference(key)).setChecked(false);
        String[] on = {"KEEP_DISPLAY", "SET_ENTRY_NULLSUM"};
        for (String key : on)
            ((CheckBoxPreference) screen.findPreference(key)).setChecked(true);
        // The summaries follow the new values: the goal 20 reads as "20 points", and the
        // non-number line space reads as "none".
        assertEquals("20 points", screen.findPreference("SET_MAIN_GOAL").getSummary());
        assertEquals("none", screen.findPreference("SET_SHOW_LINESPACE").getSummary());
        // The checks below run only after the settings screen is closed and main is back in front.
        settings.onBackPressed();
        App.back(main, settings);

        // totals from the start value 1, no row numbers, no sum line, minus not red
        assertEquals("6", App.cell(main, 0, R.id.dat1_view).getText().toString());
        // -2 is the start value 1 plus -3. With minus red off, it keeps the plus colour.
        assertEquals("-2", App.cell(main, 0, R.id.dat2_view).getText().toString());
        assertEquals(ContextCompat.getColor(main, R.color.main_adapter_textPlus), App.cell(main, 0, R.id.dat2_view).getCurrentTextColor());
        assertEquals(View.GONE, main.findViewById(R.id.tvRowNrMain).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.LinLBottom).getVisibility());
        // The distance to the goal is 20 minus each total: 20 - 6 = 14 and 20 - (-2) = 22.
        assertEquals("14", App.text(main, R.id.tvToGoal0));
        assertEquals("22", App.text(main, R.id.tvToGoal1));
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // With SET_SHOW_GEBER off, the second player's header keeps the plain header background
        // and does not take the dealer colour.
        assertEquals(ContextCompat.getColor(main, R.color.main_header_backgr), App.background(main, R.id.nam2_view));
        assertEquals(0, Statics.setShowLineSpace);
        // Null sum was checked on, yet it stays false, because SET_ENTRY_CAN_BE_MINUS is off and
        // null sum needs minus.
        assertFalse(Statics.setEntryNullsum);

        EditActivity edit = App.open(main, R.id.menuAdd, EditActivity.class).get();
        // With SET_EDIT_SHOW_MINUS off, the edit screen hides buttonChs, and custom button 0 shows
        // the 7 typed above.
        assertEquals(View.GONE, edit.findViewById(R.id.buttonChs).getVisibility());
        assertEquals("7", App.text(edit, R.id.btnNumb0));
    }

    /**
     * Opens the files screen from main's menu and clicks the given toggle, which picks saving or
     * loading of either a sheet or settings. It returns the screen so the caller can tap further.
     */
    private SaveActivity files(int mode) {
        SaveActivity files = App.open(main, R.id.menuFile, SaveActivity.class).get();
        files.findViewById(mode).performClick();
        return files;
    }

    /** Taps a slot of the files screen and hands its result back, saving after its short delay. */
    private void slot(SaveActivity files, int slot) {
        files.findViewById(slot).performClick();
        App.idle(700);
        App.back(main, files);
    }

    /**
     * Counts the rows that main's sheet list currently holds.
     */
    private int rows() {
        return ((ListView) main.findViewById(R.id.times_list)).getCount();
    }

    @Test
    public void sheetsAndSettingsInSlots() throws Exception {
        Statics.setGoal = 50;
        SaveActivity files = files(R.id.tbSaveSheet);
        assertTrue(App.text(files, R.id.edFileName).endsWith(" (1×4)"));
        slot(files, R.id.BtnSlot1);
        files = files(R.id.tbSaveSheet);
        ((EditText) files.findViewById(R.id.edFileName)).setText("Game B");
        slot(files, R.id.BtnSlot2);
        files = files(R.id.tbSaveSheet);
        assertEquals("Game B", App.text(files, R.id.BtnSlot2));
        // In save mode an occupied slot is disabled and a free one such as slot 3 stays enabled.
        assertFalse(files.findViewById(R.id.BtnSlot2).isEnabled());
        assertTrue(files.findViewById(R.id.BtnSlot3).isEnabled());

        // clear the sheet, then load slot 2 back
        shadowOf(main).clickMenuItem(R.id.menuClearAll);
        App.press(DialogInterface.BUTTON_POSITIVE);
        // The name and goal are cleared by hand, so the checks after loading show they came from
        // slot 2.
        Statics.playername[0] = "";
        Statics.setGoal = 0;
        slot(files(R.id.tbLoadSheet), R.id.BtnSlot2);
        assertEquals(1, rows());
        assertEquals("Ann", App.text(main, R.id.nam1_view));
        // 45 is the goal 50 less Ann's 5, so loading the sheet slot brought the goal back along
        // with the row.
        assertEquals("45", App.text(main, R.id.tvToGoal0));

        // settings in slot 3: they come back, the rows stay
        files = files(R.id.tbSavePref);
        ((EditText) files.findViewById(R.id.edFileName)).setText("Rules");
        slot(files, R.id.BtnSlot3);
        Statics.setGoal = 0;
        // Loading the settings slot restores the goal 50 but leaves the one row in place.
        slot(files(R.id.tbLoadPref), R.id.BtnSlot3);
        assertEquals(50, Statics.setGoal);
        assertEquals(1, rows());

        // a slot that holds the older .bin sheet: loading asks first, the sheet has rows
        short[][] old = new short[BlockData.OLD_MAXROWS][10];
        old[0][0] = 9;
        old[1][0] = 7;
        // Slot button 4 reads result3.bin and preference file PREF_FILE + 3, so the file indexes
        // run one below the button numbers. Mode 0 is Context.MODE_PRIVATE.
        try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(Statics.context.openFileOutput("result3.bin", 0)))) {
            out.writeObject(old);
        }
        Statics.context.getSharedPreferences(Statics.PREF_FILE + 3, Context.MODE_PRIVATE).edit()
                .putString(Statics.PREF_NAME, "Old").putInt(Statics.PREF_NR_ROWS, 2).commit();
        files = files(R.id.tbLoadSheet);
        files.findViewById(R.id.BtnSlot4).performClick();
        // Confirms the dialog that loading this older slot opens. Main then shows two rows,
        // matching the count stored under PREF_NR_ROWS.
        App.press(DialogInterface.BUTTON_POSITIVE);
        App.back(main, files);
        assertEquals(2, rows());
        assertEquals("7", App.text(main, R.id.tvSum0));

        // delete slot 2: empty again and free for saving
        files = files(R.id.tbSaveSheet);
        // Deleting also asks for confirmation. Afterwards the slot reads "empty" and is enabled
        // again for saving.
        files.findViewById(R.id.BtnSlotDel2).performClick();
        App.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("empty", App.text(files, R.id.BtnSlot2));
        assertTrue(files.findViewById(R.id.BtnSlot2).isEnabled());
    }

    @Test
    public void preferencesRoundTrip() {
        Statics.addFavourite("Ann");
        Statics.setGoal = 300;
        Statics.setShowLineSpace = 150;
        Statics.setEntryNullsum = true;
        Statics.set_editShowCustom2 = "-5";
        // -1 targets the app preferences, 2 targets sheet slot 2 and 102 targets settings slot 2.
        // The settings slots are numbered 100 above the sheet slots, as saved_prefs[2] reading
        // "Rules" confirms below.
        Statics.savePref(App.prefs(), -1);
        Statics.prefName = "Sheet";
        Statics.savePref(null, 2);
        Statics.prefName = "Rules";
        Statics.savePref(null, 102);

        Statics.setGoal = 0;
        Statics.playername[0] = "Bob";
        Statics.appSBAdapter.setCount(0);
        // Settings slot 102 brings back the goal and the custom text but not the name or the rows,
        // so Bob and the empty count remain. The line space comes back as 99, not 150.
        Statics.loadPref(null, 102);
        assertEquals(300, Statics.setGoal);
        assertEquals(99, Statics.setShowLineSpace);
        assertEquals("-5", Statics.set_editShowCustom2);
        assertEquals("Bob", Statics.playername[0]);
        assertEquals(0, Statics.appSBAdapter.getCount());
        // Sheet slot 2 restores the name, its one row and the null sum setting.
        Statics.loadPref(null, 2);
        assertEquals("Ann", Statics.playername[0]);
        assertEquals(1, Statics.appSBAdapter.getCount());
        assertTrue(Statics.setEntryNullsum);
        Arrays.fill(Statics.favourite_names, "");
        // The favourites are cleared here and come back only from the -1 preferences written at
        // the start of this test.
        Statics.loadPref(App.prefs(), -1);
        assertEquals("Ann", Statics.favourite_names[0]);

        // string-typed values that are not numbers fall back to 0; null sum needs minus and several scorers
        App.prefs().edit().putString(Statics.PREF_SET_MAIN_GOAL, "x").putString(Statics.PREF_SET_MAIN_STARTVAL, "")
                .putBoolean(Statics.PREF_SET_ENTRY_ONLY_ONE, true).commit();
        Statics.loadPref(App.prefs(), -1);
        assertEquals(0, Statics.setGoal);
        assertEquals(0, Statics.setStartVal);
        assertFalse(Statics.setEntryNullsum);

        Statics.getSavedGameInfo();
        assertTrue(Statics.exist_saved_games[2]);
        assertEquals("Rules", Statics.saved_prefs[2]);
        // Index 1 stays false because no sheet was saved to slot 1.
        assertFalse(Statics.exist_saved_games[1]);
        // Both sheet slot 2 and settings slot 102 are removed, so neither flag at index 2 stays
        // set.
        Statics.removeGamePref(2);
        Statics.removeGamePref(102);
        Statics.getSavedGameInfo();
        assertFalse(Statics.exist_saved_games[2]);
        assertFalse(Statics.exist_saved_prefs[2]);
    }
}
