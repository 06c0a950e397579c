/*
 * Turns the score grid held in BlockData into list rows, one view per row with up to ten numeric
 * cells. getCount and getItem read the row count and row from blockData, and getView fills each
 * cell from blockData. Display options come from fields in Statics: line spacing, per-row or plain
 * values, colouring of negative and zero values, row numbers and round shading. The save, load and
 * setCount methods pass straight through to blockData, so the grid lives there and this class only
 * renders it.
 */
package de.ralrolio.scoresheetsimple;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.ralrolio.spielblock.R;

public class Spielblock_adapter extends BaseAdapter {

    protected final String TAG = "Spielblock_adapter";
    /**
     * Public so other code can change the grid directly, as the application class does right after
     * construction by setting start value and column count; it starts with BlockData.DEFAULTCOLS
     * columns.
     */
    public BlockData blockData;

    public Spielblock_adapter() {
        super();
        blockData = new BlockData(BlockData.DEFAULTCOLS);
    }

    @Override
    public int getCount() {
        // The list length is the grid's row count, so any change made through setCount or loadfile
        // shows here once the list is redrawn.
        return blockData.getRowCount();
    }

    @Override
    public Object getItem(int position) {
        return blockData.getReturnLine(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position itself, so ids are stable only while no rows are inserted or
        // removed before a given row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuse das View-Objekt
        View v;
        // A new row view is inflated only when the list has none to recycle.
        if (convertView == null) {
            // LayoutInflater: Erzeugen eines View-Objekts aus einer XML-Definition
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            // kreiere das View-Objekt und setzt spielblockdetail für jede Zeile
            v = li.inflate(R.layout.spielblockdetail, parent, false);
            // Vertical padding from Statics.setShowLineSpace and right padding from the horizontal
            // margin are applied only at inflation, so recycled views keep the padding they got
            // when first created.
            v.setPadding(0, Statics.setShowLineSpace, (int) v.getContext().getResources().getDimension(R.dimen.activity_horizontal_margin), Statics.setShowLineSpace);
        } else {
            v = convertView;
        }
        // ColorResources aufrufen
        Context context = v.getContext();
        // The colours are resolved again on every getView call; color_back and color_noback feed
        // the round shading below.
        int color_minus = ContextCompat.getColor(context, R.color.main_adapter_textMinus);
        int color_plus = ContextCompat.getColor(context, R.color.main_adapter_textPlus);
        int color_zero = ContextCompat.getColor(context, R.color.main_adapter_textZero);
        int color_back = ContextCompat.getColor(context, R.color.main_adapter_backRound);
        int color_noback = ContextCompat.getColor(context, R.color.main_adapter_backNoRound);
        // ColorResources aufrufen - END

        // Nr. des letzten Datenfeldes
        int intColCount = blockData.getColCount();

        // TextViews initialisieren
        TextView tVcolD10 = v.findViewById(R.id.dat10_view);
        // Visibility is reset on every call, so a recycled view that hid columns under a smaller
        // count shows them again when the count grows; cell N is shown only if the count is at
        // least N.
        tVcolD10.setVisibility(intColCount >= 10 ? View.VISIBLE : View.GONE);   // Nur Spalten anzeigen die auch Spieler gewählt wurden
        TextView tVcolD9 = v.findViewById(R.id.dat9_view);
        tVcolD9.setVisibility(intColCount >= 9 ? View.VISIBLE : View.GONE);
        TextView tVcolD8 = v.findViewById(R.id.dat8_view);
        tVcolD8.setVisibility(intColCount >= 8 ? View.VISIBLE : View.GONE);
        TextView tVcolD7 = v.findViewById(R.id.dat7_view);
        tVcolD7.setVisibility(intColCount >= 7 ? View.VISIBLE : View.GONE);
        TextView tVcolD6 = v.findViewById(R.id.dat6_view);
        tVcolD6.setVisibility(intColCount >= 6 ? View.VISIBLE : View.GONE);
        TextView tVcolD5 = v.findViewById(R.id.dat5_view);
        tVcolD5.setVisibility(intColCount >= 5 ? View.VISIBLE : View.GONE);
        TextView tVcolD4 = v.findViewById(R.id.dat4_view);
        tVcolD4.setVisibility(intColCount >= 4 ? View.VISIBLE : View.GONE);
        TextView tVcolD3 = v.findViewById(R.id.dat3_view);
        tVcolD3.setVisibility(intColCount >= 3 ? View.VISIBLE : View.GONE);
        TextView tVcolD2 = v.findViewById(R.id.dat2_view);
        tVcolD2.setVisibility(intColCount >= 2 ? View.VISIBLE : View.GONE);
        TextView tVcolD1 = v.findViewById(R.id.dat1_view);
        tVcolD1.setVisibility(intColCount >= 1 ? View.VISIBLE : View.GONE);
        // TextViews initialisieren - END

        // Differenz der Zeilen
        boolean boolDiff = (Statics.setShowSingle && position >= 0);
        // Differenz der Zeilen - END

        switch (intColCount) {
            // No case has a break, so entry falls through to all lower cases: with 3 columns,
            // cases 3, 2 and 1 run and fill cells 3, 2 and 1 using indices 2, 1 and 0. For a count
            // outside 1 to 10 no case matches and no cell text is written.
            case 10: {
                int intValD10;
                // boolDiff picks getDatDiff over getDat for every column of this row alike; the
                // column index is always one less than the cell number.
                if (boolDiff)
                    intValD10 = blockData.getDatDiff(position, 9);
                else
                    intValD10 = blockData.getDat(position, 9);

                tVcolD10.setText(String.valueOf(intValD10));

                // With setMinusRed on, -5 gets color_minus, 0 gets color_zero and 7 gets
                // color_plus; with it off every value gets color_plus. The same rule repeats for
                // each cell below.
                tVcolD10.setTextColor((Statics.setMinusRed) && intValD10 < 0 ? color_minus : (Statics.setMinusRed) && intValD10 == 0 ? color_zero : color_plus);
            }
            case 9: {
                int intValD9;
                if (boolDiff)
                    intValD9 = blockData.getDatDiff(position, 8);
                else
                    intValD9 = blockData.getDat(position, 8);

                tVcolD9.setText(String.valueOf(intValD9));

                tVcolD9.setTextColor((Statics.setMinusRed) && intValD9 < 0 ? color_minus : (Statics.setMinusRed) && intValD9 == 0 ? color_zero : color_plus);
            }
            case 8: {
                int intValD8;
                if (boolDiff)
                    intValD8 = blockData.getDatDiff(position, 7);
                else
                    intValD8 = blockData.getDat(position, 7);

                tVcolD8.setText(String.valueOf(intValD8));

                tVcolD8.setTextColor((Statics.setMinusRed) && intValD8 < 0 ? color_minus : (Statics.setMinusRed) && intValD8 == 0 ? color_zero : color_plus);
            }
            case 7: {
                int intValD7;
                if (boolDiff)
                    intValD7 = blockData.getDatDiff(position, 6);
                else
                    intValD7 = blockData.getDat(position, 6);

                tVcolD7.setText(String.valueOf(intValD7));

                tVcolD7.setTextColor((Statics.setMinusRed) && intValD7 < 0 ? color_minus : (Statics.setMinusRed) && intValD7 == 0 ? color_zero : color_plus);
            }
            case 6: {
                int intValD6;
                if (boolDiff)
                    intValD6 = blockData.getDatDiff(position, 5);
                else
                    intValD6 = blockData.getDat(position, 5);

                tVcolD6.setText(String.valueOf(intValD6));

                tVcolD6.setTextColor((Statics.setMinusRed) && intValD6 < 0 ? color_minus : (Statics.setMinusRed) && intValD6 == 0 ? color_zero : color_plus);
            }
            case 5: {
                int intValD5;
                if (boolDiff)
                    intValD5 = blockData.getDatDiff(position, 4);
                else
                    intValD5 = blockData.getDat(position, 4);

                tVcolD5.setText(String.valueOf(intValD5));

                tVcolD5.setTextColor((Statics.setMinusRed) && intValD5 < 0 ? color_minus : (Statics.setMinusRed) && intValD5 == 0 ? color_zero : color_plus);
            }
            case 4: {
                int intValD4;
                if (boolDiff)
                    intValD4 = blockData.getDatDiff(position, 3);
                else
                    intValD4 = blockData.getDat(position, 3);

                tVcolD4.setText(String.valueOf(intValD4));

                tVcolD4.setTextColor((Statics.setMinusRed) && intValD4 < 0 ? color_minus : (Statics.setMinusRed) && intValD4 == 0 ? color_zero : color_plus);
            }
            case 3: {
                int intValD3;
                if (boolDiff)
                    intValD3 = blockData.getDatDiff(position, 2);
                else
                    intValD3 = blockData.getDat(position, 2);

                tVcolD3.setText(String.valueOf(intValD3));

                tVcolD3.setTextColor((Statics.setMinusRed) && intValD3 < 0 ? color_minus : (Statics.setMinusRed) && intValD3 == 0 ? color_zero : color_plus);
            }
            case 2: {
                int intValD2;
                if (boolDiff)
                    intValD2 = blockData.getDatDiff(position, 1);
                else
                    intValD2 = blockData.getDat(position, 1);

                tVcolD2.setText(String.valueOf(intValD2));

                tVcolD2.setTextColor((Statics.setMinusRed) && intValD2 < 0 ? color_minus : (Statics.setMinusRed) && intValD2 == 0 ? color_zero : color_plus);
            }
            case 1: {
                int intValD1;
                if (boolDiff)
                    intValD1 = blockData.getDatDiff(position, 0);
                else
                    intValD1 = blockData.getDat(position, 0);

                tVcolD1.setText(String.valueOf(intValD1));
                // Zellen Textfarbe setzen Minus/Null/Plus
                tVcolD1.setTextColor((Statics.setMinusRed) && intValD1 < 0 ? color_minus : (Statics.setMinusRed) && intValD1 == 0 ? color_zero : color_plus);
            }
        }

        // TextView Zeilennr. anzeigen
        TextView tVRowNr = v.findViewById(R.id.tV_RowNr);
        // Row numbers are shown one-based, so position 0 is labelled 1; the view is hidden
        // entirely when the option is off rather than left empty.
        if (Statics.setShowRowNr) {
            tVRowNr.setText(String.valueOf(position + 1));
            tVRowNr.setVisibility(View.VISIBLE);
        } else {
            tVRowNr.setVisibility(View.GONE);
        }
        // TextView Zeilennr. anzeigen - END

        // View Zellen Hintergrundfarbe setzen Runde ungerade/gerade
        LinearLayout vRowDetail = v.findViewById(R.id.vRowDetail);
        // The integer division groups rows into rounds of nrPlayers rows each, and odd rounds get
        // the shaded colour. With 3 players, position 4 gives 4 / 3 = 1, odd, so color_back;
        // position 7 gives 2, even, so color_noback. The division is only evaluated when
        // setShowRound is on.
        if (Statics.setShowRound && Math.floor(position / Statics.nrPlayers) % 2 == 1)
            vRowDetail.setBackgroundColor(color_back);
        else
            vRowDetail.setBackgroundColor(color_noback);

        return v;
    }

    /**
     * The file number is passed straight to blockData.saveArray; Statics.NO_FILE_NR (-1) is the
     * working file.
     */
    public void save2file(int fileNr) {
        blockData.saveArray(fileNr);
    }

    public void loadfile(int fileNr) {
        // The grid is replaced from the file with this number; the list shows the new rows only
        // once it is redrawn.
        blockData.loadArray(fileNr);
    }

    /**
     * The new count is what getCount returns afterwards.
     */
    public void setCount(int count) {
        // Anzahl der Zeilen neu setzen
        blockData.setRowCount(count);
    }
}
