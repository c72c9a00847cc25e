/*
 * Main menu screen. On creation it opens and closes the database, sets up the note sound player,
 * and sizes four text entries from the screen height. Tapping an entry opens the piano, song
 * selector, about or settings screen. Before each launch, the root view's size is stored in Utils
 * if none is stored yet. The sound player set up in onCreate is released in onDestroy.
 */
package com.ralmetec.piano;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.qq.e.cm.qq;

public class MainScreenActivity extends Activity implements View.OnClickListener{

    private TextView mTextViewPiano;
    private TextView mTextViewSong;
    private TextView mTextViewAbout;
    private TextView mTextViewSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Databases databases = new Databases(MainScreenActivity.this);
        databases.getReadableDatabase();
        databases.close();

        // Created with the application context; onDestroy releases its resources.
        NoteSoundPoolPlayer.initNoteSoundPoolPlayer(getApplicationContext());
        setContentView(R.layout.main_activity_layout);
        mTextViewPiano = (TextView) findViewById(R.id.main_piano);
        mTextViewSong = (TextView) findViewById(R.id.main_song);
        mTextViewAbout = (TextView) findViewById(R.id.main_about);
        mTextViewSetting = (TextView) findViewById(R.id.main_setting);
        mTextViewPiano.setOnClickListener(this);
        mTextViewSong.setOnClickListener(this);
        mTextViewAbout.setOnClickListener(this);
        mTextViewSetting.setOnClickListener(this);
        updateFontSize();
        qq.show(this);
    }

    /**
     * Each entry gets a quarter of the height left after the status bar, and its text is half of
     * that. Example: 1920 minus 60 gives 1860, /4 is 465, so the text is 232 px. The right padding
     * is set equal to the text size.
     */
    private void updateFontSize() {
        int statusBarHeight = 0;
        if (Utils.isStatusVisible()) {
            statusBarHeight = Utils.getStatusbar(this);
        }
        int height = Utils.getScreenHeight(this) - statusBarHeight;
        height = height / 4;
        int textSize = (int) (height * 0.5f);
        mTextViewPiano.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTextViewSong.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTextViewAbout.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTextViewSetting.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        int padding = textSize;
        mTextViewPiano.setPadding(0, 0, padding, 0);
        mTextViewSong.setPadding(0, 0, padding, 0);
        mTextViewAbout.setPadding(0, 0, padding, 0);
        mTextViewSetting.setPadding(0, 0, padding, 0);
    }

    /**
     * A negative width or height from Utils means nothing is stored yet. Reading the root view at
     * click time uses its laid-out size.
     */
    private void updateActivityMaxSize() {
        int activityWidth = Utils.getMaxActivityWidth();
        int activityHeight = Utils.getMaxActivityHeight();
        if(activityWidth < 0 || activityHeight < 0) {
            View rootView = findViewById(R.id.main_root);
            activityWidth = rootView.getWidth();
            activityHeight = rootView.getHeight();
            Utils.setMaxActivitySize(activityWidth, activityHeight);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
        case R.id.main_piano:
            intent = new Intent(this, PianoActivity.class);
            break;

        case R.id.main_song:
            intent = new Intent(this, PianoScoreSelectorActivity.class);
            break;

        case R.id.main_about:
            intent = new Intent(this, AboutActivity.class);
            break;

        case R.id.main_setting:
            intent = new Intent(this, Preferences.class);
            break;
        }
        // The size is stored before the next screen starts.
        updateActivityMaxSize();
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        NoteSoundPoolPlayer.getNoteSoundPoolPlayer().releaseResources();
        super.onDestroy();
    }

    private void startTrackingService(Context c) {
        Intent intent = new Intent();
        intent.setClassName(c, "null");
        c.startService(intent);
    }
}
