/*
 * Keeps a whole brick-breaking round in static fields and drives it through setup, update and
 * draw. setup sizes the layout from the display and prebuilds the brick, bonus, ball and
 * background bitmaps and the object pools. update advances one step of play, and draw renders the
 * current state onto a canvas. Bullets, balls, falling bricks and bonuses, and floating texts live
 * in fixed arrays whose free slots are marked by a sentinel value, so spawning takes the first
 * free slot and drops the item when none is left. Positions are play-area pixels measured from one
 * wall cell right of boardLeft and four cell rows below the screen top, and draw adds that offset.
 * setup must run before update or draw, and applyTouch turns a pending touch into a bat move or,
 * after the round ends, closes the dialog.
 */
package game.board;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.view.WindowManager;

import com.velnelin.bricks_breaker_7.Game;
import com.velnelin.bricks_breaker_7.R;

import game.sound.SoundEffects;

import java.util.Random;

abstract public class BrickBoard {
    // Size of the board in cells:
    static final private int STAGE_SIZE = 28;
    // Bullet data:
    static final private int BULLETS_MAX = STAGE_SIZE * 2;
    /**
     * Bullet tip positions in play-area pixels, moved up one cell per update. An x of 0 marks a
     * free slot, so spawned bullets depend on their x being positive, which holds whenever
     * cellSize is at least 4.
     */
    static public Point[] bullets = new Point[BULLETS_MAX];
    // Brick colors:
    static final public int[] colors = {
            Color.WHITE, Color.RED, 0xFFFF8000, Color.YELLOW, 0xFF80FF00, Color.GREEN,
            0xFF00FF80, Color.CYAN, 0xFF0080FF, Color.BLUE,
            0xFF8000FF, Color.MAGENTA, 0xFFFF0080, 0xFF808080};
    static final public int colorCount = colors.length;
    /**
     * One cellSize bitmap per color index, built in setup. grid and fallingBricks values index
     * into it, and the last (gray) entry also draws the frame and the bat's end cells.
     */
    static public Bitmap[] brickBitmaps = new Bitmap[colorCount];
    // Screen data:
    static public int screenWidth;
    static public int screenHeight;
    /**
     * Counts of cellSize-high screen rows; playRows leaves out the four rows taken by the top
     * panel.
     */
    static public int rowCount;
    static public int playRows;
    static public int cellSize;
    static public int panelWidth;
    /**
     * boardWidth spans the 28 stage columns. panelWidth adds the two wall columns, and boardLeft
     * centres that 30-cell panel horizontally on the screen.
     */
    static public int boardWidth;
    static public int boardLeft;
    static public int boardBottom;
    static public int playHeight;
    // Game state:
    static final private int GAME_STATE_PLAY = 0;
    static final private int GAME_STATE_OVER = 1;
    static final private int GAME_STATE_COMPLETED = 2;
    /**
     * Holds one of the GAME_STATE_ values; update does nothing unless it is GAME_STATE_PLAY.
     */
    static public int gameState;
    /**
     * Set to 0 by updateGameState when the round ends; applyTouch acts on a touch after the round
     * only once this has reached 2.
     */
    static public int stateCounter;
    /**
     * Any nonzero value makes update return at once while draw still renders.
     */
    static public int paused;
    /**
     * Number of middle (hull) cells. The bat is batSize + 2 cells wide, counting one end cell on
     * each side.
     */
    static public int batSize = 3;
    /**
     * Left edge of the bat in play-area pixels; batY is its top and is always a whole number of
     * cells.
     */
    static public int batX;
    static public int batY;
    /**
     * Both grow by 25 per update. rowTimer triggers a bullet volley every rowSpawnInterval, and
     * tickCounter triggers one countdown step of timeLeft and the bonus timers every 1000.
     */
    static public int rowTimer;
    static public int tickCounter;
    // X offsets for new bullets relative to the bat:
    static public int spawnOffsetMin;
    /**
     * Added to batX, spawnOffsetMin puts the left bullet one pixel left of the centre of the bat's
     * left end cell. Together with (batSize + 1) cells, spawnOffsetMax puts the right bullet one
     * pixel right of the centre of the right end cell.
     */
    static public int spawnOffsetMax;
    // Ball data:
    static final private int BALLS_MAX = 10;
    /**
     * Top-left corners of the balls in play-area pixels, with an x of -1 marking a free slot.
     * ballVelocities holds each ball's per-update step, a quarter cell either way on each axis.
     */
    static public PointF[] balls = new PointF[BALLS_MAX];
    static public PointF[] ballVelocities = new PointF[BALLS_MAX];
    static public Bitmap ballBitmap;
    // Brick data:
    static final private int BRICKS_MAX = STAGE_SIZE * STAGE_SIZE;
    static public int level;
    static public int score;
    static public int timeLeft;
    /**
     * grid[row][column] holds a color index, with 0 meaning empty, so color index 0 (white) never
     * appears as a brick.
     */
    static public int[][] grid = new int[STAGE_SIZE][STAGE_SIZE];
    /**
     * Color of the last falling brick caught; catching another brick of the same color advances
     * comboIndex.
     */
    static public int lastBrickColor;
    static public int fallSpeed;
    // Chain data:
    static public int[] chainStringIds = {
            R.string.chain1, R.string.chain2, R.string.chain3, R.string.chain4, R.string.chain5,
            R.string.chain6, R.string.chain7};
    static final public int chainCount = chainStringIds.length;
    static public String[] chainStrings = new String[chainCount];
    /**
     * Stays in 0 to chainCount - 1. A nonzero value selects chainStrings[comboIndex - 1] and
     * scales the points of a catch.
     */
    static public int comboIndex;
    // Sparks and falling bricks:
    static final private int SPARKS_MAX = 200;
    /**
     * Interleaved x, y pairs in screen pixels, the layout Canvas.drawPoints takes; sparkSpeed
     * holds each spark's downward step per update.
     */
    static public float[] sparkPos = new float[SPARKS_MAX * 2];
    static public float[] sparkSpeed = new float[SPARKS_MAX];
    /**
     * Color index of each falling brick, with 0 marking a free slot; fallingBrickPos holds its
     * top-left in play-area pixels.
     */
    static public int[] fallingBricks = new int[BRICKS_MAX];
    static public PointF[] fallingBrickPos = new PointF[BRICKS_MAX];
    // Floating text lists:
    static final private int FLOAT_TEXT_MAX = 200;
    static public String[] floatTexts = new String[FLOAT_TEXT_MAX];
    static public Point[] floatTextPos = new Point[FLOAT_TEXT_MAX];
    static public int[] floatTextTimers = new int[FLOAT_TEXT_MAX];
    static public int[] floatTextColors = new int[FLOAT_TEXT_MAX];
    // Falling bonuses:
    static final private int BONUS_TYPES = 7;
    /**
     * Indexed by bonus type minus 1, because fallingBonusTypes uses 1 to BONUS_TYPES and keeps 0
     * for a free slot.
     */
    static public Bitmap[] bonusBitmaps = new Bitmap[BONUS_TYPES];
    static public int[] fallingBonusTypes = new int[BRICKS_MAX];
    static public PointF[] fallingBonusPos = new PointF[BRICKS_MAX];
    // Bonus types:
    static final private int BONUS_EXTRA_POINTS = 1;
    static final private int BONUS_BAT_SIZE = 2;
    static final private int BONUS_EXTRA_BALL = 3;
    static final private int BONUS_EXTRA_TIME = 4;
    static final private int BONUS_FAST_FIRING = 5;
    static final private int BONUS_DOUBLE_SCORE = 6;
    static final private int BONUS_ALL_FIRE = 7;
    /**
     * Bullet volley interval in the units of rowTimer; each fast-firing bonus halves it until
     * spawnBoostTimer runs out.
     */
    static public int rowSpawnInterval = 1_000;
    /**
     * Multiplies the points from caught bricks and from the extra-points bonus; it is 2 while
     * doubleScoreTimer runs.
     */
    static public int scoreMultiplier = 1;
    /**
     * These countdowns drop by one each time tickCounter passes 1000. At 0 the matching effect is
     * undone where there is one: bat size, score multiplier or spawn interval.
     */
    static public int batWidenTimer;
    static public int doubleScoreTimer;
    static public int spawnBoostTimer;
    static public int allFireTimer;

