/*
 * A Swing action that logs its action command and hands the event to TTCommands.launch, which
 * dispatches by that command string.
 */
package TelraTra;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class TTAction extends AbstractAction {

    public static final String SELECTED_KEY = "Selected";
    public static final String IDENT_KEY = "IDString";

    public void actionPerformed(final ActionEvent ae) {
        System.out.println("TTAction::Received ActionCommand : " + ae.getActionCommand());
        TTCommands.launch(ae);
    }
}
