/*
 * Checks the statistics screen against sheets written straight into the adapter's shared
 * BlockData, after the restart and main screen set up in start. Each test fills the sheet with
 * sheet, opens the screen from the main menu with charts, then reads the player labels, the line
 * and bar graphs and the counting and ranking tables. The helper row reduces a table row to its
 * shown cells, or to "hidden" when the row is not visible.
 */
package de.ralrolio.scoresheetsimple;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.LineGraphSeries;

import de.ralrolio.spielblock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The statistics screen with its charts and tables. */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {
    private MainActivity main;

    @Before
    public void start() {
        App.restart();
        main = App.startMain();
    }

    /** A new sheet of the given rounds, one value a player. */
    private static void sheet(int[]... rounds) {
        // The adapter's own sheet is refilled, so the statistics menu item sees these rounds
        // without a restart.
        BlockData data = Statics.appSBAdapter.blockData;
        data.clearall();
        // The player count follows the width of the first round; with no rounds it falls back to
        // 4, which gives an empty sheet of four columns.
        Statics.nrPlayers = rounds.length > 0 ? rounds[0].length : 4;
        data.setColCount(Statics.nrPlayers);
        for (int[] round : rounds) {
            // blockDataLine is one shared static buffer that addDiffLine reads, so it is zeroed
            // before each copy; otherwise a shorter round would keep values of the round before
            // it.
            Arrays.fill(Statics.blockDataLine, 0);
            System.arraycopy(round, 0, Statics.blockDataLine, 0, round.length);
            data.addDiffLine();
        }
    }

    private ChartsActivity charts() {
        ChartsActivity charts = App.open(main, R.id.menuStatistics, ChartsActivity.class).get();
        // Lets the main looper run 100 ms of posted work, so the graphs and tables are filled
        // before they are read.
        App.idle(100);
        return charts;
    }

    /** The cells that the screen added to a table row, or "hidden". */
    private static String row(ChartsActivity charts, int id) {
        TableRow row = charts.findViewById(id);
        if (row.getVisibility() != View.VISIBLE)
            return "hidden";
        StringBuilder text = new StringBuilder();
        // Child 0 is skipped as the row's label; the remaining cells are trimmed and joined by
        // single spaces.
        for (int i = 1; i < row.getChildCount(); i++)
            text.append(((TextView) row.getChildAt(i)).getText().toString().trim()).append(' ');
        return text.toString().trim();
    }

    @Test
    public void statisticsOfTheSheet() {
        // Both the setting and the sheet get the start value 10, so every running total starts
        // from 10.
        Statics.setStartVal = 10;
        Statics.appSBAdapter.blockData.setStartVal(10);
        sheet(new int[]{5, -3, 0, 2}, new int[]{7, -1, 0, 4}, new int[]{5, -5, 2, 0}, new int[]{1, 0, -2, 8});
        ChartsActivity charts = charts();

        TextView label = charts.findViewById(R.id.tvChartPlayer2);
        // Player 2 scores -3, -1, -5 and 0, so the total shown is 10 - 9 = 1.
        assertEquals("Player2: 1", label.getText().toString());
        // The screen shows the resource color with its alpha forced to fully opaque, hence the OR
        // with 0xFF000000.
        assertEquals(ContextCompat.getColor(charts, R.color.chart_Player2) | 0xFF000000, label.getCurrentTextColor());
        assertEquals(View.GONE, charts.findViewById(R.id.tvChartPlayer5).getVisibility());

        GraphView line = charts.findViewById(R.id.graphChart);
        // One line per player; the second starts at the start value 10 and runs to x = 4, one
        // point per round after the starting point.
        assertEquals(4, line.getSeries().size());
        LineGraphSeries<?> second = (LineGraphSeries<?>) line.getSeries().get(1);
        assertEquals(10, second.getValues(0, 0).next().getY(), 0);
        assertEquals(4, second.getHighestValueX(), 0);
        assertEquals(0, line.getViewport().getMinY(false), 0);
        // The top of the line chart is player 1's final total, 10 + 5 + 7 + 5 + 1 = 28.
        assertEquals(28, line.getViewport().getMaxY(false), 0);
        GraphView bars = charts.findViewById(R.id.graphBar);
        assertEquals(View.VISIBLE, charts.findViewById(R.id.panelBAr).getVisibility());
        assertEquals(4, bars.getSeries().size());
        BarGraphSeries<?> first = (BarGraphSeries<?>) bars.getSeries().get(0);
        // Bars show round values, not totals: player 1's highest round is 7 and the lowest round
        // overall is player 2's -5.
        assertEquals(7, first.getHighestValueY(), 0);
        assertEquals(-5, bars.getViewport().getMinY(false), 0);

        // The first cell is the sum over all players, the rest one per player: positives 4, 0, 1
        // and 3 give 8; negatives 0 + 3 + 1 + 0 = 4; zeros 0 + 1 + 2 + 1 = 4.
        assertEquals("8 4 0 1 3", row(charts, R.id.trChartNrPos));
        assertEquals("4 0 3 1 0", row(charts, R.id.trChartNrNeg));
        assertEquals("4 0 1 2 1", row(charts, R.id.trChartNrZero));
        // each round has exactly one zero: no non-zero count
        assertEquals("hidden", row(charts, R.id.trChartNrNonZ));
        assertEquals("8 7", row(charts, R.id.trChartMaxPos));
        TableRow highest = charts.findViewById(R.id.trChartMaxPos);
        // The highest value, 8, was scored by player 4, so its cell takes that player's chart
        // color.
        assertEquals(ContextCompat.getColor(charts, R.color.chart_Player4) | 0xFF000000,
                ((TextView) highest.getChildAt(1)).getCurrentTextColor());
        assertEquals("-5 -3", row(charts, R.id.trChartMaxNeg));
        assertEquals("hidden", row(charts, R.id.trChartMinPos));
        assertEquals("hidden", row(charts, R.id.trChartMinNeg));
    }

    @Test
    public void tablesKeepTheTenHighestAndLowest() {
        int[][] rounds = new int[22][];
        for (int i = 0; i < 22; i++)
            rounds[i] = new int[]{(i + 1) * 7 % 23, 0};
        sheet(rounds);
        ChartsActivity charts = charts();
        // Of the 22 distinct positives only ten are listed in each table: the highest in falling
        // order, the lowest in rising order.
        assertEquals("22 21 20 19 18 17 16 15 14 13", row(charts, R.id.trChartMaxPos));
        assertEquals("1 2 3 4 5 6 7 8 9 10", row(charts, R.id.trChartMinPos));
        // 22 positive rounds in all, every one of them the first player's.
        assertEquals("22 22 0", row(charts, R.id.trChartNrPos));
        assertEquals("hidden", row(charts, R.id.trChartNrZero));
        assertEquals("hidden", row(charts, R.id.trChartNrNeg));

        // all highest values the same: no list
        sheet(new int[]{5, 0}, new int[]{5, 0});
        charts = charts();
        assertEquals("hidden", row(charts, R.id.trChartMaxPos));

        // an empty sheet: no charts
        sheet();
        // With no rounds neither graph is shown and the count table hides its rows.
        charts = charts();
        assertEquals(View.GONE, charts.findViewById(R.id.graphChart).getVisibility());
        assertEquals(View.GONE, charts.findViewById(R.id.graphBar).getVisibility());
        assertEquals("hidden", row(charts, R.id.trChartNrPos));
    }
}
