/*
 * Sets the shared application context, creates the one shared adapter, loads settings from the
 * private preferences file, then applies start value and player count to the adapter's data.
 */
package de.ralrolio.scoresheetsimple;

import android.app.Application;
import android.content.Context;

public class Scoresheet extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Statics.context = getApplicationContext();

        Statics.appSBAdapter = new Spielblock_adapter();
        Statics.initialize(getSharedPreferences(Statics.PREF_FILE, Context.MODE_PRIVATE));
        Statics.appSBAdapter.blockData.setStartVal(Statics.setStartVal);
        Statics.appSBAdapter.blockData.setColCount(Statics.nrPlayers);
    }
}
