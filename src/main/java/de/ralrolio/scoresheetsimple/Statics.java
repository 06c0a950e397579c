/*
 * Holds the app's shared state in static fields: player names and per-player arrays sized for ten
 * players, entry and display settings, favourite names and saved-slot info. It moves all of it to
 * and from Android SharedPreferences. initialize loads the main preference set once. savePref and
 * loadPref move the same keys between memory and either that main set or a numbered file named
 * PREF_FILE plus the number. Numbers below FILE_PREF_OFFS hold whole games; numbers from it upward
 * hold settings only. context and appSBAdapter must be assigned before loading or saving, since
 * both paths reach the row count through appSBAdapter, and numbered files or the date format
 * through context.
 */
package de.ralrolio.scoresheetsimple;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import de.ralrolio.spielblock.R;

import java.util.Date;

public class Statics {
    /**
     * Only the constructor assigns this, so it stays null until a Statics instance has been
     * created.
     */
    protected static String TAG;

    public final static boolean LOGADAPTER   = false;
    public final static boolean LOGDEBUG     = false;
    public final static boolean LOGERROR     = false;

    public static final boolean SHOW_ACTION_MENU = true;

    /**
     * Used to read string resources, open numbered preference files and get the date format; it
     * must be set before any method here that touches those.
     */
    public static Context   context;
    public static boolean   initialized;
    public static boolean   editInterimResult;                // default value, if edit-window opens if new entry is added. Between user-settings
    public static boolean   editContiniousInput;              // keep editwin open after entering values if no abort by user
    public static boolean   useLastInp;                       // use last entry as defaults for new inputs
    public static boolean   keepLastResult;                   // keep last entered results for interim display

    public static int       line_nr;                          // actual select line number
    public static int       ersterGeber;                      // zero based number of first player

    public static boolean   setEntryCanBeMinus = true;
    public static boolean   setEntryOnlyOne;
    public static boolean   setEntryCanBeZero = true;
    public static boolean   setEntryNullsum;                  // nullsum entries
    /**
     * Saved as a decimal string and parsed on load; missing or unparsable stored text loads as 0.
     */
    public static int       setGoal;                          // sheetend is reached by reaching this point
    public static boolean   setKeepDisplay;                   // keep display on while mainwin

    public static boolean   setShowSum = true;                // show complete sum line
    public static boolean   setShowSingle = true;             // show single entries
    /**
     * Capped at MAX_SHOW_LINESPACE both when saved and when loaded, so a value of 150 is written
     * as "99" and read back as 99.
     */
    public static int       setShowLineSpace;                 // show space between rows (n lines)
    public static boolean   setShowRowNr = true;
    public static boolean   setShowRound = true;
    public static boolean   setShowGeber = true;
    public static boolean   setMinusRed = true;
    /**
     * Stored as a string like setGoal; a missing or unparsable value loads as 0.
     */
    public static int       setStartVal;                      // all player have this points at start

    //=======================
    // Definitionen Edit-Activity
    public static boolean   setEditHideIntCont;               // Hide Interim- and Continuebutton permanently

    public static final int MAX_EDIT_NUMBERBTNS = 4;
    /**
     * The constructor zeroes these; savePref and loadPref neither write nor read them.
     */
    public static final int[] numberBtn = new int[MAX_EDIT_NUMBERBTNS];  // between user-settings

    /**
     * loadPref maps a stored or missing 0 to 4, so a load never leaves this at zero.
     */
    public static int       nrPlayers = 4;                    // actual number of Player (2 -> n)
    public static int       nrPlayers4PlayerSetup;            // adapt main player-grid based on this value
    public static int       actRow = -1;                      // actual edit row, start with first row
    public static int       editEntryNr = -1;
    public static int[]     lastInp = new int[10];            // store last entry for reuse
    public static boolean   set_editShowNegativeBtn = true;
    public static boolean   set_editShowAddBtn = true;
    public static boolean   set_editShowContBtn = true;
    public static boolean   set_editShowInterimBtn = true;
    public static String    set_editShowCustom1 = "";
    public static String    set_editShowCustom2 = "";
    public static String    set_editShowCustom3 = "";
    public static String    set_editShowCustom4 = "";
    public static String    titleEditWindow = "";

    // Ergebnisdeklarationen

