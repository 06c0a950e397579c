package de.ralrolio.scoresheetsimple;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the players screen: its name, the sheet column it came from (-1 for a player added
 * on the screen) and whether it deals first. Parcelable, so the list survives a rotation.
 */
public class Player implements Parcelable {
    private String name;
    private final int index;
    private boolean dealer;

    public Player(String name) {
        this(BlockData.NO_COLUMN, name);
    }

    public Player(int index, String name) {
        this.index = index;
        this.name = name;
    }

    private Player(Parcel in) {
        index = in.readInt();
        name = in.readString();
        dealer = in.readInt() != 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public boolean getDealer() {
        return dealer;
    }

    public void setDealer(boolean dealer) {
        this.dealer = dealer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(name);
        dest.writeInt(dealer ? 1 : 0);
    }

    public static final Creator<Player> CREATOR = new Creator<Player>() {
        @Override
        public Player createFromParcel(Parcel in) {
            return new Player(in);
        }

        @Override
        public Player[] newArray(int size) {
            return new Player[size];
        }
    };
}
