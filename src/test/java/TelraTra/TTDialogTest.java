/*
 * Checks how TTDialog turns a Properties set into input fields and a command line. build fills a
 * set of fields of different types before each test and creates the dialog on the event thread;
 * close disposes of it. displayDialog blocks while the modal dialog is open, so show calls it
 * through invokeLater and stores its answer in confirmed. Tests poll confirmed until it is no
 * longer null. Text fields are found by a depth-first walk, so their indexes follow the layout
 * order.
 */
package TelraTra;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static TelraTra.TestWindows.*;
import static org.junit.Assert.*;

/**
 * The rules of the parameter dialog, built from a Properties set as TTGUI.runProgram builds it.
 */
public class TTDialogTest {

    private Properties setup;
    private TTDialog dialog;
    /**
     * The value is written on the event thread and read on the test thread; null means
     * displayDialog has not returned yet.
     */
    private final AtomicReference<Boolean> confirmed = new AtomicReference<>();

    @Before
    public void build() {
        setup = new Properties();
        String[] pairs = {
            "Title", "Options", "CLIPrefix", "run", "CLISuffix", "end",
            "FieldList", "verbose, file,mask,,level,depth,broken,odd",
            "verbose.CLIOption", "-v", "verbose.ArgCnt", "0", "verbose.DialogName", "Verbose",
            "verbose.Type", "Boolean", "verbose.Default", "true",
            "file.CLIOption", "-f", "file.ArgCnt", "1", "file.DialogName", "File",
            "file.Type", "String", "file.Required", "true", "file.Default", "x.txt",
            "mask.CLIOption", "-m", "mask.ArgCnt", "1", "mask.DialogName", "Mask",
            "mask.Type", "Binary", "mask.Default", "0x5F",
            "level.CLIOption", "-l", "level.ArgCnt", "1", "level.DialogName", "Level",
            "level.Type", "Selection", "level.Selection", "low,Medium,high", "level.Default", "MEDIUM",
            "depth.CLIOption", "-d", "depth.ArgCnt", "1", "depth.DialogName", "Depth", "depth.Type", "Decimal",
            "broken.CLIOption", "-b", "broken.DialogName", "Broken", "broken.Type", "String",
            "broken.Default", "left out",
            // No Type is named "boolean": the field gets no input and stays out of the command line
            "odd.CLIOption", "-o", "odd.ArgCnt", "0", "odd.DialogName", "Odd", "odd.Type", "boolean",
            "odd.Default", "true"
        };
        for (int i = 0; i < pairs.length; i += 2) {
            setup.setProperty(pairs[i], pairs[i + 1]);
        }
        // Swing components are created on the event thread.
        onEdt(() -> dialog = new TTDialog(setup));
    }

    @After
    public void close() {
        onEdt(dialog::dispose);
    }

    private void show() {
        SwingUtilities.invokeLater(() -> confirmed.set(dialog.displayDialog()));
        waitFor("the dialog", dialog::isShowing);
    }

    private List<JTextField> textFields() {
        List<JTextField> ret = new ArrayList<>();
        collect(dialog, ret);
        return ret;
    }

    private void collect(java.awt.Container c, List<JTextField> into) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTextField) {
                into.add((JTextField) child);
            } else if (child instanceof java.awt.Container) {
                collect((java.awt.Container) child, into);
            }
        }
    }

    @Test
    public void okBuildsTheCommandLine() {
        assertEquals("Options", dialog.getTitle());
        // The empty entry in FieldList is dropped and the space before "file" is trimmed, which
        // puts broken, which has no ArgCnt, at index 5.
        assertNull("a field without ArgCnt is left out", dialog.getFieldNames()[5]);

        show();
        press(dialog, "Ok");
        waitFor("Ok", () -> confirmed.get() != null);

        assertTrue(confirmed.get());
        // The command starts with a space, then the prefix. The Boolean true adds "-v" with no
        // argument. 0x5F becomes 101 followed by 1111. The default MEDIUM matches the choice
        // "Medium" regardless of case. depth has no default, and broken and odd are left out, so
        // the suffix follows.
        assertEquals(" run -v -f x.txt -m 1011111 -l Medium end", dialog.getCLIString());
    }

    @Test
    public void emptyRequiredFieldKeepsTheDialogOpen() {
        // Index 0 is the File field, which is the field marked Required.
        onEdt(() -> textFields().get(0).setText(""));
        show();
        press(dialog, "Ok");
        press(waitDialog("Value(s) missing"), "OK");
        waitFor("the message closed", () -> showing("Value(s) missing") == null);

        assertTrue(dialog.isShowing());
        // Ok on an empty required field shows the message, leaves the dialog open and builds no
        // command line.
        assertNull(dialog.getCLIString());

        press(dialog, "Cancel");
        waitFor("Cancel", () -> confirmed.get() != null);
        assertFalse(confirmed.get());
    }

    @Test
    public void decimalAndBinaryFieldsRefuseOtherCharacters() {
        JTextField mask = textFields().get(1);
        JTextField depth = textFields().get(2);

        onEdt(() -> {
            depth.setText("-12");
            depth.setText("12a");
            mask.setText("0x1f");
            mask.setText("0x1g");
        });
        // A setText the field refuses leaves the previous text. Decimal input allows a minus sign,
        // and Binary input allows 0x hex.
        assertEquals("-12", depth.getText());
        assertEquals("0x1f", mask.getText());

        onEdt(() -> {
            mask.setText("101");
            mask.setText("102");
        });
        // Without the 0x prefix the field accepts only binary digits, so "102" is refused.
        assertEquals("101", mask.getText());
    }

    @Test
    public void binaryFieldStatusCountsBits() {
        JTextField mask = textFields().get(1);
        JLabel stats = (JLabel) dialog.getContentPane().getComponent(2);

        show();
        onEdt(mask::requestFocus);
        waitFor("focus on the binary field", mask::isFocusOwner);
        onEdt(() -> mask.setCaretPosition(3));
        // Caret 3 in "0x5F" sits after the digit 5, which the label reports as bits 4-7. The total
        // of 7 is the length of 1011111.
        assertEquals("Total bits: 7 Editing bit range [ 4-7 ]", stats.getText());

        press(dialog, "Cancel");
        waitFor("Cancel", () -> confirmed.get() != null);
    }
}