    public static String[]  playername   = new String[10];
    public static int[]     blockDataLine = new int[10];     // marker current position data
    public static int[]     currentSum   = new int[10];
    /**
     * Saved and loaded per player under PREF_INTERIM_NAME plus the index 0 to 9, defaulting to 0
     * when absent.
     */
    public static int[]     interimValues = new int[10];     // single eingaben

    public static Spielblock_adapter appSBAdapter;

    /**
     * The initialized flag makes this run only once; later calls return at once, even with a
     * different settings object. All ten names are blanked first, then the main set is loaded with
     * NO_FILE_NR. That load also sets the row count on appSBAdapter, so the adapter must exist
     * before this call.
     */
    public static void initialize(SharedPreferences g_settings) {
        if (initialized)
            return;

        for (int i = 0; i < 10; i++) playername[i] = "";
        nrPlayers = 4;          // set default start

        loadPref(g_settings, NO_FILE_NR);

        initialized = true;
    }

    /**
     * An empty name yields a generated label: the spielername resource followed by the one-based
     * number, so nr 2 gives that label plus "3". nr must be 0 to 9, and the entry must be
     * non-null, which initialize or loadPref guarantees.
     */
    public static String getPlayerName(int nr) {
        if (playername[nr].length() == 0)
            return context.getString(R.string.spielername) + String.valueOf(nr + 1);

        return playername[nr];
    }

    public static final int MAX_SHOW_LINESPACE = 99;

    /**
     * Written under PREF_NAME only when saving to a numbered file; getSavedGameInfo treats a
     * non-empty PREF_NAME as an existing slot.
     */
    public static String prefName;                          // current savename
    public static final String PREF_NAME = "NAME";          // game or default
    public static final String PREF_PLAYERNAME = "PLAYERNAME";
    public static final String PREF_FAV_NAME = "PREF_FAV_NAME";
    public static final String PREF_INTERIM_NAME = "INTERIM";
    public static final String PREF_INTERIM_DEFINED = "INTERIM_DEF";
    public static final String PREF_NR_ROWS = "NR_ROWS";
    public static final String PREF_NR_PLAYERS = "NR_PLAYERS";
    public static final String PREF_ERSTER_GEBER = "NR_ERSTER_GEBER";
    
    public static final String PREF_SET_ENTRY_CAN_BE_MINUS = "SET_ENTRY_CAN_BE_MINUS";
    public static final String PREF_SET_ENTRY_CAN_BE_ZERO = "SET_ENTRY_CAN_BE_ZERO";
    public static final String PREF_SET_ENTRY_NULLSUM = "SET_ENTRY_NULLSUM";
    public static final String PREF_SET_ENTRY_ONLY_ONE = "SET_ENTRY_ONLY_ONE";
    public static final String PREF_SET_MINUS_RED = "SET_MINUS_RED";
    public static final String PREF_SET_SHOW_ROUND = "SET_SHOW_ROUND";
    public static final String PREF_SET_SHOW_ROWNR = "SET_SHOW_ROWNR";
    public static final String PREF_SET_SHOW_GEBER = "SET_SHOW_GEBER";
    public static final String PREF_SET_SHOW_SINGLE = "SET_SHOW_SINGLE";
    public static final String PREF_SET_SHOW_LINESPACE = "SET_SHOW_LINESPACE";
    public static final String PREF_SET_KEEP_DISP = "KEEP_DISPLAY";

    public static final String PREF_SAVEDATE = "SAVEDATE";
    public static final String PREF_SET_EDIT_SHOW_MINUS = "SET_EDIT_SHOW_MINUS";
    public static final String PREF_SET_EDIT_SHOW_ADD = "SET_EDIT_SHOW_ADD";
    public static final String PREF_SET_EDIT_SHOW_CONT = "SET_EDIT_SHOW_CONT";
    public static final String PREF_SET_EDIT_SHOW_INTERIM = "SET_EDIT_SHOW_INTERIM";
    public static final String PREF_SET_EDIT_SHOW_CUSTOM1 = "SET_EDIT_SHOW_CUSTOM1";
    public static final String PREF_SET_EDIT_SHOW_CUSTOM2 = "SET_EDIT_SHOW_CUSTOM2";
    public static final String PREF_SET_EDIT_SHOW_CUSTOM3 = "SET_EDIT_SHOW_CUSTOM3";
    public static final String PREF_SET_EDIT_SHOW_CUSTOM4 = "SET_EDIT_SHOW_CUSTOM4";
    public static final String PREF_SET_MAIN_GOAL = "SET_MAIN_GOAL";
    public static final String PREF_SET_MAIN_STARTVAL = "SET_MAIN_STARTVAL";

