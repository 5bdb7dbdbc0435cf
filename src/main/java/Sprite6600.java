/*
 * Boarder sprite that draws 26 by 37 pixel frames of a strip image through the controller's
 * drawBoard.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite6600 extends Boarder {
    Image image = null;
    int lastFrame = -1;


    public final void paintSprite(Graphics g, int x, int y, int frame) {
        if (frame != this.lastFrame) {
            this.lastFrame = frame;
        }
        ArcticController.instance.drawBoard(g, this.image, x, y, frame, 26, 37, false);
    }


    public final void startSequence(byte sequence, boolean loop) {
        byte[][] data = null;
        try {
            data = ArcticController.readResourceTable("/b");
            // Entry 0 of "/b" is combined with entry sequence + 1; on failure the previous image
            // stays.
            this.image = ArcticController.buildImage(data[0], data[sequence + 1]);
            System.gc();
        } catch (Throwable ignored) {
        }
    }
}
