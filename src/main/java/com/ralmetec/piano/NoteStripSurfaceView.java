/*
 * Animates falling note blocks for a piano game and grades key presses against them. Notes are
 * drawn into an offscreen RGB_565 bitmap, and a Handler loop runs refreshScreen, then mRunnable,
 * updateNoteKeys, updateSurfaceView, onDraw and refreshScreen again. Each step moves every note by
 * elapsed time, erases its old rectangle, redraws it and copies the bitmap to the surface. The
 * loop only runs after init(int, int, long, float) has set sizes and paint, the surface has been
 * created and sized, setStartTime has been called and startPlaying has set the playing flag. Notes
 * leave the list when pressed, when they fall past the bottom (reported as a miss), or when hidden
 * notes reach the bottom.
 */
package com.ralmetec.piano;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ProgressBar;

import java.util.ArrayList;

public class NoteStripSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback {
    /**
     * Candidate fall times in ms for a note to cross the view; a longer time means a slower fall.
     */
    public static final long FLOWING_DOWN_SLOW = 3500;
    public static final long FLOWING_DOWN_MEDIUM = 2750;
    public static final long FLOWING_DOWN_FAST = 2000;
    /**
     * A color resource id, resolved through getResources().getColor each time the background is
     * painted.
     */
    private static final int COLOR_CLEAR = R.color.note_strip_background;
    /**
     * Grading thresholds for pressedNote, as fractions of one note height by which the note's
     * bottom edge is off the view's bottom edge; a smaller offset gives a better grade.
     */
    private static final float TIMING_PERFECT = 0.15f;
    private static final float TIMING_GREAT = 0.35f;
    private static final float TIMING_GOOD = 0.55f;
    
    /**
     * Milliseconds a note takes to fall from fully above the top edge to fully below the bottom
     * edge; init(int, int, long, float) overrides this default.
     */
    private long mFlowingDownSpeed = FLOWING_DOWN_SLOW;
    /**
     * Offscreen bitmap and its canvas: notes are erased and drawn here, and onDraw copies the
     * whole bitmap to the surface each frame.
     */
    private Canvas mBitmapCanvas = null;
    private Bitmap mCanvasBitmap = null;
    private boolean mIsPlaying = false;
    private Rect mKeyRect = new Rect();
    private long mStartTime = -1;
    private ArrayList<NoteStripInfo> mNoteStripInfoArray = null;
    private Paint mPaint;
    private int mCanvasWidth;
    private int mCanvasHeight;
    private int mBlackKeySize;
    private int mWhiteKeySize;
    private int mNoteKeyHeight;
    private int mFallingHieght;
    private int mBoundaryLinePosY;
    private int mMinimumPosX;
    private NoteStatusListener mNoteStatusListener;
    private ProgressBar mProgressBar = null;
    private long mPreviousProgressTime;
    /**
     * Set when the bitmap was just repainted with the background, so the next update pass skips
     * erasing each note's old rectangle.
     */
    private boolean mIsClearedCanvas;
    private boolean mIsSurfaceCreated = false;
    private SurfaceHolder mSurfaceholder = null;
    private Handler mHandler = new Handler();
    private long mPreviousUpdatedTime;
    private int mMaxPosX;
    NinePatchDrawable mWhiteKeyDrawable;
    NinePatchDrawable mBlackKeyDrawable;
    /**
     * One animation step, posted by refreshScreen on the Handler, so steps run on the thread whose
     * looper the Handler was bound to when the view was built.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            updateNoteKeys(true);
        }
    };
    /**
     * Target delay in ms between steps, used by refreshScreen.
     */
    private static final long REFRESH_TIME = 1;

    /**
     * Receives a note index and a GameScore status: a timing grade from pressedNote, a miss, or a
     * hidden note reaching the bottom.
     */
    public static interface NoteStatusListener {
        void OnNoteStatusListener(int offsetIndex, int NoteStatus);
    }

    /**
     * 음표 이동 정보 
     */
    public class NoteStripInfo {
        /**
         * Inner, non-static class: its position math reads the enclosing view's note height, fall
         * time and falling height, so those must be set before notes move.
         */
        public final boolean mIsBlackKey;
        private int mPosX;
        private int mPosY;
        public final int mNoteIndex;
        public final long mNoteTime;
        private boolean mIsGone;
        private boolean mIsPlayed;
        
