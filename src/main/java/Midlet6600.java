/*
 * Supplies the MIDlet with a Controller6600 built on its display.
 */
import javax.microedition.lcdui.Display;

public class Midlet6600 extends ArcticMidlet {
    public Midlet6600() {
    }

    public final ArcticController createController(Display d) {
        return new Controller6600(d);
    }
}
