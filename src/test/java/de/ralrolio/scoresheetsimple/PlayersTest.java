/*
 * Covers the players screen opened from the main menu: adding, renaming, inserting, removing,
 * swiping and reordering names, choosing the dealer, surviving a recreate, and applying or
 * discarding the changes on return. start gives the sheet one round in which players 1 to 4 score
 * 1 to 4, so after applying, the main screen's sums show which old column followed which name.
 * Other tests check favourite names kept across restarts and cleared from the settings,
 * BlockData's column reorder and PlayerAdapter's single dealer. The helpers act on the
 * RecyclerView's laid-out children and on the latest dialog.
 */
package de.ralrolio.scoresheetsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.ralrolio.spielblock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The players screen, and favourite names across restarts. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class PlayersTest {
    private MainActivity main;

    @Before
    public void start() {
        App.restart();
        // one round: each player scores its own number
        for (int p = 0; p < 4; p++)
            Statics.blockDataLine[p] = p + 1;
        Statics.appSBAdapter.blockData.addDiffLine();
        main = App.startMain();
    }

    private static String names(RecyclerView list) {
        StringBuilder text = new StringBuilder();
        // Only laid-out children are read, so this lists the rows the RecyclerView currently
        // shows.
        for (int i = 0; i < list.getChildCount(); i++)
            text.append(((TextView) list.getChildAt(i).findViewById(R.id.player)).getText()).append(' ');
        return text.toString().trim();
    }

    /** Drags from the middle of a view by dx, dy in steps, as a finger does. */
    private static void drag(View list, View from, float dx, float dy) {
        int[] at = new int[2], base = new int[2];
        from.getLocationInWindow(at);
        list.getLocationInWindow(base);
        // The touch point is the middle of from, in the list's coordinates, since the events go to
        // the list.
        float x = at[0] - base[0] + from.getWidth() / 2f, y = at[1] - base[1] + from.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 16 ms apart give the list a gradual movement over time, as from a finger,
        // rather than one jump.
        for (int step = 1; step <= 10; step++) {
            App.idle(16);
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Two seconds let the swipe or move animation finish before the rows are read.
        App.idle(2000);
    }

    private static void tap(RecyclerView list, int row, int button) {
        list.getChildAt(row).findViewById(button).performClick();
        App.idle(0);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The name field of the latest dialog. */
    private static AutoCompleteTextView field() {
        // The name field holds the dialog's focus, so the focused view is taken as the field.
        return (AutoCompleteTextView) dialog().getCurrentFocus();
    }

    /** Types a name into the latest dialog and presses one of its buttons. */
    private static void name(String name, int button) {
        field().setText(name);
        App.press(button);
    }

    /** A finger tapping the name field x pixels from its left edge, at screen coordinates. */
    private static void touch(TextView field, float x) {
        int[] at = new int[2];
        field.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + field.getHeight() / 2f, 0);
            // The event is built at screen coordinates and then shifted into the field's own; the
            // raw coordinates stay at the screen point, so both readings agree on where the finger
            // is.
            event.offsetLocation(-at[0], -at[1]);
            field.dispatchTouchEvent(event);
        }
    }

    private static void add(PlayersActivity players) {
        players.findViewById(R.id.addPlayerButton).performClick();
        App.idle(0);
    }

    private static float dealer(RecyclerView list, int row) {
        // The dealer icon is fully opaque (1) for the dealer and faded to 0.2 for everyone else.
        return list.getChildAt(row).findViewById(R.id.dealer).getAlpha();
    }

    private PlayersActivity names() {
        return App.open(main, R.id.menuNamen, PlayersActivity.class).get();
    }

    @Test
    public void editThePlayersAndApply() {
        ActivityController<PlayersActivity> screen = App.open(main, R.id.menuNamen, PlayersActivity.class);
        RecyclerView list = screen.get().findViewById(R.id.playerList);
        assertEquals("Player1 Player2 Player3 Player4", names(list));
        add(screen.get());
        name("Eve", DialogInterface.BUTTON_POSITIVE);
        // The positive button adds the name and keeps the dialog open with an empty field for the
        // next one.
        assertTrue(dialog().isShowing());
        assertEquals("", field().getText().toString());
        // An empty name adds nothing; the negative button then adds "Fay" and closes the dialog.
        name("", DialogInterface.BUTTON_POSITIVE);
        name("Fay", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        assertEquals("Player1 Player2 Player3 Player4 Eve Fay", names(list));

        tap(list, 0, R.id.editPlayer);
        // a tap in the text just left of the clear icon keeps it; the icon empties it
        touch(field(), field().getWidth() - field().getTotalPaddingRight() - 8);
        assertEquals("Player1", field().getText().toString());
        touch(field(), field().getWidth() - field().getTotalPaddingRight() / 2f);
        assertEquals("", field().getText().toString());
        // The edit dialog turns Player1 into Ann; addPlayer on row 1 inserts Gus there, and
        // removing row 3 then drops Player3.
        name("Ann", DialogInterface.BUTTON_POSITIVE);
        tap(list, 1, R.id.addPlayer);
        name("Gus", DialogInterface.BUTTON_NEGATIVE);
        tap(list, 3, R.id.removePlayer);
        assertEquals("Ann Gus Player2 Player4 Eve Fay", names(list));
        // A 300 pixel swipe to the right on the last row, Fay, removes her.
        drag(list, list.getChildAt(5), 300, 0);
        assertEquals("Ann Gus Player2 Player4 Eve", names(list));
        // Reorder mode shows the handles; dragging Eve's handle upward places her before Player4.
        shadowOf(screen.get()).clickMenuItem(R.id.menuReorder);
        App.idle(0);
        drag(list, list.getChildAt(4).findViewById(R.id.reorder), 0, -2 * list.getChildAt(0).getHeight());
        assertEquals("Ann Gus Player2 Eve Player4", names(list));

        // the first player deals; a tap moves the dealer, a second tap clears it
        assertEquals(1f, dealer(list, 0), 0);
        // Tapping another row's icon moves the dealer there; tapping the dealer again leaves no
        // dealer until row 2 is chosen.
        tap(list, 1, R.id.dealer);
        assertEquals(0.2f, dealer(list, 0), 0);
        assertEquals(1f, dealer(list, 1), 0);
        tap(list, 1, R.id.dealer);
        assertEquals(0.2f, dealer(list, 1), 0);
        tap(list, 2, R.id.dealer);

        // After the activity is recreated, the order and the dealer come back from the saved
        // state.
        screen.recreate();
        PlayersActivity players = screen.get();
        list = players.findViewById(R.id.playerList);
        App.idle(0);
        assertEquals("Ann Gus Player2 Eve Player4", names(list));
        assertEquals(1f, dealer(list, 2), 0);

        // a player with points was removed: apply or discard
        players.onBackPressed();
        App.press(DialogInterface.BUTTON_POSITIVE);
        App.back(main, players);
        String[] header = {"Ann", "Gus", "Player2", "Eve", "Player4"};
        // Each name keeps its old column's sum: Ann 1 from Player1, Player2 2, Player4 4, while
        // the new Gus and Eve start at 0 and Player3's 3 is gone.
        String[] sums = {"1", "0", "2", "0", "4"};
        for (int i = 0; i < 5; i++) {
            assertEquals(header[i], App.text(main, main.playernameviewids[i]));
            assertEquals(sums[i], App.text(main, main.sumtvids[i]));
        }
        // Player2 dealt the first round: Eve deals next
        assertEquals(ContextCompat.getColor(main, R.color.main_dealer_backgr), App.background(main, R.id.nam4_view));
    }

    @Test
    public void discardOrClearAllPlayers() {
        // Ten players, then the main screen is started again so the sheet uses them.
        Statics.nrPlayers = 10;
        main = App.startMain();
        PlayersActivity players = names();
        RecyclerView list = players.findViewById(R.id.playerList);
        tap(list, 1, R.id.removePlayer);
        players.onBackPressed();
        // The negative button discards the edits, so Player2 is back with its sum of 2.
        App.press(DialogInterface.BUTTON_NEGATIVE);
        App.back(main, players);
        assertEquals("Player2", App.text(main, R.id.nam2_view));
        assertEquals("2", App.text(main, R.id.tvSum1));

        players = names();
        list = players.findViewById(R.id.playerList);
        // Clearing all players, confirmed with the positive button, empties the list and shows the
        // add button.
        shadowOf(players).clickMenuItem(R.id.menuClearAll);
        App.press(DialogInterface.BUTTON_POSITIVE);
        App.idle(0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, players.findViewById(R.id.addPlayerButton).getVisibility());
        add(players);
        // An empty name with the negative button adds no one.
        name("", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, list.getAdapter().getItemCount());
        players.onBackPressed();
        // Leaving with no players asks nothing, as App.back would fail on an unfinished screen;
        // the sheet then has no rounds, the header falls back to the default names, the first
        // player deals and the sums are 0.
        App.back(main, players);
        assertEquals(0, Statics.appSBAdapter.getCount());
        assertEquals("Player4", App.text(main, R.id.nam4_view));
        assertEquals(ContextCompat.getColor(main, R.color.main_dealer_backgr), App.background(main, R.id.nam1_view));
        assertEquals("0", App.text(main, R.id.tvSum3));
    }

    @Test
    public void aPlayerAddedWithTheKeyboardStartsWithoutPoints() {
        PlayersActivity players = names();
        RecyclerView list = players.findViewById(R.id.playerList);
        tap(list, 1, R.id.removePlayer);
        add(players);
        field().setText("Hal");
        // The keyboard's done action adds Hal just as the dialog's button does, at the end of the
        // list.
        field().onEditorAction(EditorInfo.IME_ACTION_DONE);
        players.onBackPressed();
        App.press(DialogInterface.BUTTON_POSITIVE);
        App.back(main, players);
        assertEquals("Hal", App.text(main, R.id.nam4_view));
        // With Player2 removed, Player4 moves to the third column with its 4, and Hal, a new
        // player, starts at 0.
        assertEquals("4", App.text(main, R.id.tvSum2));
        assertEquals("0", App.text(main, R.id.tvSum3));
    }

    @Test
    public void namesAreSuggestedAfterARestartUntilCleared() {
        PlayersActivity players = names();
        tap(players.findViewById(R.id.playerList), 0, R.id.editPlayer);
        name("Ann", DialogInterface.BUTTON_POSITIVE);
        // No player with points was removed, so leaving applies without a dialog.
        players.onBackPressed();
        App.back(main, players);

        App.restart();
        main = App.startMain();
        add(names());
        // After the restart the renamed Ann is offered first among the name field's suggestions.
        assertEquals(0, ((ArrayAdapter<String>) field().getAdapter()).getPosition("Ann"));

        SettingsActivity settings = App.open(main, R.id.menuSettings, SettingsActivity.class).get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ((CheckBoxPreference) fragment.findPreference(Statics.FLAG_CLEAR_FAVS)).setChecked(true);
        settings.onBackPressed();
        App.back(main, settings);
        add(names());
        assertEquals(-1, ((ArrayAdapter<String>) field().getAdapter()).getPosition("Ann"));
    }

    @Test
    public void favouritesMoveToTheTop() {
        Arrays.fill(Statics.favourite_names, "");
        Statics.addFavourite("Ann");
        Statics.addFavourite("Bob");
        // Adding a name again moves it to the top instead of repeating it; the empty name and the
        // default name Player3 are not stored, so the third slot stays empty.
        Statics.addFavourite("Ann");
        Statics.addFavourite("");
        Statics.addFavourite("Player3");
        assertEquals("Ann Bob ", String.join(" ", Arrays.copyOf(Statics.favourite_names, 3)));
        // Adding a full list's worth of names pushes older ones out: the last added is first and
        // the first of this loop is last.
        for (int i = 0; i < Statics.MAX_FAVOURITE_NAMES; i++)
            Statics.addFavourite("N" + i);
        assertEquals("N19", Statics.favourite_names[0]);
        assertEquals("N0", Statics.favourite_names[Statics.MAX_FAVOURITE_NAMES - 1]);
    }

    @Test
    public void columnsFollowTheirPlayers() {
        BlockData data = Statics.appSBAdapter.blockData;
        // Each entry names the old column that a new column takes, -1 for a new empty one: new
        // column 0 takes old column 3, new column 2 takes old column 0.
        int[] order = {3, -1, 0, -1, -1, -1, -1, -1, -1, -1};
        System.arraycopy(order, 0, data.newColOrder, 0, 10);
        // At least one entry is not -1, so not every column counts as erased.
        assertFalse(data.colAllErased());
        data.colReOrder();
        // Row 0 now reads 4 (old player 4), 0 (new column) and 1 (old player 1).
        assertEquals(4, data.getDat(0, 0));
        assertEquals(0, data.getDat(0, 1));
        assertEquals(1, data.getDat(0, 2));
        Arrays.fill(data.newColOrder, -1);
        assertTrue(data.colAllErased());
    }

    @Test
    public void oneDealerAtMost() {
        java.util.List<Player> list = new java.util.ArrayList<>(Arrays.asList(new Player("A"), new Player("B")));
        // The adapter is built without a context; only its dealer logic is used.
        PlayerAdapter adapter = new PlayerAdapter(null, list, R.layout.player_list_item);
        assertEquals(-1, adapter.getDealer());
        adapter.setDealer(1);
        // An index past the two players is ignored, and the dealer stays 1.
        adapter.setDealer(5);
        assertEquals(1, adapter.getDealer());
        adapter.setDealer(0);
        assertEquals(0, adapter.getDealer());
        // Choosing the current dealer again clears it, back to -1.
        adapter.setDealer(0);
        assertEquals(-1, adapter.getDealer());
        list.get(0).setDealer(true);
        list.get(1).setDealer(true);
        // Two players marked as dealer break the rule, so getDealer must fail with an
        // AssertionError; if it returns, the IllegalStateException fails the test.
        try {
            adapter.getDealer();
            throw new IllegalStateException("two dealers accepted");
        } catch (AssertionError expected) {
        }
    }
}