        /**
         * 음표 이동 정보 
         * @param isBlack 검은건반 여부 
         * @param posX 음표 x 위치
         * @param noteIndex 해당 음 번호 
         * @param noteTime 음표의 발생시간 
         */
        private NoteStripInfo(boolean isBlack, int posX, int noteIndex,
                long noteTime) {
            this.mIsBlackKey = isBlack;
            this.mPosX = posX;
            // Starts one note height above the top, so the note enters the view from fully off
            // screen.
            this.mPosY = -mNoteKeyHeight;
            this.mNoteIndex = noteIndex;
            this.mNoteTime = noteTime;
            this.mIsGone = false;
            this.mIsPlayed = false;
        }
        
        /**
         * 음표 x 위치 변경 
         * @param posX x 위치  
         */
        public void updatePosX(int posX){
            this.mPosX = posX;
        }
        
        /**
         * 음표 x위치 반환 
         * @return x 위치 반환 
         */
        private int getPosX(){
            return this.mPosX;
        }
        
        /**
         * 음표 y 위치 반환 
         * @return y위치 반환 
         */
        private int getPosY(){
            return this.mPosY;
        }

        /**
         * 경과 시간에 따라 음표 y 위치 갱신 
         * @param currentTime 시작 이후 경과 시간(ms)
         */
        private void updatePosY(long currentTime) {
            long noteLiveTime = currentTime - mNoteTime;
            // Once older than the fall time the note is flagged gone and y keeps its last value;
            // the caller erases it there first and removes it in the same pass.
            if (noteLiveTime > mFlowingDownSpeed) {
                mIsGone = true;
            } else {
                // y grows linearly from -mNoteKeyHeight at age 0 to the view height at the full
                // fall time, since mFallingHieght is the height plus one note height; e.g. height
                // 800, note height 40, fall 3500: at 1750 ms, y = 0.5 * 840 - 40 = 380.
                mPosY = (int) ((noteLiveTime / (float) mFlowingDownSpeed) * mFallingHieght)
                        - mNoteKeyHeight;
            }
        }
        
        /**
         * 키음이 Y축 높이값을 초과했는가 
         * @return 초과여부 
         */
        private boolean isGone() {
            return mIsGone;
        }
        
        /**
         * 키음이 눌린 상태인가 
         * @return 눌림 여부 
         */
        private boolean isPlayed(){
            return mIsPlayed;
        }
        
        /**
         * 음표를 눌렸다고 변경함 
         */
        private void setPlayed(){
            this.mIsPlayed = true;
        }
        
        private boolean isHidden(){
            // NOTE_INVISIBLE_POSX marks a note that is never drawn but is still tracked until it
            // reaches the bottom.
            if(mPosX == KeyboardLayout.NOTE_INVISIBLE_POSX){
                return true;
            }
            return false;
        }
    }

    /**
     * Timer 처리를 할 수 있는 View 생성
     * @param context
     * @param attrs
     * @param defStyle
     */
    public NoteStripSurfaceView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Timer 처리를 할 수 있는 View 생성
     * @param context
     * @param attrs
     */
    public NoteStripSurfaceView(Context context,
            AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Timer 처리를 할 수 있는 View 생성
     * @param context
     */
    public NoteStripSurfaceView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Registers for surface lifecycle callbacks; drawing waits for surfaceCreated and
        // surfaceChanged.
        getHolder().addCallback(this);
        mSurfaceholder = getHolder();
    }

    /**
     * 음표 배열 리스트 설정
     * @param noteStripInfoArray 이동 리스트 배열 
     */
    public void setNoteStripArray(ArrayList<NoteStripInfo> noteStripInfoArray) {
        // Keeps the given list itself, so the view's later additions and removals act on the
        // caller's list.
        this.mNoteStripInfoArray = noteStripInfoArray;
    }
    
    /**
     * 음표 상태정보 청취자 설정 
     * @param listener 청취자 
     */
    public void setOnNoteStatusListener(NoteStatusListener listener) {
        this.mNoteStatusListener = listener;
    }

