/*
 * Shows a shared, mutable list of Player objects as RecyclerView rows and lets the user add,
 * rename, remove, reorder and pick a dealer. Every change goes through position-based methods.
 * They change the list in place, notify the RecyclerView, and on add or remove ask the owning
 * PlayersActivity to refresh its action and floating button visibility. Edit mode swaps each row's
 * add, edit and remove buttons for a drag handle, which needs touchHelper set from outside. The
 * row dialogs feed typed names back into editPlayer and addPlayer, and they keep the list at ten
 * players at most.
 */
package de.ralrolio.scoresheetsimple;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import de.ralrolio.spielblock.R;

import java.util.List;

class PlayerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list handed in by the activity, used directly rather than copied, so changes here are
     * seen by the activity and changes there must be followed by a notify call.
     */
    private List<Player> players;
    private int itemLayout;
    private boolean editMode = false;
    /**
     * Must be assigned by the owner before any drag handle is pressed, because the reorder touch
     * listener calls startDrag on it.
     */
    ItemTouchHelper touchHelper;
    private PlayersActivity activity;
    /**
     * Where the add dialog puts its next player, kept as a field so the dialog's buttons and its
     * Done key share it. It starts at the tapped row's index and grows by one per insert. Tapping
     * add on index 2 puts the first name at 2, pushing the tapped player to 3, and the next name
     * at 3, so the names land in typed order ahead of that player.
     */
    private int insertPos;

    /**
     * One listener shared by every dealer button. Returning true consumes the long press, so it
     * shows the hint without also firing the click that toggles the dealer.
     */
    View.OnLongClickListener showDealerInfo = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Toast.makeText(v.getContext(), "Set's the dealer", Toast.LENGTH_SHORT).show();
            return true;
        }
    };

    /**
     * Caches the row's child views; the layout passed as itemLayout has to contain all six ids.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        TextView player;
        ImageButton dealer;
        ImageButton addPlayer;
        ImageButton editPlayer;
        ImageButton removePlayer;
        ImageView reorder;

        ViewHolder(View itemView) {
            super(itemView);
            player = itemView.findViewById(R.id.player);
            dealer = itemView.findViewById(R.id.dealer);
            addPlayer = itemView.findViewById(R.id.addPlayer);
            editPlayer = itemView.findViewById(R.id.editPlayer);
            removePlayer = itemView.findViewById(R.id.removePlayer);
            reorder = itemView.findViewById(R.id.reorder);
        }
    }
    PlayerAdapter(PlayersActivity activity, List<Player> players, int itemLayout) {
        this.activity = activity;
        this.players = players;
        this.itemLayout = itemLayout;
    }

    int size() {
        return players.size();
    }

    /**
     * Uses List.indexOf, so it gives the first equal element's index, or -1 when the player is
     * absent.
     */
    int getPlayerNr(Player player) {
        return players.indexOf(player);
    }

    void editPlayer(Player player, String name) {
        editPlayer(players.indexOf(player), name);
    }

    /**
     * Out-of-range positions are ignored without error; only the name changes and only that row is
     * rebound.
     */
    void editPlayer(int position, String name) {
        if (!validIndex(position)) return;
        players.get(position).setName(name);
        notifyItemChanged(position);
    }

    /**
     * A player whose index is not BlockData.NO_COLUMN flags activity.oldPlayerDeleted before the
     * removal is delegated by position.
     */
    void removePlayer(Player player) {
        if (player.getIndex() != BlockData.NO_COLUMN) activity.oldPlayerDeleted = true;
        removePlayer(players.indexOf(player));
    }

    void removePlayer(int position) {
        if (!validIndex(position)) return;
        // The removal is notified before the list shrinks. The final range change then rebinds
        // every row, because each row's add button depends on the total count.
        notifyItemRemoved(position);
        if (players.get(position).getIndex() != BlockData.NO_COLUMN) activity.oldPlayerDeleted = true;
        players.remove(position);
        activity.updateActionVisibility();
        activity.updateFloatingButtonVisibility();
        notifyItemRangeChanged(0, size());
    }

    void addPlayer(Player player) {
        addPlayer(size(), player);
    }

    /**
     * position may equal size(), which appends; any other out-of-range value is dropped without
     * error.
     */
    void addPlayer(int position, Player player) {
        if (!(validIndex(position) || position == size())) return;
        players.add(position, player);
        notifyItemInserted(position);
        activity.updateActionVisibility();
        activity.updateFloatingButtonVisibility();
        // Rebinds all rows so that add buttons hide once the list reaches ten.
        notifyItemRangeChanged(0, size());
    }

    void movePlayer(int fromPosition, int toPosition) {
        if (!validIndex(fromPosition) || !validIndex(toPosition)) return;
        // Removing first shifts later items down before reinserting. In [A,B,C] a move from 0 to 2
        // gives [B,C] and then [B,C,A]. The size is unchanged, so a toPosition checked before the
        // removal stays valid.
        players.add(toPosition, players.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Scans every player and returns the index of the one flagged dealer, or -1 when none is. It
     * throws an AssertionError if a second dealer is found, so at most one may carry the flag.
     */
    int getDealer() {
        int dealer = -1;
        for (Player p:players
             ) {
            if (p.getDealer()) {
                if (dealer != -1) throw new AssertionError("Multiple Players are Dealer!");
                dealer = players.indexOf(p);
            }
        }
        return dealer;
    }

    /**
     * Acts as a toggle. Tapping the current dealer clears it and leaves no dealer. Tapping another
     * row clears every flag first so that only one dealer remains, which is what getDealer
     * expects.
     */
    void setDealer(int position) {
        if (!validIndex(position)) return;
        Player player = players.get(position);
        if (player.getDealer()) player.setDealer(false);
        else {
            for (Player p : players
                    ) {
                p.setDealer(false);
            }
            player.setDealer(true);
        }
        // A full refresh because two rows can change alpha, the old dealer and the new one.
        notifyDataSetChanged();
    }

    void setEditMode(boolean value) {
        editMode = value;
        // Rebinds every row so onBindViewHolder swaps the buttons and the drag handle.
        notifyItemRangeChanged(0, players.size());
    }

    boolean getEditMode() {
        return editMode;
    }

    void clearAll() {
        // The whole range is notified before clearing, while players.size() still gives the number
        // of removed rows.
        notifyItemRangeRemoved(0, players.size());
        players.clear();
        activity.updateActionVisibility();
        activity.updateFloatingButtonVisibility();
    }

    boolean validIndex(int i) {
        return i >= 0 && i < players.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        final Player player = players.get(holder.getAdapterPosition());
        holder.player.setText(player.getName());
        // A full-opacity icon marks the dealer; every other row shows it faded to 0.2.
        if (player.getDealer()) holder.dealer.setAlpha(1.0f);
        else holder.dealer.setAlpha(0.2f);

        if (editMode) {
            holder.addPlayer.setVisibility(View.GONE);
            holder.editPlayer.setVisibility(View.GONE);
            holder.removePlayer.setVisibility(View.GONE);
            holder.reorder.setVisibility(View.VISIBLE);
        }
        else {
            holder.addPlayer.setVisibility(View.VISIBLE);
            holder.editPlayer.setVisibility(View.VISIBLE);
            holder.removePlayer.setVisibility(View.VISIBLE);
            holder.reorder.setVisibility(View.GONE);
        }

        //If the scoresheet has 10 Players already, prevent adding another player
        if (size() >= 10) holder.addPlayer.setVisibility(View.GONE);

        holder.dealer.setOnLongClickListener(showDealerInfo);

        holder.dealer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDealer(holder.getAdapterPosition());
            }
        });

        holder.removePlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (players.contains(player)) {
                    removePlayer(player);
                }
            }
        });

        holder.editPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a one-line, word-capitalised name field that suggests entries from
                // activity.favAdapter after a single typed character.
                if (!players.contains(player)) return;

                final AutoCompleteTextView newPlayerName = new AutoCompleteTextView(activity);
                newPlayerName.setText(player.getName());
                newPlayerName.setSingleLine();
                newPlayerName.setImeOptions(EditorInfo.IME_ACTION_DONE);
                newPlayerName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                newPlayerName.setAdapter(activity.favAdapter);
                newPlayerName.setThreshold(1);
                //AutoCompleteTextView clear text button

                AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
                // Compound drawables are ordered left, top, right, bottom, so the clear icon sits
                // in slot 2, the index the touch listener reads.
                newPlayerName.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_close_black_24dp, 0);
                newPlayerName.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        final int DRAWABLE_RIGHT = 2;
                        // With a width of 300, right padding of 16 and a 24-wide icon, a release
                        // at x 260 or more clears the text.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // A release whose x in the field lies on the right drawable or the
                            // padding beside it counts as tapping the clear icon and empties the
                            // text.
                            if (event.getX() >= (newPlayerName.getWidth() - newPlayerName.getPaddingRight() - newPlayerName.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                                newPlayerName.setText("");
                                return true;
                            }
                        }
                        // Other touches return false so the field keeps its normal cursor and
                        // selection handling.
                        return false;
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The title shows the player's position counted from 1.
                builder.setTitle(
                        String.format(activity.getResources().getString(R.string.player_edit_title), getPlayerNr(player) + 1));
                builder.setNegativeButton(R.string.player_edit_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel button clicked
                    }
                });
                builder.setPositiveButton(R.string.player_edit_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saving an empty name changes nothing, yet the dialog still closes as a
                        // normal button press.
                        if (!newPlayerName.getText().toString().equals("")) {
                            editPlayer(player, newPlayerName.getText().toString());
                        }
                    }
                });
                final AlertDialog dialog = builder.create();
                int vertMargin = (int) activity.getResources().getDimension(R.dimen.players_alertVertMargin);
                // The field is inset horizontally by the dimension on both sides.
                dialog.setView(newPlayerName, vertMargin, 0, vertMargin, 0);

                newPlayerName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Done saves and dismisses only for a non-empty name; with empty text the
                        // dialog stays open.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            if (!newPlayerName.getText().toString().equals("")) {
                                editPlayer(player, newPlayerName.getText().toString());
                                dialog.dismiss();
                            }
                        }
                        return false;
                    }
                });

                // Asks for the keyboard to open with the dialog so the user can type at once.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.show();

                newPlayerName.requestFocus();
            }
        });

        holder.addPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!players.contains(player)) return;

                final AutoCompleteTextView newPlayerName = new AutoCompleteTextView(activity);
                // Unlike the edit field, this one turns off keyboard suggestions, leaving the
                // favourites list as the only completion source.
                newPlayerName.setHint(R.string.spielername);
                newPlayerName.setSingleLine();
                newPlayerName.setImeOptions(EditorInfo.IME_ACTION_DONE);
                newPlayerName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS |
                        InputType.TYPE_TEXT_VARIATION_PERSON_NAME |
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                newPlayerName.setAdapter(activity.favAdapter);
                newPlayerName.setThreshold(1);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                insertPos = players.indexOf(player);
                // The negative button, labelled as save, adds the typed name at insertPos and
                // closes the dialog as usual.
                builder.setNegativeButton(R.string.player_ins_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!newPlayerName.getText().toString().equals("")) {
                            addPlayer(insertPos++, new Player(newPlayerName.getText().toString()));
                        }
                    }
                });
                // This empty listener is replaced in onShow by one set directly on the button, so
                // pressing continue adds a player without dismissing the dialog.
                builder.setPositiveButton(R.string.player_ins_continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Continue button clicked
                        // Further Updating is done elsewhere
                    }
                });
                final AlertDialog dialog = builder.create();
                int vertMargin = (int) activity.getResources().getDimension(R.dimen.players_alertVertMargin);
                dialog.setView(newPlayerName, vertMargin, 0, vertMargin,0);
                // Set Title
                dialog.setTitle(String.format(activity.getResources().getString(R.string.player_ins_title), insertPos + 1));

                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialogInterface) {
                        // Make sure we dont add more than 10 players
                        if (size() + 1 >= 10) {
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        }
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Empty text adds nothing, but the field is still cleared and the
                                // title updated to the next position.
                                if (!newPlayerName.getText().toString().equals("")) {
                                        addPlayer(insertPos++, new Player(newPlayerName.getText().toString()));
                                    }
                                newPlayerName.getText().clear();
                                dialog.setTitle(String.format(activity.getResources().getString(R.string.player_ins_title), insertPos + 1));
                                // Make sure we dont add more than 10 players
                                if (size() + 1 >= 10) {
                                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                }
                            }
                        });
                    }
                });

                newPlayerName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // With eight players, Done on a name makes nine and disables continue.
                        // Done on a further name makes ten and cancels the dialog. Returning true
                        // consumes the action, so the keyboard does not treat it as finishing
                        // input.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            if (!newPlayerName.getText().toString().equals("")) {
                                addPlayer(insertPos++, new Player(newPlayerName.getText().toString()));
                                // Make sure we dont add more than 10 players
                                if (size() + 1 >= 10) {
                                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                }
                                // Cancel if 10 players or more and exit
                                if (size() >= 10) {
                                    dialog.cancel();
                                    return true;
                                }
                            }
                            // Adding other Players
                            newPlayerName.getText().clear();
                            dialog.setTitle(String.format(activity.getResources().getString(R.string.player_ins_title), insertPos + 1));
                            return true;
                        }
                        return false;
                    }
                });

                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.show();

                newPlayerName.requestFocus();
            }
        });

        holder.reorder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The masked action drops pointer-index bits, so any first touch-down on the
                // handle starts the drag. Returning false leaves the event to other handlers.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    touchHelper.startDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return players.size();
    }
}
