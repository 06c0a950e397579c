/*
 * Edits one row of a score sheet, with most state shared through static fields of Statics. The
 * user builds a number in the entry field by typing, with the number buttons, the custom value
 * buttons or the sign button. Tapping a player button assigns or adds that number to the player's
 * slot in blockDataLine and refreshes the player's shown value and previewed total (currentSum
 * plus the entry). chkbuttons checks the row against the entry settings and shows a hint or an
 * error. Leaving stores the toggle states back into Statics and sets a result code before finish.
 */
package de.ralrolio.scoresheetsimple;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import de.ralrolio.spielblock.R;

import static de.ralrolio.scoresheetsimple.Statics.*;

public class EditActivity extends AppCompatActivity {
    private EditText    editText_ValueEntry;
    /**
     * These four buttons use the same ids as btnCustomVal1..4, so onCreate configures the same
     * views twice: first from numberBtn, then from the custom value settings, and the later
     * settings win.
     */
    public Button[]     btnNumb         = new Button[4];
    public final int[]  btnNumsIDs      = {R.id.btnNumb0, R.id.btnNumb1, R.id.btnNumb2, R.id.btnNumb3};

    /**
     * The four arrays of ten are parallel: index i is the player index into blockDataLine,
     * currentSum and playername, so the id lists must stay in the same player order.
     */
    public Button[]     buttons_Player          = new Button[10];
    public final int[]  buttons_Player_ids      = {R.id.BtnAddVal01, R.id.BtnAddVal02, R.id.BtnAddVal03, R.id.BtnAddVal04, R.id.BtnAddVal05,
        R.id.BtnAddVal06, R.id.BtnAddVal07, R.id.BtnAddVal08, R.id.BtnAddVal09, R.id.BtnAddVal10};
    public TextView[]   textView_Value4Player   = new TextView[10];
    public final int[]  textView_Value4Player_ids = { R.id.TVaddVal01, R.id.TVaddVal02, R.id.TVaddVal03, R.id.TVaddVal04, R.id.TVaddVal05,
        R.id.TVaddVal06, R.id.TVaddVal07, R.id.TVaddVal08, R.id.TVaddVal09, R.id.TVaddVal10    };
    public LinearLayout[]linLayout_Players      = new LinearLayout[10];
    public final int[]  linLayout_Players_ids   = {R.id.LinearLayout01, R.id.LinearLayout02, R.id.LinearLayout03, R.id.LinearLayout04, R.id.LinearLayout05,
R.id.LinearLayout06, R.id.LinearLayout07, R.id.LinearLayout08, R.id.LinearLayout09, R.id.LinearLayout10};
    public TextView[]   textView_Sum4Player     = new TextView[10];
    public final int[]  textView_Sum4Player_ids = { R.id.TVSum01, R.id.TVSum02, R.id.TVSum03, R.id.TVSum04, R.id.TVSum05,
        R.id.TVSum06, R.id.TVSum07, R.id.TVSum08, R.id.TVSum09, R.id.TVSum10    };

    /**
     * Any of these toggles may be missing from the current layout, so every use checks for null
     * and treats a missing toggle as unchecked.
     */
    private ToggleButton tbtnInterim, tbtnCont, tbtnAdd;

    private Button buttonOK, buttonCancel, buttonChs;
    private TextView textView_LineNr;
    protected final String TAG = this.getClass().getName();

    private boolean interimInput = false;
    private LinearLayout linLayout_LineNrAndCaption;
    private TextView textView_Info;
    private LinearLayout LinLayout_Top;
    private TableLayout tableLayout_NumPad;
    private TextView textView_LNrCaption;

    private MenuItem menuItemOK, menuItemCancel;
    private LinearLayout linLayout_Bottom;
    private boolean continiousInput;
    public Button btnCustomVal1, btnCustomVal2, btnCustomVal3, btnCustomVal4 ;
    /**
     * Set by chkbuttons on every run. It is shown as a toast when the OK menu item is refused and
     * is empty after a passing check.
     */
    private String toastErrorText;