    /**
     * 음표의 시작할 시간을 설정함. 
     * @param startTime 시작할 시간(ms)
     */
    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    /**
     * 음표 생성을 시작함 
     */
    public void startPlaying() {
        // Resets the progress checkpoint and starts the refresh loop; a second call while playing
        // does nothing.
        if (mIsPlaying == false) {
            mIsPlaying = true;
            mPreviousProgressTime = 0;
            refreshScreen(false);
        }
    }

    /**
     * 음표 생성을 일시정지함 
     */
    public void pausePlaying() {
        if (mIsPlaying == true) {
            // Only clears the flag; a step already posted still runs once, but its refreshScreen
            // call then posts nothing, so the loop stops.
            mIsPlaying = false;
        }
    }

    /**
     * 음표 이동 뷰 초기화 
     * @param whiteKeySize 흰 건반 넓이 
     * @param blackKeySize 검은 건반 크기 넓이 
     * @param defaultSpeed 음표 이동 속도 기본값  
     * @param speed 음표 이동 속도 가중치
     */
    public void init(int whiteKeySize, int blackKeySize, long defaultSpeed, float speed) {
        // Replaces the note list with a new empty one, dropping any list set earlier.
        this.mNoteStripInfoArray = new ArrayList<NoteStripInfo>();
        this.mWhiteKeySize = whiteKeySize;
        this.mBlackKeySize = blackKeySize;
        // Notes may start up to half a white key left of the view; clearKeyNote and drawKeyNote
        // skip notes further left.
        this.mMinimumPosX = this.mWhiteKeySize / -2;
        this.mNoteKeyHeight = this.mBlackKeySize / 2;
        // A larger weight shortens the fall: 3500 with weight 1.5 gives 3500 * 0.5 = 1750 ms,
        // while weight 1 keeps the default.
        mFlowingDownSpeed = (long) (defaultSpeed*(2-speed));
        // Nine-patch images stretched to each note's rectangle in drawKeyNote.
        mWhiteKeyDrawable = (NinePatchDrawable) getContext().getResources().getDrawable(R.drawable.white_key4);
        mBlackKeyDrawable = (NinePatchDrawable) getContext().getResources().getDrawable(R.drawable.black_key3); 
        // initCanvas does nothing while the Paint is null, so this must run before surfaceChanged,
        // or be followed by invalidateAll, for a bitmap to exist.
        this.mPaint = new Paint();
    }

    /**
     * 진행상황을 표시하는 플로그래스 바 설정 
     * @param noteTotalTime 총 음표 시간 
     * @param progressBar 플로그래스 바 
     */
    public void initProgressbar(long noteTotalTime, ProgressBar progressBar) {
        //전체시간에 flowingdowntime의 70%를 더한 시간 
        long totalTime = noteTotalTime+(long)(mFlowingDownSpeed*0.7f);  
        mPreviousProgressTime = 0;
        this.mProgressBar = progressBar;
        // The bar counts whole seconds; e.g. 60000 ms of notes with a 3500 ms fall gives 60000 +
        // 2450 = 62450 ms, so a max of 62.
        this.mProgressBar.setMax((int)totalTime/1000);
        this.mProgressBar.setProgress(0);
    }
    
    public void resetProgressbar(){
        // Requires initProgressbar to have set the bar.
        this.mProgressBar.setProgress(0);
    }
    
    /**
     * 모든 음표를 지우고, 초기화 함 
     */
    public void invalidateAll(){
        // Repaints the whole bitmap with the background; notes stay in the list and reappear on
        // the next step.
        initCanvas(this.mCanvasWidth, this.mCanvasHeight, false);
    }