    public final static int MAX_FAVOURITE_NAMES = 20;
    /**
     * Slots per kind: game files use numbers 0 to 5, and settings files use those plus
     * FILE_PREF_OFFS.
     */
    public final static int MAX_SAVED_GAMES = 6;

    public static String[] favourite_names = new String[MAX_FAVOURITE_NAMES];

    /**
     * An instance constructor that resets static state, so every new Statics blanks all in-memory
     * favourites and number buttons. addFavourite and savePref call methods on favourite entries,
     * so the entries must be non-null first; this constructor or a main-set loadPref fills them.
     */
    public Statics() {
        TAG= this.getClass().getName();
        for (int i = 0; i < MAX_FAVOURITE_NAMES; i++)
            favourite_names[i] = "";

        for (int i = 0; i < MAX_EDIT_NUMBERBTNS; i++)
            numberBtn[i] = 0;

    }

    /**
     * Ignores empty names and the generated labels for players 1 to 10, so default labels never
     * become favourites. Any other name is moved or inserted at the front, and the entries before
     * its old position shift down one place.
     */
    public static void addFavourite(String new_name) {
        if (new_name.length() == 0)
            return;

        // check against template name
        for (int i = 0; i < 10; i++) {
            if (new_name.equals(context.getString(R.string.spielername) + String.valueOf(i+1)))
                return;
        }

        // name already in list -> move it to the top
        int replacePos = -1;
        // If the name occurs more than once, the last match is used. If it is absent, the final
        // entry is overwritten, so a full list drops its bottom name.
        for (int i = 0; i < favourite_names.length; i++) {
            if (favourite_names[i].equals(new_name))
                replacePos = i;
        }

        if (replacePos == -1)
            replacePos = favourite_names.length - 1;

        // Example: with [A, B, C, …] and C found at index 2, the loop copies B to 2 and A to 1,
        // then index 0 gets C, giving [C, A, B, …].
        for (int i = replacePos; i > 0; i--)
            favourite_names[i] = favourite_names[i-1];

        favourite_names[0] = new_name;              // insert last input on top of list
    }

    public final static String FILENAME_SAVE = "result";
    public final static String OLD_FILEEXT_SAVE = ".bin";
    public final static String FILEEXT_SAVE = ".b32";
    public static final String PREF_FILE = "savedgame";
    /**
     * A settings-only slot i is stored as file number i plus this offset, so settings slot 3 is
     * "savedgame103". loadPref skips names and rows for such numbers.
     */
    public static final int FILE_PREF_OFFS = 100;
    public static final int LOAD_NO_FILE = -1;
    /**
     * Selects the caller's main preference set instead of a numbered file.
     */
    public static final int NO_FILE_NR = -1;
    public static int loadFileNr;
    public static final int NEW_ENTRY = 1;
    public static final int EDIT_ENTRY = 4;
    public static final int DELETE_ENTRY = 6;
    public static final int INSERT_ENTRY = 7;

    public static final int SAVE_LOAD = 5;
    public static int savetype;
    /**
     * SAVETYPE_COUNT equals the number of these four consecutive values starting at 0.
     */
    public static final int SAVETYPE_SAVESHEET = 0;
    public static final int SAVETYPE_LOADSHEET = 1;
    public static final int SAVETYPE_SAVEPREF = 2;
    public static final int SAVETYPE_LOADPREF = 3;
    public static final int SAVETYPE_COUNT = 4;


    public static String[] saved_games = new String[MAX_SAVED_GAMES];
    public static String[] saved_prefs = new String[MAX_SAVED_GAMES];
    /**
     * Each flag is true exactly when the matching name slot is non-empty.
     */
    public static boolean[] exist_saved_games = new boolean[MAX_SAVED_GAMES];
    public static boolean[] exist_saved_prefs = new boolean[MAX_SAVED_GAMES];

