/*
 * Entry point of the application. It builds the splash screen at construction, starts its loader
 * thread and shows it on the first start, and cancels the game canvas timer when destroyed.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet implements CommandListener {
    public SplashScreen splash;
    public Display display;
    public GameCanvas gameCanvas;
    public boolean started = true;

    public MainMidlet() {
        this.display = Display.getDisplay(this);

        this.splash = new SplashScreen(this);
    }

    /**
     * startApp can run again after a pause. The started flag makes the loader thread start and the
     * splash show only on the first call.
     */
    public final void startApp() throws MIDletStateChangeException {
        if (this.started) {
            this.splash.loaderThread = new Thread(this.splash);
            this.splash.loaderThread.start();
            this.display.setCurrent(this.splash);
            this.started = false;
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        try {
            // gameCanvas or its timer may not exist yet if the app is destroyed during the splash.
            // Any exception is ignored so shutdown can finish.
            this.gameCanvas.timer.cancel();
        } catch (Exception e) {
        }
        System.gc();
    }

    public final void commandAction(Command c, Displayable d) {
    }
}
