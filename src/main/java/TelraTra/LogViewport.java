/*
 * A scroll viewport that, while locked, keeps its view scrolled to the bottom whenever the view is
 * resized, as a log display needs. createViewListener installs the custom listener. setLock sets
 * the flag that listener reads on each resize. When unlocked, resizes get the standard JViewport
 * handling.
 */
package TelraTra;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;

import javax.swing.JViewport;

public class LogViewport extends JViewport {
    protected Point last;
    protected boolean lock = false;

    /**
     * Creates a ViewListener that will be attached to instances of LogViewport.
     * When locked, the listener keeps the view scrolled to the bottom on resize.
     */
    protected ViewListener createViewListener() {
        return new LogViewListener(this);
    }

    public void setLock(final boolean lock) {
        this.lock = lock;
    }

    static class LogViewListener extends ViewListener {
        private final LogViewport viewport;

        LogViewListener(final LogViewport viewport) {
            // ViewListener is an inner class of JViewport, so its constructor needs an enclosing
            // instance, supplied here as the viewport itself.
            viewport.super();
            this.viewport = viewport;
        }

        public void componentResized(final ComponentEvent ce) {
            final Point xy = new Point(0, 0);
            if (!viewport.lock) {
                super.componentResized(ce);
            } else {
                final Dimension cSize = viewport.getView().getSize();
                final Rectangle viewRect = viewport.getViewRect();
                xy.x = viewRect.x;
                // Puts the bottom edge of the visible area at the bottom of the view, e.g. view
                // height 500 and visible height 200 give y = 300; x keeps the current horizontal
                // scroll.
                xy.y = cSize.height - viewRect.height;
                viewport.setViewPosition(xy);
                viewport.revalidate();
            }
        }
    }
}
