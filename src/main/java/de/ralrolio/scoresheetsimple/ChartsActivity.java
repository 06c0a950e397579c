/*
 * Builds a read-only charts and statistics screen for the current score sheet from shared
 * `Statics` state: the player count and names, and the adapter's block data read through `getDat`
 * and `getDatDiff`. `onCreate` does all the work in one pass. It fills the player labels, draws
 * one line per player from `getDat` over the rows and one bar series per player from `getDatDiff`
 * per game, then counts positive, negative and zero per-game values. `insertMinMax` fills the
 * sorted top lists that `showValStat` later turns into table cells, and `showNrStat` fills the
 * count rows. A chart panel is hidden when building it throws, and the bar panel is also hidden
 * when the view is not hardware accelerated.
 */
package de.ralrolio.scoresheetsimple;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import de.ralrolio.spielblock.R;

public class ChartsActivity extends AppCompatActivity {
    protected final String TAG = this.getClass().getName();

    /**
     * Indexed by player number in the same order as `textView_LabelPlayer_ids`, so slot i always
     * belongs to player i.
     */
    public TextView textView_LabelPlayer[] = new TextView[10];
    public final int textView_LabelPlayer_ids[] = new int[]{
            R.id.tvChartPlayer1, R.id.tvChartPlayer2, R.id.tvChartPlayer3, R.id.tvChartPlayer4, R.id.tvChartPlayer5,
            R.id.tvChartPlayer6, R.id.tvChartPlayer7, R.id.tvChartPlayer8, R.id.tvChartPlayer9, R.id.tvChartPlayer10
    };

    private GraphView graphViewChart;
    private GraphView graphViewBar;
    private int playerCount;
    private int gameCount;
    private boolean rPositive;
    private boolean rNegative;
    private boolean rZero;

    private boolean rOnlyPositive;
    private boolean rOnlyPositiveOrZero;
    private boolean rOnlyNegative;
    private boolean rOnlyNegativeOrZero;

    private boolean rOnePositiv;
    private boolean rOneNegativ;
    private boolean rOneNonZero;
    private boolean rOneZero;

    private boolean rSchafKopf;

    /**
     * Holds a pixel value from `getDimension`, which is why every `setTextSize` call passes
     * `COMPLEX_UNIT_PX`; passing it as sp would scale it a second time.
     */
    private float textSizeStatisitic;

