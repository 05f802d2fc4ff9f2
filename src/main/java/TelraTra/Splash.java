/*
 * A splash panel that shows an info text, a progress bar and, optionally, a title label beneath
 * them, stacked in one column. updateSplash stores the percentage in this panel and repaints the
 * bar. The bar's paint method reads that percentage back from the Splash it was given. The
 * constructors set the texts before initPanel adds the components.
 */
package TelraTra;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;

public class Splash extends Panel {
    private Label infoLabel = new Label();
    private Label titleLabel = null;
    /**
     * Percentage read by Progress.paint; it is used as given, with no clamping to 0–100.
     */
    private int progress = 0;

    /**
     * The bar keeps a reference to this panel so that paint can read progress.
     */
    private Progress progressBar = new Progress(this);

    public Splash() {
        initPanel();
    }

    public Splash(final String initTxt, final int initProgress) {
        // Field initializers have already created the label and bar, so updateSplash can run
        // before the layout is built.
        updateSplash(initTxt, initProgress);
        initPanel();
    }

    public Splash(final String title, final String initText, final int initProgress) {
        titleLabel = new Label(title);
        updateSplash(initText, initProgress);
        initPanel();
    }

    public void updateSplash(final String txt, final int pct) {
        progress = pct;
        infoLabel.setText(txt);
        progressBar.repaint();
    }

    private void initPanel() {
        final GridBagLayout gbl = new GridBagLayout();
        final GridBagConstraints gbc = new GridBagConstraints();
        setLayout(gbl);
        
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 15, 5, 15);
        gbl.setConstraints(infoLabel, gbc);
        infoLabel.setAlignment(Label.CENTER);
        add(infoLabel);

        // Without a title the bar takes the last row; with one, RELATIVE makes it next-to-last so
        // the title fills the remaining row.
        gbc.gridheight = titleLabel != null ? GridBagConstraints.RELATIVE : GridBagConstraints.REMAINDER;
        gbl.setConstraints(progressBar, gbc);
        progressBar.setForeground(Color.blue);
        add(progressBar);

        if (titleLabel != null) {
            gbc.gridheight = GridBagConstraints.REMAINDER;
            gbl.setConstraints(titleLabel, gbc);
            add(titleLabel);
        }
        
        doLayout();
        System.out.println("Splash::initPanel - preferredSize=" + gbl.preferredLayoutSize(this).toString());
    }

    public Dimension getPreferredSize() {
        final Dimension pref = super.getPreferredSize();
        // Widens the layout's request by 100 pixels, e.g. a layout width of 182 becomes 282.
        pref.width += 100;
        return pref;
    }

    static class Progress extends Canvas {
        private Dimension siz;
        private final Splash splash;

        public Progress(final Splash splash) {
            this.splash = splash;
            // Fixed 152x22 is both the preferred and minimum size; the horizontal fill can still
            // stretch it wider.
            this.siz = new Dimension(152, 22);
        }

        /**
         * drawing functionalities that draws rectangular progressbar
         * 
         * @param g
         *            graphics component that is used for drawing
         */
        public void paint(final Graphics g) {

            System.out.println("Progress::paint - painting progressbar");
            // Clears the whole canvas, then draws a one-pixel red frame inside its bounds.
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(Color.red);
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
            g.setColor(getForeground());
            // Fill width is the inner width scaled by the percentage, multiplied before dividing
            // so integer math does not truncate to zero, e.g. width 152 gives inner 150 and 40%
            // gives 150*40/100 = 60 pixels.
            g.fillRect(1, 1, (getWidth() - 2) * splash.progress / 100, getHeight() - 2);
        }
        
        /**
         * return the initial size for the progressbar
         * 
         * @return the preferred size of the progressbar
         */
        public Dimension getPreferredSize() {
            return siz;
        }
        
        /**
         * return the minimal size for the progressbar
         * 
         * @return the same size as the preferred size
         */
        public Dimension getMinimumSize() {
            return getPreferredSize();
        }
        
    }
}
