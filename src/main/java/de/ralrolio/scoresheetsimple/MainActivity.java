/*
 * Runs the main score-sheet screen: a list of rounds shown through an adapter held in Statics,
 * plus header and footer rows for player names, per-player totals, the distance to a goal and
 * interim values. Edits happen in other activities started with startActivityForResult, and their
 * inputs and outputs pass through static fields of Statics rather than intent extras.
 * onActivityResult dispatches on the request code, changes the block data, saves it to file and
 * preferences, then calls the same refresh helpers used by onCreate. The helpers redraw only from
 * Statics and the block data, so each change must be followed by the matching calls. chkMenus
 * invalidates the options menu so onPrepareOptionsMenu rebuilds it.
 */
package de.ralrolio.scoresheetsimple;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import de.ralrolio.spielblock.R;

public class MainActivity extends AppCompatActivity {
	protected final String     TAG            = this.getClass().getName();
	
	/**
	 * Screen width in dp below which onPrepareOptionsMenu collapses the delete action instead of
	 * showing it in the action bar when there is room.
	 */
	protected final int SMALL_SCREEN_DP       = 330;
	
	/**
	 * onActivityResult waits this long before reopening the edit screen when continuous input is
	 * on.
	 */
	private static int DELAY_TIME_BEFORE_CONT_INP = 700; //Verzögerung in ms
	
	/**
	 * Static colour fields are read again from resources on every onCreate, so the last created
	 * instance sets them.
	 */
	private static int colGoalTextMinus, colGoalTextPlus, colGoalTextZero, colHeaderBackg, colHeaderText, colDealerBack, colDealerText;
	
	/**
	 * The adapter comes from a static field in Statics, so this activity only references it and
	 * does not create it.
	 */
	private Spielblock_adapter spielblockadapter;
	private ListView           mylview;
	private LinearLayout       mybtmview;
	
	private MenuItem           menuDel, menuErAll, menuNames, menuSettings;
	private LinearLayout       interimLayout, goalLayout;
	
	/**
	 * Each id array lines up by index with its TextView array. Index i is player column i, with
	 * ten columns at most, and columns at or above Statics.nrPlayers are hidden, not removed.
	 */
	public int playernameviewids[] = { R.id.nam1_view, R.id.nam2_view, R.id.nam3_view, R.id.nam4_view, R.id.nam5_view, R.id.nam6_view,
	                                   R.id.nam7_view, R.id.nam8_view, R.id.nam9_view, R.id.nam10_view };
	public TextView playernameviews[] = new TextView[10];
	
	public int     sumtvids[] = { R.id.tvSum0, R.id.tvSum1, R.id.tvSum2, R.id.tvSum3, R.id.tvSum4, R.id.tvSum5, R.id.tvSum6, R.id.tvSum7, R.id.tvSum8,
	                              R.id.tvSum9 };
	public TextView sumviews[] = new TextView[10];
	
	public final int goalVids[] = { R.id.tvToGoal0, R.id.tvToGoal1, R.id.tvToGoal2, R.id.tvToGoal3, R.id.tvToGoal4, R.id.tvToGoal5, R.id.tvToGoal6,
	                                R.id.tvToGoal7, R.id.tvToGoal8, R.id.tvToGoal9 };
	public TextView goalViews[] = new TextView[10];
	
	public final int interimVids[] = { R.id.tvInterim0, R.id.tvInterim1, R.id.tvInterim2, R.id.tvInterim3, R.id.tvInterim4, R.id.tvInterim5,
	                                   R.id.tvInterim6, R.id.tvInterim7, R.id.tvInterim8, R.id.tvInterim9 };
	public TextView                                interimViews[]    = new TextView[10];
	                                               
	public TextView                                tvsumcol, tvGoal, tvInterim;
	                                               
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		//Übergeben IDs namen der Views
		for (int i = 0; i < playernameviewids.length; i++) {
			// Every lookup needs setContentView to have run first, or findViewById returns null.
			playernameviews[i] = findViewById(playernameviewids[i]);
		}
		//Übergeben IDs von sumviews der Views
		for (int i = 0; i < sumviews.length; i++) {
			sumviews[i] = findViewById(sumtvids[i]);
		}
		//Übergeben IDs von interimviews der Views
		for (int i = 0; i < interimVids.length; i++) {
			interimViews[i] = findViewById(interimVids[i]);
		}
		//Übergeben IDs von goalviews der Views
		for (int i = 0; i < goalVids.length; i++) {
			goalViews[i] = findViewById(goalVids[i]);
		}
		
