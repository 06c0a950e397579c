/*
 * Drives editing, inserting and deleting rounds through the main screen's row context menu and
 * menu items, and checks BlockData's line operations on their own. start builds a three-round
 * sheet in the adapter's BlockData before the main screen starts, with goal 100 so each "to goal"
 * cell shows 100 minus that player's total. The screen tests hand each entry window's result back
 * with App.back before reading the list, sums and preferences; the data tests build a separate
 * BlockData with sheet and print it with rounds.
 */
package de.ralrolio.scoresheetsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import de.ralrolio.spielblock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Edit, insert and delete a round, delete the last round, clear the sheet. */
@RunWith(RobolectricTestRunner.class)
public class EditRoundTest {
    private MainActivity main;
    private ListView list;

    @Before
    public void start() {
        App.restart();
        Statics.setGoal = 100;
        Statics.editInterimResult = true;
        // three rounds: 10 for the first player, 5 for the second, 7 for the third
        for (int p = 0; p < 3; p++) {
            Arrays.fill(Statics.blockDataLine, 0);
            // Round p gives only player p a value: p = 0 gives 10, p = 1 gives 10 - 5 = 5, p = 2
            // gives 10 - 10 + 7 = 7.
            Statics.blockDataLine[p] = 10 - 5 * p + (p == 2 ? 7 : 0);
            Statics.appSBAdapter.blockData.addDiffLine();
        }
        main = App.startMain();
        list = main.findViewById(R.id.times_list);
    }

    /** Long press on a row, then an item of its context menu. */
    private void context(int row, int item) {
        // Context menu items are chosen by position: 0 edits the round, 1 inserts a round before
        // it, 2 deletes it.
        list.getChildAt(row).performLongClick();
        ShadowAlertDialog menu = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        menu.clickOnItem(item);
        App.idle(0);
    }

    private static void okWith(EditActivity edit, String value, int playerButton) {
        App.type(edit, value, playerButton);
        shadowOf(edit).clickMenuItem(R.id.menuEditOK);
    }

    @Test
    public void editAMiddleRound() {
        context(1, 0);
        EditActivity edit = App.started(main, EditActivity.class).get();
        assertEquals("Edit round", edit.getTitle().toString());
        // Round numbers are shown from 1, so list row 1 is round 2, and the field starts with that
        // round's own value for the second player.
        assertEquals("2", App.text(edit, R.id.textRownrTop));
        assertEquals("5", App.text(edit, R.id.TVaddVal02));
        okWith(edit, "8", R.id.BtnAddVal02);
        App.back(main, edit);
        assertEquals("8", App.cell(main, 1, R.id.dat2_view).getText().toString());
        assertEquals("7", App.cell(main, 2, R.id.dat3_view).getText().toString());
        // The second player's total in row 2 follows the edit, 8 instead of 5, since later totals
        // are built on the changed round.
        assertEquals(8, Statics.appSBAdapter.blockData.getDat(2, 1));
        assertEquals("8", App.text(main, R.id.tvSum1));
        // The goal 100 minus the new sum 8.
        assertEquals("92", App.text(main, R.id.tvToGoal1));
    }

    @Test
    public void insertBeforeAMiddleRound() {
        context(1, 1);
        EditActivity edit = App.started(main, EditActivity.class).get();
        assertEquals("Insert round", edit.getTitle().toString());
        // An inserted round starts with zeros and takes the number of the round it goes before.
        assertEquals("2", App.text(edit, R.id.textRownrTop));
        assertEquals("0", App.text(edit, R.id.TVaddVal01));
        okWith(edit, "4", R.id.BtnAddVal01);
        App.back(main, edit);
        assertEquals(4, list.getCount());
        assertEquals("4", App.cell(main, 1, R.id.dat1_view).getText().toString());
        assertEquals("5", App.cell(main, 2, R.id.dat2_view).getText().toString());
        // The first player's total at the new last row is 10 + 4.
        assertEquals(14, Statics.appSBAdapter.blockData.getDat(3, 0));
        assertEquals("14", App.text(main, R.id.tvSum0));
        // four rows dealt: the first player deals again
        assertEquals(ContextCompat.getColor(main, R.color.main_dealer_backgr), App.background(main, R.id.nam1_view));
    }