    /**
     * Resolved once in onCreate and reused by every later colour update, so they must be loaded
     * before chkbuttons or setNrPlayer run.
     */
    private int colTextMinus, colTextPlus, colTextZero, colGeber, colTextError, colTextInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        setTitle(Statics.titleEditWindow);
        if (Statics.setKeepDisplay) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);

        editText_ValueEntry = findViewById(R.id.editTextNum);
        editText_ValueEntry.setText("");
        for (int i=0; i<buttons_Player.length; i++) {
            buttons_Player[i] = findViewById(buttons_Player_ids[i]);
            textView_Value4Player[i] = findViewById(textView_Value4Player_ids[i]);
            linLayout_Players[i] = findViewById(linLayout_Players_ids[i]);
            textView_Sum4Player[i] = findViewById(textView_Sum4Player_ids[i]);
            // Each total starts as the stored currentSum and becomes a preview once a value is
            // entered for that player.
            textView_Sum4Player[i].setVisibility(setShowSum ? View.VISIBLE : View.GONE);
            textView_Sum4Player[i].setText(String.valueOf(currentSum[i]));
        }
        for (int i = 0; i < btnNumsIDs.length; ++i) {
            btnNumb[i] = findViewById(btnNumsIDs[i]);
            // A number button may be absent from the layout, and a numberBtn entry of 0 hides the
            // button.
            if(btnNumb[i] !=null) {
                if (numberBtn[i] == 0) btnNumb[i].setVisibility(View.GONE);
                else btnNumb[i].setText(numberBtn[i]);
            }
        }

        linLayout_Bottom = findViewById(R.id.llBottom);
        LinLayout_Top = findViewById(R.id.llTop);
        tableLayout_NumPad = findViewById(R.id.tlNumPad);

        // Only the top info bar is used and the bottom one is hidden. The info, line number and
        // caption views are looked up only here, so without a top bar they stay null, and later
        // uses check for that.
        if(LinLayout_Top!=null) {
            LinLayout_Top.setVisibility(View.VISIBLE);
            textView_Info = findViewById(R.id.tvOKdisabledTop);
            textView_LineNr = findViewById(R.id.textRownrTop);
            textView_LNrCaption = findViewById(R.id.tvLineCaptionTop);
        }

        if(linLayout_Bottom!=null) {
                linLayout_Bottom.setVisibility(View.GONE);
        }

        // The row number is shown 1-based: actRow 0 displays "1".
        if(textView_LineNr !=null)textView_LineNr.setText(String.valueOf(Statics.actRow + 1));

        // farben Darstellung in EditWindow -->
        colTextMinus = ContextCompat.getColor( this, R.color.main_adapter_textMinus);
        colTextPlus = ContextCompat.getColor( this, R.color.main_adapter_textPlus);
        colTextZero = ContextCompat.getColor( this, R.color.main_adapter_textZero);
        colGeber = ContextCompat.getColor( this, R.color.edit_GeberTextColor);
        colTextError = ContextCompat.getColor( this, R.color.edit_textError);
        colTextInfo = ContextCompat.getColor( this, R.color.edit_textInfo);


        buttonOK = findViewById(R.id.buttonOK);
        buttonCancel = findViewById(R.id.buttonCancel);

        buttonChs = findViewById(R.id.buttonChs);
        if(buttonChs!=null) buttonChs.setVisibility(set_editShowNegativeBtn ? View.VISIBLE : View.GONE);


        // ToggleBtn intresult
        tbtnInterim = findViewById(R.id.toggleBtnInterim);
        if(tbtnInterim !=null){
            // The interim and continuous toggles start checked only when the saved state is set
            // and setEditHideIntCont is false, and setEditHideIntCont also hides them.
            tbtnInterim.setChecked( editInterimResult && !setEditHideIntCont);
            tbtnInterim.setVisibility(set_editShowInterimBtn && !setEditHideIntCont  ? View.VISIBLE : View.GONE);
        }

        // ToggleBtn cont
        tbtnCont  = findViewById(R.id.toggleBtnCont);
        if(tbtnCont  != null){
            tbtnCont.setChecked( editContiniousInput && !setEditHideIntCont);
            tbtnCont.setVisibility(set_editShowContBtn && !setEditHideIntCont ? View.VISIBLE : View.GONE);
        }

        // ToggleBtn Add
        tbtnAdd  = findViewById(R.id.toggleBtnAdd);
        if(tbtnAdd  != null) tbtnAdd.setVisibility(set_editShowAddBtn? View.VISIBLE : View.GONE);

        btnCustomVal1 = findViewById(R.id.btnNumb0);
        btnCustomVal2 = findViewById(R.id.btnNumb1);
        btnCustomVal3 = findViewById(R.id.btnNumb2);
        btnCustomVal4 = findViewById(R.id.btnNumb3);
        // A custom button is shown only when its setting parses to a non-zero int: "25" shows a
        // button labelled 25, while "0" or "abc" (parse failure, so testInt stays 0) hides it. The
        // label is set either way.
        int testInt = 0;
        try {
            testInt = Integer.parseInt(set_editShowCustom1);
        } catch (NumberFormatException ignored) {}
        if(btnCustomVal1 != null){
            btnCustomVal1.setVisibility(testInt!=0 ? View.VISIBLE : View.GONE);
            btnCustomVal1.setText(set_editShowCustom1);
        }
        testInt = 0;
        try {
            testInt = Integer.parseInt(set_editShowCustom2);
        } catch (NumberFormatException ignored) {}
        if(btnCustomVal2 != null){
            btnCustomVal2.setVisibility(testInt!=0 ? View.VISIBLE : View.GONE);
            btnCustomVal2.setText(set_editShowCustom2);
        }
        testInt = 0;
        try {
            testInt = Integer.parseInt(set_editShowCustom3);
        } catch (NumberFormatException ignored) {}
        if(btnCustomVal3 != null){
            btnCustomVal3.setVisibility(testInt!=0 ? View.VISIBLE : View.GONE );
            btnCustomVal3.setText(set_editShowCustom3);
        }
        testInt = 0;
        try {
            testInt = Integer.parseInt(set_editShowCustom4);
        } catch (NumberFormatException ignored) {}
        if(btnCustomVal4 != null){
            btnCustomVal4.setVisibility(testInt!=0 ? View.VISIBLE : View.GONE);
            btnCustomVal4.setText(set_editShowCustom4);
        }

        // in landscape keep the soft keyboard hidden
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        // The first check fills the info line before setNrPlayer writes player names, values and
        // totals.
        chkbuttons(true);
        setNrPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Selecting the whole entry lets the next typed digit or number button replace the old
        // value instead of appending to it.
        editText_ValueEntry.selectAll();
        editText_ValueEntry.requestFocus();
        chkbuttons(true);
    }

    // ########################################################
    // checks the entered line against the entry rules; returns true if it may be accepted
    private boolean chkbuttons(boolean timed) {
        // Totals the entries of the first nrPlayers players. For example, entries 5, -5, 0 give
        // sum 0, allZero false and hasNegative true.
        int sum = 0;
        boolean hasNegative = false;
        boolean allZero = true;

        // allZero stays true only when every active player's entry is 0; hasNegative becomes true
        // as soon as one entry is negative. With nrPlayers of 0 the loop never runs, so allZero
        // stays true.
        for(int i=0; i< Statics.nrPlayers; i++) {
            if(blockDataLine[i] != 0) {
                sum += blockDataLine[i];
                if(blockDataLine[i] < 0) {
                    allZero = false;
                    hasNegative = true;
                } else {
                    allZero = false;
                }
            }
        }

        // The rules run in a fixed order and the first one that fails sets the message: all-zero,
        // then zero-sum, then negative. A checked interim toggle skips all three. For example,
        // entries 5 and -5 with setEntryNullsum and without setEntryCanBeMinus pass the zero-sum
        // rule but fail the negative rule.
        boolean cont = (tbtnCont!=null && tbtnCont.isChecked());
        boolean interim = (tbtnInterim!=null && tbtnInterim.isChecked());
        String txt = "";
        boolean ret = false;
        if(!interim && !setEntryCanBeZero && allZero) {
            txt = getResources().getString(R.string.editOKdisabledAllZero);
            toastErrorText  = getResources().getString(R.string.edit_textdAllZero);
        } else if(!interim && setEntryNullsum && sum != 0) {
            txt = getResources().getString(R.string.editOKdisabledZeroSum);
            toastErrorText  = getResources().getString(R.string.edit_textZeroSum);
        } else if(!interim && !setEntryCanBeMinus && hasNegative) {
            txt =getResources().getString(R.string.editOKdisabledNegative);
            toastErrorText  = getResources().getString(R.string.edit_textNegative);
        } else {
            // When the check passes, the info line shows which input mode is active, or nothing if
            // neither toggle is checked.
            ret = true;
            txt = "";
            toastErrorText = "";
            if(cont && interim) {
                txt = getResources().getString(R.string.edit_textInterimAndCont);
            } else if(cont) {
                txt = getResources().getString(R.string.edit_textContiniousInput);
            } else if(interim){
                txt = getResources().getString(R.string.edit_textInterimResult);
            }
        }

        if(textView_Info!=null) {
            textView_Info.setText(txt);
            if(ret) textView_Info.setTextColor(colTextInfo);
            else textView_Info.setTextColor(colTextError);
        }
        return ret;
    }

    public void onClear(View view) {editText_ValueEntry.setText("");}    // action onclick via xml

    /**
     * Replaces the entry with the button's label and puts the cursor at the end, so the user can
     * append digits to the custom value.
     */
    public void onCustimValBtn(View view) {
        Button b = (Button) view;
        String s = b.getText().toString();
        editText_ValueEntry.setText(s);
        editText_ValueEntry.setSelection(s.length());
    }

    // action onclick via xml
    public void onPlayerBtn(View view) {
        int v, i, buttonId;
        ToggleButton tbtn;
        Button b = (Button) view;
        boolean add = false;
        if((tbtn = findViewById(R.id.toggleBtnAdd)) != null) {
            add = tbtn.isChecked();
        }

        buttonId = b.getId();

        // Empty or non-numeric text counts as 0. Writing the parsed value back normalises the
        // field, so "" and "-0" both become "0".
        try {
            v = Integer.parseInt(editText_ValueEntry.getText().toString());
        } catch (NumberFormatException e) {
            v = 0;
        }

        editText_ValueEntry.setText(String.valueOf(v));
        editText_ValueEntry.selectAll();

        // Finds the player index by matching the clicked view's id. If no id matches, i ends equal
        // to the array length and the guard below leaves everything unchanged.
        for (i=0; i< buttons_Player_ids.length; i++) {
            if (buttonId==buttons_Player_ids[i]) break; // wichtig -->> i is index to Player
        }

        if (i<buttons_Player_ids.length){

            // In add mode a stored 3 plus an entered 4 gives 7; otherwise the 4 replaces the 3.
            if(add){
                blockDataLine[i] += v;
            } else {
                blockDataLine[i] = v;
            }

            // With setEntryOnlyOne, every other player among all ten slots is reset to 0 and shows
            // its plain currentSum, so only one player carries a value in the row.
            if (setEntryOnlyOne){
                for (int pl=0; pl<buttons_Player_ids.length; pl++){
                    if (pl!=i){
                        blockDataLine[pl]=0;
                        textView_Value4Player[pl].setText(String.valueOf(blockDataLine[pl]));
                        textView_Value4Player[pl].setTextColor(colTextZero);
                        textView_Sum4Player[pl].setText(String.valueOf(currentSum[pl]));
                    }
                }
            }
            textView_Value4Player[i].setText(String.valueOf(blockDataLine[i]));
            // Negatives get the minus colour only when setMinusRed is on; otherwise any non-zero
            // value, negative included, uses the plus colour.
            textView_Value4Player[i].setTextColor(setMinusRed && blockDataLine[i]<0 ? colTextMinus : (blockDataLine[i]==0 ? colTextZero : colTextPlus));
            // Previews the new total: a currentSum of 10 with an entry of -3 shows 7.
            textView_Sum4Player[i].setText(String.valueOf(currentSum[i]+blockDataLine[i]));
            // The rule check runs again after every assignment so the info line follows the
            // current row.
            chkbuttons(true);
            invalidateOptionsMenu();
        }
    }

    // action onclick via xml
    public void onContBtn(View view) {
        // enable/disable OK-button
        chkbuttons(false);
    }

    // action onclick via xml
    public void onIntBtn(View view) {
        chkbuttons(false);
    }

    // action onclick via xml
    public void onChsBtn(View view) {
        // Negates the entered value, treating invalid text as 0.
        int v;
        try {
            v = Integer.parseInt(editText_ValueEntry.getText().toString());
        } catch (NumberFormatException e) {
            v = 0;
        }

        String st;
        // Zero becomes "-0" so the user can type digits after the minus sign; parsing "-0" later
        // yields 0.
        if (v==0) st = "-0"; else st = String.valueOf(-v);

        editText_ValueEntry.setText(st);
        // For a value that was non-negative, only the digits after the new minus sign are
        // selected: 12 becomes "-12" with selection 1 to 3, so typing keeps the sign. A negative
        // value such as -7 becomes "7", fully selected.
        if (v>=0) editText_ValueEntry.setSelection(1, st.length());
        else editText_ValueEntry.selectAll();
    }

    // action onclick via xml
    public void onOKBtn(View view) {
        // This path finishes without calling chkbuttons, unlike the OK menu item.
        exitOK();   // yes, do it
        finish();
    }

    // action onclick via xml
    public void onCancelBtn(View view) {
        exitCancel();   // no, leave it...
        finish();
    }

    // action onclick via xml
    public void onNumBtn(View view) {
        // Inserts the button's label at the cursor, replacing any selection: "12" with 0..2
        // selected and button "5" gives "5" with the cursor at 1. A negative selection start means
        // there is no cursor, so the label is appended.
        String ctmp; // char tempvalue
        Button b = (Button) view;
        ctmp = b.getText().toString();
        String p = editText_ValueEntry.getText().toString(); // alten Wert holen
        int cpos1 = editText_ValueEntry.getSelectionStart(); // Cursorpositionen holen
        int cpos2 = editText_ValueEntry.getSelectionEnd();
        if(cpos1<0){
            p += ctmp;// alt + btn
            editText_ValueEntry.setText(p);
            editText_ValueEntry.setSelection(p.length());
        }
        else {
            p = p.substring(0, cpos1) + ctmp + p.substring(cpos2);
            editText_ValueEntry.setText(p);
            editText_ValueEntry.setSelection(cpos1+ctmp.length());
        }
    }
    /**
     * Switches the caption between the add and assign texts to match the add toggle. It does
     * nothing if the toggle or caption is missing.
     */
    public void onSumButton(View view){
        TextView tvSum; ToggleButton toggleBtnAdd;
        if((toggleBtnAdd = findViewById(R.id.toggleBtnAdd)) != null){
            if((tvSum= findViewById(R.id.TVsetorsum)) != null){
                if (toggleBtnAdd.isChecked()) {
                    tvSum.setText(getResources().getString(R.string.addtoplayer));
                } else {
                    tvSum.setText(getResources().getString(R.string.assigntoplayer));
                }
            }
        }
    }


    public void setNrPlayer(){
        // Rows past nrPlayers are hidden. When the last active row and the first row share a
        // parent, GONE collapses their space; otherwise INVISIBLE keeps the space the hidden rows
        // take.
        boolean sameParent = (linLayout_Players[nrPlayers-1].getParent() == linLayout_Players[0].getParent());
        for (int i=0; i<linLayout_Players.length; i++) {
            if (i<=nrPlayers-1 ) linLayout_Players[i].setVisibility(View.VISIBLE);
            // invisible-View-Handling
            else {
                if(sameParent){
                    linLayout_Players[i].setVisibility(View.GONE);
                }else{
                    // hier muessen ausgeblendete Elemente INVISIBLE gesetzt werden
                    linLayout_Players[i].setVisibility(View.INVISIBLE);
                }
            }
        }
        for (int i=0; i<buttons_Player.length;i++) {

            // An empty name falls back to the default label plus the 1-based number, so index 2
            // shows the label followed by "3".
            buttons_Player[i].setText((playername[i].length() == 0) ? getText(R.string.spielername) + String.valueOf(i + 1) : playername[i]);

            if (setShowGeber) {
                // The dealer rotates one player per row: ersterGeber 1, actRow 4 and nrPlayers 3
                // give 5 % 3 = 2, the third player. No dealer is marked with a single player.
                int gp = (ersterGeber + Statics.actRow) % Statics.nrPlayers;
                if (gp == i && Statics.nrPlayers > 1) {
                    buttons_Player[i].setTextColor(colGeber);
                }
            }
            // Redraws every slot from blockDataLine, so values already in the row when the screen
            // opens are shown with their colours and previewed totals.
            int v = blockDataLine[i];
            textView_Value4Player[i].setText(String.valueOf(v));
            textView_Value4Player[i].setTextColor(setMinusRed && v<0 ? colTextMinus : (v==0 ? colTextZero : colTextPlus));
            textView_Sum4Player[i].setText(String.valueOf(currentSum[i]+blockDataLine[i]));

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit, menu);
        menuItemOK = menu.findItem(R.id.menuEditOK);
        menuItemCancel = menu.findItem(R.id.menuEditCancel);
        return true;
    }

    private void exitOK() {
        // Stores the toggle states so the next edit screen starts with them checked again; a
        // missing toggle stores false.
        setResult(Activity.RESULT_OK);
        editContiniousInput = false;  // gesetzten toggleButtons zuruecknehmen
        if(tbtnCont != null) editContiniousInput = tbtnCont.isChecked();
        editInterimResult = false;  // gesetzten toggleButtons zuruecknehmen
        if(tbtnInterim != null) editInterimResult = tbtnInterim.isChecked();
        setResult(Activity.RESULT_OK);
    }
    private void exitCancel() {
        // Only the continuous input flag is cleared here; the stored interim flag keeps its
        // previous value.
        editContiniousInput = false; // geänderte toggleButtons zuruecknehmen
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.menuEditOK:

                // OK closes only when the rules pass. Otherwise it shows the message from
                // toastErrorText at the top of the screen and returns false, keeping the screen
                // open.
                if(chkbuttons(false)){
                    exitOK();   // yes, do it
                    finish();
                    return true;
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(),toastErrorText, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                    return false;
                }

            case R.id.menuEditCancel:
                exitCancel();   // no, leave it...
                finish();
                return true;

            // The home arrow, which shows the close icon set in onCreate, cancels like the cancel
            // item.
            case android.R.id.home:
                exitCancel();   // no, leave it...
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true keeps the menu shown with its items unchanged after
        // invalidateOptionsMenu.
        return true;
    }
}
