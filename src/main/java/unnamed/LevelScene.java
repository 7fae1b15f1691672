/*
 * Runs one level of a territory-claiming game on a grid of CELL-px cells stored row by row in
 * grid. start builds the field and update places the fireballs and grey blocks, so start must come
 * first. After that, pollEvent advances play once a tick and render draws it; render also advances
 * the death animation that pollEvent waits on. The hero's moves turn open cells into trail, and
 * stepping back onto claimed ground runs claim, which flood-fills from the red fireballs to decide
 * what stays open. Rewards and the level's points go into GameScreen's static fields, which this
 * scene shares with the rest of the game.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scene 2, one level. The hero claims the field cell by cell: claimed cells are safe, on open
 * cells the hero leaves a trail, and back on a claimed cell the trail is claimed together with
 * every open region that holds no red fireball. 75 % claimed wins the level.
 */
public final class LevelScene {

    /** Cell size in px. The field is 240 px wide and the screen height less the strip tall. */
    public static final int CELL = 8;
    /**
     * Height in px of the text strip below the field; start takes it off the screen height before
     * dividing into rows.
     */
    public static final int STRIP = 24;
    /**
     * Cell states held in grid; OPEN is the zero value, so a newly allocated grid is all open
     * until start claims the ring.
     */
    public static final byte OPEN = 0;
    public static final byte CLAIMED = 1;
    public static final byte TRAIL = 2;
    /**
     * Fireball kinds held in ballKind; RED is the only kind that kills and the only one that keeps
     * a region open in claim.
     */
    public static final int RED = 0;
    public static final int GREEN = 1;
    public static final int BLUE = 2;
    /** Crystals from a blue fireball or a grey block. */
    public static final int CRYSTALS = 100;
    /** Frames the death shows before pollEvent reports it. */
    public static final int DEATH_FRAMES = 20;
    /** Ticks of invincibility after key 0. */
    public static final int INVINCIBLE_TICKS = 100;

    /**
     * 0 during play; from the win on, the number of ticks since the win.
     */
    public int status;
    /**
     * Zero-based level index; render shows it as level / 5 + 1 and level % 5 + 1, so level 7 reads
     * 2-3.
     */
    public int level;
    public int cols;
    public int rows;
    /**
     * Cell states indexed y * cols + x; the outer ring stays CLAIMED, which keeps every neighbour
     * lookup from an open cell inside the array.
     */
    public byte[] grid;
    /** Claimed cells inside the outer ring, and all cells inside it. */
    public int claimed;
    public int inner;
    public int heroX;
    public int heroY;
    /**
     * Counts TRAIL cells laid since the last claim; moveHero runs claim only when it is above
     * zero.
     */
    public int trailLength;
    /** Fireball centres in px, their 1 px steps on each axis, kinds, and whether they are left. */
    public int[] ballX;
    public int[] ballY;
    public int[] ballDX;
    public int[] ballDY;
    public int[] ballKind;
    public boolean[] ballAlive;
    /** Cell of each grey block, -1 once it has given its item. */
    public int[] greyCell;
    /**
     * Pixels each fireball moves per tick; red fireballs add offset to it.
     */
    public int speed;
    public int offset;
    /**
     * Ticks of invincibility left, counted down in pollEvent; invincibleUsed lets key 0 start it
     * only once for this scene object.
     */
    public int invincible;
    public boolean invincibleUsed;
    /** 0 while alive, 1 to DEATH_FRAMES while the death shows, -1 once it has been reported. */
    public int deathTimer;
    /**
     * Counts render calls and drives the hero's walking pose.
     */
    public int frame;
    private Image hero;
    private Random random;

    public LevelScene() {
        random = new Random();
    }

