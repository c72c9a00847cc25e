/*
 * Lists the stored piano scores, shows the details of the chosen score or one of its parts, lets
 * the player pick a playback speed, and starts PianoActivity with that choice. Selecting a row or
 * a spinner entry fills the detail views and sets mCurrentSelectedId and mCurrentScore, and the
 * speed controls set mCurrentSpeed; onClick reads these three to build the launch intent, and
 * onActivityResult compares the returned score with mCurrentScore. onCreate wires the views,
 * onResume polls until the first row exists and selects it, and later list clicks and spinner
 * changes replace that selection.
 */
package com.ralmetec.piano;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Serves as the list's item-click listener and as the click listener for the speed row and the
 * start control, both handled in onClick.
 */
public class PianoScoreSelectorActivity extends Activity implements
		OnItemClickListener, OnClickListener {
	public static final int LIST_ITEM_PADDING = 5;
	public static final float SONG_SELECTOR_UP_DOWN = 0.1f;
	public static final int PIANO_GAME_REQUEST = 1000;
	public static final int RATIO_TEXT_SIZE_TITLE = 2;
	/**
	 * Speed is a percentage; seek bar progress 5 maps to this value through updateSpeed.
	 */
	private static final int DEFAULT_SPEED = 100;
	/**
	 * Divides the usable screen height in getMainTextSize before a further halving.
	 */
	private static final int RATIO_TEXT_SIZE_OTHER = 4;
	ListView mListView;

	SongCursorAdapter mListCursorAdapter;
	Databases mDataBases;
	private TextView mDetailTitleView;
	private TextView mDetailDurationView;
	private TextView mDetailDifficultyView;
	private TextView mDetailScoreView;

	private TextView mDetailSpeedView;
	private SeekBar mDetailSpeedSeekBar;
	private ToggleButton mSpeedToggleButton;

	private Spinner mDetailTotalPartSpinner;
	private TotalCountBaseAdapter mTotalCountAdapter;

	private PianoSheet mSelectedPianoSheet = null;
	/**
	 * Stays -1 until a row is selected; afterwards it holds either a plain score id or a part id
	 * encoded as scoreId * SHEET_MULTIPLIER + part.
	 */
	private int mCurrentSelectedId = -1;
	private int mCurrentSpeed = DEFAULT_SPEED;
	/**
	 * High score of the current score or part, used to decide whether a game result is a new best.
	 */
	private int mCurrentScore = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.song_selector_layout);
		mListView = (ListView) findViewById(R.id.songListView);

		mDataBases = new Databases(this);
		// The same getPianoScore(-1) query is rerun in updateHighScore to refresh the rows after a
		// new best score.
		Cursor listCursor = mDataBases.getPianoScore(-1);

		mListCursorAdapter = new SongCursorAdapter(this, listCursor,
				LIST_ITEM_PADDING);

		mListView.setAdapter(mListCursorAdapter);

		mDetailTitleView = (TextView) findViewById(R.id.songDetailTitle);
		mDetailDurationView = (TextView) findViewById(R.id.songDetailDuration);
		mDetailDifficultyView = (TextView) findViewById(R.id.songDetailDifficulty);
		mDetailScoreView = (TextView) findViewById(R.id.songDetailScore);
		mDetailSpeedView = (TextView) findViewById(R.id.songDetailSpeedText);

		mDetailSpeedSeekBar = (SeekBar) findViewById(R.id.songDetailSpeedSeekBar);
		mDetailSpeedSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Runs for user drags and also for the programmatic setProgress in
						// resetSpeed, so mCurrentSpeed and its label always follow the bar.
						updateSpeed(progress);
					}
				});
		mSpeedToggleButton = (ToggleButton) findViewById(R.id.songDetailMore);
		mSpeedToggleButton
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// resetSpeed and onClick call setChecked, so this listener also runs for
						// their changes, not only for taps on the toggle.
						mDetailSpeedSeekBar
								.setVisibility(isChecked ? View.VISIBLE
										: View.GONE);

					}
				});
		mDetailTotalPartSpinner = (Spinner) findViewById(R.id.songDetailParts);
		mTotalCountAdapter = new TotalCountBaseAdapter(this);

		mDetailTotalPartSpinner.setAdapter(mTotalCountAdapter);

		mDetailTotalPartSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Position 0 restores the whole-score details; positions 1 and up show the
						// part with that id.
						updateDetailViewPart(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// The whole speed row acts as a second toggle for the seek bar; see onClick.
		findViewById(R.id.songDetailSpeedLayout).setOnClickListener(this);

		updateTextSize();

		mListView.setOnItemClickListener(this);
	}

	protected void onResume() {
		super.onResume();

		// Only polls when nothing has been chosen yet, so coming back from the game keeps the
		// current selection and speed.
		if (mSelectedPianoSheet == null)
			selectFirstItem();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The adapter tags each row with its PianoSheet; rows without such a tag are ignored.
		if (view.getTag() != null && view.getTag() instanceof PianoSheet) {
			mListCursorAdapter.setSelectedId(((PianoSheet) view.getTag())
					.getScoreId());
			updateDetailView(((PianoSheet) view.getTag()));
			// Redraws the rows so the highlight moves to the newly selected id.
			mListCursorAdapter.notifyDataSetChanged();
		}
	}

	private void updateTextSize() {
		int titleTextSize = getMainTextSize();
		// Title text is half of getMainTextSize, in pixels; for a 1280 px screen with a 50 px
		// status bar that is 153 / 2 = 76 px.
		mDetailTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize
				/ RATIO_TEXT_SIZE_TITLE);

		// On screens that are not large, the detail lines use the small system text style; the
		// colour is set after the appearance so that the style does not override it.
		if (!Utils.isLargeScreen(this)) {
			mDetailDurationView.setTextAppearance(this,
					android.R.style.TextAppearance_Small);

			mDetailDifficultyView.setTextAppearance(this,
					android.R.style.TextAppearance_Small);

			mDetailScoreView.setTextAppearance(this,
					android.R.style.TextAppearance_Small);

			mDetailSpeedView.setTextAppearance(this,
					android.R.style.TextAppearance_Small);

			int textColor = getResources().getColor(android.R.color.black);

			mDetailDurationView.setTextColor(textColor);

			mDetailDifficultyView.setTextColor(textColor);

			mDetailScoreView.setTextColor(textColor);

			mDetailSpeedView.setTextColor(textColor);

		}

	}

	/**
	 * Uses integer division: (1280 - 50) / 4 = 307, then 307 / 2 = 153.
	 */
	private int getMainTextSize() {
		int statubarHeight = 0;
		if (Utils.isStatusVisible()) {
			statubarHeight = Utils.getStatusbar(this);
		}
		final int detailHeight = Utils.getScreenHeight(this) - statubarHeight;
		int ratioTextOther = detailHeight / RATIO_TEXT_SIZE_OTHER;
		int RATIO_TEXT = 2;
		ratioTextOther = ratioTextOther / RATIO_TEXT;
		return ratioTextOther;
	}

	/**
	 * Selects the first row once the list has laid it out, polling every 200 ms until that row
	 * carries a PianoSheet tag or the screen is closing.
	 */
	private void selectFirstItem() {

		if (isFinishing()) {
			return;
		}
		View view = mListView.getChildAt(0);
		if (view == null || view.getTag() == null
				|| !(view.getTag() instanceof PianoSheet)) {
			// the list may not be laid out yet, so try again shortly
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					selectFirstItem();

				}
			}, 200);
		} else {
			// Fills the details first, then marks only this row as selected through updateView
			// instead of redrawing the whole list.
			updateDetailView((PianoSheet) view.getTag());
			mListCursorAdapter.setSelectedId(((PianoSheet) view.getTag())
					.getScoreId());
			mListCursorAdapter.updateView(view, true);
		}
	}

	/**
	 * A list selection always means the whole score, so the part spinner and speed are reset.
	 */
	private void updateDetailView(PianoSheet pianoSheet) {
		updateDetailViewPiano(pianoSheet, false);
	}

	/**
	 * With isPart true (spinner position 0) only the text views and the current id and score are
	 * refreshed, keeping the spinner, speed and mSelectedPianoSheet; with false the score is
	 * treated as newly chosen.
	 */
	private void updateDetailViewPiano(PianoSheet pianoSheet, boolean isPart) {

		if (isPart) {

		} else {
			final int totalPartCount = pianoSheet.getTotalPartCount();

			// The part spinner is shown only for scores with two or more parts; updatePartInfo
			// must load the parts before the adapter receives the sheet, and selection returns to
			// entry 0, the whole score.
			if (totalPartCount > 1) {
				pianoSheet.updatePartInfo();
				mDetailTotalPartSpinner.setSelection(0);
				mTotalCountAdapter.updateSelectedPianoSheet(pianoSheet);
				mTotalCountAdapter.notifyDataSetChanged();
				mDetailTotalPartSpinner.setVisibility(View.VISIBLE);
			} else {
				mDetailTotalPartSpinner.setVisibility(View.GONE);
			}

			// Each new score starts again at 100% speed with the seek bar hidden.
			resetSpeed();
			mSelectedPianoSheet = pianoSheet;

		}
		mDetailTitleView.setText(pianoSheet.getTitle());

		mDetailScoreView.setText(getResources().getString(
				R.string.score_with_value, pianoSheet.getHighScore()));

		String duration;
		// Large screens get the duration from convertTimeToString with the colon label; others get
		// convertTimeToClock with the no-colon label.
		if (Utils.isLargeScreen(this)) {

			duration = getResources().getString(
					R.string.duration_with_value,
					Utils.convertTimeToString(pianoSheet.getDuration()));

		} else {
			duration = getResources()
					.getString(
							R.string.duration_with_value_no_colon,
							Utils.convertTimeToClock(pianoSheet.getDuration()));
		}
		mDetailDurationView.setText(duration);

		String difficulty = getResources().getString(
				Utils.getDifficultyWithIntValue(pianoSheet.getDifficulty()));

		mDetailDifficultyView.setText(getResources().getString(
				R.string.difficulty_with_value, difficulty));

		// Set last, so Start and the result comparison refer to the whole score until a part is
		// picked.
		mCurrentSelectedId = pianoSheet.getScoreId();
		mCurrentScore = pianoSheet.getHighScore();

	}

	/**
	 * Does nothing before any score is selected; position 0 or below restores the whole-score
	 * view.
	 */
	private void updateDetailViewPart(int position) {
		if (mSelectedPianoSheet == null) {
		} else if (position <= 0) {
			updateDetailViewPiano(mSelectedPianoSheet, true);
		} else {
			// This title, such as "Song Part 2", is also the one sent to PianoActivity on Start.
			mDetailTitleView.setText(mSelectedPianoSheet.getTitle() + " Part "
					+ position);

			mDetailScoreView.setText(getResources().getString(
					R.string.score_with_value,
					mSelectedPianoSheet.getNotesHighScore(position)));

			String duration;
			if (Utils.isLargeScreen(this)) {
				duration = getResources()
						.getString(
								R.string.duration_with_value,
								Utils.convertTimeToString(mSelectedPianoSheet
										.getNotesDuration(position)));
			} else {
				duration = getResources().getString(
						R.string.duration_with_value_no_colon,
						Utils.convertTimeToClock(mSelectedPianoSheet
								.getNotesDuration(position)));
			}
			mDetailDurationView.setText(duration);

			// a part is addressed as scoreId * SHEET_MULTIPLIER + partId
			mCurrentSelectedId = mSelectedPianoSheet.getScoreId()
					* PianoSheet.SHEET_MULTIPLIER + position;

			// The part's own best score is what a game result on this part must beat.
			mCurrentScore = mSelectedPianoSheet.getNotesHighScore(position);
		}
	}

	private void updateSpeed(int progress) {
		// Maps progress linearly to percent: progress 0 gives 50%, 5 gives 100%, 8 gives 130%.
		mCurrentSpeed = (progress * 10) + 50;

		mDetailSpeedView.setText(getString(R.string.speed_percent,
				mCurrentSpeed));
	}

	private void resetSpeed() {

		// Unchecking fires the toggle listener, which hides the seek bar before the explicit GONE
		// below.
		mSpeedToggleButton.setChecked(false);

		mCurrentSpeed = DEFAULT_SPEED;
		mDetailSpeedSeekBar.setVisibility(View.GONE);
		mDetailSpeedView.setText(getString(R.string.speed_percent,
				mCurrentSpeed));
		// 100 / 10 - 5 = 5, the inverse of updateSpeed; if the bar moves, onProgressChanged
		// recomputes the same 100%.
		mDetailSpeedSeekBar.setProgress(DEFAULT_SPEED / 10 - 5);
	}

	/**
	 * Shows the new best at once, requeries the list so its row shows it too, and refreshes the
	 * part spinner when it is visible.
	 */
	private void updateHighScore(int newScore) {
		mDetailScoreView.setText(getResources().getString(
				R.string.score_with_value, newScore));
		mCurrentScore = newScore;

		if (mListCursorAdapter != null) {
			Cursor listCursor = mDataBases.getPianoScore(-1);
			mListCursorAdapter.changeCursor(listCursor);
			mListCursorAdapter.notifyDataSetChanged();
		}

		if (mDetailTotalPartSpinner != null
				&& mDetailTotalPartSpinner.getVisibility() == View.VISIBLE) {
			mTotalCountAdapter.updateHighScore();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.songDetailSpeedLayout:
			// Flips the toggle and sets the seek bar visibility to match the new state.
			boolean isVisible = !mSpeedToggleButton.isChecked();
			mSpeedToggleButton.setChecked(isVisible);
			mDetailSpeedSeekBar.setVisibility(isVisible ? View.VISIBLE
					: View.GONE);
			break;
		case R.id.songDetailStart:

			Intent startPractice = new Intent(
					PianoScoreSelectorActivity.this, PianoActivity.class);

			// The id may be a plain score id or an encoded part id from updateDetailViewPart.
			startPractice.putExtra(PianoActivity.PIANO_SCORE_ID,
					mCurrentSelectedId);

			// Speed is sent as a percentage, 50 plus 10 per seek bar step.
			startPractice.putExtra(PianoActivity.PIANO_SPEED,
					mCurrentSpeed);
			startPractice.putExtra(PianoActivity.PIANO_SCORE_TITLE,
					mDetailTitleView.getText());
			// The returned score arrives in onActivityResult under PIANO_GAME_REQUEST.
			startActivityForResult(startPractice, PIANO_GAME_REQUEST);

			break;
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == PIANO_GAME_REQUEST) {
			// Defaults to -1 when the game returns no score; only a positive score above the
			// current best is kept, so with a best of 800 a result of 950 updates it and 700 does
			// not.
			int newScore = data.getIntExtra(
					PianoActivity.PIANO_GAME_SCORE, -1);

			if (newScore > 0 && (newScore > mCurrentScore)) {

				updateHighScore(newScore);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {

		// Detaches the list's cursor before the database it came from is closed.
		mListCursorAdapter.changeCursor(null);
		if (mDataBases != null)
			mDataBases.close();

		super.onDestroy();
	}

}
