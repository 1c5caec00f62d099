/*
 * Launches the launcher screen through MainActivityTest.launch and prints each entry's text,
 * numbered from 1.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start on this host, where Robolectric stands in for the device: launches MainActivity and
 * prints what the screen shows, entry by entry. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        RecyclerView list = MainActivityTest.launch();
        System.out.println("MainActivity shows:");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only laid-out rows have view holders. Each position is therefore scrolled to and the
            // list laid out again at its current size before its holder is looked up.
            list.scrollToPosition(i);
            list.layout(0, 0, list.getWidth(), list.getHeight());
            TextView entry = (TextView) list.findViewHolderForAdapterPosition(i).itemView;
            System.out.println("  " + (i + 1) + ". " + entry.getText());
        }
    }
}
