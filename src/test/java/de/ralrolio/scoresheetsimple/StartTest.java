package de.ralrolio.scoresheetsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import de.ralrolio.spielblock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app starts with the sheet and settings that an earlier run saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measures: captions wrap as on a device
public class StartTest {
    @Test
    public void startShowsTheSavedSheetAndSettings() {
        App.restart();
        // the earlier run: three players, two rounds, a goal and an interim result
        Statics.nrPlayers = 3;
        Statics.playername[0] = "Ann";
        Statics.playername[2] = "Cy";
        Statics.setGoal = 50;
        Statics.editInterimResult = true;
        Statics.interimValues[1] = 4;
        BlockData data = Statics.appSBAdapter.blockData;
        System.arraycopy(new int[]{10, -5, 3}, 0, Statics.blockDataLine, 0, 3);
        data.addDiffLine();
        System.arraycopy(new int[]{7, 0, 1}, 0, Statics.blockDataLine, 0, 3);
        data.addDiffLine();
        data.saveArray(-1);
        Statics.savePref(App.prefs(), -1);

        App.restart();
        MainActivity main = App.startMain();

        assertEquals("Ann", App.text(main, R.id.nam1_view));
        assertEquals("Player2", App.text(main, R.id.nam2_view));
        assertEquals("Cy", App.text(main, R.id.nam3_view));
        assertEquals(View.GONE, main.findViewById(R.id.nam4_view).getVisibility());
        // two rows dealt: the third player deals the next round
        assertEquals(ContextCompat.getColor(main, R.color.main_dealer_backgr), App.background(main, R.id.nam3_view));

        ListView rows = main.findViewById(R.id.times_list);
        assertEquals(2, rows.getCount());
        assertEquals("2", App.cell(main, 1, R.id.tV_RowNr).getText().toString());
        assertEquals("7", App.cell(main, 1, R.id.dat1_view).getText().toString());
        assertEquals("1", App.cell(main, 1, R.id.dat3_view).getText().toString());

        assertEquals("17", App.text(main, R.id.tvSum0));
        assertEquals("-5", App.text(main, R.id.tvSum1));
        assertEquals("4", App.text(main, R.id.tvSum2));
        assertEquals("33", App.text(main, R.id.tvToGoal0));
        // the goal caption wraps in its narrow column and still shows whole
        assertTrue(main.findViewById(R.id.tvToGoal).getBottom() <= main.findViewById(R.id.LinLToGoal).getHeight());
        assertEquals(View.VISIBLE, main.findViewById(R.id.LinLInterim).getVisibility());
        assertEquals("4", App.text(main, R.id.tvInterim1));
    }
}