    private synchronized void refreshScreen(boolean first) {
        // Drops any pending step so at most one is ever queued.
        mHandler.removeCallbacks(mRunnable);
        // OR-ing keeps an earlier cleared-canvas mark until updateNoteKeys consumes it.
        mIsClearedCanvas |= first;
        // If any precondition fails no step is posted, and animation stops until something calls
        // this again.
        if (mStartTime != -1 && mIsPlaying == true && mCanvasBitmap != null
                && mBitmapCanvas != null && mPaint != null && mIsSurfaceCreated) {
            long currentTime = System.currentTimeMillis(); 
            // Time since the previous post beyond the 1 ms target: a call 0 ms after it gives a 1
            // ms delay; a call 5 ms after gives 4, so the delay 1 - 4 is clamped to 0.
            long updatedTime = currentTime - mPreviousUpdatedTime - REFRESH_TIME;
            if (updatedTime <= 0)
                updatedTime = 0;

            long nextDelay = (REFRESH_TIME -updatedTime);            
            if(nextDelay <= 0)
                nextDelay = 0;
            
            mPreviousUpdatedTime = currentTime;
            mHandler.postDelayed(mRunnable, nextDelay);
        }
    }

    private synchronized void updateNoteKeys(boolean updateNoteKeyPosition){
        // Elapsed ms since the start time; each note's own time is on this scale.
        long currentTime = System.currentTimeMillis() - mStartTime;
        int count;
        boolean existBlackKey = false;
        // Walks backwards so removing the current index leaves the unvisited lower indices in
        // place; white notes go first and black notes in a second pass, so black ones are drawn
        // over white ones.
        for (count = mNoteStripInfoArray.size() - 1; count >= 0; count--) {
            NoteStripInfo noteStripInfo = mNoteStripInfoArray.get(count);
            if (noteStripInfo.mIsBlackKey) {
                existBlackKey = true;
                continue;
            }
            updateNoteKeys(updateNoteKeyPosition, noteStripInfo, currentTime, count);
        }

        if (existBlackKey) {
            for (count = mNoteStripInfoArray.size() - 1; count >= 0; count--) {
                NoteStripInfo noteStripInfo = mNoteStripInfoArray.get(count);
                if (noteStripInfo.mIsBlackKey) {
                    updateNoteKeys(updateNoteKeyPosition, noteStripInfo, currentTime, count);
                }
            }
        }
        mIsClearedCanvas = false;
        updateSurfaceView();

        // Updates the bar at most once per second of elapsed time.
        if(mProgressBar!= null && currentTime >= mPreviousProgressTime+1000 ){
            mProgressBar.setProgress((int)currentTime/1000);
            this.mPreviousProgressTime = currentTime;
        }
    }

    /**
     * Locks the surface, copies the bitmap through onDraw and posts it; onDraw also schedules the
     * next step, which keeps the loop going, and unlocking happens only when a canvas was
     * returned.
     */
    private void updateSurfaceView(){
        if(mSurfaceholder!= null){
            Canvas c = null;
            try {
                c = mSurfaceholder.lockCanvas(null);
                synchronized (mSurfaceholder) {
                    onDraw(c);
                }
            } finally {
                if (c != null) {
                    mSurfaceholder.unlockCanvasAndPost(c);
                }
            }
        }
    }
    
    private void updateNoteKeys(boolean updateNoteKeyPosition, NoteStripInfo noteStripInfo,
            long currentTime, int index){
        // Erases at the old position before moving; skipped right after a full repaint, when there
        // is nothing to erase.
        if(mIsClearedCanvas == false){
            clearKeyNote(noteStripInfo);
        }
        if(updateNoteKeyPosition){
            noteStripInfo.updatePosY(currentTime);
        }
        // A pressed note was already reported by pressedNote, so it is dropped without another
        // report.
        if(noteStripInfo.isPlayed()){
            mNoteStripInfoArray.remove(index);
        }else if(noteStripInfo.isGone()){
            notifyNoteKeyStatus(noteStripInfo, GameScore.STATUS_MISS);
            mNoteStripInfoArray.remove(index);
        }else if(noteStripInfo.isHidden()){
            // A hidden note is never drawn; it is reported once its bottom edge reaches the bottom
            // of the view.
            if(noteStripInfo.getPosY() >= mCanvasHeight-mNoteKeyHeight){
                noteStripInfo.mIsGone = true;
                notifyNoteKeyStatus(noteStripInfo, GameScore.STATUS_HIDDEN);
                mNoteStripInfoArray.remove(index);
            }
        }else{
            drawKeyNote(noteStripInfo);
        }
    }
    
