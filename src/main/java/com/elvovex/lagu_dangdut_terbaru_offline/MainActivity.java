/*
 * Shows a one-column RecyclerView whose rows are the activities in SCREENS, in array order,
 * followed by one extra row. Tapping a row starts that activity, or for the extra row calls
 * runIntent on a new Googleplay_1584782116_37823697f9. Positions 0 to SCREENS.length - 1 index
 * SCREENS directly, and position SCREENS.length is the extra row. getEntryTitle, openEntry and
 * getItemCount must all keep that layout when screens are added or removed.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start: lists the app's player screens, each under its label, and the store link.
 */
public class MainActivity extends Activity {

    /** The player screens, in the order they are listed. */
    static final Class<?>[] SCREENS = {
            AudioplayerActivity.class,
            Audioplayer_1584782115_f6be4db29b.class,
            Audioplayer_1584782116_74acbb5ac5.class,
            Audioplayer_1584782115_8beb77b544.class,
            Audioplayer_1584782116_aaa4e19806.class,
            Audioplayer_1584782115_32f97a30f2.class,
            Audioplayer_1584782115_455ee5ea85.class,
            Audioplayer_1584782115_45f1a0ac2f.class,
            Audioplayer_1584782115_84151f9236.class,
            Audioplayer_1584782115_a3e81fbe30.class,
            Audioplayer_1584782116_39dbdb9d8f.class,
            Audioplayer_1584782116_501b47005b.class,
            Audioplayer_1584782116_d667d491d0.class,
    };

    /**
     * Passed to ColumnGridLayoutManager as its initial column count, so the list shows one entry
     * per row.
     */
    private static final int ONE_COLUMN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new ColumnGridLayoutManager(this, ONE_COLUMN));
        list.setAdapter(new EntryAdapter());
    }

    /** What the entry at this position shows. */
    CharSequence getEntryTitle(int position) {
        // With 13 screens the extra row is position 13, one past the array's end, so it is handled
        // before SCREENS is indexed.
        if (position == SCREENS.length) {
            return getString(R.string.store_link);
        }
        try {
            // The row title is the activity's label from the manifest, loaded through the
            // PackageManager with no extra flags.
            return getPackageManager()
                    .getActivityInfo(new ComponentName(this, SCREENS[position]), 0)
                    .loadLabel(getPackageManager());
        } catch (PackageManager.NameNotFoundException e) {
            // An activity the PackageManager cannot find is titled by its class's simple name
            // instead of failing.
            return SCREENS[position].getSimpleName();
        }
    }

    void openEntry(int position) {
        if (position == SCREENS.length) {
            new Googleplay_1584782116_37823697f9().runIntent(this);
        } else {
            startActivity(new Intent(this, SCREENS[position]));
        }
    }

    private class EntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            int padding = parent.getResources().getDimensionPixelSize(R.dimen.entry_padding);
            view.setPadding(padding, padding, padding, padding);
            // The anonymous subclass is needed because RecyclerView.ViewHolder is abstract; it
            // adds nothing.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(getEntryTitle(position));
            // The listener captures the position at bind time and is replaced on every bind, so a
            // recycled view opens the entry it now shows.
            holder.itemView.setOnClickListener(v -> openEntry(position));
        }

        @Override
        public int getItemCount() {
            // One more than SCREENS for the extra row; 13 screens give 14 rows.
            return SCREENS.length + 1;
        }
    }
}
