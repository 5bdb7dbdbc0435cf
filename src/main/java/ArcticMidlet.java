/*
 * MIDlet lifecycle base: on first start it builds the controller through the subclass factory and
 * starts it; on pause it stops music, saves progress and pauses the controller.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class ArcticMidlet extends MIDlet {
    static ArcticMidlet instance = null;
    static ArcticController controller = null;
    boolean started = false;

    public ArcticMidlet() {
        instance = this;
    }

    protected final void startApp() {
        // The flag stops a resume from building a second controller.
        if (!this.started) {
            controller = createController(Display.getDisplay(this));

            controller.start();

            this.started = true;
        }

    }

    protected final void pauseApp() {
        controller.stopMusic();
        ArcticController.saveProgress();
        controller.pause();
    }

    protected final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }


    public abstract ArcticController createController(Display display);
}
