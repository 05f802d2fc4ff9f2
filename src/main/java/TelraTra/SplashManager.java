package TelraTra;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;

import javax.swing.Popup;
import javax.swing.PopupFactory;

/**
 * Static functionalities for operating with a single Splash screen.
 */
public class SplashManager {
    public static Popup win = null;
    public static Splash splash = null;
    public static int pcnt_start = 0;
    public static int pcnt_end = 0;

    /**
     * create small splash screen popup centered on the screen
     * 
     * @param splash
     *            component shown in the popup
     */
    private static Popup createSplashScreen(final Component splash) {
        System.out.println("createSplashScreen");
        final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final Point center = ge.getCenterPoint();
        // The size is set first so that getWidth and getHeight below return 200. For a screen
        // centre of (960, 540), the popup corner then lands at (860, 440).
        splash.setSize(200, 200);
        final Dimension d = splash.getPreferredSize();
        System.out.println("Splash size : " + d.toString());
        // The popup stays hidden until show() is called on it. A null owner places it relative to
        // the screen.
        Popup p = PopupFactory.getSharedInstance().getPopup(null, splash,
                center.x - splash.getWidth() / 2, center.y - splash.getHeight() / 2);
        return p;
    }

    /**
     * This replaces any earlier splash and popup held in the static fields.
     */
    public static void initSplash(final String initTxt, final int initProgress) {
        splash = new Splash(initTxt, initProgress);
        win = createSplashScreen(splash);
    }
}