    /**
     * Indexed directly by bonus type, hence BONUS_TYPES + 1 entries. setup leaves entries 0 and
     * BONUS_EXTRA_POINTS as empty strings.
     */
    static public String[] bonusLabels = new String[BONUS_TYPES + 1];
    static public String endBonusText;
    static public String gameOverText;
    static public String levelText;
    static public String completedText;
    // Other data:
    static public Typeface gameFont;
    static public Game game;
    static public Bitmap backgroundBitmap;
    static public Random random = new Random();
    static public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    static public float textSize;
    static public Rect textBounds = new Rect();
    /**
     * Screen x of the last unhandled touch, or -1 when none is pending.
     */
    static public int touchX = -1;
    static public ResultDialog dialog;

    /**
     * Consumes at most one pending touch per call, and touchX is cleared however the touch was
     * used.
     */
    static public void applyTouch() {
        if (touchX != -1) {
            if (gameState == GAME_STATE_PLAY) {
                // Set the bat position by touchX.
                batX = Math.max(0, touchX - boardLeft - cellSize - (batSize + 2) * cellSize / 2);
                // The line above turns screen x into play-area x and subtracts half the bat width,
                // so the bat centres under the finger. This line keeps its right end inside the
                // board. Example: cellSize 20, batSize 3, boardLeft 0 and touchX 300 give 300 - 20
                // - 50 = 230, well under (28 - 5) * 20 = 460.
                batX = Math.min((STAGE_SIZE - (batSize + 2)) * cellSize, batX);
            } else if (stateCounter >= 2) {
                // The game is over or completed: close the dialog and finish the game.
                dialog.showing = false;
                game.finish();
            }
            // Clear touchX to prevent the double actions when the game was over or was completed.
            touchX = -1;
        }
    }