    /**
     * With NO_FILE_NR this writes into the given set and also stores favourites. Any other number
     * ignores the given set, opens PREF_FILE plus that number, and stores prefName there instead
     * of favourites. apply() commits the edits asynchronously.
     */
    public static void savePref(SharedPreferences g_settings, int filenr) {
        SharedPreferences.Editor editor;

        if (filenr == NO_FILE_NR)
            editor= g_settings.edit();
        else {// create new preference
            g_settings = context.getSharedPreferences(PREF_FILE + filenr, Context.MODE_PRIVATE);
            editor = g_settings.edit();
        }

        // All ten names and interim values are written whatever nrPlayers is, so unused players
        // keep their data across loads.
        for (int i = 0; i < 10; i++) {
            editor.putString(PREF_PLAYERNAME + String.valueOf(i), playername[i]);
            editor.putInt(PREF_INTERIM_NAME + String.valueOf(i), interimValues[i]);
        }

        editor.putInt(PREF_NR_PLAYERS, nrPlayers);

        if (filenr == NO_FILE_NR) {                                     // Favourites and Filepref only for mainpref
            for (int i = 0; i < favourite_names.length; i++) {
                editor.putString(PREF_FAV_NAME + String.valueOf(i), favourite_names[i]);
            }
        } else {
            editor.putString(PREF_NAME, prefName);
        }

        // Reads the row count through appSBAdapter.blockData, so the adapter must be set before
        // saving.
        editor.putInt(PREF_NR_ROWS, appSBAdapter.blockData.getRowCount());
        editor.putBoolean(PREF_INTERIM_DEFINED, editInterimResult);

        editor.putBoolean(PREF_SET_ENTRY_CAN_BE_MINUS, setEntryCanBeMinus);
        editor.putBoolean(PREF_SET_ENTRY_CAN_BE_ZERO, setEntryCanBeZero);
        editor.putBoolean(PREF_SET_ENTRY_NULLSUM, setEntryNullsum);
        editor.putBoolean(PREF_SET_ENTRY_ONLY_ONE, setEntryOnlyOne);
        editor.putBoolean(PREF_SET_MINUS_RED, setMinusRed);

        editor.putBoolean(PREF_SET_SHOW_ROUND, setShowRound);
        editor.putBoolean(PREF_SET_SHOW_ROWNR, setShowRowNr);
        editor.putInt(PREF_ERSTER_GEBER, ersterGeber);
        editor.putBoolean(PREF_SET_SHOW_GEBER, setShowGeber);
        editor.putBoolean(PREF_SET_SHOW_SINGLE, setShowSingle);
        // Numeric settings go in as strings; loadPref parses them back with Integer.parseInt and
        // falls back to 0.
        editor.putString(PREF_SET_SHOW_LINESPACE, String.valueOf(Math.min(setShowLineSpace, MAX_SHOW_LINESPACE)));


        editor.putBoolean(PREF_SET_KEEP_DISP, setKeepDisplay);

        // The save date is stored as text in the device's short date format, for display only;
        // nothing here reads it back.
        java.text.DateFormat dformat = DateFormat.getDateFormat(context);
        Date date = new Date();
        String savedate = dformat.format(date);
        editor.putString(PREF_SAVEDATE, savedate);

        editor.putBoolean(PREF_SET_EDIT_SHOW_MINUS, set_editShowNegativeBtn);
        editor.putBoolean(PREF_SET_EDIT_SHOW_ADD, set_editShowAddBtn);
        editor.putBoolean(PREF_SET_EDIT_SHOW_CONT, set_editShowContBtn);
        editor.putBoolean(PREF_SET_EDIT_SHOW_INTERIM, set_editShowInterimBtn);
        editor.putString(PREF_SET_EDIT_SHOW_CUSTOM1, set_editShowCustom1);
        editor.putString(PREF_SET_EDIT_SHOW_CUSTOM2, set_editShowCustom2);
        editor.putString(PREF_SET_EDIT_SHOW_CUSTOM3, set_editShowCustom3);
        editor.putString(PREF_SET_EDIT_SHOW_CUSTOM4, set_editShowCustom4);
        editor.putString(PREF_SET_MAIN_GOAL, String.valueOf(setGoal));
        editor.putString(PREF_SET_MAIN_STARTVAL, String.valueOf(setStartVal));

        editor.apply();
    }

