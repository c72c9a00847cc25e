/*
 * Supplies the rows of the result list: each row shows a localized title from SCORE_TITLE_ARRAY
 * and the matching count from GameScore.getScoreCount, using the row position directly as the
 * count index.
 */
package com.ralmetec.piano;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class GameScoreAdapter extends BaseAdapter {
	public static final int LEFT_PADDING = 7;
	public static final int TOP_PADDING = 3;
	public static final int RIGHT_PADDING = 3;
	public static final int BOTTOM_PADDING = 3;

    /**
     * The order must match getScoreCount indexes 0 to 5; getCount returns this array's length, so
     * the Hidden count at index 6 is never shown.
     */
    private static final int[] SCORE_TITLE_ARRAY = {
        R.string.max_combo,
        R.string.perfect,
        R.string.great,
        R.string.good,
        R.string.bad,
        R.string.miss
	};

	private GameScore mGameScore;
	private Context mContext;

	static class ViewHolder {
		TextView mTextTitle;
		TextView mTextCount;
	}

	public GameScoreAdapter(Context context, GameScore gameScore) {
		mContext = context;
		mGameScore = gameScore;

	}

   @Override
   public int getCount() {
           return SCORE_TITLE_ARRAY.length;
   }

   @Override
   public Object getItem(int position) {
           return null;
   }

   @Override
   public long getItemId(int position) {
           return 0;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Rows are inflated and given padding (12, 8, 8, 8) only when no recycled view is offered;
		// a recycled row already holds its ViewHolder and padding.
		if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.game_score_list_item, null);
            holder = new ViewHolder();
			holder.mTextTitle = (TextView) convertView
					.findViewById(R.id.gameScoreListItemTitle);
            holder.mTextCount = (TextView) convertView
                       .findViewById(R.id.gameScoreListItemCount);
            convertView.setTag(holder);

			convertView.setPadding(LEFT_PADDING + 5 , TOP_PADDING + 5,
					RIGHT_PADDING + 5, BOTTOM_PADDING + 5);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        holder.mTextTitle.setText(mContext.getResources().getString(SCORE_TITLE_ARRAY[position]));
		holder.mTextCount.setText(Integer.toString(mGameScore.getScoreCount(position)));

        return convertView;
	}
}
