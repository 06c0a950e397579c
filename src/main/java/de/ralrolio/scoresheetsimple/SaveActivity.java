/*
 * Saves or loads either the score sheet or the preferences in one of six slots. saveType selects
 * the mode (0 save sheet, 1 load sheet, 2 save preferences, 3 load preferences) and starts from
 * the static savetype. Each mode handler sets it and reruns three updates that recolour the mode
 * buttons, swap labels and the file name row, and fill and enable the slot buttons from the static
 * slot tables. Saving writes at once and finishes after a short delay. Loading reads nothing here;
 * it only stores the chosen slot in the static loadFileNr and finishes with RESULT_OK.
 */
package de.ralrolio.scoresheetsimple;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.ralrolio.spielblock.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import static de.ralrolio.scoresheetsimple.Statics.*;

public class SaveActivity  extends AppCompatActivity {
    //Zurückgegeben wird -1 wenn geslotet wurde, 0 wenn Abbruch
    protected final String TAG = this.getClass().getName();
    /**
     * Milliseconds passed to postDelayed, so the slot button shows its new name briefly before the
     * screen closes.
     */
    private final static int DELAY_TIME_BEFORE_FINISH = 700;
    private int saveType; 				//aktuelle Auswahl: 0 Spielstand speichern, 1 Spielstand laden, 2 Einstellungen speichern, 3 Einstellungen laden