    /**
     * Builds the field of the given level: the outer ring of cells is claimed, the rest is open,
     * and the hero stands in the middle of the top edge.
     */
    public final void start(int level, int screenHeight) {
        this.level = level;
        // With a 240 px screen cols is 30, and a 320 px screen gives rows (320 - 24) / 8 = 37.
        cols = GameCanvas.screenWidth / CELL;
        rows = (screenHeight - STRIP) / CELL;
        grid = new byte[cols * rows];
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                if (x == 0 || y == 0 || x == cols - 1 || y == rows - 1) {
                    grid[y * cols + x] = CLAIMED;
                }
            }
        }
        // inner counts the cells inside the ring, 28 * 35 = 980 for the sizes above, and is the
        // divisor of the claimed percentage.
        inner = (cols - 2) * (rows - 2);
        claimed = 0;
        heroX = cols / 2;
        // Row 0 belongs to the claimed ring, so the hero starts on safe ground.
        heroY = 0;
    }

    /**
     * Places the fireballs and the grey blocks at random on open cells below the top rows: one red
     * fireball more every five levels, a green and a blue one on even levels, two to four grey
     * blocks.
     */
    public final void update() {
        // Level 5 gives two reds. On an even level the two extra slots go to index reds (green)
        // and reds + 1 (blue), so level 4 has one red, one green and one blue.
        int reds = 1 + level / 5;
        int count = reds + (level % 2 == 0 ? 2 : 0);
        ballX = new int[count];
        ballY = new int[count];
        ballDX = new int[count];
        ballDY = new int[count];
        ballKind = new int[count];
        ballAlive = new boolean[count];
        for (int i = 0; i < count; i++) {
            int cell = randomOpenCell();
            // Centre of the picked cell: column cell % cols and row cell / cols, each times 8 plus
            // 4.
            ballX[i] = cell % cols * CELL + CELL / 2;
            ballY[i] = cell / cols * CELL + CELL / 2;
            // Each axis step is -1 or +1, so every fireball starts moving diagonally.
            ballDX[i] = random.nextInt(2) * 2 - 1;
            ballDY[i] = random.nextInt(2) * 2 - 1;
            ballKind[i] = i < reds ? RED : (i == reds ? GREEN : BLUE);
            ballAlive[i] = true;
        }
        // level % 3 ranges from 0 to 2, giving two to four grey blocks.
        greyCell = new int[2 + level % 3];
        for (int i = 0; i < greyCell.length; i++) {
            greyCell[i] = randomOpenCell();
        }
        // Rises by one every ten levels: 2 for levels 0 to 9, 3 for 10 to 19.
        speed = 2 + level / 10;
    }

    /**
     * Picks a row from 3 to rows - 2 and a column from 1 to cols - 2, inside the ring and clear of
     * the hero's start row. It reads no cell state, so it relies on the inside still being all
     * open when update calls it.
     */
    private int randomOpenCell() {
        return (3 + random.nextInt(rows - 4)) * cols + 1 + random.nextInt(cols - 2);
    }

    /**
     * Loads the hero's sheet only when it is not already held; on failure hero stays null and the
     * error is printed.
     */
    public final void setup() {
        if (hero == null) {
            try {
                hero = Image.createImage("/zhujue.png");
            } catch (IOException e) {
                System.out.println("getImage err: /zhujue.png");
            }
        }
    }

    public final void release() {
        hero = null;
    }

    /**
     * A new visit starts the level's points and percentage from zero; a rebuild after a lost
     * attempt does not call this and keeps them.
     */
    public final void finish() {
        GameScreen.stars = 0;
        GameScreen.targetCount = 0;
    }

    public final void begin() {
        status = 0;
    }

    /**
     * True from deathTimer 1 up to DEATH_FRAMES - 1, the span in which render advances the death.
     */
    public final boolean isDone() {
        return deathTimer > 0 && deathTimer < DEATH_FRAMES;
    }

    /**
     * Extra px per tick that applies only to red fireballs.
     */
    public final void setOffset(int n) {
        offset = n;
    }

    /**
     * One tick of play. Returns 10 once, when the death has shown, and 0 otherwise.
     */
    public final int pollEvent() {
        // render has counted the death up to DEATH_FRAMES; setting -1 makes this report happen
        // only once.
        if (deathTimer >= DEATH_FRAMES) {
            deathTimer = -1;
            return 10;
        }
        // While the death is still showing, or after it has been reported, nothing moves.
        if (deathTimer != 0) {
            return 0;
        }
        // After the win nothing moves; status only counts the ticks since it.
        if (status > 0) {
            status++;
            return 0;
        }
        int key = GameCanvas.getLastKey();
        // Key 48 works only with a bought invincibility level; a held key repeats this check each
        // tick, but invincibleUsed stops a second start.
        if (key == 48 && GameScreen.invincibleLevel > 0 && !invincibleUsed) {
            invincibleUsed = true;
            invincible = INVINCIBLE_TICKS;
        }
        if (invincible > 0) {
            invincible--;
        }
        // The shop's 200 % speed sets speedLevel to 3.
        int steps = GameScreen.speedLevel == 3 ? 2 : 1;
        for (int i = 0; i < steps; i++) {
            moveHero(key);
        }
        // Each fireball first checks touch where it stands, then steps and checks ballSpeed more
        // times. A red one at speed 2 with offset 3 moves 5 px with 6 checks. The loop stops once
        // the ball is taken or the hero dies.
        for (int i = 0; i < ballX.length; i++) {
            int ballSpeed = ballKind[i] == RED ? speed + offset : speed;
            for (int k = 0; k <= ballSpeed && ballAlive[i] && deathTimer == 0; k++) {
                if (k > 0) {
                    stepBall(i);
                }
                touch(i);
            }
        }
        // Integer percentage of the inner cells: with 980 inner cells, 735 claimed gives 75 and
        // wins. A death in the same tick blocks the win.
        int percent = claimed * 100 / inner;
        if (percent >= 75 && deathTimer == 0) {
            // targetCount is capped at 99 even when every cell is claimed.
            GameScreen.targetCount = percent > 99 ? 99 : percent;
            status = 1;
        }
        return 0;
    }

    /**
     * Keys -1 to -4, or 2, 8, 4 and 6, move one cell up, down, left or right. The hero never
     * steps onto its own trail.
     */
    private void moveHero(int key) {
        int nx = heroX;
        int ny = heroY;
        switch (key) {
        case -1:
        case 50:
            ny--;
            break;
        case -2:
        case 56:
            ny++;
            break;
        case -3:
        case 52:
            nx--;
            break;
        case -4:
        case 54:
            nx++;
            break;
        default:
            return;
        }
        // A move off the grid or onto the trail leaves the hero where it is and claims nothing.
        if (nx < 0 || ny < 0 || nx >= cols || ny >= rows || grid[ny * cols + nx] == TRAIL) {
            return;
        }
        heroX = nx;
        heroY = ny;
        // An open cell becomes trail under the hero, which is how touch finds the hero.
        if (grid[ny * cols + nx] == OPEN) {
            grid[ny * cols + nx] = TRAIL;
            trailLength++;
        } else if (trailLength > 0) {
            claim();
        }
    }

    /**
     * Claims the trail and every open region that no red fireball can reach, adds the claimed
     * cells to the level's points, and pays out the fireballs and grey blocks enclosed.
     */
    private void claim() {
        int gained = 0;
        // reached is set before each push, so every cell is pushed at most once and a stack of
        // grid.length cannot overflow.
        int[] stack = new int[grid.length];
        boolean[] reached = new boolean[grid.length];
        int top = 0;
        // Trail cells turn claimed first, so they act as walls for the fill below.
        for (int i = 0; i < grid.length; i++) {
            if (grid[i] == TRAIL) {
                grid[i] = CLAIMED;
                gained++;
            }
        }
        trailLength = 0;
        // Seeds the fill with the cell of each live red fireball that is still open.
        for (int i = 0; i < ballX.length; i++) {
            int cell = cellOf(ballX[i], ballY[i]);
            if (ballAlive[i] && ballKind[i] == RED && grid[cell] == OPEN && !reached[cell]) {
                reached[cell] = true;
                stack[top++] = cell;
            }
        }
        // Depth-first fill over open cells through the left, right, up and down neighbours. Open
        // cells never lie on the ring, so cell ± 1 and cell ± cols stay inside the array.
        while (top > 0) {
            int cell = stack[--top];
            int[] next = {cell - 1, cell + 1, cell - cols, cell + cols};
            for (int j = 0; j < 4; j++) {
                if (grid[next[j]] == OPEN && !reached[next[j]]) {
                    reached[next[j]] = true;
                    stack[top++] = next[j];
                }
            }
        }
        // Every open cell the fill missed lies in a region without a red fireball and is claimed;
        // with no red seed at all, the whole open field goes.
        for (int i = 0; i < grid.length; i++) {
            if (grid[i] == OPEN && !reached[i]) {
                grid[i] = CLAIMED;
                gained++;
            }
        }
        claimed += gained;
        // The same count feeds claimed, for the percentage, and the level's points.
        GameScreen.stars += gained;
        // Green and blue fireballs whose cell is now claimed are collected, the same reward as
        // touching them.
        for (int i = 0; i < ballX.length; i++) {
            if (ballAlive[i] && ballKind[i] != RED && grid[cellOf(ballX[i], ballY[i])] == CLAIMED) {
                ballAlive[i] = false;
                collect(ballKind[i]);
            }
        }
        for (int i = 0; i < greyCell.length; i++) {
            if (greyCell[i] >= 0 && grid[greyCell[i]] == CLAIMED) {
                greyCell[i] = -1;
                // Each enclosed grey block pays one reward, green or blue with even odds, and is
                // marked -1 so it pays only once.
                collect(random.nextInt(2) == 0 ? GREEN : BLUE);
            }
        }
    }

    /**
     * GREEN adds one attempt, up to maxAttempts; any other kind adds CRYSTALS to money.
     */
    private void collect(int kind) {
        if (kind == GREEN) {
            if (GameScreen.attempts < GameScreen.maxAttempts) {
                GameScreen.attempts++;
            }
        } else {
            GameScreen.money += CRYSTALS;
        }
    }

    /**
     * Maps a px position to its cell index: px 100, 44 gives column 12 and row 5, so index 5 * 30
     * + 12 = 162 with 30 columns.
     */
    private int cellOf(int px, int py) {
        return py / CELL * cols + px / CELL;
    }

    /**
     * One px diagonally, turning back on each axis that would enter a claimed cell.
     */
    private void stepBall(int i) {
        // Each axis is tested alone first, so a flat wall turns back only one axis: a ball moving
        // right into a claimed column flips DX and keeps DY.
        if (grid[cellOf(ballX[i] + ballDX[i], ballY[i])] == CLAIMED) {
            ballDX[i] = -ballDX[i];
        }
        if (grid[cellOf(ballX[i], ballY[i] + ballDY[i])] == CLAIMED) {
            ballDY[i] = -ballDY[i];
        }
        // A corner met only on the diagonal flips both axes.
        if (grid[cellOf(ballX[i] + ballDX[i], ballY[i] + ballDY[i])] == CLAIMED) {
            ballDX[i] = -ballDX[i];
            ballDY[i] = -ballDY[i];
        }
        // After the flips the ball moves only if the new diagonal cell is not claimed; otherwise
        // it stays put this step, so it never enters claimed ground.
        if (grid[cellOf(ballX[i] + ballDX[i], ballY[i] + ballDY[i])] != CLAIMED) {
            ballX[i] += ballDX[i];
            ballY[i] += ballDY[i];
        }
    }

    /**
     * The hero on open ground stands on its trail, so a fireball on a trail cell touches either.
     * A red one kills unless the hero is invincible; a green or blue one is taken.
     */
    private void touch(int i) {
        // Only a ball standing on a trail cell can touch the hero.
        if (grid[cellOf(ballX[i], ballY[i])] != TRAIL) {
            return;
        }
        if (ballKind[i] != RED) {
            ballAlive[i] = false;
            collect(ballKind[i]);
        } else if (invincible == 0) {
            // deathTimer 1 starts the death; render counts it up and pollEvent reports it at
            // DEATH_FRAMES.
            deathTimer = 1;
        }
    }

    /**
     * Draws the field, the grey blocks, the fireballs, the hero and the strip with the level, the
     * lives, the crystals and the claimed percentage. The death moves on here, one step a frame.
     */
    public final void render(Graphics g, int n) {
        // The death advances once per drawn frame, so pollEvent reports it only after DEATH_FRAMES
        // frames have been drawn.
        if (isDone()) {
            deathTimer++;
        }
        frame++;
        for (int y = 0; y < rows; y++) {
            int x = 0;
            // Joins each run of equal cells in a row into one fillRect: a row of 1 claimed, 28
            // open and 1 claimed cell takes three fills.
            while (x < cols) {
                int start = x;
                byte state = grid[y * cols + x];
                while (x < cols && grid[y * cols + x] == state) {
                    x++;
                }
                g.setColor(state == CLAIMED ? 0x2050A0 : (state == TRAIL ? 0xFFE000 : 0x000000));
                g.fillRect(start * CELL, y * CELL, (x - start) * CELL, CELL);
            }
        }
        g.setColor(0x808080);
        for (int i = 0; i < greyCell.length; i++) {
            if (greyCell[i] >= 0) {
                g.fillRect(greyCell[i] % cols * CELL, greyCell[i] / cols * CELL, CELL, CELL);
            }
        }
        for (int i = 0; i < ballX.length; i++) {
            if (ballAlive[i]) {
                g.setColor(ballKind[i] == RED ? 0xFF2000
                        : (ballKind[i] == GREEN ? 0x00E000 : 0x40A0FF));
                g.fillArc(ballX[i] - 4, ballY[i] - 4, 8, 8, 0, 360);
            }
        }
        int hx = heroX * CELL + CELL / 2;
        int hy = heroY * CELL + CELL / 2;
        // The hero steps through the three cells that the loading screen draws; while invincible
        // it blinks.
        if (invincible % 4 < 2) {
            // The pose changes every second frame and cycles through three source regions of the
            // sheet.
            int pose = frame / 2 % 3;
            g.drawRegion(hero, pose == 0 ? 44 : (pose == 1 ? 62 : 81), 0,
                    pose == 0 ? 16 : (pose == 1 ? 18 : 19), 16, 0, hx, hy,
                    Graphics.HCENTER | Graphics.VCENTER);
        }
        int fieldHeight = rows * CELL;
        if (deathTimer > 0) {
            g.setColor(0xFF0000);
            // A red circle around the hero grows by 2 px of radius per death frame, with the fail
            // text over the field.
            g.drawArc(hx - deathTimer * 2, hy - deathTimer * 2, deathTimer * 4, deathTimer * 4,
                    0, 360);
            GameText.drawOutlinedText(g, "失败", GameCanvas.screenWidth / 2, fieldHeight / 2, 17,
                    0, 0xFF0000);
        }
        if (status > 0) {
            GameText.drawOutlinedText(g, "过关!", GameCanvas.screenWidth / 2, fieldHeight / 2, 17,
                    0, 0xFFFFFF);
        }
        // The strip covers everything below the field, down to the bottom of the screen.
        g.setColor(0);
        g.fillRect(0, fieldHeight, GameCanvas.screenWidth, GameCanvas.screenHeight - fieldHeight);
        g.setColor(0xFFFFFF);
        g.setFont(GameText.defaultFont);
        g.drawString("关卡" + (level / 5 + 1) + "-" + (level % 5 + 1) + " 生命"
                + GameScreen.attempts + " 水晶" + GameScreen.money, 4, fieldHeight + 4,
                Graphics.LEFT | Graphics.TOP);
        // The same integer percentage that pollEvent tests against 75.
        g.drawString(claimed * 100 / inner + "%", GameCanvas.screenWidth - 4, fieldHeight + 4,
                Graphics.RIGHT | Graphics.TOP);
    }
}