    /**
     * Refreshes both slot lists: games from files 0 to 5, settings from files 100 to 105. A file
     * whose PREF_NAME is empty or missing, or that fails to open, counts as an empty slot.
     */
    public static void getSavedGameInfo() {
        for (int i = 0; i < MAX_SAVED_GAMES; i++) {
            SharedPreferences gm_settings;
            try {
                gm_settings =
                        context.getSharedPreferences(Statics.PREF_FILE + String.valueOf(i), Context.MODE_PRIVATE);
                saved_games[i] = gm_settings.getString(Statics.PREF_NAME, "");
            } catch (Exception e) {
                saved_games[i] = "";
            }
            exist_saved_games[i] = (saved_games[i].length() > 0);

            // now pref files
            try {
                gm_settings =
                        context.getSharedPreferences(Statics.PREF_FILE + String.valueOf(i + FILE_PREF_OFFS), Context.MODE_PRIVATE);
                saved_prefs[i] = gm_settings.getString(Statics.PREF_NAME, "");
            } catch (Exception e) {
                saved_prefs[i] = "";
            }
            exist_saved_prefs[i] = (saved_prefs[i].length() > 0);
        }
    }

    /**
     * Marks a slot empty by blanking only PREF_NAME, leaving its other keys in place; this matches
     * the existence test in getSavedGameInfo. Numbers below FILE_PREF_OFFS index saved_games
     * directly, and higher ones subtract the offset, so 102 clears saved_prefs[2]. Negative
     * numbers do nothing, and any exception is swallowed.
     */
    public static void removeGamePref(int loadnr) {
        SharedPreferences.Editor editor;
        if (loadnr > NO_FILE_NR) {
            try {
                SharedPreferences g_settings = context.getSharedPreferences(PREF_FILE + loadnr, Context.MODE_PRIVATE);
                editor = g_settings.edit();
                editor.putString(PREF_NAME, "");
                editor.apply();

                if (loadnr < Statics.FILE_PREF_OFFS) {
                    saved_games[loadnr] = "";
                    exist_saved_games[loadnr] = false;
                } else {
                    saved_prefs[loadnr - Statics.FILE_PREF_OFFS] = "";
                    exist_saved_prefs[loadnr - Statics.FILE_PREF_OFFS] = false;
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Applies a stored set to the static fields. The main set is used for NO_FILE_NR, and
     * PREF_FILE plus loadnr is opened otherwise. Defaults here match the field initialisers, so
     * missing keys restore the initial behaviour.
     */
    public static void loadPref(SharedPreferences g_settings, int loadnr) {
        SharedPreferences gm_settings = g_settings;
        if (loadnr != NO_FILE_NR) {
            gm_settings = context.getSharedPreferences(Statics.PREF_FILE + String.valueOf(loadnr), Context.MODE_PRIVATE);
        }

        // Favourites come only from the main set. When FLAG_CLEAR_FAVS is true there, both the
        // stored and in-memory favourites are blanked and the flag is written back as false, so
        // the clear happens once.
        if (loadnr == NO_FILE_NR && !gm_settings.getBoolean(Statics.FLAG_CLEAR_FAVS, false)) {
            for (int i = 0; i < favourite_names.length; i++) {
                favourite_names[i] = gm_settings.getString(PREF_FAV_NAME + String.valueOf(i), "");
            }
        } else if (loadnr == NO_FILE_NR) {
            SharedPreferences.Editor editor;
            editor = gm_settings.edit();
            for (int i = 0; i < favourite_names.length; i++) {
                editor.putString(PREF_FAV_NAME + String.valueOf(i), "");
                favourite_names[i] = "";
            }
            editor.putBoolean(FLAG_CLEAR_FAVS, false);
            editor.apply();
        }

        // Covers the main set (-1) and game slots 0 to 5. Settings slots at FILE_PREF_OFFS and
        // above keep the current names, interim values, row count and ersterGeber, and change only
        // the settings below.
        if (loadnr < Statics.FILE_PREF_OFFS) {              //do not init basic data on non-slim fileprefs
            for (int i = 0; i < 10; i++) {
                playername[i] = gm_settings.getString(PREF_PLAYERNAME + String.valueOf(i), "");
                interimValues[i] = gm_settings.getInt(PREF_INTERIM_NAME + String.valueOf(i), 0);
            }
            appSBAdapter.setCount(gm_settings.getInt(PREF_NR_ROWS, 0));
            ersterGeber = gm_settings.getInt(PREF_ERSTER_GEBER, 0);
        }

        nrPlayers = gm_settings.getInt(PREF_NR_PLAYERS, 0);
        if (nrPlayers == 0) nrPlayers = 4;

        // Defaults to false when the key is absent, unlike most display flags, which default to
        // true.
        editInterimResult = gm_settings.getBoolean(PREF_INTERIM_DEFINED, false);

        setEntryCanBeMinus = gm_settings.getBoolean(PREF_SET_ENTRY_CAN_BE_MINUS, true);
        setEntryCanBeZero = gm_settings.getBoolean(PREF_SET_ENTRY_CAN_BE_ZERO, true);
        setEntryNullsum = gm_settings.getBoolean(PREF_SET_ENTRY_NULLSUM, false);
        setEntryOnlyOne = gm_settings.getBoolean(PREF_SET_ENTRY_ONLY_ONE, false);
        setMinusRed = gm_settings.getBoolean(PREF_SET_MINUS_RED, true);

        setShowRound = gm_settings.getBoolean(PREF_SET_SHOW_ROUND, true);
        setShowRowNr = gm_settings.getBoolean(PREF_SET_SHOW_ROWNR, true);
        setShowGeber = gm_settings.getBoolean(PREF_SET_SHOW_GEBER, true);
        setShowSingle = gm_settings.getBoolean(PREF_SET_SHOW_SINGLE, true);

        setKeepDisplay = gm_settings.getBoolean(PREF_SET_KEEP_DISP, false);

        set_editShowNegativeBtn = gm_settings.getBoolean(PREF_SET_EDIT_SHOW_MINUS, true);
        set_editShowAddBtn = gm_settings.getBoolean(PREF_SET_EDIT_SHOW_ADD, true);
        // The continue and interim buttons default to hidden, while the minus and add buttons
        // default to shown.
        set_editShowContBtn = gm_settings.getBoolean(PREF_SET_EDIT_SHOW_CONT, false);
        set_editShowInterimBtn = gm_settings.getBoolean(PREF_SET_EDIT_SHOW_INTERIM, false);

        set_editShowCustom1 = gm_settings.getString(PREF_SET_EDIT_SHOW_CUSTOM1, "");
        set_editShowCustom2 = gm_settings.getString(PREF_SET_EDIT_SHOW_CUSTOM2, "");
        set_editShowCustom3 = gm_settings.getString(PREF_SET_EDIT_SHOW_CUSTOM3, "");
        set_editShowCustom4 = gm_settings.getString(PREF_SET_EDIT_SHOW_CUSTOM4, "");

        try {
            // Parsing can fail on hand-edited or foreign text; any exception resets the value to 0
            // rather than aborting the rest of the load.
            setStartVal = Integer.parseInt(gm_settings.getString(PREF_SET_MAIN_STARTVAL, "0"));
        }
        catch (Exception e) {
            setStartVal = 0;
        }

        try {
            setGoal = Integer.parseInt(gm_settings.getString(PREF_SET_MAIN_GOAL, "0"));
        }
        catch (Exception e) {
            setGoal = 0;
        }

        try {
            setShowLineSpace = Integer.parseInt(gm_settings.getString(PREF_SET_SHOW_LINESPACE, "0"));
            // The cap is reapplied on load, so a stored value above 99 still ends up as 99.
            setShowLineSpace = Math.min((setShowLineSpace), MAX_SHOW_LINESPACE);
        }
        catch (Exception e) {
            setShowLineSpace = 0;
        }

        // Runs last so it overrides any stored value; for example, a set saved with nullsum true
        // and setEntryOnlyOne true loads with nullsum false.
        if (!setEntryCanBeMinus || setEntryOnlyOne) {
            setEntryNullsum = false;            //nullsum needs negative entries and more than one scoring player
        }
    }

    //============================= Settings ===================

    public static final String FLAG_CLEAR_FAVS = "CLEAR_FAVS";
    /**
     * Distinct int codes kept beside the other request codes; none of the code here reads them.
     */
    public static final int SET_NAMEN = 2;
    public static final int SET_GENERAL = 3;
}
