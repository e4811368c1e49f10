/*
 * Draws menu controls as bitmaps framed by a ring of board cells. createPanel sizes a bitmap from
 * BrickBoard.cellSize and draws the ring. paintButton adds centred text and puts the bitmap on an
 * ImageButton. paintToggleButton picks the text and frame colours from the on or off state and
 * then delegates to paintButton. All cells go through BrickBoard.drawCell, so panels match the
 * bricks on the board.
 */
package game.board.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;

import game.board.BrickBoard;

import java.util.Arrays;

/**
 * Paints the menu controls from brick cells: a panel is 5 cells high and framed by bricks of one
 * BrickBoard colour.
 */
abstract public class BrickButtons {
    /**
     * The menu logo as cells, 30 per row and row-major; non-zero is a brick. A plain solid block
     * stands in for the art.
     */
    static public final int[] logo = new int[30 * 4];

    static {
        Arrays.fill(logo, 1);
    }

    static public Bitmap createPanel(int background, int widthCells, int colorIndex) {
        // The panel is widthCells cells wide and 5 cells high, so with cellSize 10 and widthCells
        // 30 it is 300 by 50 pixels.
        var bitmap = Bitmap.createBitmap(widthCells * BrickBoard.cellSize, 5 * BrickBoard.cellSize,
                Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(background);
        var canvas = new Canvas(bitmap);
        // Top and bottom rows, then the left and right columns between them.
        for (var x = 0; x < widthCells; ++x) {
            BrickBoard.drawCell(canvas, x, 0, colorIndex, 0);
            BrickBoard.drawCell(canvas, x, 4, colorIndex, 0);
        }
        // Only rows 1 to 3, because the first loop already drew the corners; this leaves a 3-row
        // interior in the background colour.
        for (var y = 1; y < 4; ++y) {
            BrickBoard.drawCell(canvas, 0, y, colorIndex, 0);
            BrickBoard.drawCell(canvas, widthCells - 1, y, colorIndex, 0);
        }
        return bitmap;
    }

    static public void paintButton(Resources resources, ImageButton button, String label,
                                   int textColor, int widthCells, int colorIndex) {
        // ScreensTest tells content from background by this exact colour, so changing it changes
        // what those checks see.
        var bitmap = createPanel(0xFF000040, widthCells, colorIndex);
        var paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(BrickBoard.gameFont);
        paint.setColor(textColor);
        // Text about 2.1 cells tall fits inside the 3-cell interior.
        paint.setTextSize(BrickBoard.cellSize * 2.1f);
        // Adding descent to the vertical centre moves the baseline down, so the glyphs sit near
        // the middle instead of resting on it.
        new Canvas(bitmap).drawText(label, bitmap.getWidth() / 2f,
                bitmap.getHeight() / 2f + paint.descent(), paint);
        button.setImageDrawable(new BitmapDrawable(resources, bitmap));
    }

    /**
     * Off is painted as a disabled button: dark grey text in a grey frame.
     */
    static public void paintToggleButton(Resources resources, ImageButton button, String label,
                                         int textColor, boolean on, int widthCells, int colorIndex) {
        paintButton(resources, button, label, on ? textColor : Color.DKGRAY, widthCells,
                on ? colorIndex : BrickBoard.colors.length - 1);
    }

}