    private void clearKeyNote(NoteStripInfo noteStripInfo){
        // Notes outside the horizontal range are never drawn, so there is nothing to erase.
        if (noteStripInfo.mPosX < mMinimumPosX
                || noteStripInfo.mPosX > mMaxPosX)
            return;
        mPaint.setColor(getResources().getColor(COLOR_CLEAR));
        int width = noteStripInfo.mIsBlackKey? mBlackKeySize:mWhiteKeySize;
        mKeyRect.set(noteStripInfo.getPosX(), noteStripInfo.getPosY(), noteStripInfo.getPosX()
                + width, noteStripInfo.getPosY()+mNoteKeyHeight);
        mBitmapCanvas.drawRect(mKeyRect, mPaint);
        checkBoundaryLine(noteStripInfo.getPosY());
    }
    
    private void checkBoundaryLine(int posY){
        if(posY <= mBoundaryLinePosY){
        }
    }
    
    private void drawKeyNote(NoteStripInfo noteStripInfo){
        if (noteStripInfo.mPosX < mMinimumPosX
                || noteStripInfo.mPosX > mMaxPosX)
            return;
        // Both key kinds share the note height; only the width differs.
        if (noteStripInfo.mIsBlackKey) {
            mBlackKeyDrawable.setBounds(noteStripInfo.getPosX(), noteStripInfo.getPosY(),
                    noteStripInfo.getPosX() + mBlackKeySize, 
                    noteStripInfo.getPosY()+ mNoteKeyHeight);
            mBlackKeyDrawable.draw(mBitmapCanvas);
        } else {
            mWhiteKeyDrawable.setBounds(noteStripInfo.getPosX(), noteStripInfo.getPosY(),
                    noteStripInfo.getPosX() + mWhiteKeySize,
                    noteStripInfo.getPosY()+ mNoteKeyHeight);
            mWhiteKeyDrawable.draw(mBitmapCanvas);
        }
    }
    
    private void notifyNoteKeyStatus(NoteStripInfo noteStripInfo, int status){
        // Does nothing when no listener is set.
        if(mNoteStatusListener != null){
            mNoteStatusListener.OnNoteStatusListener(noteStripInfo.mNoteIndex, status);
        }
    }
    
    /**
     * 새로운 음표를 뷰에 추가해줌 
     * @param posX 음표의 X 위치 
     * @param noteIndex 해당 음정의 인덱스  
     * @param noteTime 음표가 발생한 시간 
     * @param isBlack 검은건반 여부 
     */
    public void addNewMusicNote(int posX, int noteIndex, long noteTime, boolean isBlack){
        // noteTime must be on the same clock as the elapsed time in updateNoteKeys (ms since the
        // start time); the list must already exist, which init(int, int, long, float) ensures.
        NoteStripInfo noteStripInfo = new NoteStripInfo(isBlack, posX, noteIndex, noteTime);
        mNoteStripInfoArray.add(noteStripInfo);
    }