    /**
     * Capacity of each top list built by `insertMinMax`, and the upper bound on the cells one
     * statistics row can show.
     */
    private final int MAXMINELEMENTCOUNT = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_charts);
        if (Statics.setKeepDisplay)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Both counts are read once here, and every loop below relies on them, so the screen does
        // not follow later changes to the sheet.
        playerCount = Statics.nrPlayers;
        gameCount = Statics.appSBAdapter.blockData.getRowCount();
        textSizeStatisitic = getResources().getDimension(R.dimen.chart_statisticsTextSize);


        // ---- LineChart
        // setup label
        for (int i = 0; i < 10; i++) // all
        {
            TextView tv = findViewById(textView_LabelPlayer_ids[i]);
            textView_LabelPlayer[i] = tv;
        }
        for (int i = 0; i < 10; i++) {
            if (i < playerCount) // active
            {

                // Row `gameCount - 1` is the last row, so each label shows the value after the
                // most recent game.
                textView_LabelPlayer[i].setText(Statics.getPlayerName(i) + ": " + String.valueOf(Statics.appSBAdapter.blockData.getDat(gameCount - 1, i)));
                textView_LabelPlayer[i].setTextColor(getPlayerColor(i, false));
                textView_LabelPlayer[i].setVisibility(View.VISIBLE);
            } else
                textView_LabelPlayer[i].setVisibility(View.GONE);  // disable labels
        }

        int min = 0, max = 0;
        try {
            graphViewChart = findViewById(R.id.graphChart);
            // X bounds are set by hand so the viewport spans exactly from 0 to `gameCount`, which
            // gives one unit per game.
            graphViewChart.getViewport().setScrollable(true); // enables horizontal scrolling
            graphViewChart.getViewport().setScalable(true);   // enables horizontal zooming and scrolling
            graphViewChart.getViewport().setXAxisBoundsManual(true);
            graphViewChart.getViewport().setMinX(0);
            graphViewChart.getViewport().setMaxX(gameCount);
            graphViewChart.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.NONE);
            graphViewChart.getViewport().setDrawBorder(true);
            graphViewChart.getGridLabelRenderer().setHorizontalLabelsVisible(false);

            for (int p = 0; p < playerCount; p++)// all players
            {
                // There are `gameCount + 1` points because point g reads row g - 1, so each line
                // starts at x = 0 with the value for row -1 and ends at x = `gameCount` with the
                // last row.
                DataPoint[] series = new DataPoint[gameCount + 1];
                for (int g = 0; g <= gameCount; g++) // find max and min values
                {
                    int val = Statics.appSBAdapter.blockData.getDat(g - 1, p);
                    series[g] = new DataPoint(g, val);

                    // `min` and `max` start at 0 and are shared across all players, so the Y range
                    // covers every line and always includes zero; for example, values from -12 to
                    // 30 give a range of -12..30.
                    if (val < min) min = val;
                    if (val > max) max = val;
                }
                LineGraphSeries<DataPoint> lineSeries = new LineGraphSeries<>(series);
                lineSeries.setColor(getPlayerColor(p, true));
                lineSeries.setDrawDataPoints(true);
                graphViewChart.addSeries(lineSeries);
            }

            if (min > 0) min = 0;
            if (max < 0) max = 0;
            graphViewChart.getViewport().setYAxisBoundsManual(true);
            graphViewChart.getViewport().setMinY(min);
            graphViewChart.getViewport().setMaxY(max);

            // With no games, the axis would be 0..0, so the graph is removed rather than shown
            // empty.
            if (gameCount == 0)
                graphViewChart.setVisibility(View.GONE);
        } catch (Exception e) {
            // Any failure while building the line chart hides its whole card instead of closing
            // the activity.
            CardView cw = findViewById(R.id.panelChart);
            if (cw != null) cw.setVisibility(View.GONE);
        }

        // ---- BarChart
        try {
            graphViewBar = findViewById(R.id.graphBar);
            graphViewBar.getViewport().setScrollable(true); // enables horizontal scrolling
            graphViewBar.getViewport().setScalable(true);   // enables horizontal zooming and scrolling
            graphViewBar.getViewport().setXAxisBoundsManual(true);
            // Bars sit at x = 1..`gameCount`, and the half-unit padding keeps the outer bars
            // inside the border; for example, 3 games give bounds of 0.5 to 3.5.
            graphViewBar.getViewport().setMinX(.5);
            graphViewBar.getViewport().setMaxX(gameCount + .5);
            graphViewBar.getGridLabelRenderer().setNumHorizontalLabels(0);
            graphViewBar.getGridLabelRenderer().setHorizontalLabelsVisible(false);
            graphViewBar.getViewport().setDrawBorder(true);

            // The range is reset so that the bar scale depends only on the per-game values and not
            // on the line chart's range.
            min = 0;
            max = 0;
            for (int p = 0; p < playerCount; p++)// all players
            {
                DataPoint[] series = new DataPoint[gameCount];
                for (int g = 0; g < gameCount; g++) // find max and min values
                {
                    int val = Statics.appSBAdapter.blockData.getDatDiff(g, p);
                    series[g] = new DataPoint(g + 1, val);
                    if (val < min) min = val;
                    if (val > max) max = val;
                }
                BarGraphSeries<DataPoint> barSeries = new BarGraphSeries<>(series);
                barSeries.setColor(getPlayerColor(p, true));
                barSeries.setDrawValuesOnTop(false);
                barSeries.setSpacing(10);
                graphViewBar.addSeries(barSeries);
            }
            if (min > 0) min = 0;
            if (max < 0) max = 0;
            graphViewBar.getViewport().setYAxisBoundsManual(true);
            graphViewBar.getViewport().setMinY(min);
            graphViewBar.getViewport().setMaxY(max);

            if (gameCount == 0)
                graphViewBar.setVisibility(View.GONE);
        } catch (Exception e) {
            CardView cw = findViewById(R.id.panelBAr);
            if (cw != null) cw.setVisibility(View.GONE);
        }
        // check if hardware acceleration is enabled and remove panel if not: once the view is
        // attached, as before that it always answers false
        graphViewBar.post(new Runnable() {
            @Override
            public void run() {
                if (!graphViewBar.isHardwareAccelerated()) {
                    CardView cw = findViewById(R.id.panelBAr);
                    if (cw != null) cw.setVisibility(View.GONE);
                }
            }
        });


        // --- Data statistics
        // check possiblities
        rPositive = rNegative = rZero = false;
        // The `rOne*` flags start true and are cleared by any game that breaks their rule, so with
        // zero games they stay true; for example, `rOneNonZero` stays true only if every game has
        // exactly one player with a nonzero value.
        rOneZero = rOneNegativ = rOnePositiv = rOneNonZero = true;
        for (int i = 0; i < gameCount; i++) {
            int p = 0, n = 0, z = 0;
            for (int pl = 0; pl < playerCount; pl++) {
                int v = Statics.appSBAdapter.blockData.getDatDiff(i, pl);
                if (v < 0) n++;
                else if (v > 0) p++;
                else z++;
            }
            if (p != 0) rPositive = true;
            if (n != 0) rNegative = true;
            if (z != 0) rZero = true;
            if (p != 1) rOnePositiv = false;
            if (n != 1) rOneNegativ = false;
            if (z != 1) rOneZero = false;
            if (p + n != 1) rOneNonZero = false;
        }
        // These combine only the three any-game flags; for example, `rOnlyPositiveOrZero` needs
        // both positive and zero values but no negative ones.
        rOnlyPositive = !rNegative & !rZero & rPositive;
        rOnlyPositiveOrZero = !rNegative & rZero & rPositive;
        rOnlyNegative = !rPositive & !rZero & rNegative;
        rOnlyNegativeOrZero = rNegative & !rPositive & rZero;
        rSchafKopf = !rZero  // no zero results
                & Statics.setEntryNullsum  // null-sum entry enabled
                & (playerCount == 4); //  must be exactly 4 player

        // These decide which statistics rows appear. The positive count is shown only when some
        // values are not positive. The zero count is hidden when every game has exactly one
        // nonzero entry, because the zeros are then fixed by the player count. The smallest
        // positive values are shown only when no negatives exist.
        boolean sNrPoS = rPositive & (rNegative | rZero);
        boolean sNrNe = rNegative & (rPositive | rZero);
        boolean sNrZe = rZero & !rOneNonZero;
        boolean sNrNZe = rZero & !rOneZero;
        boolean sMaPo = rPositive;
        boolean sMiPo = rPositive & !rNegative;
        boolean sMiNe = rNegative & !rPositive;
        boolean sMaNe = rNegative;

        // allocate arrays
        int nrPos[] = new int[10];
        int nrNeg[] = new int[10];
        int nrZero[] = new int[10];
        int nrNonZero[] = new int[10];
        int maxPos[][] = new int[MAXMINELEMENTCOUNT][2];
        int maxNeg[][] = new int[MAXMINELEMENTCOUNT][2];
        int minPos[][] = new int[MAXMINELEMENTCOUNT][2];
        int minNeg[][] = new int[MAXMINELEMENTCOUNT][2];
        for (int i = 0; i < MAXMINELEMENTCOUNT; i++) {
            maxPos[i][1] = -1;
            maxNeg[i][1] = -1;
            minPos[i][1] = -1;
            minNeg[i][1] = -1;
        }
        int allPos = 0, allNeg = 0, allZero = 0, allNZero = 0;

        // read all values
        for (int g = 0; g < gameCount; g++) // find max and min values
        {
            for (int pl = 0; pl < playerCount; pl++) {
                int v = Statics.appSBAdapter.blockData.getDatDiff(g, pl);
                if (v > 0) {
                    nrPos[pl]++;
                    nrNonZero[pl]++;
                    allPos++;
                    allNZero++;
                } else if (v >= 0) {
                    nrZero[pl]++;
                    allZero++;
                } else {
                    nrNeg[pl]++;
                    nrNonZero[pl]++;
                    allNeg++;
                    allNZero++;
                }

                if (v > 0) {
                    // Positive values go into a descending list of the largest and an ascending
                    // list of the smallest. For negative values, `maxNeg` is kept ascending, so
                    // the most negative (biggest loss) comes first, and `minNeg` is kept
                    // descending, so the value nearest zero comes first.
                    insertMinMax(v, pl, maxPos, false);
                    insertMinMax(v, pl, minPos, true);
                }
                if (v < 0) {
                    insertMinMax(v, pl, maxNeg, true);
                    insertMinMax(v, pl, minNeg, false);
                }
            }
        }

        // show statistics
        showNrStat(nrPos, R.id.trChartNrPos, allPos, sNrPoS);
        showNrStat(nrNeg, R.id.trChartNrNeg, allNeg, sNrNe);
        showNrStat(nrZero, R.id.trChartNrZero, allZero, sNrZe);
        showNrStat(nrNonZero, R.id.trChartNrNonZ, allNZero, sNrNZe);
        // The number of ranked cells is half the games, capped at ten; for example, 7 games give 3
        // cells, 25 games give 10, and 1 game gives 0.
        int maxRows = gameCount / 2;
        if (maxRows > MAXMINELEMENTCOUNT) maxRows = MAXMINELEMENTCOUNT;
        showValStat(maxPos, R.id.trChartMaxPos, maxRows, sMaPo);
        showValStat(minPos, R.id.trChartMinPos, maxRows, sMiPo);
        showValStat(minNeg, R.id.trChartMinNeg, maxRows, sMiNe);
        showValStat(maxNeg, R.id.trChartMaxNeg, maxRows, sMaNe);

    }

    /**
     * When enabled, it appends the total in the neutral chart colour, then one count per active
     * player in that player's opaque colour. When disabled, the whole row is hidden. The cells are
     * added to the row that already exists in the layout.
     */
    private void showNrStat(int[] vals, int id, int sum, boolean isAbled) {
        int fill = R.color.chart_text;
        TableRow tr = findViewById(id);

        if (tr != null) {
            if (isAbled) {
                TextView tv = new TextView(this);
                tv.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                tv.setText("   " + String.valueOf(sum) + "  ");
                tv.setTextColor(ContextCompat.getColor(ChartsActivity.this, fill));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeStatisitic);
                tr.addView(tv);

                for (int p = 0; p < playerCount; p++) {
                    tv = new TextView(this);
                    tv.setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT));
                    tv.setText("   " + String.valueOf(vals[p]));
                    tv.setTextColor(getPlayerColor(p, false));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeStatisitic);
                    tv.setGravity(Gravity.RIGHT);
                    tr.addView(tv);
                }
            } else
                tr.setVisibility(View.GONE);
        }
    }

    /**
     * Shows at most `maxRows` entries, stopping at the first empty slot (player -1). Each value is
     * coloured by the player who scored it. The row is hidden when it is disabled or when every
     * stored value is equal.
     */
    private void showValStat(int[][] vals, int id, int maxRows, boolean isAbled) {
        TableRow tr = findViewById(id);

        if (tr != null) {
            if (maxRows > MAXMINELEMENTCOUNT) maxRows = MAXMINELEMENTCOUNT;
            if (isAbled & notAllTheSame(vals)) {
                TextView tv = new TextView(this);
                for (int row = 0; row < maxRows && vals[row][1] != -1; row++) {
                    tv = new TextView(this);
                    tv.setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT));
                    tv.setTextColor(getPlayerColor(vals[row][1], false));
                    tv.setText("  " + String.valueOf(vals[row][0]));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeStatisitic);
                    tv.setGravity(Gravity.RIGHT);
                    tr.addView(tv);
                }
            } else
                tr.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the first filled slot found from the end as the reference and returns true as soon as
     * another filled slot differs. An empty list or a single entry returns false. It checks all
     * ten slots, not only those `showValStat` will display.
     */
    private boolean notAllTheSame(int[][] vals) {
        boolean allEq = true;
        boolean first = false;
        int f = 0;
        for (int row = vals.length - 1; row >= 0; row--) {
            if (vals[row][1] != -1) {
                if (first) {
                    if (f != vals[row][0]) { // found different value
                        allEq = false;
                        break;
                    }
                } else {
                    first = true;
                    f = vals[row][0];
                }
            }
        }
        return (!allEq);
    }

    /**
     * Keeps `list` sorted ascending when `min` is true and descending when it is false, holding at
     * most `MAXMINELEMENTCOUNT` entries.
     */
    private void insertMinMax(int val, int pl, int[][] list, boolean min) {
        // keeps a sorted list, used for min and max

        int i;
        // Finds the first empty slot. Because filled slots are always packed at the front, i also
        // equals the current entry count.
        for (i = 0; i < MAXMINELEMENTCOUNT && list[i][1] != -1; i++) ;
        if (i == MAXMINELEMENTCOUNT) {
            // full!
            if ((val > list[MAXMINELEMENTCOUNT - 1][0]) != min) {
                list[MAXMINELEMENTCOUNT - 1][0] = val;
                list[MAXMINELEMENTCOUNT - 1][1] = pl;
                i = MAXMINELEMENTCOUNT - 1;
            } else
                i = 0;
        } else {
            list[i][0] = val;
            list[i][1] = pl;
        }
        // Moves the new entry forward by swapping until its neighbour ranks at least as well; for
        // example, inserting 7 into a descending [9,5,3] gives [9,5,7,3] after placement, then
        // [9,7,5,3] after one swap.
        for (; i > 0; i--) {
            if ((list[i][0] > list[i - 1][0]) == min) {
                break;
            } else {
                int tmp = list[i][0];
                list[i][0] = list[i - 1][0];
                list[i - 1][0] = tmp;
                tmp = list[i][1];
                list[i][1] = list[i - 1][1];
                list[i - 1][1] = tmp;
            }
        }
    }

    /**
     * Players 0 to 8 get their own colour resource, and any other index falls to the tenth colour.
     * With `alpha` false, the top byte is forced to 0xFF so label and table text is opaque, while
     * chart series keep the alpha set in the resource.
     */
    private int getPlayerColor(int player, boolean alpha) {
        int col;
        switch (player) {
            case 0:
                col = ContextCompat.getColor(this, R.color.chart_Player1);
                break;
            case 1:
                col = ContextCompat.getColor(this, R.color.chart_Player2);
                break;
            case 2:
                col = ContextCompat.getColor(this, R.color.chart_Player3);
                break;
            case 3:
                col = ContextCompat.getColor(this, R.color.chart_Player4);
                break;
            case 4:
                col = ContextCompat.getColor(this, R.color.chart_Player5);
                break;
            case 5:
                col = ContextCompat.getColor(this, R.color.chart_Player6);
                break;
            case 6:
                col = ContextCompat.getColor(this, R.color.chart_Player7);
                break;
            case 7:
                col = ContextCompat.getColor(this, R.color.chart_Player8);
                break;
            case 8:
                col = ContextCompat.getColor(this, R.color.chart_Player9);
                break;
            default:
                col = ContextCompat.getColor(this, R.color.chart_Player10);
        }
        if (!alpha)
            col |= 0xFF000000; // no alpha

        return col;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        // The toolbar home button closes this screen and returns to the screen that opened it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
