/*
 * Walks the entry window opened from the main menu: entering values with the number pad, sign key
 * and add mode, the rules that refuse OK, interim results, continuous input and cancel. Values are
 * assigned per player with the BtnAddVal buttons, OK is the menuEditOK item, and ok reports
 * acceptance by whether the window is finishing. App.back then hands the result to the main screen
 * before its list, sums and dealer color are read. The last test checks BlockData.addDiffLine
 * directly.
 */
package de.ralrolio.scoresheetsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.ralrolio.spielblock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A new round from the entry window, its rules, interim result and continuous input. */
@RunWith(RobolectricTestRunner.class)
public class NewRoundTest {
    private MainActivity main;

    @Before
    public void start() {
        App.restart();
        main = App.startMain();
    }

    private EditActivity add() {
        return App.open(main, R.id.menuAdd, EditActivity.class).get();
    }

    private static void click(Activity edit, int id) {
        edit.findViewById(id).performClick();
    }

    /** Taps a key of the number pad. */
    private static void key(Activity edit, String label) {
        TableLayout pad = edit.findViewById(R.id.tlNumPad);
        // Every row and key is scanned and every key whose text matches is clicked, not only the
        // first.
        for (int r = 0; r < pad.getChildCount(); r++) {
            TableRow row = (TableRow) pad.getChildAt(r);
            for (int k = 0; k < row.getChildCount(); k++)
                if (((TextView) row.getChildAt(k)).getText().toString().equals(label))
                    row.getChildAt(k).performClick();
        }
    }

    private static boolean ok(Activity edit) {
        shadowOf(edit).clickMenuItem(R.id.menuEditOK);
        // A refused OK leaves the window open, so isFinishing tells acceptance from refusal.
        return edit.isFinishing();
    }

    @Test
    public void newRoundIsAddedShownAndSaved() {
        // The custom value 25: btnNumb0 below must put it into the field, since the first player
        // ends at 12 + 25 = 37.
        Statics.set_editShowCustom1 = "25";
        EditActivity edit = add();
        assertEquals("New round", edit.getTitle().toString());
        key(edit, "1");
        key(edit, "2");
        click(edit, R.id.BtnAddVal01);
        // Assigning leaves the entry in the field, so the sign key turns the 12 into -12.
        click(edit, R.id.buttonChs);
        assertEquals("-12", App.text(edit, R.id.editTextNum));
        click(edit, R.id.BtnAddVal02);
        // In add mode a value is added to the player's current one instead of replacing it.
        click(edit, R.id.toggleBtnAdd);
        assertEquals("Add value to player", App.text(edit, R.id.TVsetorsum));
        click(edit, R.id.btnNumb0);
        click(edit, R.id.BtnAddVal01);
        assertEquals("37", App.text(edit, R.id.TVSum01));
        key(edit, "C");
        assertEquals("", App.text(edit, R.id.editTextNum));
        App.type(edit, "5", R.id.BtnAddVal03);
        assertTrue(ok(edit));
        App.back(main, edit);

        assertEquals(1, ((ListView) main.findViewById(R.id.times_list)).getCount());
        assertEquals("37", App.text(main, R.id.tvSum0));
        assertEquals("-12", App.text(main, R.id.tvSum1));
        assertEquals("5", App.text(main, R.id.tvSum2));
        // one round dealt: the second player deals next
        assertEquals(ContextCompat.getColor(main, R.color.main_dealer_backgr), App.background(main, R.id.nam2_view));
        // The restart resets the static state and reloads it, so the round and its sum must come
        // from saved data.
        App.restart();
        main = App.startMain();
        assertEquals(1, ((ListView) main.findViewById(R.id.times_list)).getCount());
        assertEquals("37", App.text(main, R.id.tvSum0));
    }