    private void initCanvas(int width, int height, boolean needRefresh) {
        if (mPaint == null || mKeyRect == null) {
            return;
        }

        // A fresh bitmap the size of the surface replaces the old one and is filled with the
        // background colour.
        Bitmap canvasBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.RGB_565);
        Canvas bitmapCanvas = new Canvas();
        bitmapCanvas.setBitmap(canvasBitmap);
        mPaint.setColor(getResources().getColor(COLOR_CLEAR));
        mKeyRect.set(0, 0, width, height);
        bitmapCanvas.drawRect(mKeyRect, mPaint);
        mCanvasBitmap = canvasBitmap;
        mBitmapCanvas = bitmapCanvas;
        mPreviousProgressTime = 0;
        // After a resize the notes are redrawn at their current positions without advancing time;
        // otherwise the cleared mark lets the next step skip erasing.
        if (needRefresh && mNoteStripInfoArray.size() > 0) {
            updateNoteKeys(false);
            refreshScreen(false);
        } else {
            refreshScreen(true);
        }
    }

    /**
     * 현재 진행되고 있는 음표 정보 배열을 받아옴 
     * @return 음표 정보 배열 
     */
    public ArrayList<NoteStripInfo> getNoteInfos(){
        // Returns the live list, not a copy.
        return this.mNoteStripInfoArray;
    }

    /**
     * Disappearing Touch Key Implement
     * 키음 Disappearing
     */
    public synchronized void pressedNote(int noteIndex) {
        // Ignored before init sets the note height, or when no notes are falling.
        if (mNoteStripInfoArray == null || mNoteStripInfoArray.size() == 0 || mNoteKeyHeight==0) {
            return;
        }
        final int count = mNoteStripInfoArray.size();
        // Scans oldest first and stops at the first note with this index that is neither gone nor
        // played; if that note is not yet near the bottom, the press is ignored and later notes
        // with the same index are not checked.
        for (int i = 0; i < count; i++) {
            NoteStripInfo noteStripInfo = mNoteStripInfoArray.get(i);
            if (!noteStripInfo.isGone() && !noteStripInfo.isPlayed() && noteStripInfo.mNoteIndex == noteIndex) {
                int posY = noteStripInfo.getPosY();
                // Gradeable once its top is within one black key, about two note heights, of the
                // bottom.
                if(posY > mCanvasHeight-mBlackKeySize ){
                    // Offset of the note's bottom edge from the view's bottom edge, in note
                    // heights; e.g. height 800, note height 40, y 770: |30 - 40| / 40 = 0.25,
                    // which grades GREAT.
                    float timingTerm = (float)Math.abs((mCanvasHeight-posY) - mNoteKeyHeight)/mNoteKeyHeight;
                    int timingEval = GameScore.STATUS_BAD;
                    if(timingTerm < TIMING_PERFECT){
                        timingEval = GameScore.STATUS_PERFECT;
                    }else if(timingTerm < TIMING_GREAT){
                        timingEval = GameScore.STATUS_GREAT;
                    }else if(timingTerm < TIMING_GOOD){
                        timingEval = GameScore.STATUS_GOOD;
                    }
                    
                    
                    // Marked played, so the next step removes the note without a miss.
                    noteStripInfo.setPlayed();
                    notifyNoteKeyStatus(noteStripInfo, timingEval);
                }
                break;
            }
        }
    }

    /**
     * 이동중인 모든 음표 삭제 및 캔버스 초기화
     */
    public synchronized void reset(){
        int count = mNoteStripInfoArray.size();
        for(int i=count - 1; i >= 0; i--){
            mNoteStripInfoArray.remove(i);
        }
        // Repaints the background on the surface's current size; the loop continues if still
        // playing.
        initCanvas(mCanvasWidth, mCanvasHeight, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCanvasBitmap != null && canvas != null) {
            // Copies the offscreen bitmap; calling refreshScreen here is what schedules the next
            // step.
            canvas.drawBitmap(mCanvasBitmap, 0, 0, null);
        }
        refreshScreen(false);
    }
    
    public int getNoteKeyHeight(){
        return this.mNoteKeyHeight;
    }
    
    /**
     * 표시될 음표가 화면에 있는가 
     * @return
     */
    public boolean hasKeyNote(){
        // With two or more notes this answers true without checking their states; only a single
        // remaining note is checked for gone or played.
        if(mNoteStripInfoArray.size()>1){
            return true;
        }
        if(mNoteStripInfoArray.isEmpty()){
            return false;
        }
        final NoteStripInfo noteStripInfo = mNoteStripInfoArray.get(0);
        if(noteStripInfo.isGone() || noteStripInfo.isPlayed()){
            return false;
        }
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        // The fall covers the height plus one note height, so a note travels from fully above to
        // fully below the view.
        this.mFallingHieght = mNoteKeyHeight + height;
        this.mCanvasWidth = width;
        this.mCanvasHeight = height;
        this.mBoundaryLinePosY = height-mNoteKeyHeight;
        // Notes starting right of half a black key before the right edge are skipped when erasing
        // and drawing.
        this.mMaxPosX = mCanvasWidth - mBlackKeySize / 2;

        // Rebuilds the bitmap at the new size and redraws the current notes.
        initCanvas(width, height, true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mIsSurfaceCreated = true;
        // Restarts the loop if playing, since no steps are posted while the surface is gone.
        refreshScreen(false);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops further steps from being posted until surfaceCreated.
        mIsSurfaceCreated = false;
    }

}
