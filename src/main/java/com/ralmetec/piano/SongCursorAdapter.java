/*
 * Binds song rows from a database cursor into list items. newView inflates the row layout and
 * switches the score and duration text to small type on screens that are not large. bindView
 * builds a PianoSheet from the current cursor row, fills in the title, high score and duration,
 * and highlights the row whose score id equals the selected id. Row padding is the constructor's
 * padding plus fixed offsets for each side.
 */
package com.ralmetec.piano;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class SongCursorAdapter extends CursorAdapter {
    /**
     * Fixed offsets for each side, added to mPadding; with padding 2 a row gets 9, 5, 5, 5.
     */
    public static final int LEFT_PADDING = 7;
    public static final int RIGHT_PADDING = 3;
    public static final int TOP_PADDING = 3;
    public static final int BOTTOM_PADDING = 3;

    /**
     * Compared against each sheet's score id; 0 until setSelectedId is called.
     */
    private int mSelectedId = 0;
    private int mPadding = 0;

    public SongCursorAdapter(Context context, Cursor c, int padding) {
        super(context, c);

        this.mPadding = padding;
    }

    /**
     * Only affects rows bound after the call; the adapter does not refresh itself here.
     */
    public void setSelectedId(int selectedId) {
        mSelectedId = selectedId;
    }

    public void updateView(View view, boolean isKeyInUse) {
        if (isKeyInUse) {
            view.setBackgroundResource(R.drawable.list_item_selected5);
            // Padding is reapplied after the background in both branches, because setting a
            // background drawable can replace the view's padding.
            view.setPadding(mPadding + LEFT_PADDING, mPadding + TOP_PADDING, mPadding + RIGHT_PADDING, mPadding + BOTTOM_PADDING);
        } else {
            view.setBackgroundResource(R.drawable.list_item_normal);
            view.setPadding(mPadding + LEFT_PADDING, mPadding + TOP_PADDING, mPadding + RIGHT_PADDING, mPadding + BOTTOM_PADDING);
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Recycled rows still carry the previous row's sheet, so the tag is cleared and then
        // replaced with one synced to the current cursor row.
        view.setTag(null);
        PianoSheet pianoSheet = new PianoSheet(context, PianoSheet.MODE_SONG_SELECTOR);

        pianoSheet.syncCursor(cursor);
        view.setTag(pianoSheet);

        TextView title = (TextView) view.findViewById(R.id.songSelectorListItemTitle);
        title.setText(pianoSheet.getTitle());

        String displayText = context.getResources().getString(R.string.score_with_value, pianoSheet.getHighScore());
        TextView score = (TextView) view.findViewById(R.id.songSelectorListItemScore);
        score.setText(displayText);

        if (Utils.isLargeScreen(context)) {
            // Large screens use the string format with a colon and convertTimeToString; smaller
            // ones use the no-colon format and clock-style time.
            displayText = context.getResources().getString(R.string.duration_with_value, Utils.convertTimeToString(pianoSheet.getDuration()));
        } else {
            displayText = context.getResources().getString(R.string.duration_with_value_no_colon, Utils.convertTimeToClock(pianoSheet.getDuration()));
        }
        TextView duration = (TextView) view.findViewById(R.id.songSelectorListItemDuration);
        duration.setText(displayText);

        // Only the row matching the selected id gets the selected background.
        boolean isKeyInUse = pianoSheet.getScoreId() == mSelectedId;
        updateView(view, isKeyInUse);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent; bindView fills the content later.
        View view = View.inflate(context, R.layout.song_selector_list_item, null);

        // We need to use small size font for smaller screen
        if (!Utils.isLargeScreen(context)) {
            TextView score = (TextView) view.findViewById(R.id.songSelectorListItemScore);
            score.setTextAppearance(context, android.R.style.TextAppearance_Small);
            TextView duration = (TextView) view.findViewById(R.id.songSelectorListItemDuration);
            duration.setTextAppearance(context, android.R.style.TextAppearance_Small);
        }

        return view;
    }
}
