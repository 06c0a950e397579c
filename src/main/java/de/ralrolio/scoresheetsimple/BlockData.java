/*
 * Keeps a score table of up to 500 rows by 10 columns as running totals, each stored minus a start
 * value, and converts between totals and per-row differences. Reads and writes either one cell at
 * a time or a whole row through the shared Statics.blockDataLine buffer: getLine and getDiffLine
 * fill it, while setLine, changeLineDiff and addDiffLine consume it. Only the raw array goes to or
 * from a gzip-compressed private file, with a fallback reader for an older short-based format.
 * Column reordering is driven by filling the public newColOrder array and then calling colReOrder.
 */
package de.ralrolio.scoresheetsimple;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class BlockData {
    static final int DEFAULTCOLS = 4;
    static final int MAXCOLS = 10;
    static final int MAXROWS = 500;
    public static final int NO_COLUMN = -1;
    static final int OLD_MAXCOLS = 10;
    static final int OLD_MAXROWS = 200;
    protected final String TAG = getClass().getName();
    /**
     * Each cell holds a running total minus startVal, so row y minus row y-1 is the score entered
     * in row y; row 0's difference is taken against 0.
     */
    private int[][] mydata;
    /**
     * Rows beyond rowCount keep their old values in the array; they are only hidden.
     */
    private int rowCount;
    private int colcount;
    private int[] returnLine;
    private int startVal;
    public int[] newColOrder;

    /**
     * loadArray replaces only the array, so rowCount stays 0 after loading because the file does
     * not hold it.
     */
    BlockData(int columns) {
        this.rowCount = 0;
        this.colcount = 0;
        this.returnLine = new int[MAXCOLS];
        this.startVal = 0;
        this.newColOrder = new int[MAXCOLS];
        this.mydata = new int[MAXROWS][MAXCOLS];
        clearall();
        loadArray(Statics.NO_FILE_NR);
        this.colcount = columns;
    }

    public int getStartVal() {
        return this.startVal;
    }

    public void setStartVal(int value) {
        this.startVal = value;
    }

    BlockData() {
        this(DEFAULTCOLS);
    }

    /**
     * The name is FILENAME_SAVE, then fileNr unless it is NO_FILE_NR, then the extension. Only
     * mydata is written, not the row count, column count or startVal.
     */
    public boolean saveArray(int fileNr) {
        try {
            FileOutputStream fileOutputStream = Statics.context.openFileOutput(Statics.FILENAME_SAVE + (fileNr != Statics.NO_FILE_NR ? fileNr : "") + Statics.FILEEXT_SAVE, Context.MODE_PRIVATE);
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(fileOutputStream);
            ObjectOutputStream out = new ObjectOutputStream(gzipOutputStream);
            out.writeObject(this.mydata);
            out.flush();
            // Closing the object stream also closes the gzip stream, which writes the gzip
            // trailer.
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean loadArray(int fileNr) {
        boolean result = true;
        try {
            FileInputStream fileInputStream = Statics.context.openFileInput(Statics.FILENAME_SAVE + (fileNr != Statics.NO_FILE_NR ? fileNr : "") + Statics.FILEEXT_SAVE);
            GZIPInputStream gzipInputStream = new GZIPInputStream(fileInputStream);
            ObjectInputStream in = new ObjectInputStream(gzipInputStream);
            this.mydata = (int[][]) in.readObject();
            in.close();
        } catch (Exception e) {
            result = false;
        }
        if (!result) {
            // fall back to the older short-based file format
            boolean resultOld = true;
            short[][] olddata = new short[OLD_MAXROWS][OLD_MAXCOLS];
            try {
                FileInputStream fileInputStream = Statics.context.openFileInput(Statics.FILENAME_SAVE + (fileNr != Statics.NO_FILE_NR ? fileNr : "") + Statics.OLD_FILEEXT_SAVE);
                GZIPInputStream gzipInputStream = new GZIPInputStream(fileInputStream);
                ObjectInputStream in = new ObjectInputStream(gzipInputStream);
                olddata = (short[][]) in.readObject();
                in.close();
            } catch (Exception e2) {
                resultOld = false;
            }
            if (resultOld) {
                // Old files hold 200 rows, so rows 200 to 499 keep whatever values mydata already
                // had.
                int rows = Math.min(OLD_MAXROWS, MAXROWS);
                int i = 0;
                while (i < rows) {
                    for (int j = 0; j < Math.min(OLD_MAXCOLS, MAXCOLS); j++) {
                        this.mydata[i][j] = olddata[i][j];
                    }
                    i++;
                }
            }
            result = resultOld;
        }
        return result;
    }

    public int getDat(int y, int x) {
        if (y < this.rowCount && x < this.colcount && y >= 0 && x >= 0) {
            return this.mydata[y][x] + this.startVal;
        }
        return this.startVal;
    }

    public int getDatDiff(int y, int x) {
        if (y < this.rowCount && x < this.colcount && y >= 0 && x >= 0) {
            // This is the difference between two running totals. With stored totals 5 and 12 in
            // rows 0 and 1, row 1 gives 7; startVal cancels out.
            return this.mydata[y][x] - (y != 0 ? this.mydata[y - 1][x] : 0);
        }
        return 0;
    }

    public void setDat(int y, int x, int val) {
        if (y < this.rowCount && x < this.colcount && y >= 0) {
            this.mydata[y][x] = val - this.startVal;
        }
    }

    public void setDatDiff(int y, int x, int val) {
        if (y < this.rowCount && x < this.colcount && y >= 0) {
            // Later rows keep their totals, so the next row's difference shifts by the same amount
            // in the opposite direction.
            this.mydata[y][x] = (y == 0 ? 0 : this.mydata[y - 1][x]) + val;
        }
    }

    private void incRows() {
        if (this.rowCount < MAXROWS) {
            this.rowCount++;
        }
    }

    public void decRows() {
        if (this.rowCount > 0) {
            this.rowCount--;
        }
    }

    public void clearall() {
        this.rowCount = 0;
    }

    public int getRowCount() {
        return this.rowCount;
    }

    public int getColCount() {
        return this.colcount;
    }

    public void setRowCount(int val) {
        if (val <= MAXROWS && val >= 0) {
            this.rowCount = val;
        }
    }

    public void setColCount(int val) {
        if (val <= MAXCOLS && val >= 0) {
            this.colcount = val;
        }
    }

    /**
     * Fills all MAXCOLS entries of the shared buffer, not just the active columns.
     */
    private void setblockDataLine(int val) {
        for (int i = 0; i < MAXCOLS; i++) {
            Statics.blockDataLine[i] = val;
        }
    }

    /**
     * Makes the row's difference equal to the buffer value and adds the same correction to every
     * later row so their own differences stay unchanged. With totals [5,12,20], giving row 1 a
     * difference of 10 means a correction of 3, which yields [5,15,23].
     */
    public boolean changeLineDiff(int row) {
        if (row < 0 || row >= this.rowCount) {
            return false;
        }
        int[] correction = new int[MAXCOLS];
        for (int i = 0; i < MAXCOLS; i++) {
            correction[i] = Statics.blockDataLine[i] - (this.mydata[row][i] - (row > 0 ? this.mydata[row - 1][i] : 0));
        }
        while (row < this.rowCount) {
            for (int i = 0; i < MAXCOLS; i++) {
                this.mydata[row][i] += correction[i];
            }
            row++;
        }
        return true;
    }

    public boolean getLine(int row) {
        if (row < 0 || row >= this.rowCount) {
            setblockDataLine(this.startVal);
            return false;
        }
        for (int i = 0; i < MAXCOLS; i++) {
            Statics.blockDataLine[i] = this.mydata[row][i] + this.startVal;
        }
        return true;
    }

    public boolean getDiffLine(int row) {
        if (row < 0 || row >= this.rowCount) {
            setblockDataLine(0);
            return false;
        }
        for (int i = 0; i < MAXCOLS; i++) {
            Statics.blockDataLine[i] = this.mydata[row][i] - (row > 0 ? this.mydata[row - 1][i] : 0);
        }
        return true;
    }

    /**
     * The count is raised first, then each row from the end down to row takes its predecessor's
     * total. The inserted row therefore repeats the previous total, giving a difference of 0. With
     * [5,12,20], inserting at 1 gives [5,5,12,20].
     */
    public boolean insertLine(int row) {
        if (!(row < this.rowCount && row >= 0)) {
            return false;
        }
        incRows();
        for (int y = this.rowCount - 1; y >= 0 && y >= row; y--) {
            for (int x = 0; x < MAXCOLS; x++) {
                if (y > 0) {
                    this.mydata[y][x] = this.mydata[y - 1][x];
                } else {
                    // Only reached for row 0, whose previous total is the start value: stored as 0.
                    this.mydata[y][x] = 0;
                }
            }
        }
        return true;
    }

    /**
     * Every later row moves up and is reduced by the deleted row's difference, so the remaining
     * differences are unchanged. With [5,12,20], deleting row 1 (difference 7) gives [5,13].
     */
    public boolean deleteLine(int row) {
        if (!(row < this.rowCount && row >= 0)) {
            return false;
        }
        int[] correction = new int[MAXCOLS];
        for (int x = 0; x < MAXCOLS; x++) {
            correction[x] = this.mydata[row][x] - (row > 0 ? this.mydata[row - 1][x] : 0);
        }
        while (row < this.rowCount - 1) {
            for (int x = 0; x < MAXCOLS; x++) {
                this.mydata[row][x] = this.mydata[row + 1][x] - correction[x];
            }
            row++;
        }
        decRows();
        return true;
    }

    public void setLine(int row) {
        if (row < this.rowCount && row >= 0) {
            for (int i = 0; i < MAXCOLS; i++) {
                this.mydata[row][i] = Statics.blockDataLine[i] - this.startVal;
            }
        }
    }

    /**
     * Appends a row whose total is the previous total plus the buffer's difference. Once rowCount
     * is MAXROWS the count stays put and the last row is rewritten instead.
     */
    public void addDiffLine() {
        incRows();
        int row = this.rowCount - 1;
        for (int i = 0; i < MAXCOLS; i++) {
            this.mydata[row][i] = (row > 0 ? this.mydata[row - 1][i] : 0) + Statics.blockDataLine[i];
        }
    }

    /**
     * Returns the same returnLine array on every call, so a later call overwrites what an earlier
     * caller holds. Columns past colcount read as startVal.
     */
    public Object getReturnLine(int row) {
        for (int i = 0; i < MAXCOLS; i++) {
            if (row >= this.rowCount || i >= this.colcount || row < 0) {
                this.returnLine[i] = this.startVal;
            } else {
                this.returnLine[i] = this.mydata[row][i] + this.startVal;
            }
        }
        return this.returnLine;
    }

    /**
     * Goes through every MAXROWS row, not just rowCount. New column x takes old column
     * newColOrder[x], and out-of-range entries such as NO_COLUMN clear the column to 0. For
     * example, the order [1,0,-1,…] swaps the first two columns and clears the third.
     */
    public void colReOrder() {
        int[] temp = new int[MAXCOLS];
        for (int y = 0; y < MAXROWS; y++) {
            // The row is copied first because reading and writing the same row in place would pick
            // up values already moved.
            System.arraycopy(this.mydata[y], 0, temp, 0, MAXCOLS);
            for (int x = 0; x < MAXCOLS; x++) {
                if (this.newColOrder[x] < 0 || this.newColOrder[x] >= MAXCOLS) {
                    this.mydata[y][x] = 0;
                } else {
                    this.mydata[y][x] = temp[this.newColOrder[x]];
                }
            }
        }
    }

    /**
     * Returns true only when every newColOrder entry is NO_COLUMN, meaning the pending reorder
     * would clear all columns.
     */
    public boolean colAllErased() {
        for (int i = 0; i < MAXCOLS; i++) {
            if (this.newColOrder[i] != NO_COLUMN) {
                return false;
            }
        }
        return true;
    }
}