		tvsumcol = findViewById(R.id.tvSum);
		tvGoal = findViewById(R.id.tvToGoal);
		tvInterim = findViewById(R.id.tvInterim);
		
		mylview = findViewById(R.id.times_list);
		mybtmview = findViewById(R.id.LinLBottom);
		
		goalLayout = findViewById(R.id.LinLToGoal);
		interimLayout = findViewById(R.id.LinLInterim);
		
		// updateGoalLine uses these three colours when the remaining value is negative, exactly
		// zero or positive.
		colGoalTextMinus = ContextCompat.getColor(this, R.color.main_toGoalLine_textRed);
		colGoalTextZero = ContextCompat.getColor(this, R.color.main_toGoalLine_textGry);
		colGoalTextPlus = ContextCompat.getColor(this, R.color.main_toGoalLine_textBlk);
		
		colDealerBack = ContextCompat.getColor(this, R.color.main_dealer_backgr);
		colDealerText = ContextCompat.getColor(this, R.color.main_dealer_textColor);
		colHeaderBackg = ContextCompat.getColor(this, R.color.main_header_backgr);
		colHeaderText = ContextCompat.getColor(this, R.color.main_header_textColor);
		
		spielblockadapter = Statics.appSBAdapter;
		
		setKeepDisplay();
		
		// Registering the list for a context menu makes a long press on a row call
		// onCreateContextMenu.
		mylview.setAdapter(spielblockadapter);
		//Damit ein Kontextmenü angezeigt wird
		registerForContextMenu(mylview);
		
