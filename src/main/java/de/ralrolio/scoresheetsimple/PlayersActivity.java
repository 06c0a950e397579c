/*
 * Lets the user edit the player list as a working copy and writes it back to the shared static
 * state only when leaving. onCreate fills the list from the statics on a fresh start, or from the
 * saved bundle after recreation. It then shows the list in a RecyclerView through PlayerAdapter,
 * with drag to reorder and swipe to delete. The floating button opens a name dialog that can add
 * several players in a row, up to ten. Back and the home button both go through userWantsFinish,
 * which copies the list into the statics with RESULT_OK or, after a confirmation dialog, may
 * discard it with RESULT_CANCELED.
 */
package de.ralrolio.scoresheetsimple;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.ralrolio.spielblock.R;

import java.util.ArrayList;

import static de.ralrolio.scoresheetsimple.Statics.*;

public class PlayersActivity extends AppCompatActivity {
    protected final String TAG = this.getClass().getName();
    /**
     * Bundle keys under which the working list and both flags survive recreation, so unsaved edits
     * are not lost on rotation.
     */
    private static final String KEY_PLAYERLIST = "PLAYERS";
    private static final String KEY_ALL_PLAYERS_ERASED = "ALL_PL_ERA";
    private static final String KEY_OLD_PLAYER_DELETED = "OLD_PL_DEL";
    /**
     * Working list handed to PlayerAdapter at creation; it is saved into the bundle and copied
     * into the statics on exit, and its size drives the dialog titles.
     */
    private ArrayList<Player> players;  //die Spieler
    private PlayerAdapter playerAdapter;
    /**
     * Suggestion source for the new-name field, built from favourite_names.
     */
    protected ArrayAdapter<String> favAdapter;
    /**
     * Read by checkForColumnChanges; when true and the sheet already has rows, leaving asks
     * whether to apply or discard.
     */
    protected boolean oldPlayerDeleted;
    /**
     * Set once the user confirms clearing all players while the sheet has rows; when true,
     * userWantsFinish saves without asking.
     */
    private boolean allPlayersErased;
    private FloatingActionButton addPlayerButton;
    /**
     * These are filled in onCreateOptionsMenu, so updateActionVisibility must not run before the
     * menu is inflated.
     */
    private MenuItem menuReorder;
    private MenuItem menuClearAll;
    private MenuItem menuItemOK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_players);
        //Bildschirmsperrung aufheben!?
        if (setKeepDisplay) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        //Es sollte nie die Bildschirmtastatur hochgefahren werden.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // No bundle means a fresh start, so the working copy comes from the statics; otherwise the
        // list and flags come back from onSaveInstanceState.
        if (savedInstanceState == null) {
            allPlayersErased = false;
            oldPlayerDeleted = false;
            //Spieler in lokale Liste kopieren
            copyPlayersIntoLocalList();
        } else {    //Zurück vom Rotieren
            allPlayersErased = savedInstanceState.getBoolean(KEY_ALL_PLAYERS_ERASED, false);
            oldPlayerDeleted = savedInstanceState.getBoolean(KEY_OLD_PLAYER_DELETED, false);
            players = savedInstanceState.getParcelableArrayList(KEY_PLAYERLIST);
        }

        // Adapters erzeugen
        playerAdapter = new PlayerAdapter(this, players, R.layout.player_list_item);
        favAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, favourite_names);

        // Verbindung zum alten Layout
        RecyclerView playerList = findViewById(R.id.playerList);
        playerList.setHasFixedSize(true);

        // Layout-Manager erzeugen
        playerList.setLayoutManager(new LinearLayoutManager(this));

        // Adapter setzen
        playerList.setAdapter(playerAdapter);

        //touchHelper implementieren
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            // Flags für die unterstützten Bewegungsrichtungen
            // hier oben-unten zum Verschieben und links-rechts für Löschen
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Dragging up or down reorders the list, and swiping left or right removes a row;
                // both pass adapter positions straight to PlayerAdapter.
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                final int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                playerAdapter.removePlayer(viewHolder.getAdapterPosition());
            }

            /**
             * Verschiebt den Spieler von der Position des viewHolder zur Position des target
             *
             * @return true wenn erledigt
             */
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // The helper calls this each time the dragged row passes another one, so a drag
                // from position 0 to 2 arrives as a move 0 to 1 and then 1 to 2; returning true
                // accepts every step.
                playerAdapter.movePlayer(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }
        };
        // The helper is stored in the adapter's touchHelper field and then attached to the list.
        playerAdapter.touchHelper = new ItemTouchHelper(callback);
        // Helper mit dem RecyclerView verbinden
        playerAdapter.touchHelper.attachToRecyclerView(playerList);

        //AddButton
        addPlayerButton = findViewById(R.id.addPlayerButton);
        addPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field and the dialog are built anew on every click, so each dialog starts
                // empty.
                final AutoCompleteTextView newPlayerName = new AutoCompleteTextView(PlayersActivity.this);
                newPlayerName.setHint(R.string.spielername);
                newPlayerName.setSingleLine();
                newPlayerName.setImeOptions(EditorInfo.IME_ACTION_DONE);
                // Keyboard suggestions are switched off; names are suggested by favAdapter
                // instead, from the first typed character on.
                newPlayerName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                        | InputType.TYPE_TEXT_FLAG_CAP_WORDS
                        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                newPlayerName.setAdapter(favAdapter);
                newPlayerName.setThreshold(1); //Werden ab 1. gesuchten Buchstaben Vorschläge angezeigt

                AlertDialog.Builder builder = new AlertDialog.Builder(PlayersActivity.this);
                // This button adds the typed name once and then closes the dialog as AlertDialog
                // buttons do; an empty field adds nothing.
                builder.setNegativeButton(R.string.player_add_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!newPlayerName.getText().toString().equals("")) {
                            playerAdapter.addPlayer(new Player(newPlayerName.getText().toString()));
                        }
                    }
                });
                // An empty listener is given here only so the button exists; onShow replaces its
                // click handling so that pressing it does not close the dialog.
                builder.setPositiveButton(R.string.player_add_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //eigenes onCLickListener mit eigenem Close!
                    }
                });
                final AlertDialog dialog = builder.create();

                // The dimension is truncated to whole pixels and used as left and right spacing
                // around the field.
                int vertMargin = (int) PlayersActivity.this.getResources().getDimension(R.dimen.players_alertVertMargin);
                dialog.setView(newPlayerName, vertMargin, 0, vertMargin, 0);
                // The title shows the number of the player about to be added; with 3 players it
                // shows 4.
                dialog.setTitle(String.format(PlayersActivity.this.getResources().getString(R.string.player_add_title), players.size() + 1));

                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface p) {
                        // With 9 players, 9 + 1 >= 10 disables "continue", so the tenth player can
                        // only be added through a path that ends the dialog.
                        if ((playerAdapter.size() + 1) >= 10) {
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        }
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // After each add the field is cleared and the title
                                        // advances; adding the ninth player shows 10 and disables
                                        // this button.
                                        if (!newPlayerName.getText().toString().equals("")) {
                                            playerAdapter.addPlayer(new Player(newPlayerName.getText().toString()));
                                        }//nix tun wenn leer
                                        newPlayerName.getText().clear();
                                        dialog.setTitle(String.format(PlayersActivity.this.getResources().getString(R.string.player_add_title), players.size() + 1));
                                        if ((playerAdapter.size() + 1) >= 10) {
                                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                        }
                                    }
                                });
                    }
                });

                // The keyboard's Done action also adds a player.
                newPlayerName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            if (!newPlayerName.getText().toString().equals("")) {
                                playerAdapter.addPlayer(new Player(newPlayerName.getText().toString()));

                                // Same cap as the buttons: one slot left disables "continue".
                                if ((playerAdapter.size() + 1) >= 10) {
                                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                }
                                // Reaching ten players closes the dialog at once, so no further
                                // names can be typed.
                                if (playerAdapter.size() >= 10) {
                                    dialog.cancel();
                                    return true;
                                }
                            }//nix tun wenn leer

                            newPlayerName.getText().clear();
                            dialog.setTitle(String.format(PlayersActivity.this.getResources().getString(R.string.player_add_title), players.size() + 1));
                            return true;
                        }
                        // Other editor actions are not consumed and are left to the TextView.
                        return false;
                    }
                });
                // The keyboard is shown for the dialog's window only; the activity window keeps it
                // hidden.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.show();
                // Focus goes to the field so typing starts without a tap.
                newPlayerName.requestFocus();
            }
        });
        //erste Sichtbarkeit setzen
        updateFloatingButtonVisibility();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves both flags and the working list under the keys that onCreate reads back.
        outState.putBoolean(KEY_ALL_PLAYERS_ERASED, this.allPlayersErased);
        outState.putBoolean(KEY_OLD_PLAYER_DELETED, this.oldPlayerDeleted);
        outState.putParcelableArrayList(KEY_PLAYERLIST, this.players);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menu items are kept so their visibility can be changed later.
        getMenuInflater().inflate(R.menu.players, menu);

        // Variable des Menü Eintrages holen. Wir benötigen diese Variable
        // um die Sichtbarkeit des Eintrages zu ändern.
        menuReorder = menu.findItem(R.id.menuReorder);
        menuClearAll = menu.findItem(R.id.menuClearAll);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before the menu is shown, so visibility follows the current size; with one player,
        // reorder is hidden and clear-all is shown.
        updateActionVisibility();
        return super.onPrepareOptionsMenu(menu);
    }

    protected void updateFloatingButtonVisibility() {
        // Hides the add button at ten players, matching the cap in the dialog.
        if (playerAdapter.size() >= 10) {
            addPlayerButton.hide();
        } else {
            addPlayerButton.show();
        }
    }

    protected void updateActionVisibility() {
        // Reordering needs at least two players, and clearing needs at least one.
        if (playerAdapter.size() < 2) {
            menuReorder.setVisible(false);
        } else {
            menuReorder.setVisible(true);
        }
        if (playerAdapter.size() < 1) {
            menuClearAll.setVisible(false);
        } else {
            menuClearAll.setVisible(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through userWantsFinish, so the screen never closes without saving or an
        // explicit discard.
        userWantsFinish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                userWantsFinish();
                return true;
            }
            case R.id.menuClearAll: {
                // If the sheet already has rows, clearing first needs confirmation, and confirming
                // also marks all players as erased; with no rows the list is cleared at once.
                if (appSBAdapter.blockData.getRowCount() > 0) {
                    new AlertDialog.Builder(PlayersActivity.this)
                            .setTitle(R.string.alertRemoveAllPlayers_Title)
                            .setMessage(R.string.alertRemoveAllPlayers_Message)
                            .setPositiveButton(R.string.alertRemoveAllPlayers_Remove,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            playerAdapter.clearAll();
                                            allPlayersErased = true;
                                        }
                                    })
                            .setNegativeButton(R.string.alertRemoveAllPlayers_Cancel, null)
                            .create().show();
                } else {
                    playerAdapter.clearAll();
                }
                updateFloatingButtonVisibility();
                break;
            }
            case R.id.menuReorder: {
                // Toggles PlayerAdapter's edit mode on each selection.
                if (playerAdapter.getEditMode()) {
                    playerAdapter.setEditMode(false);
                } else {
                    playerAdapter.setEditMode(true);
                }
            }

        }
        return super.onOptionsItemSelected(item);
    }

    private void userWantsFinish() {
        //wenn es davor Änderungen an Spielerliste gegeben hat, Dialog Apply/Discard anzeigen
        if (checkForColumnChanges() && (appSBAdapter.blockData.getRowCount() > 0) && (allPlayersErased != true)) {
            new AlertDialog.Builder(PlayersActivity.this)
                    .setTitle(R.string.player_alert_ApplyChanges_Title)
                    .setMessage(R.string.player_alert_ApplyChanges_Message)
                    .setPositiveButton(R.string.player_alert_ApplyChanges_Apply,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Applying takes the same path as saving without a dialog.
                                    saveChanges();
                                }
                            })
                    .setNegativeButton(R.string.player_alert_ApplyChanges_Discard,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //alle Änderungen verwerfen
                                    setResult(RESULT_CANCELED);
                                    // Discarding leaves the statics untouched, because only
                                    // saveChanges writes to them.
                                    finish();
                                }
                            })
                    .create().show();
        } else {
            saveChanges();
        }
    }

    private void saveChanges() {
        // The statics are written before the result is set and the activity finishes, so the
        // caller sees the new values together with RESULT_OK.
        copyPlayersIntoStatics();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Only a deleted player counts as a column change; renaming and reordering do not.
     */
    private boolean checkForColumnChanges() {
        //mehr als Namensänderung löst einen Reload der Matrix aus
        //Spalten gelöscht
        if (oldPlayerDeleted) {
            return true;
        }
        return false;
    }

    private void copyPlayersIntoLocalList() {
        // Each player gets its current column i as index, and only the first nrPlayers names are
        // copied; the dealer flag goes to ersterGeber only when setShowGeber is set.
        players = new ArrayList<>(10);
        for (int i = 0; i < nrPlayers; i++) {
            Player tmpPlayer = new Player(i, getPlayerName(i));
            if (ersterGeber == i && setShowGeber) {
                tmpPlayer.setDealer(true);
            }
            players.add(tmpPlayer);
        }
    }

    private void copyPlayersIntoStatics() {
        // Wunschanzahl übernehmen
        nrPlayers = (players.size()) < 10 ? (players.size()) : 10;

        // Namen anpassen
        if (players.size() == 0) {
            // defaults
            nrPlayers = 4;
            for (int i = 0; i < nrPlayers; i++) {
                playername[i] = "";
            }
            ersterGeber = 0;
            setShowGeber = true;
            for (int i = 0; i < 10; i++) {
                appSBAdapter.blockData.newColOrder[i] = BlockData.NO_COLUMN; //keine Historie
            }
        } else {
            // Spielernamen übernehmen
            for (int i = 0; i < 10; i++)
            {
                // Each of the ten slots gets a name and the player's old index in newColOrder;
                // players that were at 2 and 0, in that order, give 2, 0 and then -1 for the rest.
                if (i < players.size()) {
                    playername[i] = players.get(i).getName();
                    //Historie übernehmen
                    appSBAdapter.blockData.newColOrder[i] = players.get(i).getIndex();
                } else {
                    playername[i] = "";
                    //Historie
                    appSBAdapter.blockData.newColOrder[i] = BlockData.NO_COLUMN; //keine Historie
                }
            }
            //Dealer übernehmen
            if (playerAdapter.getDealer() == -1) {
                setShowGeber = false;
            } else {
                ersterGeber = playerAdapter.getDealer();
                setShowGeber = true;
            }
        }
    }

}