    @Test
    public void okIsRefusedByTheEntryRules() {
        Statics.set_editShowInterimBtn = true;
        Statics.set_editShowContBtn = true;
        // The rules are static settings read by the entry window; each step below adds one rule,
        // and the top label and a toast name the one that blocks.
        Statics.setEntryCanBeZero = false;
        EditActivity edit = add();
        // With every value zero, OK is refused and the window stays open.
        assertFalse(ok(edit));
        assertEquals("OK disabled: all values are zero", App.text(edit, R.id.tvOKdisabledTop));
        assertEquals("A round of zeros is not allowed", ShadowToast.getTextOfLatestToast());

        Statics.setEntryNullsum = true;
        // 5 ends the all-zero round, but the null-sum rule now needs the values to add up to zero.
        App.type(edit, "5", R.id.BtnAddVal01);
        assertFalse(ok(edit));
        assertEquals("OK disabled: the sum of the round is not zero", App.text(edit, R.id.tvOKdisabledTop));
        assertEquals("The values must add up to zero", ShadowToast.getTextOfLatestToast());

        Statics.setEntryCanBeMinus = false;
        // -5 makes the sum zero, so now the ban on negatives blocks OK.
        App.type(edit, "-5", R.id.BtnAddVal02);
        assertFalse(ok(edit));
        assertEquals("OK disabled: negative values are not allowed", App.text(edit, R.id.tvOKdisabledTop));
        assertEquals("Negative values are not allowed", ShadowToast.getTextOfLatestToast());

        // only one scores: a value for one player clears the others
        Statics.setEntryOnlyOne = true;
        App.type(edit, "3", R.id.BtnAddVal03);
        assertEquals("0", App.text(edit, R.id.TVaddVal01));
        assertEquals("0", App.text(edit, R.id.TVaddVal02));

        // the rules hold for rounds, not for interim results
        Statics.setEntryNullsum = false;
        click(edit, R.id.toggleBtnCont);
        // With no rule blocking, the same top label names the active modes instead.
        assertEquals("Continuous input", App.text(edit, R.id.tvOKdisabledTop));
        click(edit, R.id.toggleBtnInterim);
        assertEquals("Interim result, continuous input", App.text(edit, R.id.tvOKdisabledTop));
        click(edit, R.id.toggleBtnCont);
        assertEquals("Interim result", App.text(edit, R.id.tvOKdisabledTop));
        // -4 breaks the negative rule, yet OK is accepted because an interim result is exempt.
        App.type(edit, "-4", R.id.BtnAddVal03);
        assertTrue(ok(edit));
    }

    @Test
    public void interimResultAndContinuousInput() {
        Statics.set_editShowInterimBtn = true;
        Statics.set_editShowContBtn = true;
        EditActivity edit = add();
        App.type(edit, "8", R.id.BtnAddVal01);
        click(edit, R.id.toggleBtnInterim);
        assertTrue(ok(edit));
        App.back(main, edit);
        // An interim result adds no row; it shows in the interim panel.
        assertEquals(0, ((ListView) main.findViewById(R.id.times_list)).getCount());
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.LinLInterim).getVisibility());
        assertEquals("8", App.text(main, R.id.tvInterim0));

        edit = add();
        // The next window starts from the interim values.
        assertEquals("8", App.text(edit, R.id.TVaddVal01));
        click(edit, R.id.toggleBtnInterim);
        click(edit, R.id.toggleBtnCont);
        // Interim off and continuous input on: OK stores a real round and the interim panel goes
        // away.
        assertTrue(ok(edit));
        App.back(main, edit);
        assertEquals(1, ((ListView) main.findViewById(R.id.times_list)).getCount());
        assertEquals("8", App.text(main, R.id.tvSum0));
        assertEquals(android.view.View.GONE, main.findViewById(R.id.LinLInterim).getVisibility());
        // Continuous input does not reopen the entry window at once.
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
        // Within 700 ms a new entry window has been started; App.started fails if none was.
        App.idle(700);
        App.started(main, EditActivity.class);
    }

    @Test
    public void cancelKeepsTheLine() {
        EditActivity edit = add();
        App.type(edit, "6", R.id.BtnAddVal02);
        shadowOf(edit).clickMenuItem(R.id.menuEditCancel);
        App.back(main, edit);
        assertEquals(0, ((ListView) main.findViewById(R.id.times_list)).getCount());
        // A cancelled window's values are kept and offered by the next one.
        assertEquals("6", App.text(add(), R.id.TVaddVal02));
    }

    @Test
    public void addDiffLineKeepsRunningTotals() {
        BlockData data = new BlockData();
        data.clearall();
        Statics.blockDataLine[0] = 5;
        data.addDiffLine();
        Statics.blockDataLine[0] = -2;
        data.addDiffLine();
        // Running total 5 + (-2) = 3, while the round's own value stays -2.
        assertEquals(3, data.getDat(1, 0));
        assertEquals(-2, data.getDatDiff(1, 0));
        // On a sheet filled to MAXROWS, addDiffLine adds no further row.
        data.setRowCount(BlockData.MAXROWS);
        data.addDiffLine();
        assertEquals(BlockData.MAXROWS, data.getRowCount());
    }
}