		// The first full redraw from saved state uses the same refresh calls that follow each
		// activity result.
		updateRowDisplay();
		updateNames();
		chkMenus();
		chkSumLine();
		updSumLine();
		updateGoalLine();
		updateInterimLine();
	}
	
	protected void setKeepDisplay() {
		// Called again after settings change and from loadPref, so the flag always follows the
		// current setting.
		if (Statics.setKeepDisplay)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	//***********************************// Erzeuge Kontextmenu
	//z.B. der ListView bei Long Press
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		int pos;
		// Only the score list gets this menu, so long presses on other registered views add
		// nothing.
		if (v.getId() == R.id.times_list) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.main_cont, menu);
			// If the menu info is not adapter info, the inflated items stay but the header title
			// is skipped.
			try {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				pos = info.position;
			} catch (ClassCastException e) {
				return;
			}
			// The title shows the row number counted from one, so position 0 shows as "1".
			menu.setHeaderTitle(String.format(getResources().getString(R.string.main_menu_cont_title), (pos + 1)));
		}
	}
	
	///*********************************************
	
	@Override
	public void onActivityResult(int reqCode, int resCode, Intent x) {
		// Each branch handles one request code. On RESULT_OK it changes the block data, saves it,
		// and refreshes names, sums, goal and interim lines. Cancelled results mostly change
		// nothing.
		if (reqCode == Statics.NEW_ENTRY) {
			//If result is from EditActivity.java and OK
			if (resCode == Activity.RESULT_OK) {
				// An interim result adds no row: the entered line goes into interimValues, and
				// updateInterimLine shows it.
				if (Statics.editInterimResult) {
					System.arraycopy(Statics.blockDataLine, 0, Statics.interimValues, 0, 10);
					Statics.useLastInp = true;
				} else {
					mylview.clearChoices();
					// A normal result appends a round, resets the list's choice state, and saves
					// the sheet into the working slot NO_FILE_NR.
					spielblockadapter.blockData.addDiffLine();
					spielblockadapter.notifyDataSetChanged();
					spielblockadapter.save2file(Statics.NO_FILE_NR);
					Statics.useLastInp = false;
				}
				// After OK this is false, so newEntry clears or reloads its prefill. On cancel it
				// is true, so newEntry leaves the cancelled values in blockDataLine.
				Statics.keepLastResult = false;
				
				savePref();//Wichtig
				updateNames();
				chkMenus();
				updSumLine();
				if (Statics.editContiniousInput) {
					// The Handler posts to this thread's looper, so newEntry runs on the UI thread
					// after the delay and reopens the edit screen for the next round.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							newEntry();
						}
					}, DELAY_TIME_BEFORE_CONT_INP); //Nächste Eingabe verzögert öffnen
				}
				//Zwischen- oder Gesamtergebnis geändert, deshalb Ziel- und Zwischenzeile neu setzen
				updateGoalLine();
				updateInterimLine();
			} else    //If result from EditActivity.java and user clicked X (Cancel)
				Statics.keepLastResult = true;
		} else if (reqCode == Statics.SET_NAMEN) {
			//***************************beendet PlayerActivity
			if (resCode == Activity.RESULT_OK) {
				// Each active player's name goes to the favourites.
				for (int i = 0; i < Statics.nrPlayers; i++)
					Statics.addFavourite(Statics.playername[i]);
				// If every column was erased, the sheet is reset like clearAll does. Otherwise the
				// columns are reordered to match the new player setup.
				if (spielblockadapter.blockData.colAllErased()) {
					Statics.useLastInp = false;
					Statics.keepLastResult = false;
					Statics.editInterimResult = false;
					spielblockadapter.blockData.clearall();
					spielblockadapter.blockData.setStartVal(Statics.setStartVal);
					chkMenus();
				} else
					spielblockadapter.blockData.colReOrder();
				spielblockadapter.save2file(Statics.NO_FILE_NR);
				spielblockadapter.blockData.setColCount(Statics.nrPlayers);
				updateNames();
				chkSumLine();
				updSumLine();
				updateGoalLine();
				updateInterimLine();
				spielblockadapter.notifyDataSetChanged();
				savePref();
			}
		} else if (reqCode == Statics.SET_GENERAL) {
			if (resCode == Activity.RESULT_OK) {
				// loadPref reloads settings and reapplies keep-screen-on. setAdapter is called
				// again so the list rebinds and redraws its rows under the new settings.
				loadPref();
				spielblockadapter.blockData.setStartVal(Statics.setStartVal);
				chkSumLine();
				setKeepDisplay();
				mylview.setAdapter(spielblockadapter);
				updateRowDisplay();
				updateNames();
				updSumLine();
				updateGoalLine();
				updateInterimLine();
			}
		} else if (reqCode == Statics.EDIT_ENTRY) {//***************************************** Ändern Eintrag EditActivity aufgerufen
			//***************************Wenn nicht abgebrochen
			if (resCode == Activity.RESULT_OK) {
				// Writes the edited differences into the row chosen from the context menu.
				spielblockadapter.blockData.changeLineDiff(Statics.editEntryNr);
				Statics.useLastInp = false;
				Statics.keepLastResult = false;
				chkSumLine();
				savePref();//Wichtig
				mylview.clearChoices();
				spielblockadapter.notifyDataSetChanged();
				spielblockadapter.save2file(Statics.NO_FILE_NR);
				updateRowDisplay();
				updSumLine();
				updateGoalLine();
				updateInterimLine();
			}
			// The row index is reset whether or not the edit was confirmed, so a stale index is
			// never reused.
			Statics.editEntryNr = -1;
		} else if (reqCode == Statics.INSERT_ENTRY) {    //************************************** Einfügen Eintrag EditActivity aufgerufen
			//Wenn nicht abgebrochen
			if (resCode == Activity.RESULT_OK) {
				// A row is first opened at the chosen index, then filled with the entered
				// differences.
				spielblockadapter.blockData.insertLine(Statics.editEntryNr);
				spielblockadapter.blockData.changeLineDiff(Statics.editEntryNr);
				Statics.useLastInp = false;
				Statics.keepLastResult = false;
				chkSumLine();
				savePref();//Wichtig
				mylview.clearChoices();
				spielblockadapter.notifyDataSetChanged();
				spielblockadapter.save2file(Statics.NO_FILE_NR);
				updateRowDisplay();
				updateNames();
				updSumLine();
				updateGoalLine();
				updateInterimLine();
			}
			Statics.editEntryNr = -1;
		} else if (reqCode == Statics.SAVE_LOAD) {
			//***************************beendet Savefile
			if (resCode == Activity.RESULT_OK && Statics.loadFileNr != Statics.LOAD_NO_FILE) {
				// Numbers below FILE_PREF_OFFS load a sheet and its preferences. Higher numbers
				// load preferences only. If the sheet fails to load, it is cleared instead.
				if (Statics.loadFileNr < Statics.FILE_PREF_OFFS) {
					try {
						spielblockadapter.blockData.loadArray(Statics.loadFileNr);
						Statics.loadPref(null, Statics.loadFileNr);
						spielblockadapter.notifyDataSetChanged();
					} catch (Exception e) {
						spielblockadapter.blockData.clearall();
						spielblockadapter.notifyDataSetChanged();
					}
					spielblockadapter.blockData.setStartVal(Statics.setStartVal);
				} else
					Statics.loadPref(null, Statics.loadFileNr);
				spielblockadapter.blockData.setColCount(Statics.nrPlayers);
				mylview.clearChoices();
				spielblockadapter.notifyDataSetChanged();
				updateRowDisplay();
				updateNames();
				chkMenus();
				chkSumLine();
				updSumLine();
				updateGoalLine();
				updateInterimLine();
				savePref();
				spielblockadapter.blockData.saveArray(Statics.NO_FILE_NR);//Wichtig, egal ob leer oder nicht
			}
		}
	}
	
	//*******************************************
	//aus onCreateContextMenu
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int i, position;
		// editEntryNr is stored at once because the delete dialog's listener reads it later, when
		// OK is pressed.
		position = ((android.widget.AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		Statics.editEntryNr = position;
		int nrrow = spielblockadapter.blockData.getRowCount();
		
		{
			if (item.getItemId() == R.id.menuContEdit) {
				//position is in defined bounds
				if (position >= 0 && position < nrrow) {
					Statics.actRow = position;
					//Get sumline
					for (i = 0; i < 10; i++) {
						// currentSum takes the totals of the row above the chosen one, and
						// blockDataLine takes the chosen row's own differences as the prefill.
						Statics.currentSum[i] = spielblockadapter.blockData.getDat(position - 1, i);
						Statics.blockDataLine[i] = spielblockadapter.blockData.getDatDiff(position, i);
					}
					Intent editActIntent = new Intent(this, EditActivity.class);
					Statics.titleEditWindow = getString(R.string.title_activity_edit);
					// Edit and insert set this flag to true, while newEntry sets it to false.
					Statics.setEditHideIntCont = true;
					startActivityForResult(editActIntent, Statics.EDIT_ENTRY); // activity Edit wird gestartet
				} else
					Statics.editEntryNr = -1;
			} else if (item.getItemId() == R.id.menuContIns) {
				//position is in defined bounds
				if (position >= 0 && position < nrrow) {
					Statics.actRow = position;
					//Get sumline
					for (i = 0; i < 10; i++) {
						Statics.currentSum[i] = spielblockadapter.blockData.getDat(position - 1, i);
						// An inserted row is prefilled with the last deleted differences if
						// useLastInp is set, otherwise with zeros.
						Statics.blockDataLine[i] = Statics.useLastInp ? Statics.lastInp[i] : 0;
					}
					
					Intent editActIntent = new Intent(this, EditActivity.class);
					Statics.titleEditWindow = getString(R.string.title_activity_insert);
					Statics.setEditHideIntCont = true;
					startActivityForResult(editActIntent, Statics.INSERT_ENTRY); // activity Edit wird gestartet
				} else
					Statics.editEntryNr = -1;
			} else if (item.getItemId() == R.id.menuContDel) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				builder.setTitle(getString(R.string.alertLoe_Title));
				builder.setMessage(getString(R.string.alertLoe_Message) + String.valueOf(position + 1));
				builder.setPositiveButton(R.string.alertLoe_OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//blockDataDiff lastInp hinzufügen
						for (int i = 0; i < 10; i++)
							Statics.lastInp[i] = spielblockadapter.blockData.getDatDiff(Statics.editEntryNr, i);
						spielblockadapter.blockData.deleteLine(Statics.editEntryNr);
						spielblockadapter.save2file(Statics.NO_FILE_NR);
						Statics.useLastInp = true; //Damit Diff verwendet wird
						Statics.editInterimResult = false;
						savePref();//Wichtig
						spielblockadapter.notifyDataSetChanged();
						chkMenus();
						updateNames();
						updSumLine();
						updateGoalLine();
						updateInterimLine();
					}
				});
				builder.setNegativeButton(R.string.alertLoe_Abbruch, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.setCancelable(true);
				builder.show();
			}
		}
		// Returns true for every item, including ids not handled above.
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Items are cached for onPrepareOptionsMenu. They stay null until this runs, which is why
		// that method checks for null first.
		menuDel = menu.findItem(R.id.menuDelete);
		menuErAll = menu.findItem(R.id.menuClearAll);
		menuNames = menu.findItem(R.id.menuNamen);
		menuSettings = menu.findItem(R.id.menuSettings);
		
		return true;
	}
	
	//Menüeinträge je nach Zeilenanzahl und Bildschirmbreite anzeigen
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (menuDel == null || menuNames == null || menuErAll == null) return true;
		int nrrow = spielblockadapter.blockData.getRowCount();
		boolean shortDisplay = getScreenWidthDP() < SMALL_SCREEN_DP;
		// With no rows, delete and erase-all are hidden and the names action always shows. Once
		// rows exist, names and erase-all move into the overflow, and delete is collapsed only on
		// narrow screens.
		if (nrrow == 0) {
			menuDel.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);    //Löschen
			menuDel.setVisible(false);
			menuDel.setEnabled(false);
			
			menuNames.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			
			menuErAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);//Eraseall
			menuErAll.setVisible(false);
		} else {
			menuDel.setVisible(true);
			menuDel.setEnabled(true);
			if (shortDisplay)
				menuDel.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			else
				menuDel.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menuNames.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			menuErAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			menuErAll.setVisible(true);
			menuErAll.setEnabled(true);
		}
		return true;
	}
	
	//***************RETURN DP *********
	private int getScreenWidthDP() {
		// Width in dp is the pixel width divided by density, rounded. For example, 720 px at 2.0
		// gives 360 dp, which counts as wide, while 600 px gives 300 dp, which counts as narrow.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outmetrics = new DisplayMetrics();
		display.getMetrics(outmetrics);
		float density = getResources().getDisplayMetrics().density;
		int dpWidth = Math.round(outmetrics.widthPixels / density);
		return dpWidth;
	}
	
	private void savePref() {
		// Saves the current Statics settings into the working slot NO_FILE_NR of the private
		// preference file.
		SharedPreferences sp = getSharedPreferences(Statics.PREF_FILE, Context.MODE_PRIVATE);
		Statics.savePref(sp, Statics.NO_FILE_NR);
	}
	
	private void loadPref() {
		SharedPreferences sp = getSharedPreferences(Statics.PREF_FILE, Context.MODE_PRIVATE);
		Statics.loadPref(sp, Statics.NO_FILE_NR);
		setKeepDisplay();
	}
	
	//******************************************************
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each action opens a dialog or an activity, and the results come back through the dialog
		// listeners or onActivityResult.
		switch (item.getItemId()) {
			case R.id.menuStatistics:
				chartAct();
				break;
			case R.id.menuFile:
				FileIO();
				break;
			case R.id.menuClearAll:
				clearAll();
				break;
			case R.id.menuAdd:
				newEntry();
				break;
			case R.id.menuDelete:
				deleteEntry();
				break;
			case R.id.menuSettings:
				settings();
				break;
			case R.id.menuNamen:
				setNamen();
				break;
		}
		return true;
	}
	
	protected void editEntry(int entryNumToEdit) {
	
	}
	
	
	private void deleteEntry() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The message shows nrrow, which is the one-based number of the last row, the row this
		// dialog removes.
		int nrrow = spielblockadapter.blockData.getRowCount();
		
		builder.setTitle(getString(R.string.alertLoe_Title));
		builder.setMessage(getString(R.string.alertLoe_Message) + String.valueOf(nrrow));
		builder.setPositiveButton(R.string.alertLoe_OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The row count is read again when OK is pressed, since the dialog stays open
				// until the user answers.
				int nrrow = spielblockadapter.blockData.getRowCount();
				//abspeichern Diff jetzt in der BlockDataLine
				spielblockadapter.blockData.getDiffLine(nrrow - 1);
				System.arraycopy(Statics.blockDataLine, 0, Statics.lastInp, 0, Statics.lastInp.length);
				spielblockadapter.blockData.decRows();
				Statics.useLastInp = true; //Damit Diff verwendet wird
				Statics.editInterimResult = false;
				spielblockadapter.notifyDataSetChanged();
				spielblockadapter.save2file(Statics.NO_FILE_NR);
				savePref();//Wichtig
				chkMenus();
				updateNames();
				updSumLine();
				updateGoalLine();
				updateInterimLine();
			}
		});
		builder.setNegativeButton(R.string.alertLoe_Abbruch, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setCancelable(true);
		builder.show();
	}
	
	private void setNamen() {
		// PlayersActivity gets the current player count through this separate field.
		Statics.nrPlayers4PlayerSetup = Statics.nrPlayers;
		Intent playerIntent = new Intent(MainActivity.this, PlayersActivity.class);
		startActivityForResult(playerIntent, Statics.SET_NAMEN);
	}
	
	//************************************** SETTINGS
	private void settings() {
		Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
		startActivityForResult(settingsIntent, Statics.SET_GENERAL);
	}
	
	private void chkMenus() {
		invalidateOptionsMenu(); // Menü wird in onPrepareOptionsMenu neu aufgebaut
	}
	
	/**
	 * The footer appears only when setShowSingle is on. Inside it, the label column follows
	 * setShowRowNr, and the total columns show only for active players.
	 */
	private void chkSumLine() {
		if (mybtmview != null) {
			mybtmview.setVisibility(Statics.setShowSingle ? View.VISIBLE : View.GONE);
			if (Statics.setShowSingle) {
				if (tvsumcol != null)
					tvsumcol.setVisibility(Statics.setShowRowNr ? View.VISIBLE : View.GONE);
				for (int i = 0; i < sumviews.length; i++)
					if (sumviews[i] != null) {
						sumviews[i].setVisibility(i < Statics.nrPlayers ? View.VISIBLE : View.GONE);
					}
			}
		}
	}
	
	/**
	 * nrrow is the index of the last row, and each value is the goal minus that row's total. For
	 * example, goal 500 and total 520 give -20 in the minus colour. A goal of 0 hides the line.
	 */
	private void updateGoalLine() {
		BlockData myblockData = spielblockadapter.blockData;
		int nrrow = myblockData.getRowCount() - 1;
		if (goalLayout != null) {
			if (Statics.setGoal == 0) {
				goalLayout.setVisibility(View.GONE);
			} else {
				goalLayout.setVisibility(View.VISIBLE);
				if (tvGoal != null)
					tvGoal.setText(getResources().getString(R.string.mainTxtToGoal) + String.valueOf(Statics.setGoal));
				for (int i = 0; i < 10; i++) {
					if (goalViews[i] != null) {
						if (i < Statics.nrPlayers) {
							int val = Statics.setGoal - myblockData.getDat(nrrow, i);
							goalViews[i].setText(String.valueOf(val));
							if (val < 0)
								goalViews[i].setTextColor(colGoalTextMinus);
							else if (val == 0)
								goalViews[i].setTextColor(colGoalTextZero);
							else
								goalViews[i].setTextColor(colGoalTextPlus);
							goalViews[i].setVisibility(View.VISIBLE);
						} else
							goalViews[i].setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	private void updateInterimLine() {
		if (interimLayout != null) {
			// The interim line is visible only while an interim result is being kept.
			if (!Statics.editInterimResult) {
				interimLayout.setVisibility(View.GONE);
			} else {
				interimLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < 10; i++) {
					if (interimViews[i] != null)
						if (i < Statics.nrPlayers) {
							interimViews[i].setText(String.valueOf(Statics.interimValues[i]));
							interimViews[i].setVisibility(View.VISIBLE);
						} else
							interimViews[i].setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Totals come from the last row, so nrrow is the row count minus one. Negative totals use the
	 * minus colour only when setMinusRed is on.
	 */
	private void updSumLine() {
		int i;
		final BlockData myblockData = spielblockadapter.blockData;
		int nrrow = myblockData.getRowCount() - 1;
		int sum;
		boolean showMinus;
		if (mybtmview != null) {
			if (Statics.setShowSingle) {
				for (i = 0; i < Statics.nrPlayers; i++) {
					if (sumviews[i] != null) {
						sum = myblockData.getDat(nrrow, i);
						sumviews[i].setText(String.valueOf(sum));
						showMinus = (Statics.setMinusRed && sum < 0);
						sumviews[i].setTextColor(ContextCompat.getColor(this, showMinus ? R.color.main_adapter_textMinus : R.color.main_adapter_textPlus));
						// jetzt zur letzten Zeile scrollen:
						mylview.clearFocus();
						// Posting waits to scroll until the list has handled notifyDataSetChanged,
						// so the selection targets the new last row.
						mylview.post(new Runnable() {
							@Override
							public void run() {
								mylview.setSelection(mylview.getCount() - 1);
								mylview.setItemChecked(-1, true);
							}
						});
					}
				}
			}
		}
	}
	
	//******************************************************
	private void FileIO() {
		// Resetting the file number and save type before launch lets onActivityResult tell a
		// chosen file from no choice.
		Statics.loadFileNr = Statics.LOAD_NO_FILE;
		Statics.savetype = Statics.SAVETYPE_SAVESHEET;
		Statics.titleEditWindow = getString(R.string.title_activity_file);
		Intent saveIntent = new Intent(MainActivity.this, SaveActivity.class);
		startActivityForResult(saveIntent, Statics.SAVE_LOAD);
	}
	
	//***********************************************************
	private void chartAct() {
		// Charts return no result, so a plain startActivity is used.
		startActivity(new Intent(MainActivity.this, ChartsActivity.class));
	}
	
//*******************************************************
	
	private void clearAll() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(getString(R.string.alertEraseAll_Title));
		builder.setMessage(getString(R.string.alertEraseAll_Message));
		builder.setPositiveButton(R.string.alertEraseAll_OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Clearing these flags makes the next newEntry start from zeros instead of old or
				// interim values.
				Statics.useLastInp = false;
				Statics.keepLastResult = false;
				Statics.editInterimResult = false;
				spielblockadapter.blockData.clearall();
				spielblockadapter.blockData.setStartVal(Statics.setStartVal);
				spielblockadapter.notifyDataSetChanged();
				spielblockadapter.save2file(Statics.NO_FILE_NR);
				savePref();//Wichtig
				chkMenus();
				updateNames();
				updSumLine();
				updateInterimLine();
				updateGoalLine();
			}
		});
		builder.setNegativeButton(R.string.alertEraseAll_Abbruch, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setCancelable(true);
		builder.show();
	}
	
	//***********************************************************
	public void updateNames() {
		// The dealer column is (ersterGeber + rows) modulo the player count. For example, first
		// dealer 1, 5 rows and 4 players gives 6 % 4 = 2, so column 2 is highlighted. With one
		// player, no column is highlighted.
		int nrrow = spielblockadapter.blockData.getRowCount();
		for (int i = 0; i < 10; i++) {
			if (i < Statics.nrPlayers) {
				playernameviews[i].setVisibility(View.VISIBLE);
				playernameviews[i].setText(Statics.getPlayerName(i));
				if (Statics.setShowGeber && ((Statics.ersterGeber + nrrow) % Statics.nrPlayers) == i && Statics.nrPlayers > 1) {
					playernameviews[i].setBackgroundColor(colDealerBack);
					playernameviews[i].setTextColor(colDealerText);
				} else {
					playernameviews[i].setBackgroundColor(colHeaderBackg);
					playernameviews[i].setTextColor(colHeaderText);
				}
			} else
				playernameviews[i].setVisibility(View.GONE);
		}
	}
	
	public void updateRowDisplay() {
		// The row-number header column follows setShowRowNr, matching the footer label that
		// chkSumLine toggles.
		findViewById(R.id.tvRowNrMain).setVisibility(Statics.setShowRowNr ? View.VISIBLE : View.GONE);
	}
	
	//***************************************************************NEW ENTRY AND NEXT DIALOG
	// Start neuer Spieldurchgang
	private void newEntry() {
		// The new row's index is the current row count. The prefill is the interim values first,
		// then the last deleted differences, then zeros. If keepLastResult is set, the previous
		// blockDataLine stays. currentSum takes the totals of the last existing row.
		int nrrow = spielblockadapter.blockData.getRowCount();
		Statics.actRow = nrrow;
		for (int i = 0; i < 10; i++) {
			if (Statics.editInterimResult)
				Statics.blockDataLine[i] = Statics.interimValues[i];
			else if (Statics.useLastInp)
				Statics.blockDataLine[i] = Statics.lastInp[i];
			else if (!Statics.keepLastResult)
				Statics.blockDataLine[i] = 0;
			Statics.currentSum[i] = spielblockadapter.blockData.getDat(nrrow - 1, i);
		}
		Intent editActIntent = new Intent(this, EditActivity.class);
		Statics.titleEditWindow = getString(R.string.title_activity_new);
		Statics.setEditHideIntCont = false;
		startActivityForResult(editActIntent, Statics.NEW_ENTRY); // activity Edit wird gestartet
	}
}
