/*
 * A single mutable flag, shared through the static BrickBoard.dialog field and replaced each time
 * a GameView is constructed.
 */
package game.board;

/**
 * The end-of-level message that BrickBoard.draw paints over the board. GameView shows it when the
 * level ends; BrickBoard.applyTouch closes it before it finishes the game.
 */
public class ResultDialog {
    public boolean showing;
}
