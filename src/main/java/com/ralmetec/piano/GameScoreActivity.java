/*
 * Shows the result screen for a score passed in the launching Intent. onCreate rebuilds a
 * GameScore from the extras, evens the two pane widths on narrow screens and offers the total to
 * the database as a high score. It then fills the left pane with the song title and rank, and the
 * right pane with a list of counts between a header built in code and an inflated footer. The
 * restart and exit buttons finish the activity with RESTART_GAME or EXIT_GAME as its result code.
 */
package com.ralmetec.piano;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class GameScoreActivity extends Activity implements View.OnClickListener {
	private GameScore mGameScore;
	private ListView mGameScoreListView;
	private GameScoreAdapter mGameScoreAdapter;
	private int mId;
	private String mSongTitle;
	private boolean mShowHighScoreIcon = false;

	/* Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_score_view);

		// Must run first: every later step reads mGameScore, mId or mSongTitle.
		handleIntent();
		
		int width = Utils.getScreenWidth(this);
		// On screens 800 wide or narrower both panes get weight 1 and so share the width equally;
		// the params are changed in place before the first layout.
		if ( width <= 800) {
			LinearLayout layout = (LinearLayout)findViewById(R.id.gameScoreLeftPan);
			LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)layout.getLayoutParams();
			layoutParam.weight = 1;

			layout = (LinearLayout)findViewById(R.id.gameScoreRightPan);
			layoutParam = (LinearLayout.LayoutParams)layout.getLayoutParams();
			layoutParam.weight = 1;
		}

		// Runs before initRightPanView, whose footer reads mShowHighScoreIcon.
		mShowHighScoreIcon = updateHighScore();

		initLeftPaneViews();

		initRightPanView();
	}

	private boolean updateHighScore() {
        int currentScore = mGameScore.getTotalScore();
        boolean newHighScore = false;

		// Update the song's high score; only positive scores are stored.
		// Ids above 1000 carry the song id and the part id.
		if (mId >= 0 && currentScore > 0) {
			int id = mId;
			int pattern = 0;
			// Uses > rather than >=, so an id exactly equal to SHEET_MULTIPLIER stays whole as a
			// song id with pattern 0; larger ids split into quotient and remainder.
			if (id > PianoSheet.SHEET_MULTIPLIER) {
				id = mId / PianoSheet.SHEET_MULTIPLIER;
				pattern = mId % PianoSheet.SHEET_MULTIPLIER;
			}

            Databases db = new Databases(this);
            // Only a positive return from Databases.updateHighScore counts as a new high score.
            if (db.updateHighScore(id, pattern, currentScore) > 0) {
                newHighScore = true;
            }
		}

        return newHighScore;
	}

	/*
	 * Handle intent
	 */
	private void handleIntent() {
		Intent intent = getIntent();
		mGameScore = new GameScore(intent);
		mSongTitle = intent.getStringExtra(PianoActivity.SONG_TITLE);
		// -1 when absent, which makes updateHighScore skip the database.
		mId = intent.getIntExtra(PianoActivity.SONG_ID, -1);
	}

	/*
	 * Init right pane views
	 */
	private void initRightPanView() {
		mGameScoreListView = (ListView) findViewById(R.id.gameScoreListView);

		// Header View
		ViewGroup.LayoutParams lp;
		LinearLayout topView = new LinearLayout(this);
		topView.setOrientation(LinearLayout.VERTICAL);
		topView.setPadding(20, 10, 20, 10);
		topView.setBackgroundColor(getResources().getColor(android.R.color.white));
		AbsListView.LayoutParams listviewLp = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
		topView.setLayoutParams(listviewLp);

		TextView topText = new TextView(this);
		topText.setMaxLines(1);
		topText.setText(R.string.result);
		topText.setTextAppearance(this,
				android.R.style.TextAppearance_Large);
		topText.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		topText.setTextColor(this.getResources().getColor(
				android.R.color.black));
		topText.setGravity(Gravity.CENTER_HORIZONTAL);
		lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		topText.setLayoutParams(lp);
		topView.addView(topText);

		// divider
		View v = new View(this);
		v.setBackgroundColor(0xFF959595);
		lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 3);
		v.setLayoutParams(lp);
		topView.addView(v);

		// Header and footer are both added before setAdapter, which older platform versions
		// require.
		mGameScoreListView.addHeaderView(topView);

		// Footer View
		LinearLayout footerView = (LinearLayout) View.inflate(this, R.layout.game_score_list_footer, null);
		TextView scoreText = (TextView) footerView.findViewById(R.id.gameScoreListFooterScore);
		scoreText.setText(getResources().getString(R.string.score_with_value, mGameScore.getTotalScore()));

		// The high-score flipper is shown and switches its child every second only when this play
		// set a new high score.
		if (mShowHighScoreIcon) {
			ViewFlipper flipper = (ViewFlipper) footerView.findViewById(R.id.gameScoreListFooterHighScore);
			flipper.setVisibility(View.VISIBLE);
			flipper.setFlipInterval(1000);
			flipper.startFlipping();
		}

		mGameScoreListView.addFooterView(footerView);

		mGameScoreAdapter = new GameScoreAdapter(this, mGameScore);
		mGameScoreListView.setAdapter(mGameScoreAdapter);

		footerView.setClickable(false);
	}

	/*
	 * Initial left pane views
	 */
	private void initLeftPaneViews() {
		// The rank is drawn at this size and the title at half of it; the two buttons are squares
		// with this side, and the spacer view is a quarter as wide.
		int textSize = getMainTextSize();

		TextView songTitleText = (TextView)findViewById(R.id.gameScoreSongTitle);
		songTitleText.setText(mSongTitle);
		songTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize/2);

		String rank = mGameScore.getRank();

		TextView rankText = (TextView)findViewById(R.id.gameScoreRank);
		rankText.setText(rank);
		rankText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		rankText.invalidate();
		rankText.requestLayout();
		
		View view = findViewById(R.id.gameScoreGameExit);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(textSize, textSize);
		view.setLayoutParams(layoutParam);

		view = findViewById(R.id.gameScoreGameRestart);
		layoutParam = new LinearLayout.LayoutParams(textSize, textSize);
		view.setLayoutParams(layoutParam);

		view = findViewById(R.id.gameScoreDummyView);
		layoutParam = new LinearLayout.LayoutParams(textSize/4, textSize);
		view.setLayoutParams(layoutParam);
}

	/*
	 * Return main text size
	 */
	private int getMainTextSize() {
		int statusBarHeight = 0;
		if (Utils.isStatusVisible()) {
			statusBarHeight = Utils.getStatusbar(this);
		}

		int screenHeight = Utils.getScreenHeight(this) - statusBarHeight;
		// The usable height is split into four rows and the text takes half a row, an eighth of
		// the height: 720 minus a 48 status bar gives 672 / 4 / 2 = 84.
		int scoreItemHeight = screenHeight / 4;

		return (int)(scoreItemHeight * 0.5f);
	}

	/*
	 * Restart Game
	 */
	private void restartGame() {
		// The calling activity tells restart and exit apart by this result code.
		this.setResult(PianoActivity.RESTART_GAME);
		this.finish();
	}

	/*
	 * Exit Game
	 */
	private void exitGame() {
		// Same finish as restartGame, but with EXIT_GAME as the result code.
		this.setResult(PianoActivity.EXIT_GAME);
		this.finish();
	}

	/*
	 * Handle button click
	 */
	@Override
	public void onClick(View view) {
		// Only the restart and exit views act; clicks with any other id are ignored.
		switch(view.getId()) {
		case R.id.gameScoreGameRestart:
			restartGame();
			break;
		case R.id.gameScoreGameExit:
			exitGame();
			break;
		default:
			break;
		}
	}
}
