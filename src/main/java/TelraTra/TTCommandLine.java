/*
 * A command-line panel with a prompt label and a text field that keeps a history of entered lines,
 * browsed with the Up and Down keys. A private keymap binds the arrow keys to CLIAction instances
 * that call cmdHistory. A further CLIAction listens for Enter and records the line through
 * historyHandler. The field's configured Action receives the line as well. hIdx and current are
 * shared by both paths: hIdx of -1 means the user is on their own line, which current holds while
 * older entries are shown.
 */
package TelraTra;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

public class TTCommandLine extends JPanel {
    /**
     * Trimming happens once the size reaches this value, so the history holds at most HISTORY_SIZE
     * - 1 entries, 29 by default.
     */
    public static int HISTORY_SIZE = 30;
    /**
     * Entered commands, newest at index 0.
     */
    private Vector history;
    /**
     * Position in history being shown; -1 means the user's own, not yet entered line.
     */
    private int hIdx;
    private String current;

    private JLabel prompt = new JLabel("<html><b>&nbsp;&gt;</b></html>");
    private JTextField cli = new JTextField();
    private TTAction act;
    static final JTextComponent.KeyBinding[] arrowBindings = { //
            new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "downHistory"), //
            new JTextComponent.KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "upHistory"), //
    };

    public TTCommandLine() {
        final GridBagLayout gbl = new GridBagLayout();
        final GridBagConstraints gbc = new GridBagConstraints();
        setLayout(gbl);
        
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.fill = GridBagConstraints.NONE;
        gbl.setConstraints(prompt, gbc);
        add(prompt);
        
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbl.setConstraints(cli, gbc);
        add(cli);

        // The action is built from the "CommandLine" properties; if none results, the field is
        // left without one.
        act = TTUtils.createAction("CLI", TTUtils.loadProperties("CommandLine"));
        if (act != null) {
            cli.setAction(act);
        }
        history = new Vector();
        hIdx = -1;
        // A keymap of its own, so the arrow bindings don't reach the keymap all text fields share
        final Keymap k = JTextComponent.addKeymap(null, cli.getKeymap());
        // The action commands must match the names in arrowBindings, because loadKeymap links
        // bindings to actions by that name.
        final Action[] acts = { new CLIAction(this, "downHistory"), new CLIAction(this, "upHistory"), };
        JTextComponent.loadKeymap(k, arrowBindings, acts);
        cli.setFont(new Font("courier", Font.PLAIN, 12));
        cli.setKeymap(k);
        // Listener with an empty command, which CLIAction treats as Enter.
        cli.addActionListener(new CLIAction(this, ""));

        validate();
    }

    public void setAction(Action a) {
        cli.setAction(a);
    }

    /**
     * @return For convenience a reference to the command line field's own Action
     */
    public Action getAction() {
        return cli.getAction();
    }

    public void runCommand(final String cmdLine) {
        cli.setText(cmdLine);
        // Fires the field's action listeners as if Enter were pressed, so the command also goes
        // into the history.
        cli.postActionEvent();
    }

    static class CLIAction extends AbstractAction {

        private final TTCommandLine commandLine;

        public CLIAction(final TTCommandLine commandLine, final String command) {
            this.commandLine = commandLine;
            // Keymap-triggered actions receive ACTION_COMMAND_KEY as their event command, which
            // actionPerformed tests below.
            putValue(AbstractAction.ACTION_COMMAND_KEY, command);
            putValue(AbstractAction.NAME, command);
        }

        public void actionPerformed(final ActionEvent ae) {
            if ("downHistory".equals(ae.getActionCommand())) {
                // Down moves toward newer entries (lower index); Up moves toward older ones.
                commandLine.cmdHistory(-1);
            } else {
                if ("upHistory".equals(ae.getActionCommand())) {
                    commandLine.cmdHistory(+1);
                } else { // Anything else interpreted as carriage return
                    commandLine.historyHandler();
                }
            }
        }
    }

    private void cmdHistory(final int dir) {
        String show = null;
        // The typed text is saved only on leaving the user's own line, so browsing does not
        // overwrite it.
        if (hIdx == -1) { // Remember what has been typed in current
            current = cli.getText();
        }
        hIdx += dir;
        // Clamps to -1 through the oldest index, e.g. with 3 entries Up stops at 2 and Down stops
        // at -1, which restores current; with empty history hIdx stays -1.
        hIdx = Math.max(-1, hIdx);
        hIdx = Math.min(history.size() - 1, hIdx);

        if (hIdx < 0) { // Retrieve current entry from temp storage
            show = current;
        } else { // Get this command from history
            if (hIdx < history.size()) {
                show = (String) history.elementAt(hIdx);
            }
        }
        cli.setText(show);
    }

    private void historyHandler() {
        final String cmd = cli.getText();
        // The next Up starts again from the newest entry
        hIdx = -1;
        // Empty lines are not stored, though browsing still restarts from the newest entry.
        if (cmd.length() < 1) {
            return;
        }
        history.insertElementAt(cmd, 0);
        if (history.size() >= HISTORY_SIZE) {
            history.removeElementAt(HISTORY_SIZE - 1);
        }
        // Cleared so that Down past the newest entry shows an empty field.
        current = "";
        cli.setText(current);
    }

}