    /**
     * These are parallel arrays: entry i of an ID array belongs to entry i of the matching view
     * array, and i is also the slot number 0 to 5 used in the static slot tables.
     */
    private int []btnSaveTypeIDs={R.id.tbSaveSheet, R.id.tbLoadSheet, R.id.tbSavePref, R.id.tbLoadPref};
    private Button [] btnSaveType = new Button[ btnSaveTypeIDs.length];  //laden, Speichern von Sheet und Prefs
    private int []btnSlotIDs={R.id.BtnSlot1, R.id.BtnSlot2, R.id.BtnSlot3,R.id.BtnSlot4, R.id.BtnSlot5, R.id.BtnSlot6};
    private Button [] btnSlot = new Button[ btnSlotIDs.length];			//Slot X
    private int []btnSlotDelIDs={R.id.BtnSlotDel1, R.id.BtnSlotDel2, R.id.BtnSlotDel3,R.id.BtnSlotDel4, R.id.BtnSlotDel5, R.id.BtnSlotDel6};
    private ImageButton [] btnSlotDel = new ImageButton[ btnSlotDelIDs.length];	//X löschen
    private TextView tvTitle;
    private TextView tvDel;
    private TextView tvInfo;
    private TextView tvFromTo;
    private LinearLayout layFileName;
    private EditText etFileName;
    /**
     * Both arrays are indexed by saveType.
     */
    private String [] sTitle = new String[SAVETYPE_COUNT]; 	//Titel der Speicherarten
    private String [] sInfo = new String[SAVETYPE_COUNT];    //Infotexte der Speicherarten

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_savegame);

        for( int i=0; i<btnSaveType.length; i++)
            btnSaveType[i] = findViewById(btnSaveTypeIDs[i]);
        // Slot and delete buttons share one loop, so both ID arrays must keep the same length.
        for( int i=0; i<btnSlot.length; i++)
        {
            btnSlot[i] = findViewById(btnSlotIDs[i]);
            btnSlotDel[i] = findViewById(btnSlotDelIDs[i]);
        }

        tvTitle = findViewById( R.id.tvSaveTitle);
        tvDel = findViewById( R.id.tvDelete);
        tvInfo = findViewById( R.id.tvInfo);
        tvFromTo = findViewById( R.id.tvToFromSlot);
        layFileName = findViewById( R.id.viewFileName);

        saveType = savetype;
        sTitle[SAVETYPE_SAVESHEET] = getString( R.string.saveGameSaveSheet);
        sTitle[SAVETYPE_LOADSHEET] = getString( R.string.saveGameLoadSheet);
        sTitle[SAVETYPE_SAVEPREF] = getString( R.string.saveGameSavePref);
        sTitle[SAVETYPE_LOADPREF] = getString( R.string.saveGameLoadPref);
        sInfo[SAVETYPE_SAVESHEET] = getString( R.string.saveGameSaveSheetInfo);
        sInfo[SAVETYPE_LOADSHEET] = getString( R.string.saveGameLoadSheetInfo);
        sInfo[SAVETYPE_SAVEPREF] = getString( R.string.saveGameSavePrefInfo);
        sInfo[SAVETYPE_LOADPREF] = getString( R.string.saveGameLoadPrefInfo);

        //initialize file name with date/time
        etFileName = findViewById( R.id.edFileName);
        // A default-pattern formatter gives the current date and time; a sheet save also appends
        // rows × players, for example " (12×4)".
        SimpleDateFormat formatter = new SimpleDateFormat();
        String currentDateandTime = formatter.format(new Date());

        if( saveType == SAVETYPE_SAVESHEET)
            etFileName.setText( currentDateandTime 
                    + " (" + appSBAdapter.blockData.getRowCount() +
                    "×" + nrPlayers + ")");
        else
            etFileName.setText( currentDateandTime);

        updateSaveTypeButtons();
        updateTitle();

        // Runs before updateFileButtons, which reads the slot name and existence tables.
        getSavedGameInfo();

        updateFileButtons();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Aktualisieren der Buttons SaveGame...
     */
    private void updateSaveTypeButtons()
    {
        for( int i=0; i<SAVETYPE_COUNT; i++)
        {
            // Only the selected mode gets the highlight colour; the others lose their background.
            if( i == saveType)
                btnSaveType[i].setBackgroundColor( getResources().getColor( R.color.SaveLoadTitle_backgr));
            else
                btnSaveType[i].setBackgroundDrawable( null);
            btnSaveType[i].invalidate();
        }
    }

    /**
     * Aktualisieren des Titels von Save Load
     */
    private void updateTitle()
    {
        tvInfo.setText( sInfo[saveType]);
        // Save modes show the file name row, the delete column and the "to slot" label; load modes
        // hide them and say "from slot".
        if(( saveType == SAVETYPE_SAVEPREF) || ( saveType == SAVETYPE_SAVESHEET))
        {
            layFileName.setVisibility( View.VISIBLE);
            tvDel.setVisibility( View.VISIBLE);
            tvFromTo.setText( getString( R.string.saveGameToSlot));
            for( ImageButton btn: btnSlotDel)
                btn.setVisibility( View.VISIBLE);
        }
        else
        {
            layFileName.setVisibility( View.GONE);
            tvDel.setVisibility( View.GONE);
            tvFromTo.setText( getString( R.string.saveGameFromSlot));
            for( ImageButton btn: btnSlotDel)
                btn.setVisibility( View.GONE);
        }
    }

    /**
     * Inhalt und Enabled der Buttons aktualisieren
     */
    private void updateFileButtons()
    {
        // Mode 0 is saving a game, 1 is loading a game, 2 is saving preferences, and 3 is neither,
        // that is, loading preferences.
        boolean saving = false;
        if( (saveType == SAVETYPE_SAVEPREF) || (saveType == SAVETYPE_SAVESHEET))
            saving = true;
        boolean isGame = false;
        if( (saveType == SAVETYPE_LOADSHEET) || (saveType == SAVETYPE_SAVESHEET))
            isGame = true;
        for( int slotnum=0; slotnum<btnSlot.length; slotnum++)
        {
            boolean exists = false;
            if( isGame)
                exists = exist_saved_games[slotnum];
            else
                exists = exist_saved_prefs[slotnum];
            if( exists)	//Name der Datei
            {
                if( isGame)
                    btnSlot[slotnum].setText( saved_games[slotnum]);
                else
                    btnSlot[slotnum].setText( saved_prefs[slotnum]);
            }
            else	//Standardname eingeben
            {
                btnSlot[slotnum].setText( getString( R.string.saveGameEmpty));
                Log.d(TAG, "updateFileButtons Slot leer" + slotnum + " text:>" + btnSlot[slotnum].getText() + "<");
            }
            // When saving, occupied slots are disabled and show their delete button, so a slot
            // must be deleted before it can be saved over; when loading, only occupied slots can
            // be picked.
            if( saving)
            {
                btnSlot[slotnum].setEnabled( !exists);	//wenn schon belegt, dann disabled
                if( exists)
                    btnSlotDel[slotnum].setVisibility( View.VISIBLE);
                else
                    btnSlotDel[slotnum].setVisibility( View.INVISIBLE);
            }
            else
                btnSlot[slotnum].setEnabled( exists);		//wenn nicht belegt, dann disabled
            Log.d(TAG, "updateFileButtons Slot " + slotnum +" enabled:" + (btnSlot[slotnum].isEnabled()?"J":"N"));
        }
    }

    /**
     * Each mode handler sets saveType and refreshes in the same order as onCreate.
     */
    public void onTBSaveSheet(View view)
    {	saveType = SAVETYPE_SAVESHEET;
        updateSaveTypeButtons();
        updateTitle();
        updateFileButtons();
    }
    public void onTBLoadSheet(View view)
    {	saveType = SAVETYPE_LOADSHEET;
        updateSaveTypeButtons();
        updateTitle();
        updateFileButtons();
    }
    public void onTBSavePref(View view)
    {
        saveType = SAVETYPE_SAVEPREF;
        updateSaveTypeButtons();
        updateTitle();
        updateFileButtons();
    }
    public void onTBLoadPref(View view)
    {
        saveType = SAVETYPE_LOADPREF;
        updateSaveTypeButtons();
        updateTitle();
        updateFileButtons();
    }

    /**
     * Shared by the delayed save and by every load path.
     */
    public void finishOK()
    {
        setResult( Activity.RESULT_OK);
        finish();
    }
    public void onSlotBtn(View view)
    {
        //welcher Button?
        int id = view.getId();
        boolean saving = false;
        if( (saveType == SAVETYPE_SAVEPREF) || (saveType == SAVETYPE_SAVESHEET))
            saving = true;
        boolean isGame = false;
        if( (saveType == SAVETYPE_LOADSHEET) || (saveType == SAVETYPE_SAVESHEET))
            isGame = true;
        int btnNum;
        // Finds the slot index by matching the view id; an unknown id leaves without doing
        // anything.
        for( btnNum=0; btnNum<btnSlotIDs.length; btnNum++)
        {
            if( id == btnSlotIDs[btnNum])
                break;
        }
        if( btnNum >= btnSlotIDs.length)
            return;
        if( saving)
        {
            // The static prefName takes the typed file name before saving and is also shown on the
            // slot button.
            prefName = etFileName.getText().toString();
            if( isGame)
            {
                // A sheet save stores the block data and then calls savePref with the plain slot
                // number; a preferences save uses slot + 100, so slot 2 becomes 102.
                appSBAdapter.blockData.saveArray( btnNum);
                savePref( null, btnNum);

                btnSlot[btnNum].setText( prefName);

                //kurz warten, dann beenden
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        finishOK();
                    }
                }, DELAY_TIME_BEFORE_FINISH);
            }
            else
            {
                savePref( null, btnNum+FILE_PREF_OFFS);
                btnSlot[btnNum].setText( prefName);

                //kurz warten, dann beenden
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        finishOK();
                    }
                }, DELAY_TIME_BEFORE_FINISH);

            }
            // This runs right away, before the delayed finish, so a save never leaves a slot to
            // load.
            loadFileNr = LOAD_NO_FILE;
        }
        else
        {
            if( isGame)
            {
                // Loading a game over a sheet with rows asks first; OK records the slot and
                // finishes, and cancel keeps loadFileNr at -1 and stays on this screen.
                if(appSBAdapter.blockData.getRowCount() > 0)
                {
                    AlertDialog.Builder theAlert = new AlertDialog.Builder(this);
                    theAlert.setTitle( getString(R.string.alertLoadFile_Title) + "\r\n" + saved_games[btnNum] );
                    theAlert.setMessage( getString(R.string.alertLoadFile_Message));

                    final int slotno = btnNum;
                    theAlert.setPositiveButton( R.string.alertLoadFile_OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            loadFileNr = slotno; 
                            finishOK();
                        }
                    });
                    theAlert.setNegativeButton( R.string.alertLoadFile_Abbruch, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //onCancel Button
                            loadFileNr = LOAD_NO_FILE; 
                        }
                    });
                    theAlert.setCancelable(true);
                    theAlert.show();
                }
                else
                {
                    // An empty sheet loads without asking.
                    loadFileNr = btnNum; 
                    finishOK();
                }
            }
            else
            {
                // Preference loads use the same +100 offset and need no confirmation.
                loadFileNr = FILE_PREF_OFFS+btnNum; 
                finishOK();
            }
        }

    }
    public void onSlotDelBtn(View view)
    {
        //welcher Button?
        int id = view.getId();
        int btnNum;
        for( btnNum=0; btnNum<btnSlotDelIDs.length; btnNum++)
        {
            // Finds the delete button's slot the same way as onSlotBtn; no match means no dialog.
            if( id == btnSlotDelIDs[btnNum])
                break;
        }
        //Heuldialog rausbringen, wenn einverstanden, lass uns's löschen
        if( btnNum < btnSlotDelIDs.length)
        {
            //Löschdialog rausbringen
            AlertDialog.Builder theAlert = new AlertDialog.Builder(this);
            // Delete buttons are shown only in the save modes 0 and 2, so any mode other than 0
            // here is taken as preferences.
            if(saveType == SAVETYPE_SAVESHEET)
            {
                theAlert.setTitle( getString(R.string.alertDelFile_Title) + "\r\n" + saved_games[btnNum] );
                theAlert.setMessage( getString(R.string.alertDelFile_Message));
            }
            else
            {
                theAlert.setTitle( getString(R.string.alertDelPref_Title) + "\r\n" + saved_prefs[btnNum] );
                theAlert.setMessage( getString(R.string.alertDelPref_Message));
            }

            final int slotno = btnNum;
            theAlert.setPositiveButton( R.string.alertDelFile_OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Deletion uses the same +100 offset for preferences, clears the slot's
                    // existence flag and refreshes, which makes the slot selectable for saving
                    // again.
                    removeGamePref( slotno + (saveType == SAVETYPE_SAVEPREF?FILE_PREF_OFFS:0) );
                    if( saveType == SAVETYPE_SAVEPREF)
                        exist_saved_prefs[slotno] = false;
                    else
                        exist_saved_games[slotno] = false;
                    updateFileButtons();
                }
            });
            theAlert.setNegativeButton( R.string.alertDelFile_Abbruch, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //onCancel Button
                }
            });
            theAlert.setCancelable(true);
            theAlert.show();
        }
    }



}
