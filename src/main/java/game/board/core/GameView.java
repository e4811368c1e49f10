/*
 * Drives the board on the main thread. A self-reposting Runnable reads the touch, advances
 * BrickBoard, marks the result dialog once gameState leaves 0, and requests a redraw. onTouchEvent
 * only records the latest x. Attaching posts the loop and detaching removes it, so the board stops
 * whenever the view leaves the window.
 */
package game.board.core;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import game.board.BrickBoard;
import game.board.ResultDialog;

/**
 * The game screen: while attached it runs the board on the main thread, one update every 25 ms.
 */
public class GameView extends View {
    static final private int UPDATE_MS = 25;
    // stateCounter counts up once a second while the result is shown.
    static final private int UPDATES_PER_SECOND = 1_000 / UPDATE_MS;
    private int resultUpdates;

    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            BrickBoard.applyTouch();
            // A positive resultUpdates means the result has already been shown; if the dialog is
            // now hidden, applyTouch closed it, and returning without reposting ends the loop.
            if (resultUpdates > 0 && !BrickBoard.dialog.showing) {
                // The touch closed the result and finished the game.
                return;
            }
            BrickBoard.update();
            if (BrickBoard.gameState != 0) {
                BrickBoard.dialog.showing = true;
                // Counting starts at the first result update, so stateCounter rises on updates 40,
                // 80 and so on, once for each second the result is shown.
                if (++resultUpdates % UPDATES_PER_SECOND == 0) {
                    ++BrickBoard.stateCounter;
                }
            }
            invalidate();
            // The delay counts from the end of this run, so the real period is 25 ms plus the time
            // the work takes.
            postDelayed(this, UPDATE_MS);
        }
    };

    public GameView(Context context) {
        super(context);
        // A fresh dialog per view keeps a previous game's showing flag from carrying over.
        BrickBoard.dialog = new ResultDialog();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(loop);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(loop);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        BrickBoard.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        var action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            BrickBoard.touchX = (int) event.getX();
        }
        // Returning true keeps the view receiving the MOVE events of the same gesture.
        return true;
    }

}
