package TelraTra;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import static org.junit.Assert.fail;

/**
 * Test helpers: modal dialogs block their caller, so tests open them on the event thread and
 * press their buttons from the test thread.
 */
public class TestWindows {

    public static void onEdt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * The first showing dialog with this title.
     */
    public static Dialog showing(String title) {
        for (Window w : Window.getWindows()) {
            if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
                return (Dialog) w;
            }
        }
        return null;
    }

    public static Dialog waitDialog(String title) {
        waitFor("dialog '" + title + "'", () -> showing(title) != null);
        return showing(title);
    }

    /**
     * The first component of the type, depth first; with text, the button that shows it.
     */
    public static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks later on the event thread, since the click may itself open a modal dialog.
     */
    public static void press(Container root, String text) {
        AbstractButton b = find(root, AbstractButton.class, text);
        if (b == null) {
            fail("No button '" + text + "'");
        }
        SwingUtilities.invokeLater(b::doClick);
    }
}