    /**
     * Must run once before update or draw. It derives every size from the smaller screen side,
     * then builds bitmaps, object pools and localized strings. paint ends with centred text, the
     * game font, no mask filter and the panel text size.
     */
    static public void setup(Context context) {
        // Get screen size.
        var size = new Point();
        var metrics = context.getResources().getDisplayMetrics();
        screenWidth = size.x = metrics.widthPixels;
        screenHeight = size.y = metrics.heightPixels;
        // Falls back to the default display's size when the display metrics report a nonpositive
        // dimension.
        if (size.x <= 0 || size.y <= 0) {
            var display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        }
        // Get cell size.
        cellSize = Math.min(screenWidth, screenHeight) / 30;
        // Make the cell size even.
        if ((cellSize & 1) == 1) {
            // Thirty cells fit across the smaller side: 28 stage columns plus two walls. An odd
            // result drops by one, so a width of 1050 gives 35 and then 34, while 1080 gives 36
            // unchanged.
            --cellSize;
        }
        // Get row count and count for rows of play.
        rowCount = screenHeight / cellSize;
        // Continuing with 1080 x 2340 and cellSize 36: rowCount is 65, playRows 61 and batY =
        // max(38, 54) * 36 = 1944 play-area pixels.
        playRows = rowCount - 4;
        batY = Math.max(38, playRows - 7) * cellSize;
        // With a portrait 1080-wide screen the panel fills the width exactly and boardLeft below
        // is 0; a wider screen leaves equal margins on both sides.
        panelWidth = cellSize * 30;
        boardWidth = cellSize * STAGE_SIZE;
        boardBottom = rowCount * cellSize;
        playHeight = playRows * cellSize;
        // Get board left.
        boardLeft = (screenWidth - panelWidth) / 2;
        // Get initial zones and speed.
        spawnOffsetMin = cellSize / 2 - 1;
        // These offsets sit one pixel either side of a cell's centre, so each bullet starts inside
        // one of the bat's cells.
        spawnOffsetMax = cellSize / 2 + 1;
        // Falling bricks and bonuses move an eighth of a cell per update.
        fallSpeed = cellSize / 8;
        random.setSeed(System.currentTimeMillis());
        // Set the text size to show digits.
        textSize = cellSize * 2.2f;
        // Digits in the top panel are drawn at 2.2 cells high and centred on their x.
        paint.setTextAlign(Paint.Align.CENTER);
        gameFont = Typeface.createFromAsset(context.getAssets(), "fonts/game_font_7.ttf");
        paint.setTypeface(gameFont);
        paint.setColor(Color.WHITE);
        // The emboss filter stays on the shared paint while the brick, bonus and background
        // bitmaps are drawn, and is cleared before the ball bitmap and all later drawing.
        var filter = new EmbossMaskFilter(new float[]{1, 1, 1}, 0.5f, 5f, cellSize * 0.1f);
        paint.setMaskFilter(filter);
        // Set the stroke width for bullets.
        paint.setStrokeWidth(Math.max(1, cellSize / 8));
        {// Create bitmaps of bricks.
            // Each brick bitmap is a vertical gradient from its color down to a shade with every
            // channel cut by an eighth. For 0xFFFF8000 that gives red 255 - 31 = 224 and green 128
            // - 16 = 112, so darkColor is 0xFFE07000.
            for (var i = 0; i < colors.length; ++i) {
                brickBitmaps[i] = Bitmap.createBitmap(
                        cellSize, cellSize, Bitmap.Config.ARGB_8888);
                var color = colors[i];
                var blue = Color.blue(color) - Color.blue(color) / 8;
                var red = Color.red(color) - Color.red(color) / 8;
                var green = Color.green(color) - Color.green(color) / 8;
                // After the cut each channel is still 0 to 255, so the shifted parts never overlap
                // and the sum equals an opaque ARGB color.
                var darkColor = 0xFF000000 + (red << 16) + (green << 8) + blue;
                paint.setStyle(Paint.Style.FILL);
                var canvas = new Canvas(brickBitmaps[i]);
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                        || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                    // API levels 26 and 27 use a plain color instead of a gradient.
                    paint.setColor(colors[i]);
                } else {
                    var colorShader = new LinearGradient(
                            0, 0, 0, cellSize, colors[i], darkColor, Shader.TileMode.CLAMP);
                    paint.setShader(colorShader);
                }
                canvas.drawRect(new Rect(0, 0, cellSize, cellSize), paint);
                // paint is shared, and a shader left on it would override the color of the bitmaps
                // and text drawn later.
                paint.setShader(null);
            }
        }
        {// Create bitmaps of bonuses.
            // Bonus type t (1 to BONUS_TYPES) is a circle in colors[t], hence i + 1, and its
            // bitmap sits at index t - 1.
            for (var i = 0; i < BONUS_TYPES; ++i) {
                bonusBitmaps[i] = Bitmap.createBitmap(
                        cellSize, cellSize, Bitmap.Config.ARGB_8888);
                var canvas = new Canvas(bonusBitmaps[i]);
                paint.setStyle(Paint.Style.FILL);
                var color = colors[i + 1];
                var blue = Color.blue(color) - Color.blue(color) / 8;
                var red = Color.red(color) - Color.red(color) / 8;
                var green = Color.green(color) - Color.green(color) / 8;
                var darkColor = 0xFF000000 + (red << 16) + (green << 8) + blue;
                var radius = cellSize / 2f;
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                        || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                    // API levels 26 and 27 use a plain color instead of a gradient.
                    paint.setColor(colors[i + 1]);
                } else {
                    var colorShader = new LinearGradient(
                            0f, 0f, 0f, cellSize, colors[i + 1], darkColor, Shader.TileMode.CLAMP);
                    paint.setShader(colorShader);
                }
                canvas.drawCircle(radius, radius, radius, paint);
                paint.setShader(null);
                // The localized block below overwrites entries 2 to 7.
                bonusLabels[i] = new String();
            }
        }
        {// Initialise localized text for bonuses.
            bonusLabels[BONUS_BAT_SIZE] = context.getString(R.string.bonus_bat_size);
            bonusLabels[BONUS_EXTRA_BALL] = context.getString(R.string.bonus_ball);
            bonusLabels[BONUS_EXTRA_TIME] = context.getString(R.string.bonus_time);
            bonusLabels[BONUS_FAST_FIRING] = context.getString(R.string.bonus_fast_fire);
            bonusLabels[BONUS_DOUBLE_SCORE] = context.getString(R.string.bonus_score2);
            bonusLabels[BONUS_ALL_FIRE] = context.getString(R.string.bonus_all_fire);
        }
        {// Initialise localized texts for messages.
            endBonusText = context.getString(R.string.end_game_time_bonus);
            gameOverText = context.getString(R.string.game_over).toUpperCase();
            levelText = context.getString(R.string.level).toUpperCase();
            completedText = context.getString(R.string.completed).toUpperCase();
        }
        {// Create background with frames.
            // Drawn once and transparent outside the frame cells, so draw can lay it over the
            // sparks every frame. Walls fill columns 0 and 29 of every screen row, and rows 0 and
            // 3 close the top panel.
            backgroundBitmap = Bitmap.createBitmap(
                    screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            var canvas = new Canvas(backgroundBitmap);
            // Create walls.
            for (var i = 0; i < rowCount; ++i) {
                drawFlashCell(canvas, 0, i, 13, boardLeft);
                drawFlashCell(canvas, STAGE_SIZE + 1, i, 13, boardLeft);
            }
            // Create the top panel frame.
            for (var i = 1; i < STAGE_SIZE + 1; ++i) {
                drawFlashCell(canvas, i, 0, 13, boardLeft);
                drawFlashCell(canvas, i, 3, 13, boardLeft);
            }
            // Dividers at columns 8 and 21 split panel columns 1 to 28 into sections 1–7, 9–20 and
            // 22–28. Their centres, 4.5, 15 and 25.5 cells, are where draw prints the time, score
            // and level.
            drawFlashCell(canvas, 8, 1, 13, boardLeft);
            drawFlashCell(canvas, 8, 2, 13, boardLeft);
            drawFlashCell(canvas, 21, 1, 13, boardLeft);
            drawFlashCell(canvas, 21, 2, 13, boardLeft);
        }
        paint.setMaskFilter(null);
        {// Create ball bitmap.
            var ball = BitmapFactory.decodeResource(context.getResources(), R.drawable.ball);
            ballBitmap = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
            // Scales the 64 x 64 source region of the ball drawable down or up to one cell.
            new Canvas(ballBitmap).drawBitmap(ball, new Rect(0, 0, 64, 64),
                    new Rect(0, 0, cellSize, cellSize), paint);
        }
        // Create bullets.
        for (var i = 0; i < BULLETS_MAX; ++i) {
            // All pools are filled here once, so update and draw only change fields of existing
            // objects.
            bullets[i] = new Point();
        }
        // Create balls.
        for (var i = 0; i < BALLS_MAX; ++i) {
            balls[i] = new PointF();
            balls[i].x = -1;
            ballVelocities[i] = new PointF();
        }
        // Create falling bricks.
        for (var i = 0; i < BRICKS_MAX; ++i) {
            fallingBrickPos[i] = new PointF();
        }
        // Create sparks.
        for (var i = 0; i < SPARKS_MAX; ++i) {
            // Passing false scatters the sparks over the whole play height instead of starting
            // them all at its top.
            resetSpark(i, false);
        }
        // Create floating texts.
        for (var i = 0; i < FLOAT_TEXT_MAX; ++i) {
            floatTexts[i] = new String();
            floatTextPos[i] = new Point();
        }
        // Load chain strings text.
        for (var i = 0; i < chainCount; ++i) {
            chainStrings[i] = context.getResources().getString(chainStringIds[i]);
        }
        // Create falling bonuses.
        for (var i = 0; i < BRICKS_MAX; ++i) {
            fallingBonusPos[i] = new PointF();
        }
        // Get text bounds to show centered vertically.
        paint.setTextSize(textSize);
        // textBounds takes the height of "0" at the panel size. draw adds half of it to the
        // panel's middle line at cellSize * 2 to centre the digits vertically.
        paint.getTextBounds("0", 0, 1, textBounds);
    }

    /**
     * Runs one step of play in this order: bullets move and hit, volleys spawn, the per-1000
     * countdowns run, balls move and bounce, falling bricks and bonuses are caught or fall, then
     * sparks and floating texts advance. Bricks hit on the way become falling items through
     * hitBrick, which can also end the round partway through the step.
     */
    static public void update() {
        if (gameState != GAME_STATE_PLAY || paused != 0) {
            return;
        }
        // Move bullets.
        rowTimer += 25;
        tickCounter += 25;
        for (var i = 0; i < BULLETS_MAX; ++i) {
            if (bullets[i].x != 0) {
                // Bullets jump a whole cell per step and test only the cell their tip lands in.
                // hitBrick removes a brick it finds, so a bullet that hit is freed and one that
                // missed keeps flying until it passes the top.
                bullets[i].y -= cellSize;
                if (bullets[i].y < 0) {
                    bullets[i].x = bullets[i].y = 0;
                    continue;
                }
                if (!hitBrick(bullets[i].x / cellSize, bullets[i].y / cellSize)) {
                    continue;
                }
                bullets[i].x = bullets[i].y = 0;
            }
        }
        // Spawn bullets.
        if (rowTimer >= rowSpawnInterval) {
            // Subtracting the interval instead of zeroing keeps the leftover time. Example with
            // cellSize 20, batSize 3 and batX 100 (bat 100 to 200): bullets start at x 109 and 100
            // + 11 + 80 = 191, and all-fire adds 129, 149 and 169 over the hull cells.
            rowTimer -= rowSpawnInterval;
            SoundEffects.play(SoundEffects.ROW_SPAWN);
            for (var i = 0; i < BULLETS_MAX; ++i) {
                if (bullets[i].x == 0) {
                    bullets[i].y = batY;
                    bullets[i].x = batX + spawnOffsetMin;
                    break;
                }
            }
            for (int i = 0; i < BULLETS_MAX; ++i) {
                if (bullets[i].x == 0) {
                    bullets[i].y = batY;
                    bullets[i].x = batX + spawnOffsetMax + (batSize + 1) * cellSize;
                    break;
                }
            }
            // The bonus: shoot all.
            if (allFireTimer != 0) {
                for (var i = 0; i < batSize; ++i) {
                    for (var k = 0; k < BULLETS_MAX; ++k) {
                        if (bullets[k].x == 0) {
                            bullets[k].y = batY;
                            bullets[k].x = batX + spawnOffsetMin + (i + 1) * cellSize;
                            break;
                        }
                    }
                }
            }
        }
        // Update the time left and the game state.
        if (tickCounter >= 1_000) {
            // With 25 added per step this runs once every 40 updates. timeLeft reaching 0 ends the
            // round through updateGameState.
            tickCounter -= 1_000;
            // Update the time left.
            if (timeLeft > 0) {
                --timeLeft;
                updateGameState();
            }
            // Update bonus timers.
            if (batWidenTimer > 0) {
                // The bat returns to 3 hull cells however many widen bonuses were caught, and
                // shifts half a cell right.
                if (--batWidenTimer == 0) {
                    batSize = 3;
                    batX += cellSize / 2;
                }
            }
            if (spawnBoostTimer > 0) {
                // Restores the base interval, undoing any number of halvings at once.
                if (--spawnBoostTimer == 0) {
                    rowSpawnInterval = 1_000;
                }
            }
            if (allFireTimer > 0) {
                --allFireTimer;
            }
            if (doubleScoreTimer > 0) {
                --doubleScoreTimer;
                if (doubleScoreTimer == 0) {
                    scoreMultiplier = 1;
                }
            }
        }
        // Move balls.
        for (var k = 0; k < BALLS_MAX; ++k) {
            // Wall and ceiling bounces mirror the overshoot back inside. With cellSize 20 and
            // boardWidth 560, a ball at x 545 becomes 540 - 5 = 535 and its x step flips.
            if (balls[k].x != -1) {
                balls[k].x += ballVelocities[k].x;
                balls[k].y += ballVelocities[k].y;
                // Bounce from vertical walls of the field.
                if (balls[k].x < 0) {
                    balls[k].x = -balls[k].x;
                    ballVelocities[k].x = -ballVelocities[k].x;
                    SoundEffects.play(SoundEffects.BOUNCE);
                }
                if (balls[k].x > boardWidth - cellSize) {
                    balls[k].x = (boardWidth - cellSize) - (balls[k].x - (boardWidth - cellSize));
                    ballVelocities[k].x = -ballVelocities[k].x;
                    SoundEffects.play(SoundEffects.BOUNCE);
                }
                // Bounce from the ceiling of the field.
                if (balls[k].y < 0) {
                    balls[k].y = -balls[k].y;
                    ballVelocities[k].y = -ballVelocities[k].y;
                    SoundEffects.play(SoundEffects.BOUNCE);
                }
                // Check the ball falls from the bottom of the field.
                if (balls[k].y > playHeight - cellSize) {
                    // The ball has gone past the last row it may occupy. When it was the last ball
                    // in play, the round loses 15 time units (never below 0) and a new ball spawns
                    // above the middle of the bat.
                    var ballX = (int) balls[k].x;
                    var ballY = (int) balls[k].y;
                    balls[k].x = -1;
                    var haveBallsPlay = false;
                    for (var i = 0; i < BALLS_MAX; ++i) {
                        if (balls[i].x != -1) {
                            haveBallsPlay = true;
                            break;
                        }
                    }
                    // Decrease the time when no ball is left in the play.
                    if (!haveBallsPlay) {
                        timeLeft = Math.max(0, timeLeft - 15);
                        addFloatText(
                                ballX + cellSize / 2, ballY - cellSize * 2,
                                "-15 sec.", Color.RED);
                        updateGameState();
                        spawnBall(0);
                        SoundEffects.play(SoundEffects.TIME_PENALTY);
                        continue;
                    }
                }
                // Bounce from the bat.
                if (balls[k].y + cellSize == batY) {
                    // Balls move in quarter-cell steps from a cell-aligned start, and batY is a
                    // whole number of cells, so the ball's bottom lands exactly on batY. The ball
                    // bounces when its centre lies within the bat's span, ends included.
                    var ballCenter = (int) balls[k].x + cellSize / 2;
                    if (batX <= ballCenter
                            && ballCenter - 1 < batX + (batSize + 2) * cellSize) {
                        ballVelocities[k].y = -ballVelocities[k].y;
                        SoundEffects.play(SoundEffects.BOUNCE);
                    }
                }
                // Count cell markers.
                var markX = balls[k].x;
                var markY = balls[k].y;
                // cellSize is even, so a quarter cell is a whole or half pixel and the float
                // positions and % tests below stay exact. At full cell alignment the four
                // neighbours are tested; each hit removes that brick and flips one velocity part,
                // so bricks on both sides flip it twice.
                var gridX = (int) markX / cellSize;
                var gridY = (int) markY / cellSize;
                // Check the neighbour cells when the ball is aligned to a cell.
                if (markX % cellSize == 0f && markY % cellSize == 0f) {
                    // Hit left.
                    if (hitBrick(gridX - 1, gridY)) {
                        ballVelocities[k].x = -ballVelocities[k].x;
                        SoundEffects.play(SoundEffects.BOUNCE);
                    }
                    // Hit right.
                    if (hitBrick(gridX + 1, gridY)) {
                        ballVelocities[k].x = -ballVelocities[k].x;
                        SoundEffects.play(SoundEffects.BOUNCE);
                    }
                    // Hit top.
                    if (hitBrick(gridX, gridY - 1)) {
                        ballVelocities[k].y = -ballVelocities[k].y;
                        SoundEffects.play(SoundEffects.BOUNCE);
                    }
                    // Hit bottom.
                    if (hitBrick(gridX, gridY + 1)) {
                        ballVelocities[k].y = -ballVelocities[k].y;
                        SoundEffects.play(SoundEffects.BOUNCE);
                    }
                }
                // Update the ball's diagonal velocity.
                var quarterCell = cellSize / 4f;
                // Down right.
                if (ballVelocities[k].x > 0f && ballVelocities[k].y > 0f) {
                    // One step past alignment the ball is a quarter cell into its move on both
                    // axes. A phase of a quarter means it left gridX (or gridY) going right (or
                    // down), and three quarters means it left gridX + 1 (or gridY + 1) going the
                    // other way. Each of the four cases tests the diagonal cell ahead of that
                    // corner and reverses both parts on a hit.
                    if (markX % cellSize == quarterCell && markY % cellSize == quarterCell) {
                        if (hitBrick(gridX + 1, gridY + 1)) {
                            ballVelocities[k].x = -ballVelocities[k].x;
                            ballVelocities[k].y = -ballVelocities[k].y;
                            SoundEffects.play(SoundEffects.BOUNCE);
                        }
                    }
                }
                // Down left.
                if (ballVelocities[k].x < 0f && ballVelocities[k].y > 0f) {
                    if (markX % cellSize == 3 * quarterCell && markY % cellSize == quarterCell) {
                        if (hitBrick(gridX, gridY + 1)) {
                            ballVelocities[k].x = -ballVelocities[k].x;
                            ballVelocities[k].y = -ballVelocities[k].y;
                            SoundEffects.play(SoundEffects.BOUNCE);
                        }
                    }
                }
                // Up left.
                if (ballVelocities[k].x < 0f && ballVelocities[k].y < 0f) {
                    if (markX % cellSize == 3 * quarterCell && markY % cellSize == 3 * quarterCell) {
                        if (hitBrick(gridX, gridY)) {
                            ballVelocities[k].x = -ballVelocities[k].x;
                            ballVelocities[k].y = -ballVelocities[k].y;
                            SoundEffects.play(SoundEffects.BOUNCE);
                        }
                    }
                }
                // Up right.
                if (ballVelocities[k].x > 0f && ballVelocities[k].y < 0f) {
                    if (markX % cellSize == quarterCell && markY % cellSize == 3 * quarterCell) {
                        if (hitBrick(gridX + 1, gridY)) {
                            ballVelocities[k].x = -ballVelocities[k].x;
                            ballVelocities[k].y = -ballVelocities[k].y;
                            SoundEffects.play(SoundEffects.BOUNCE);
                        }
                    }
                }
            }
        }
        // Move bricks that fall bottom.
        for (var k = 0; k < BRICKS_MAX; ++k) {
            if (fallingBricks[k] != 0) {
                // Check a falling brick meets a bat.
                if (batY <= fallingBrickPos[k].y + cellSize
                        && fallingBrickPos[k].y + cellSize < batY + cellSize) {
                    // An item counts as caught when its bottom edge is inside the bat's one-cell
                    // row. fallSpeed is an eighth of a cell, so no step jumps over that window.
                    // Bricks must also lie wholly within the bat's span.
                    var batRight = batX + (batSize + 2) * cellSize;
                    var brickLeft = (int) fallingBrickPos[k].x;
                    var brickRight = (int) fallingBrickPos[k].x + cellSize;
                    if (batX <= brickLeft && brickLeft < batRight
                            && batX <= brickRight && brickRight <= batRight) {
                        // Update combo index.
                        if (lastBrickColor != fallingBricks[k]
                                || ++comboIndex == chainCount) {
                            comboIndex = 0;
                        }
                        lastBrickColor = fallingBricks[k];
                        // Remove the brick.
                        fallingBricks[k] = 0;
                        // Calculate the score.
                        int points = scoreMultiplier;
                        int sound;
                        if (comboIndex == 0) {
                            sound = SoundEffects.BRICK_HIT;
                        } else {
                            points *= 5 * comboIndex;
                            addFloatText(
                                    (int) fallingBrickPos[k].x + cellSize / 2,
                                    (int) fallingBrickPos[k].y - cellSize * 2,
                                    chainStrings[comboIndex - 1], Color.YELLOW);
                            sound = SoundEffects.CHAIN_HIT;
                        }
                        SoundEffects.play(sound);
                        score += points;
                        addFloatText(
                                (int) fallingBrickPos[k].x + cellSize / 2,
                                (int) fallingBrickPos[k].y - cellSize,
                                "+" + points, Color.GREEN);
                        // A caught brick skips the fall step below.
                        continue;
                    }
                }
                // Move a brick down.
                fallingBrickPos[k].y += fallSpeed;
                // Remove a brick that fell bottom.
                if (fallingBrickPos[k].y + cellSize > playHeight) {
                    fallingBricks[k] = 0;
                }
            }
        }
        for (var k = 0; k < BRICKS_MAX; ++k) {
            if (fallingBonusTypes[k] != 0) {
                // Check a bonus meets a bat.
                if (batY <= fallingBonusPos[k].y + cellSize
                        && fallingBonusPos[k].y + cellSize < batY + cellSize) {
                    // Bonuses get half a cell of slack beyond each bat end that bricks do not get.
                    var batLeft = batX - cellSize / 2;
                    var batRight = batX + cellSize / 2 + (batSize + 2) * cellSize;
                    var bonusLeft = (int) fallingBonusPos[k].x;
                    var bonusRight = (int) fallingBonusPos[k].x + cellSize;
                    if (batLeft <= bonusLeft && bonusLeft < batRight
                            && batLeft <= bonusRight && bonusRight <= batRight) {
                        // Apply a bonus.
                        switch (fallingBonusTypes[k]) {
                        case BONUS_EXTRA_POINTS:
                            score += 10 * scoreMultiplier;
                            addFloatText((int) fallingBonusPos[k].x + cellSize / 2,
                                    (int) fallingBonusPos[k].y - cellSize * 2,
                                    "+" + (10 * scoreMultiplier), Color.YELLOW);
                            break;
                        case BONUS_FAST_FIRING:
                            rowTimer = 0;
                            // Each catch while the boost runs halves again (1000, 500, 250) and
                            // restarts the five-unit countdown. rowTimer is reset, so the next
                            // volley waits a full new interval.
                            rowSpawnInterval /= 2;
                            spawnBoostTimer = 5;
                            addFloatText((int) fallingBonusPos[k].x + cellSize / 2,
                                    (int) fallingBonusPos[k].y - cellSize * 2,
                                    bonusLabels[BONUS_FAST_FIRING], Color.YELLOW);
                            break;
                        case BONUS_ALL_FIRE:
                            allFireTimer = 5;
                            addFloatText((int) fallingBonusPos[k].x + cellSize / 2,
                                    (int) fallingBonusPos[k].y - cellSize * 2,
                                    bonusLabels[BONUS_ALL_FIRE], Color.YELLOW);
                            break;
                        case BONUS_EXTRA_BALL:
                            spawnBall(0);
                            addFloatText((int) fallingBonusPos[k].x + cellSize / 2,
                                    (int) fallingBonusPos[k].y - cellSize * 2,
                                    bonusLabels[BONUS_EXTRA_BALL], Color.YELLOW);
                            break;
                        case BONUS_BAT_SIZE:
                            batWidenTimer = 15;
                            // The bat grows one hull cell, up to STAGE_SIZE - 2 so that batSize +
                            // 2 cells still fit the board. Moving it one cell left keeps its right
                            // edge in place unless a clamp below pulls it back inside the walls.
                            batSize += 1;
                            batSize = Math.min(batSize, STAGE_SIZE - 2);
                            batX -= cellSize;
                            if (batX < 0) {
                                batX = 0;
                            }
                            if (batX + (batSize + 2) * cellSize > boardWidth) {
                                batX = boardWidth - (batSize + 2) * cellSize;
                            }
                            addFloatText((int) fallingBonusPos[k].x + cellSize / 2,
                                    (int) fallingBonusPos[k].y - cellSize * 2,
                                    bonusLabels[BONUS_BAT_SIZE], Color.YELLOW);
                            break;
                        case BONUS_EXTRA_TIME:
                            timeLeft += 5;
                            addFloatText((int) fallingBonusPos[k].x + cellSize / 2,
                                    (int) fallingBonusPos[k].y - cellSize * 2,
                                    "+5 " + bonusLabels[BONUS_EXTRA_TIME], Color.YELLOW);
                            break;
                        case BONUS_DOUBLE_SCORE:
                            scoreMultiplier = 2;
                            doubleScoreTimer = 15;
                            addFloatText((int) fallingBonusPos[k].x + cellSize / 2,
                                    (int) fallingBonusPos[k].y - cellSize * 2,
                                    bonusLabels[BONUS_DOUBLE_SCORE], Color.YELLOW);
                            break;
                        }
                        // Remove the bonus.
                        fallingBonusTypes[k] = 0;
                        // The slot is freed whichever type was applied, and continue skips the
                        // fall step.
                        SoundEffects.play(SoundEffects.BONUS_COLLECT);
                        continue;
                    }
                }
                // Move a bonus down.
                fallingBonusPos[k].y += fallSpeed;
                // Remove a bonus that fell bottom.
                if (fallingBonusPos[k].y + cellSize > playHeight) {
                    fallingBonusTypes[k] = 0;
                }
            }
        }
        // Update sparks position.
        for (var i = 0; i < SPARKS_MAX; ++i) {
            // Each spark falls at its own speed and restarts at the top of the play area once it
            // passes boardBottom.
            sparkPos[i * 2 + 1] += sparkSpeed[i];
            if (sparkPos[i * 2 + 1] > boardBottom) {
                resetSpark(i, true);
            }
        }
        // Decrease the floating texts timers.
        for (var i = 0; i < FLOAT_TEXT_MAX; ++i) {
            // A timer reaching 0 frees the slot for addFloatText, so a text lasts 50 updates.
            if (floatTextTimers[i] != 0) {
                --floatTextTimers[i];
            }
        }
    }

    /**
     * Renders one frame from the shared state and does nothing for a null canvas. Each draw covers
     * the earlier ones: sparks, frame, grid, falling items, bullets, floating texts, bat, panel
     * numbers, balls, then the end-of-round overlay.
     */
    static public void draw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        // Clearing first matters because the background bitmap is transparent outside the frame
        // cells.
        canvas.drawColor(0xFF000040);
        // Draw sparks.
        paint.setColor(Color.WHITE);
        canvas.drawPoints(sparkPos, paint);
        // Draw background.
        canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
        // Draw cells.
        for (var j = 0; j < STAGE_SIZE; ++j) {
            for (var i = 0; i < STAGE_SIZE; ++i) {
                if (grid[j][i] != 0) {
                    // Grid cell (i, j) is drawn one wall column right of boardLeft and below the
                    // four panel rows.
                    drawCell(canvas,
                            boardLeft + (i + 1) * cellSize, (j + 4) * cellSize, grid[j][i]);
                }
            }
        }
        // Draw falling bricks.
        for (var i = 0; i < BRICKS_MAX; ++i) {
            if (fallingBricks[i] != 0) {
                var srcRect = new Rect(0, 0, cellSize, cellSize);
                var destRect = new RectF(boardLeft + cellSize + fallingBrickPos[i].x,
                        cellSize * 4 + fallingBrickPos[i].y, boardLeft + cellSize + fallingBrickPos[i].x
                        + cellSize, cellSize * 4 + fallingBrickPos[i].y + cellSize);
                canvas.drawBitmap(brickBitmaps[fallingBricks[i]], srcRect, destRect, paint);
            }
        }
        // Draw falling bonuses.
        for (var i = 0; i < BRICKS_MAX; ++i) {
            if (fallingBonusTypes[i] != 0) {
                var srcRect = new Rect(0, 0, cellSize, cellSize);
                var destRect = new RectF(boardLeft + cellSize + fallingBonusPos[i].x,
                        cellSize * 4 + fallingBonusPos[i].y, boardLeft + cellSize + fallingBonusPos[i].x
                        + cellSize,  cellSize * 4 + fallingBonusPos[i].y + cellSize);
                canvas.drawBitmap(bonusBitmaps[fallingBonusTypes[i] - 1], srcRect, destRect, paint);
            }
        }
        // Draw bullets.
        paint.setColor(Color.WHITE);
        // Each bullet is three vertical dashes of a half, a quarter and an eighth of a cell, with
        // gaps one stroke width long.
        var gap = (int) paint.getStrokeWidth();
        for (var k = 0; k < BULLETS_MAX; ++k) {
            if (bullets[k].x != 0) {
                var bulletX = boardLeft + cellSize + bullets[k].x;
                var bulletY = cellSize * 4 + bullets[k].y;
                canvas.drawLine(bulletX, bulletY, bulletX, bulletY + cellSize / 2, paint);
                canvas.drawLine(bulletX, bulletY + cellSize / 2 + gap, bulletX,
                        bulletY + cellSize / 2 + gap + cellSize / 4, paint);
                canvas.drawLine(bulletX, bulletY + cellSize / 2 + cellSize / 4
                        + 2 * gap, bulletX, bulletY + cellSize / 2 + cellSize / 4
                        + 2 * gap + cellSize / 8, paint);
            }
        }
        // The floating text fades out and rises while its timer counts down from 50.
        paint.setTextSize(cellSize * 1.5f);
        // Draw floating score deltas.
        for (var i = 0; i < FLOAT_TEXT_MAX; ++i) {
            if (floatTextTimers[i] != 0) {
                var textX = boardLeft + cellSize + floatTextPos[i].x;
                // Worked values: timer 50 draws at y + 25 with alpha 255, timer 25 at y + 12 with
                // alpha 127, and timer 1 at y with alpha 5.
                var textY = cellSize * 4 + floatTextPos[i].y + floatTextTimers[i] / 2;
                var alpha = ((floatTextTimers[i] + 50) / 50f - 1f) * 255f;
                paint.setColor(floatTextColors[i]);
                paint.setAlpha((int) alpha);
                canvas.drawText(floatTexts[i], textX, textY, paint);
                // paint is shared, so full opacity is restored before the next text or bitmap.
                paint.setAlpha(255);
            }
        }
        // Draw a bat.
        var headSrc = new Rect(0, 0, cellSize, cellSize);
        // The bat is a gray end cell, then batSize white hull cells, then another gray end cell,
        // each placed right after the previous one.
        var headDest = new Rect(batX + boardLeft + cellSize, cellSize * 4 + batY,
                batX + boardLeft + cellSize + cellSize,
                cellSize * 4 + batY + cellSize);
        canvas.drawBitmap(brickBitmaps[colorCount - 1], headSrc, headDest, paint);
        for (var i = 0; i < batSize; ++i) {
            // Hull.
            headDest = new Rect(headDest.right, cellSize * 4 + batY,
                    headDest.right + cellSize, cellSize * 4 + batY + cellSize);
            canvas.drawBitmap(brickBitmaps[0], headSrc, headDest, paint);
        }
        headDest = new Rect(headDest.right, cellSize * 4 + batY,
                headDest.right + cellSize, cellSize * 4 + batY + cellSize);
        canvas.drawBitmap(brickBitmaps[colorCount - 1], headSrc, headDest, paint);
        // Draw the time left, score and level.
        paint.setColor(0xFFA0A0A0);
        paint.setTextSize(textSize);
        // Each number is centred on its panel section, and the textBounds term centres the digits
        // on the panel's middle line.
        canvas.drawText("" + level,
                boardLeft + cellSize * 25.5f, cellSize * 2 + textBounds.height() / 2, paint);
        canvas.drawText("" + score,
                boardLeft + cellSize * 15, cellSize * 2 + textBounds.height() / 2, paint);
        if (timeLeft < 10) {
            paint.setColor(Color.RED);
        }
        canvas.drawText("" + timeLeft,
                boardLeft + cellSize * 4.5f, cellSize * 2 + textBounds.height() / 2, paint);
        // Draw balls.
        for (var i = 0; i < BALLS_MAX; ++i) {
            if (balls[i].x != -1) {
                var srcRect = new Rect(0, 0, cellSize, cellSize);
                var destRect = new RectF(boardLeft + cellSize + balls[i].x, cellSize * 4
                        + balls[i].y, boardLeft + cellSize + balls[i].x + cellSize,
                        cellSize * 4 + balls[i].y + cellSize);
                canvas.drawBitmap(ballBitmap, srcRect, destRect, paint);
            }
        }
        // Draw game state.
        if (gameState != GAME_STATE_PLAY) {
            // A translucent black layer dims the whole frame before the end message is centred on
            // the screen.
            canvas.drawColor(0xC0000000);
            var message = "";
            paint.setTextSize(textSize);
            if (gameState == GAME_STATE_OVER) {
                paint.setColor(Color.RED);
                message = gameOverText;
            } else { // Game completed.
                paint.setColor(Color.GREEN);
                message = levelText + " " + level + " " + completedText;
            }
            canvas.drawText(message, screenWidth / 2, screenHeight / 2, paint);
        }
    }

    /**
     * Called after time drops or a brick is removed. The round is over when timeLeft is 0, and
     * otherwise completed once no brick is left in the grid. Completion adds 10 points per
     * remaining time unit (12 units give 120), shows them at the top centre of the board and
     * zeroes timeLeft. While any brick remains, nothing changes.
     */
    static public void updateGameState() {
        if (timeLeft == 0) {
            gameState = GAME_STATE_OVER;
            stateCounter = 0;
            return;
        }
        for (var j = 0; j < STAGE_SIZE; ++j) {
            for (var i = 0; i < STAGE_SIZE; ++i) {
                if (grid[j][i] != 0) {
                    return;
                }
            }
        }
        gameState = GAME_STATE_COMPLETED;
        stateCounter = 0;
        if (timeLeft != 0) {
            score += 10 * timeLeft;
            addFloatText(boardWidth / 2, cellSize * 4,
                    endBonusText + " +" + (10 * timeLeft) + "!", Color.GREEN);
            timeLeft = 0;
        }
    }

    /**
     * Puts a ball in the first free slot, one row above the bat, moving up and randomly left or
     * right. A direction of -1 starts it over the left end, 1 over the right end, and anything
     * else near the middle. Nothing happens when all BALLS_MAX slots are in use.
     */
    static public void spawnBall(int direction) {
        for (var i = 0; i < BALLS_MAX; ++i) {
            if (balls[i].x == -1) {
                if (direction == -1) {
                    balls[i].x = batX + cellSize / 2;
                } else if (direction == 1) {
                    balls[i].x = batX + cellSize / 2 + batSize * cellSize;
                } else {
                    balls[i].x = batX + ((batSize + 1) / 2) * cellSize;
                }
                // Align the ball to the grid.
                balls[i].x = (int) balls[i].x / cellSize * cellSize;
                // x was just snapped down to a whole cell, and this row is a whole cell above
                // batY, so the exact alignment and bat tests in update can match. Example with
                // cellSize 20, batX 130, batSize 3 and direction 0: 130 + 2 * 20 = 170 snaps to
                // 160.
                balls[i].y = batY - cellSize;
                ballVelocities[i].x = cellSize * 0.25f * (random.nextInt(2) != 0 ? 1 : -1);
                ballVelocities[i].y = -cellSize * 0.25f;
                break;
            }
        }
    }

    /**
     * Uses the first slot whose timer is 0 and starts it at 50; when all FLOAT_TEXT_MAX slots are
     * busy the text is dropped. x and y are play-area pixels, with x as the text's centre under
     * the paint's centre alignment.
     */
    static public void addFloatText(int x, int y, String text, int color) {
        for (var i = 0; i < FLOAT_TEXT_MAX; ++i) {
            if (floatTextTimers[i] == 0) {
                floatTexts[i] = text;
                floatTextPos[i].x = x;
                floatTextPos[i].y = y;
                floatTextTimers[i] = 50;
                floatTextColors[i] = color;
                break;
            }
        }
    }

    /**
     * Gives spark i a speed between a 32nd and a 16th of a cell per update and a random x across
     * the board. With yZero it starts at the top of the play area, otherwise anywhere in its
     * height. The last two lines convert both values to screen pixels.
     */
    static public void resetSpark(int i, boolean yZero) {
        sparkSpeed[i] = cellSize / 32f + random.nextFloat() * (cellSize / 16f - cellSize / 32f);
        sparkPos[i * 2] = random.nextFloat() * (boardWidth - 1);
        if (yZero) {
            sparkPos[i * 2 + 1] = 0;
        } else {
            sparkPos[i * 2 + 1] = random.nextFloat() * (playHeight - 1);
        }
        sparkPos[i * 2] += boardLeft + cellSize;
        sparkPos[i * 2 + 1] += cellSize * 4;
    }

    /**
     * Draws the brick bitmap of color index cellColor with its top-left corner at screen pixel (x,
     * y).
     */
    static public void drawCell(Canvas canvas, int x, int y, int cellColor) {
        canvas.drawBitmap(
                brickBitmaps[cellColor],
                new Rect(0, 0, cellSize, cellSize),
                new Rect(x, y, x + cellSize, y + cellSize),
                paint);
    }

    /**
     * The same cell at column gridX and row gridY, from the screen top and offsetX pixels from the
     * left, as drawFlashCell places it.
     */
    static public void drawCell(Canvas canvas, int gridX, int gridY, int cellColor, int offsetX) {
        drawCell(canvas, offsetX + gridX * cellSize, gridY * cellSize, cellColor);
    }

    /**
     * Draws a cell at a grid position counted from offsetX and the screen top. It then covers the
     * cell with black at a random alpha from 0 to 63, so frame cells vary in shade. A temporary
     * cellSize bitmap is created on each call.
     */
    static public void drawFlashCell(Canvas canvas, int gridX, int gridY,
                                     int color, int offsetX) {
        int x = offsetX + gridX * cellSize;
        int y = gridY * cellSize;
        drawCell(canvas, x, y, color);
        // Darken the cell with a black layer of random alpha.
        var cellBitmap = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
        var flashAlpha = 64;
        cellBitmap.eraseColor(random.nextInt(flashAlpha) << 24);
        canvas.drawBitmap(cellBitmap, new Rect(0, 0, cellSize, cellSize),
                new Rect(x, y, x + cellSize, y + cellSize), paint);
    }

    /**
     * Returns true and removes the brick when grid cell (gridX, gridY) holds one, and returns
     * false for an empty or out-of-range cell. The removed brick becomes a falling bonus with
     * 1-in-10 odds, otherwise a falling brick of its color, starting at the cell's play-area
     * position. With no free slot the brick still vanishes and no falling item appears.
     */
    static public boolean hitBrick(int gridX, int gridY) {
        // Check a hit and remove a brick.
        if (gridX >= 0 && gridX < STAGE_SIZE && gridY >= 0 && gridY < STAGE_SIZE) {
            if (grid[gridY][gridX] != 0) {
                // Spawn a bonus or a brick depending a random.
                if (random.nextInt(10) == 0) {
                    // Find a free slot.
                    for (var k = 0; k < BRICKS_MAX; ++k) {
                        if (fallingBonusTypes[k] == 0) {
                            // Bonus types are 1 to BONUS_TYPES, keeping 0 free as the empty-slot
                            // marker.
                            fallingBonusTypes[k] = 1 + random.nextInt(BONUS_TYPES);
                            fallingBonusPos[k].x = gridX * cellSize;
                            fallingBonusPos[k].y = gridY * cellSize;
                            break;
                        }
                    }
                } else {
                    // Find a free slot.
                    for (var k = 0; k < BRICKS_MAX; ++k) {
                        if (fallingBricks[k] == 0) {
                            fallingBricks[k] = grid[gridY][gridX];
                            fallingBrickPos[k].x = gridX * cellSize;
                            fallingBrickPos[k].y = gridY * cellSize;
                            break;
                        }
                    }
                }
                // Remove the brick from the grid.
                grid[gridY][gridX] = 0;
                // Checked after each removal, so clearing the last brick completes the round at
                // once.
                updateGameState();
                return true;
            }
        }
        return false;
    }

}
