/*
 * Runs either a free-play piano or a falling-note game, depending on whether the launching intent
 * carries a score id other than -1. In a game, sounds load behind a progress dialog. Closing that
 * dialog starts a three-second countdown. After it, one shared start time drives both
 * MusicalNoteTimer, which feeds due notes to NoteStripCanvas and the mini keyboard, and the strip,
 * which reports each note's outcome back for scoring and combo display. mMode is the state every
 * callback checks, moving between prepared, paused, playing and played. When no notes remain,
 * GameScoreActivity opens and its result code picks restart, exit or a game-over dialog.
 */
package com.ralmetec.piano;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;

public class PianoActivity extends Activity implements KeyboardMiniContainer.MoveListener,
        MusicalNoteTimer.NextMusicNoteListener, NoteStripCanvas.NoteStatusListener,
        KeyboardLayout.PressedNoteListener, NoteSoundPoolPlayer.LoadCompleteListener,
        View.OnTouchListener, View.OnClickListener {

    public static final String SONG_TITLE = "song_title";
    public static final String SONG_ID = "song_id";

    /**
     * Request code for the score screen, matched in onActivityResult.
     */
    private static final int REQ_SCORE_ACTIVITY = 1;
    /**
     * Combo count from which updateScoreView passes true as the combo flag: a count of 2 gives
     * false, 3 gives true.
     */
    private static final int COMBO_THRESHOLD = 3;

    private KeyboardMiniContainer mKeyboardMini;
    private KeyboardLayout mKeyboardLayout;
    private MusicalNoteTimer mNoteTimer;
    private NoteStripCanvas mNoteStripCanvas;
    private GameScore mGameScore;
    private int mPreviousComboCount = 0;
    private ComboStatusTextView mComboStatusView;
    /**
     * Speed factor passed to the sheet and the strip, taken from the PIANO_SPEED percentage extra,
     * so 100 gives 1.0.
     */
    private float mPianoGameSpeed = 1.0f;
    private ProgressDialog mProgressDialog = null;
    private String mPianoScoreTitle;
    /**
     * Current game state; startGame, resumeGame, countDown, restartGame and onResume each act only
     * in particular modes.
     */
    private int mMode = MODE_UNKONWN;
    /**
     * Score id from the intent; -1 (MODE_NO_GAME, the same value as MODE_UNKONWN) means free play,
     * and the lifecycle and input handlers return early or skip game work on it.
     */
    private int mScoreId = MODE_UNKONWN;

    /**
     * Intent extra keys: speed, title and id are read in onCreate, and the score is written back
     * in doFinishGame.
     */
    public static final String PIANO_SPEED = "pianoSpeed";
    public static final String PIANO_SCORE_TITLE = "pianoScoreTitle";
    public static final String PIANO_SCORE_ID = "pianoScoreId";
    public static final String PIANO_GAME_SCORE = "pianoGameScore";

    private PianoSheet mPianoSheet = null;

    /**
     * Runs updateScoreView on the main thread; showComboStatus reposts it so it fires once, 50 ms
     * after the latest status.
     */
    private Handler mScoreViewHandler = new Handler();
    private Runnable mScoreViewRunnable = new Runnable() {
        public void run() {
            updateScoreView();
        }
    };
    private long mLastScoreViewUpdateTime = 0L;
    private long mLastCheckScoreViewTime = 0L;

    /**
     * Stays STATUS_UNKNOWN until the first note is scored, and no combo status is shown before
     * then.
     */
    private int mLastStatus = GameScore.STATUS_UNKNOWN;

    /**
     * Result codes GameScoreActivity may return; onActivityResult maps them to exit and restart,
     * and any other code to the game-over dialog.
     */
    public static final int EXIT_GAME = 2;
    public static final int RESTART_GAME = 1;

    /**
     * MODE_NO_GAME shares -1 with MODE_UNKONWN and serves as the free-play marker in mScoreId
     * rather than as a value of mMode.
     */
    public static final int MODE_UNKONWN = -1;
    public static final int MODE_PREPARED = 1;
    public static final int MODE_WAIT_LOADING = 2;
    public static final int MODE_NO_GAME = -1;
    public static final int MODE_PLAYING = 3;
    public static final int MODE_PAUSED = 4;
    public static final int MODE_PAUSED_DIALOG = 5;
    public static final int MODE_PLAYED = 6;
    /**
     * Countdown steps left: 3, 2 and 1 each show a digit, and a lower value starts or resumes
     * play.
     */
    private int mCountDown;
    /**
     * Countdown ticks go through this handler so pauseGame and runCountDown can remove a pending
     * one.
     */
    private Handler mCountDownHandler = new Handler();
    private Runnable mCountDownRun = new Runnable() {
        public void run() {
            countDown();
        }
    };
    private ImageView mCountDownImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.keyboard_layout);
        mKeyboardLayout = (KeyboardLayout) findViewById(R.id.keyboardLayoutRoot);
        mComboStatusView = (ComboStatusTextView) findViewById(R.id.keyboardComboStatus);
        mCountDownImageView = (ImageView) findViewById(R.id.keyboardCountDown);
        findViewById(R.id.keyboard_move_left_note).setOnTouchListener(this);
        findViewById(R.id.keyboard_move_left_octave).setOnTouchListener(this);
        findViewById(R.id.keyboard_move_right_note).setOnTouchListener(this);
        findViewById(R.id.keyboard_move_right_octave).setOnTouchListener(this);

        findViewById(R.id.keyboard_move_left_note).setOnClickListener(this);
        findViewById(R.id.keyboard_move_left_octave).setOnClickListener(this);
        findViewById(R.id.keyboard_move_right_note).setOnClickListener(this);
        findViewById(R.id.keyboard_move_right_octave).setOnClickListener(this);
        // A missing score id yields -1, which selects free play below.
        mScoreId = getIntent().getIntExtra(PIANO_SCORE_ID, MODE_NO_GAME);

        if (mScoreId == MODE_NO_GAME) {
            initPiano();
        } else {
            // The extra is a percentage: 150 gives a speed of 1.5f.
            mPianoGameSpeed = getIntent().getIntExtra(PIANO_SPEED, 1) / 100.0f;
            mPianoScoreTitle = getIntent().getStringExtra(PIANO_SCORE_TITLE);

            if (TextUtils.isEmpty(mPianoScoreTitle)) {
                mPianoScoreTitle = getResources().getString(R.string.app_name);
            }

            // initGame must run first because it sets MODE_PREPARED, the mode countDown needs in
            // order to tick.
            initGame();

            // Count down at once if the sounds are loaded, otherwise wait for them.
            if (NoteSoundPoolPlayer.getNoteSoundPoolPlayer() != null
                    && NoteSoundPoolPlayer.getNoteSoundPoolPlayer().isSucceedLoadSound()) {
                initCountDown();
            } else {
                if (NoteSoundPoolPlayer.getNoteSoundPoolPlayer() == null) {
                    NoteSoundPoolPlayer.initNoteSoundPoolPlayer(getApplicationContext());
                }
                // MODE_WAIT_LOADING makes countDown and restartGame do nothing until checkStatus
                // sets MODE_PREPARED after the dialog closes.
                mMode = MODE_WAIT_LOADING;
                // The dialog is dismissed by the load callback or by checkDialogLater, and that
                // dismissal leads to checkStatus, which starts the countdown.
                NoteSoundPoolPlayer.getNoteSoundPoolPlayer().setOnLoadCompleteListener(this);
                showDownloadingDialog();
                checkDialogLater();
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // No game.
        if (mScoreId == MODE_NO_GAME) {
            return;
        }

        // onPause leaves MODE_PAUSED or MODE_PAUSED_DIALOG; both return as the pause dialog, and
        // play stays stopped until its resume button starts a countdown.
        if (mMode == MODE_PAUSED || mMode == MODE_PAUSED_DIALOG) {
            mMode = MODE_PAUSED_DIALOG;
            showDialog(DIALOG_PAUSED);
        } else if (mMode == MODE_PLAYED) {
            // A finished game that comes back to the front shows the game-over dialog again.
            showDialog(DIALOG_GAME_OVER);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // No game.
        if (mScoreId == MODE_NO_GAME) {
            return;
        }

        // Leaving the foreground pauses a running game and cancels a pending countdown tick.
        pauseGame();

    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mKeyboardLayout != null) {
            mKeyboardLayout.releaseResource();
        }
    }

    /**
     * Free-play setup: only the keyboard is built, the strip and progress bar are hidden, and no
     * sheet, timer or score is created, so those fields stay null. Sounds load as in a game, but
     * checkStatus starts no countdown here.
     */
    private void initPiano() {
        initKeyboard();
        findViewById(R.id.keyboardNoteStripContainer).setVisibility(View.GONE);
        findViewById(R.id.keyboardProgressBar).setVisibility(View.GONE);

        if (NoteSoundPoolPlayer.getNoteSoundPoolPlayer() == null
                || !NoteSoundPoolPlayer.getNoteSoundPoolPlayer().isSucceedLoadSound()) {
            if (NoteSoundPoolPlayer.getNoteSoundPoolPlayer() == null) {
                NoteSoundPoolPlayer.initNoteSoundPoolPlayer(getApplicationContext());
            }
            NoteSoundPoolPlayer.getNoteSoundPoolPlayer().setOnLoadCompleteListener(this);
            showDownloadingDialog();
            checkDialogLater();

        }
    }

    private void initGame() {
        initKeyboard();
        // Load Piano Sheet.
        mPianoSheet = new PianoSheet(this, mScoreId, mPianoGameSpeed);

        mNoteStripCanvas = (NoteStripCanvas) findViewById(R.id.keyboardNoteStrip);
        // The strip gets both key widths so falling notes line up with keys, plus the sheet's
        // flowing speed and the game speed.
        mNoteStripCanvas.init(mKeyboardLayout.getWhiteKeyboardWidth(),
                mKeyboardLayout.getBlackKeyboardWidth(), mPianoSheet.getFlowingSpeed(),
                mPianoGameSpeed);
        View v = findViewById(R.id.keyboardNoteStripGrayArea);
        // The gray band is as tall as a note key on the strip.
        v.getLayoutParams().height = mNoteStripCanvas.getNoteKeyHeight();

        v = findViewById(R.id.keyboardPauseButton);
        // Square pause button at 15% of the max activity height; 800 px gives 120 px.
        int pauseButtonSize = (int) (Utils.getMaxActivityHeight() * 0.15f);
        v.getLayoutParams().width = pauseButtonSize;
        v.getLayoutParams().height = pauseButtonSize;
        v.setOnTouchListener(this);

        // The combo view receives half of a strip 40% of that height: 800 px gives 320, so 160 is
        // passed.
        int noteStripHeight = (int) (Utils.getMaxActivityHeight() * 0.4f);
        mComboStatusView.init(noteStripHeight / 2, mNoteStripCanvas.getNoteKeyHeight());

        mNoteStripCanvas.setOnNoteStatusListener(this);

        mNoteTimer = new MusicalNoteTimer(mPianoSheet);
        mNoteTimer.setNextMusicNoteListener(this);
        mGameScore = new GameScore();
        // The progress bar spans the timer's total song time.
        mNoteStripCanvas.initProgressbar(mNoteTimer.getTotalTime(),
                (ProgressBar) findViewById(R.id.keyboardProgressBar));

        // Nothing moves yet; the countdown's last tick calls startGame, which requires this mode.
        mMode = MODE_PREPARED;
    }

    private void initKeyboard() {
        int countVisibleKeyNotes = Preferences.getNumOfWhiteKeys(this);
        // Integer division: 1280 px over 14 white keys gives 91 px per key, leaving 6 px unused.
        int noteWidth = Utils.getScreenWidth(this) / countVisibleKeyNotes;
        mKeyboardLayout.initKeyboard(countVisibleKeyNotes, noteWidth);
        mKeyboardMini = (KeyboardMiniContainer) findViewById(R.id.keyboardMiniLayoutRoot);
        mKeyboardMini.setOnMoveListener(this);
        mKeyboardMini.init(countVisibleKeyNotes);
        mKeyboardLayout.setOnPressedNoteListener(this);

    }

    /**
     * Strip and timer get the same start timestamp, so drawn note positions and note emission
     * share one clock. The mode check means a tick arriving after a pause or after play has begun
     * starts nothing.
     */
    private synchronized void startGame() {
        if (mMode == MODE_PREPARED) {
            long gameStartTime = System.currentTimeMillis();
            mNoteStripCanvas.setStartTime(gameStartTime);
            mNoteTimer.setStartTime(gameStartTime);
            mNoteStripCanvas.startPlaying();
            mNoteTimer.startMusicalNoteTimer();
            mMode = MODE_PLAYING;
        }
    }

    private void initCountDown() {
        // Starting at 3 gives three one-second ticks: 3 shows three and becomes 2, 2 shows two and
        // becomes 1, 1 shows one and becomes 0, and the tick at 0 hides the image and starts play.
        mCountDown = 3;
        countDown();
    }

    private void countDown() {
        // Ticks only while prepared or paused; once a pause dialog is up or play has begun, a
        // pending tick ends the chain.
        if (mMode != MODE_PREPARED && mMode != MODE_PAUSED) {
            return;
        }
        if (mMode == MODE_PAUSED_DIALOG) {
            return;
        }

        switch (mCountDown) {
            case 3:
                mCountDownImageView.setImageResource(R.drawable.num_three2);
                break;
            case 2:
                mCountDownImageView.setImageResource(R.drawable.num_two2);
                break;
            case 1:
                mCountDownImageView.setImageResource(R.drawable.num_one2);
                break;

            default:
                // Start or resume the game
                mCountDownImageView.setVisibility(View.GONE);
                // The mode tells how the countdown began: a new or restarted game starts, and a
                // paused one resumes.
                if (mMode == MODE_PREPARED) {
                    startGame();
                } else if (mMode == MODE_PAUSED) {
                    resumeGame();
                }
                return;
        }
        mCountDownImageView.setVisibility(View.VISIBLE);
        mCountDown--;

        runCountDown();
    }

    private void runCountDown() {
        // Removing first keeps a single tick chain even if a countdown restarts while a tick is
        // pending.
        mCountDownHandler.removeCallbacks(mCountDownRun);
        mCountDownHandler.postDelayed(mCountDownRun, 1000);
    }

    /**
     * After the visible keyboard shifts, recomputes each falling note's x from the keyboard's new
     * layout and redraws the strip. In free play no strip exists, so it returns at once.
     */
    private void updatePosX() {
        if (mNoteStripCanvas == null || mNoteStripCanvas.getNoteInfos() == null) {
            return;
        }
        ArrayList<NoteStripCanvas.NoteStripInfo> infoArray = mNoteStripCanvas.getNoteInfos();
        int index = 0;
        for (index = infoArray.size() - 1; index >= 0; index--) {
            NoteStripCanvas.NoteStripInfo info = infoArray.get(index);
            int posX = mKeyboardLayout.getKeyboardPositionIndex(info.mNoteIndex, info.mIsBlackKey);
            info.updatePosX(posX);
        }
        mNoteStripCanvas.invalidateAll();
    }

    /**
     * The main keyboard is moved first so that updatePosX reads the shifted key positions.
     */
    public void OnMoveListener(KeyboardMiniContainer miniKeyboard, int firstKeyboard) {
        mKeyboardLayout.updateFirstKeyboardNote(firstKeyboard);
        updatePosX();
    }

    /**
     * Cancelling the countdown first stops a pending tick from starting play under the dialog. A
     * running game stops its timer and strip, while a game that has not started yet goes straight
     * to MODE_PAUSED_DIALOG.
     */
    private synchronized void pauseGame() {
        mCountDownHandler.removeCallbacks(mCountDownRun);
        if (mMode == MODE_PLAYING) {
            mNoteTimer.pauseMusicalNoteTimer();
            mNoteStripCanvas.pausePlaying();
            mMode = MODE_PAUSED;
        } else if (mMode == MODE_PREPARED) {
            mMode = MODE_PAUSED_DIALOG;
        }
    }

    /**
     * Only MODE_PAUSED resumes; the pause dialog's resume button sets that mode and starts the
     * countdown, whose last tick calls here.
     */
    private synchronized void resumeGame() {
        if (mMode != MODE_PAUSED) {
            return;
        }
        long gameStartTime;
        long playedTime = mNoteStripCanvas.getPlayedTime();
        long noteTimerPlayedTime = mNoteTimer.getCurrentTime();
        // Resumes from the strip's played time when the timer leads it by no more than the length
        // of a double-dotted breve. Otherwise it resumes from the timer's time. With 5000 ms
        // played, the new start is now minus 5000.
        if (noteTimerPlayedTime != 0 && (noteTimerPlayedTime - playedTime) <= MusicalNote.getNoteLength(MusicalNote.BREVE_D_DOTTED_INDEX)) {
            gameStartTime = System.currentTimeMillis() - playedTime;
        } else {
            gameStartTime = System.currentTimeMillis() - noteTimerPlayedTime;
        }

        // Both get the rebased start, so notes already on screen and notes still to come keep
        // their timing relative to each other.
        mNoteStripCanvas.setStartTime(gameStartTime);
        mNoteTimer.setStartTime(gameStartTime);
        mNoteStripCanvas.startPlaying();
        mNoteTimer.startMusicalNoteTimer();
        mMode = MODE_PLAYING;
    }

    private void restartGame() {

        // Ignored while sounds load or in MODE_PREPARED, where a countdown is already running or
        // about to begin.
        if (mMode == MODE_WAIT_LOADING || mMode == MODE_PREPARED) {
            return;
        }
        // Every component holding progress is reset before the mode returns to prepared, so the
        // new countdown's startGame begins from zero.
        mNoteTimer.reset();
        mNoteStripCanvas.reset();
        mNoteStripCanvas.resetProgressbar();
        mKeyboardMini.reset();
        mGameScore.reset();
        mComboStatusView.setVisibility(View.GONE);
        mMode = MODE_PREPARED;
        initCountDown();

    }

    public static final int DIALOG_PAUSED = 1;
    public static final int DIALOG_GAME_OVER = 2;

    /**
     * 300 ms after the dialog appears, closes it if loading has already succeeded, so closing does
     * not rest only on OnLoadCompleteListener.
     */
    private void checkDialogLater() {
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    if (NoteSoundPoolPlayer.getNoteSoundPoolPlayer().isSucceedLoadSound()) {
                        mProgressDialog.dismiss();
                    }
                }

            }
        }, 300);
    }

    /**
     * Runs whenever the loading dialog closes. A failed load ends the activity with score -1;
     * otherwise a game gets MODE_PREPARED and a countdown, while free play simply continues.
     */
    private void checkStatus() {
        if (!NoteSoundPoolPlayer.getNoteSoundPoolPlayer().isSucceedLoadSound()) {
            doFinishGame(-1);
        } else {
            if (mScoreId != MODE_NO_GAME) {
                mMode = MODE_PREPARED;
                initCountDown();
            }
        }
    }

    private void showDownloadingDialog() {
        // The four-argument show gives an indeterminate dialog the user cannot cancel, so only the
        // load callback or checkDialogLater closes it.
        mProgressDialog = ProgressDialog.show(PianoActivity.this, "", "Loading. Please wait...",
                true);
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                checkStatus();
            }
        });
    }

    private void updateScoreView() {
        // The count is read when the update runs and is then shown with the latest status; 3 or
        // more sets the combo flag.
        final int comboCount = mGameScore.getComboCount();
        // Nothing is shown until a first non-hidden status has arrived.
        if (mLastStatus != GameScore.STATUS_UNKNOWN) {
            mComboStatusView.post(new Runnable() {
                public void run() {
                    mComboStatusView.updateStatusAndCombo(mLastStatus, comboCount,
                            (comboCount >= COMBO_THRESHOLD));
                    mComboStatusView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void showComboStatus(int status) {
        // Remove-then-post merges statuses arriving within 50 ms into one update showing the last
        // of them.
        mScoreViewHandler.removeCallbacks(mScoreViewRunnable);
        mLastStatus = status;
        mScoreViewHandler.postDelayed(mScoreViewRunnable, 50);
    }

    private void startScoreActivity() {
        // MODE_PLAYED makes onResume show the game-over dialog when this activity returns. Only
        // the strip is paused, since the timer has no notes left.
        mMode = MODE_PLAYED;
        mNoteStripCanvas.pausePlaying();

        Intent intent = new Intent(this, GameScoreActivity.class);
        intent.putExtra(SONG_TITLE, mPianoScoreTitle);
        intent.putExtra(SONG_ID, mScoreId);
        mGameScore.putScoreExtra(intent);
        startActivityForResult(intent, REQ_SCORE_ACTIVITY);
    }

    private void showEndGameDialog() {
        showDialog(DIALOG_GAME_OVER);
    }

    /**
     * The result is always RESULT_OK; a score of -1 marks exit or a failed load, any other value
     * is the total score.
     */
    private void doFinishGame(int score) {
        Intent intent = new Intent();
        intent.putExtra(PIANO_GAME_SCORE, score);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_PAUSED:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.game_paused)
                        .setMessage(mPianoScoreTitle)
                        .setPositiveButton(R.string.game_resume,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        mMode = MODE_PAUSED;
                                        initCountDown();
                                    }
                                })
                        .setNeutralButton(R.string.game_exit,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        doFinishGame(-1);
                                    }
                                })
                        .setNegativeButton(R.string.game_restart,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        restartGame();
                                    }
                                }).setCancelable(false).create();
                break;
            case DIALOG_GAME_OVER:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.game_over)
                        .setMessage(mPianoScoreTitle)
                        .setPositiveButton(R.string.game_exit,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        if (mGameScore != null) {
                                            doFinishGame(mGameScore.getTotalScore());
                                        } else {
                                            doFinishGame(-1);
                                        }
                                    }
                                })
                        .setNegativeButton(R.string.game_restart,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        restartGame();
                                    }
                                }).setCancelable(false).create();
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    /**
     * Key presses reach the strip only in a game; free play never creates one.
     */
    public void OnPressedNoteListener(int noteIndex) {
        if (mScoreId != MODE_NO_GAME) {
            mNoteStripCanvas.pressedNote(noteIndex);
        }
    }

    /**
     * Called by the strip for each note outcome: the note leaves the mini keyboard and is scored,
     * then the end of the song is checked.
     */
    public void OnNoteStatusListener(int noteIndex, int status) {
        boolean isBlack = MusicalNote.isBlackKeyboard(noteIndex);
        mKeyboardMini.removeNote(noteIndex, isBlack);
        mGameScore.addScore(status);

        // A hidden note plays the key's sound. Every other status goes to the combo display.
        if (status == GameScore.STATUS_HIDDEN) {
            mKeyboardLayout.playSound(noteIndex);
        } else {
            showComboStatus(status);
        }

        // The game ends only when the strip shows no note and the timer has none left to emit.
        if (!mNoteStripCanvas.hasKeyNote() && !mNoteTimer.hasKeyNote()) {
            startScoreActivity();
        }
    }

    public void OnLoadCompleteListener() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Called by the timer as each sheet note comes due. The x is taken from the keyboard's current
     * layout, and updatePosX moves it later if the keyboard shifts.
     */
    public void OnNextMusicNoteListener(MusicalNoteTimer musicalNoteTimer, PianoSheet.PlayingNote note) {

        // A rest is not shown on the strip.
        if (note.getNoteIndex() == MusicalNote.NOTE_REST) {
            return;
        }

        boolean isBlack = MusicalNote.isBlackKeyboard(note.getNoteIndex());
        int posX = mKeyboardLayout.getKeyboardPositionIndex(note.getNoteIndex(), isBlack);
        mNoteStripCanvas.addNewMusicNote(posX, note.getNoteIndex(), note.getNoteTime(), isBlack);
        mKeyboardMini.addNewNote(note.getNoteIndex(), isBlack);
    }

    /**
     * Acts on ACTION_DOWN only and returns false so the event is not consumed. The pause button
     * pauses and opens the dialog in a game; the four move buttons map to a move code, and 0 means
     * any other view.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int id = v.getId();
            int key = 0;
            switch (id) {
                case R.id.keyboardPauseButton:
                    if (mScoreId != MODE_NO_GAME) {
                        pauseGame();
                        showDialog(DIALOG_PAUSED);
                    }
                    return false;
                case R.id.keyboard_move_left_note:
                    // The move code tells the mini keyboard which way to shift and by how much.
                    key = KeyboardMiniContainer.MOVE_LEFT_NOTE;
                    break;
                case R.id.keyboard_move_right_note:
                    key = KeyboardMiniContainer.MOVE_RIGHT_NOTE;
                    break;
                case R.id.keyboard_move_left_octave:
                    key = KeyboardMiniContainer.MOVE_LEFT_OCTAVE;
                    break;
                case R.id.keyboard_move_right_octave:
                    key = KeyboardMiniContainer.MOVE_RIGHT_OCTAVE;
                    break;
            }
            if (key != 0) {
                mKeyboardMini.updateKeyboardIndexPos(key);
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESTART_GAME resets, EXIT_GAME finishes with the total score, and any other code,
        // including RESULT_CANCELED, shows the game-over dialog.
        switch (requestCode) {
            case REQ_SCORE_ACTIVITY:
                switch (resultCode) {
                    case RESTART_GAME:
                        restartGame();
                        break;
                    case EXIT_GAME:
                        if (mGameScore != null) {
                            doFinishGame(mGameScore.getTotalScore());
                        } else {
                            doFinishGame(-1);
                        }
                        return;
                    default:
                        showEndGameDialog();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClick(View v) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pauses a game and opens the pause dialog instead of leaving; free play keeps the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mScoreId != MODE_NO_GAME) {
            pauseGame();
            showDialog(DIALOG_PAUSED);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
