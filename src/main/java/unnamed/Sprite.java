/*
 * Keeps one sprite's frame table, image and current animation step, and draws that step centred at
 * x, y. load or copyFrom must supply cells and image before update or draw, which index
 * cells[animation] directly. setFrame and update only move the step within the chosen animation.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite. The frame data file, read with DataInputStream, holds a short count of
 * animations, then for each a short count of steps, and for each step the cell's x, y, width and
 * height in the image as shorts. draw centres the current step's cell on the position.
 */
public final class Sprite {

    /**
     * Indexed [animation][step][x, y, width, height] of a region in image.
     */
    public short[][][] cells;
    public Image image;
    public int animation;
    public int step;
    public int x;
    public int y;

    public Sprite() {
    }

    /**
     * a and b are the animation and the step to start at. A failure is logged and leaves the
     * sprite without data, as a failed image load leaves its field null elsewhere.
     */
    public final void load(String spriteFile, String imageFile, byte a, byte b) {
        try {
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(spriteFile));
            // Each count sizes its array before its values are read, so the file must hold exactly
            // these shorts in this order.
            cells = new short[dis.readShort()][][];
            for (int i = 0; i < cells.length; i++) {
                cells[i] = new short[dis.readShort()][4];
                for (int j = 0; j < cells[i].length; j++) {
                    for (int k = 0; k < 4; k++) {
                        cells[i][j][k] = dis.readShort();
                    }
                }
            }
            dis.close();
            image = Image.createImage(imageFile);
        } catch (Exception e) {
            // Any read or image error lands here; cells keeps whatever was read before the error.
            System.out.println("getImage err: " + spriteFile);
        }
        // The start animation and step are set even after a failure.
        animation = a;
        step = b;
    }

    /**
     * Shares the other sprite's frame data and image; position, animation and step stay its own.
     */
    public final void copyFrom(Sprite other) {
        cells = other.cells;
        image = other.image;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Selecting another animation restarts it at its first step.
     */
    public final void setFrame(int n) {
        if (n != animation) {
            animation = n;
            step = 0;
        }
    }

    public final void update() {
        // Wraps to step 0 after the animation's last step: with 4 steps, step 3 goes to 0.
        step = (step + 1) % cells[animation].length;
    }

    public final void draw(Graphics g) {
        short[] cell = cells[animation][step];
        g.drawRegion(image, cell[0], cell[1], cell[2], cell[3], 0, x, y,
                Graphics.HCENTER | Graphics.VCENTER);
    }
}