    @Test
    public void deleteRoundsAndClearTheSheet() {
        context(1, 2);
        // The negative button cancels the delete, so all three rows stay.
        App.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, list.getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.LinLInterim).getVisibility());
        context(1, 2);
        App.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, list.getCount());
        // the interim result is dropped with the deleted round
        assertEquals(View.GONE, main.findViewById(R.id.LinLInterim).getVisibility());
        // Read with the default true, so only a stored false passes.
        assertFalse(App.prefs().getBoolean(Statics.PREF_INTERIM_DEFINED, true));
        assertEquals("7", App.cell(main, 1, R.id.dat3_view).getText().toString());
        // The second player's only value, 5, went with the deleted round, so the sum is 0 and the
        // distance to the goal is the full 100.
        assertEquals("0", App.text(main, R.id.tvSum1));
        assertEquals("100", App.text(main, R.id.tvToGoal1));
        // the deleted values are offered again
        context(0, 1);
        EditActivity edit = App.started(main, EditActivity.class).get();
        assertEquals("5", App.text(edit, R.id.TVaddVal02));
        shadowOf(edit).clickMenuItem(R.id.menuEditCancel);
        App.back(main, edit);

        // menuDelete removes the last round, the one holding the third player's 7, once the
        // dialog's positive button is pressed.
        shadowOf(main).clickMenuItem(R.id.menuDelete);
        App.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getCount());
        assertEquals("100", App.text(main, R.id.tvToGoal2));
        edit = App.open(main, R.id.menuAdd, EditActivity.class).get();
        // A new round is again prefilled with the values of the round just deleted.
        assertEquals("7", App.text(edit, R.id.TVaddVal03));
        shadowOf(edit).clickMenuItem(R.id.menuEditCancel);
        App.back(main, edit);

        assertTrue(menu().findItem(R.id.menuClearAll).isVisible());
        shadowOf(main).clickMenuItem(R.id.menuClearAll);
        App.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getCount());
        assertEquals("0", App.text(main, R.id.tvSum0));
        assertEquals("100", App.text(main, R.id.tvToGoal0));
        // With an empty sheet the delete and clear items are hidden.
        assertFalse(menu().findItem(R.id.menuDelete).isVisible());
        assertFalse(menu().findItem(R.id.menuClearAll).isVisible());
    }

    /** A sheet whose first player scores the given rounds. */
    private static BlockData sheet(int startVal, int... rounds) {
        // A separate BlockData, so the adapter's sheet is untouched; only the first column gets
        // values.
        BlockData data = new BlockData();
        data.clearall();
        data.setStartVal(startVal);
        for (int value : rounds) {
            Arrays.fill(Statics.blockDataLine, 0);
            Statics.blockDataLine[0] = value;
            data.addDiffLine();
        }
        return data;
    }

    /** Each round's value and total of the first player. */
    private static String rounds(BlockData data) {
        StringBuilder text = new StringBuilder();
        for (int row = 0; row < data.getRowCount(); row++)
            text.append(data.getDatDiff(row, 0)).append('=').append(data.getDat(row, 0)).append(' ');
        return text.toString().trim();
    }

    @Test
    public void changeLineDiffMovesLaterTotals() {
        BlockData data = sheet(100, 1, 2, 3);
        // changeLineDiff takes the new values from the shared blockDataLine; its other entries are
        // still zero from the last fill in sheet.
        Statics.blockDataLine[0] = 5;
        // Row numbers must lie in 0 to rowCount - 1: -1 and 3 are refused on a three-row sheet and
        // nothing changes.
        assertFalse(data.changeLineDiff(-1));
        assertFalse(data.changeLineDiff(3));
        // Row 0 becomes 5 and every later total moves by 4: 101, 103, 106 become 105, 107, 110.
        assertTrue(data.changeLineDiff(0));
        assertEquals("5=105 2=107 3=110", rounds(data));
        // The buffer still holds 5, so the last round goes from 3 to 5 and its total from 110 to
        // 112.
        assertTrue(data.changeLineDiff(2));
        assertEquals("5=105 2=107 5=112", rounds(data));
    }

    @Test
    public void insertLineAddsAnEmptyRound() {
        BlockData data = sheet(100, 1, 2);
        assertFalse(data.insertLine(-1));
        // Index 2 equals the row count, so insertLine cannot append at the end; it only inserts
        // before an existing row.
        assertFalse(data.insertLine(2));
        assertTrue(data.insertLine(0));
        // The new empty round's total equals the start value 100, and the later totals are
        // unchanged.
        assertEquals("0=100 1=101 2=103", rounds(data));
        assertTrue(data.insertLine(2));
        // Inserted before the round of 2, the empty round carries the total 101 of the row above
        // it.
        assertEquals("0=100 1=101 0=101 2=103", rounds(data));
    }

    @Test
    public void deleteLineKeepsTheOtherRounds() {
        BlockData data = sheet(100, 1, 2, 3);
        assertFalse(data.deleteLine(-1));
        assertFalse(data.deleteLine(3));
        assertTrue(data.deleteLine(0));
        // Deleting row 0 recomputes the totals from the start: 2 and 3 now give 102 and 105
        // instead of 103 and 106.
        assertEquals("2=102 3=105", rounds(data));
        assertTrue(data.deleteLine(1));
        assertEquals("2=102", rounds(data));
        data.decRows();
        // The second call on an empty sheet leaves the row count at 0 rather than below it.
        data.decRows();
        assertEquals(0, data.getRowCount());
    }

    private Menu menu() {
        // The menu is read from the toolbar in the window's view tree, where the items' visibility
        // is set.
        return find(main.getWindow().getDecorView()).getMenu();
    }

    private static Toolbar find(View view) {
        // Depth-first search in child order; the first Toolbar found wins, and null means the tree
        // has none.
        if (view instanceof Toolbar)
            return (Toolbar) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                Toolbar found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
