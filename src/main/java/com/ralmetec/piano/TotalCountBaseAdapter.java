/*
 * Lists one selected PianoSheet as rows for the whole song and for each of its parts. The adapter
 * is empty until updateSelectedPianoSheet supplies a sheet, whose part info is refreshed before it
 * is stored. Position 0 shows the sheet's title and full duration; position n shows "Title Part n"
 * with that part's notes duration. Row ids combine the score id with the position, so every row of
 * a sheet gets a distinct id.
 */
package com.ralmetec.piano;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class TotalCountBaseAdapter extends BaseAdapter {
    /**
     * Null means no rows, because getCount then returns 0.
     */
    private PianoSheet mSelectedPianoSheet = null;

    private Context mContext;

    public TotalCountBaseAdapter(Context c) {
        this.mContext = c;
    }

    /**
     * Part info is updated before the sheet is stored, so the count and durations reflect it;
     * callers must notify the list themselves.
     */
    public void updateSelectedPianoSheet(PianoSheet pianoSheet) {
        pianoSheet.updatePartInfo();
        this.mSelectedPianoSheet = pianoSheet;
    }

    /**
     * Does nothing when no sheet is selected.
     */
    public void updateHighScore() {
        if (mSelectedPianoSheet != null) {
            mSelectedPianoSheet.resetParts();
        }
    }

    @Override
    public int getCount() {
        // Taken from the sheet's total part count, which includes the whole-song row at position
        // 0.
        return mSelectedPianoSheet == null ? 0 : mSelectedPianoSheet.getTotalPartCount();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; rows are identified through getItemId instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        long id = 0;
        if (mSelectedPianoSheet == null) {
            id = 0;
        } else {
            id = mSelectedPianoSheet.getScoreId();
            // Position 0 keeps the plain score id; for score id 12, position 2 gives 12 *
            // SHEET_MULTIPLIER + 2.
            if (position > 0) {
                id = id * PianoSheet.SHEET_MULTIPLIER + position;
            }
        }

        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup itemView;

        if (convertView == null) { // if it's not recycled, initialize some attributes
            itemView = (ViewGroup) View.inflate(mContext, R.layout.totalcount_selector_list_item, null);
            // Styling runs only at inflation, so recycled views keep the small black text and
            // wider right padding of 30 instead of 25.
            if (!Utils.isLargeScreen(mContext)) {
                TextView title = (TextView) itemView.findViewById(R.id.totalCountListItemTitle);
                TextView duration = (TextView) itemView.findViewById(R.id.totalCountListItemDuration);

                title.setTextAppearance(mContext, android.R.style.TextAppearance_Small);
                duration.setTextAppearance(mContext, android.R.style.TextAppearance_Small);

                int color = mContext.getResources().getColor(android.R.color.black);
                title.setTextColor(color);
                duration.setTextColor(color);
                itemView.setPadding(5, 5, 30, 5);
            } else {
                itemView.setPadding(5, 5, 25, 5);
            }
        } else {
            itemView = (ViewGroup) convertView;
        }

        // With no sheet selected, the row is returned without its text filled in.
        if (mSelectedPianoSheet != null) {
            TextView title = (TextView) itemView.findViewById(R.id.totalCountListItemTitle);
            TextView duration = (TextView) itemView.findViewById(R.id.totalCountListItemDuration);
            int durationInMS;
            String displayString;

            displayString = mSelectedPianoSheet.getTitle();
            if (position == 0) {
                durationInMS = mSelectedPianoSheet.getDuration();
            } else {
                // For position 3 the title reads "Title Part 3" and the duration comes from
                // getNotesDuration(3).
                durationInMS = mSelectedPianoSheet.getNotesDuration(position);
                displayString += " Part " + position;
            }

            title.setText(displayString);

            // Uses the same large versus small screen duration formats as the song list.
            if (Utils.isLargeScreen(mContext)) {
                displayString = mContext.getResources().getString(R.string.duration_with_value, Utils.convertTimeToString(durationInMS));
            } else {
                displayString = mContext.getResources().getString(R.string.duration_with_value_no_colon, Utils.convertTimeToClock(durationInMS));
            }

            duration.setText(displayString);
        }

        return itemView;
    }
}
