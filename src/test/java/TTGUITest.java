/*
 * Drives one TTGUI window from the JUnit thread. start finds the command line, log pane, status
 * label and toolbar once and keeps them in static fields that every test shares. enter focuses the
 * command line, sets its text and sends a synthetic Enter key; the results are read back by
 * polling the log text and the status label. Dialogs that the window opens are driven through the
 * TestWindows helpers, and the call that opens one is queued with invokeLater so the modal loop
 * never blocks the test thread. One test starts a second JVM from a copied class folder.
 */
import TelraTra.TTAction;
import TelraTra.TTCommands;
import TelraTra.TTUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Stream;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import static TelraTra.TestWindows.*;
import static org.junit.Assert.*;

/**
 * The features of one TTGUI, built by its frameInit with the shipped settings; TTCommands keeps the
 * first object registered, so the JVM holds only this one. Methods run in name order, since
 * $(DESIGN) stays unset until openDesign... sets it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TTGUITest {
  /**
   * One folder serves the whole class and is removed after the last test, so designDir and the
   * scripts written by tests stay valid across all methods.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  private static TTGUI      gui;
  private static JTextField cli;
  private static JTextPane  log;
  private static JLabel     status;
  private static JToolBar   toolBar;
  private static File       designDir;

  @BeforeClass
  public static void start() throws Exception {
    gui     = new TTGUI();
    cli     = find(gui, JTextField.class, null);
    log     = find(gui, JTextPane.class, null);
    // The status label is taken from the container that holds the progress bar, not from anywhere
    // in the window.
    status  = find(find(gui, JProgressBar.class, null).getParent(), JLabel.class, null);
    toolBar = find(gui, JToolBar.class, null);
    // An empty cpu.AGM is enough: the chooser test uses only its name and extension.
    designDir = tmp.newFolder("design");
    new File(designDir, "cpu.AGM").createNewFile();
  }

  private static void key(int code) {
    // The KEY_PRESSED event has no modifiers and CHAR_UNDEFINED, so only key bindings react to it.
    // Because onEdt waits for the binding to run, tests can read cli right after calling key.
    onEdt(() -> cli.dispatchEvent(new KeyEvent(cli, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                                               code, KeyEvent.CHAR_UNDEFINED)));
  }

  /**
   * Types the line into the focused command line and presses Enter.
   */
  private static void enter(String line) {
    onEdt(() -> { gui.toFront(); cli.requestFocus(); });
    // toFront and requestFocus take effect asynchronously, so this polls (up to the ten-second
    // limit) until the field really owns focus.
    waitFor("focus on the command line", cli::isFocusOwner);
    onEdt(() -> cli.setText(line));
    key(KeyEvent.VK_ENTER);
  }

  private static String logText() {
    Document doc = log.getDocument();
    try {
      return doc.getText(0, doc.getLength());
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  private static void clearLog() {
    onEdt(() -> log.setText(""));
  }

  private static void waitFinished(String expect) {
    // Both conditions are needed. For run("echo hello", "hello\n"), the echoed line "TT > echo
    // hello\n" already contains "hello\n" before echo runs, so only the status text shows the
    // program has ended.
    waitFor("'" + expect + "' in the log",
            () -> logText().contains(expect) && "Program finished".equals(status.getText()));
  }

  /**
   * Runs a command in an empty log and returns the log once the program has finished.
   */
  private static String run(String line, String expect) {
    // Clearing first makes offsets in the returned text match offsets in the styled document,
    // which the colour checks depend on.
    clearLog();
    enter(line);
    waitFinished(expect);
    return logText();
  }

  private static String menu(JMenu m) {
    List<String> items = new ArrayList<>();
    for (Component c : m.getMenuComponents()) {
      // Separators are shown as "-", so the File menu reads "File[Open Design..., -, Exit]".
      items.add(c instanceof JMenuItem ? ((JMenuItem) c).getText() : "-");
    }
    return m.getText() + items;
  }

  private static String shownButtons() {
    TreeSet<String> ids = new TreeSet<>();
    for (Component c : toolBar.getComponents()) {
      if (c.isVisible()) {
        // Buttons are identified by their action's IDString value, and the TreeSet sorts them, so
        // toolbar order does not affect the comparison.
        ids.add((String) ((JButton) c).getAction().getValue("IDString"));
      }
    }
    return ids.toString();
  }

  private static void sleep(long ms) {
    try {
      // Used only where a test checks that nothing happened, since there is no event to wait for.
      Thread.sleep(ms);
    } catch (InterruptedException ex) {
    }
  }

  @Test
  public void commandRunsInTheLogWithStderrRed() throws Exception {
    assertTrue(run("echo hello", "hello\n").endsWith("TT > echo hello\nhello\n"));

    String out = run("ls /no-such-dir", "Abnormal termination reported!");
    StyledDocument doc = log.getStyledDocument();
    // The echoed command is black and the stderr text from ls is red; offsets come from the
    // returned log text, which starts at document offset 0.
    assertEquals(Color.black, StyleConstants.getForeground(doc.getCharacterElement(out.indexOf("ls /no")).getAttributes()));
    assertEquals(Color.red, StyleConstants.getForeground(doc.getCharacterElement(out.indexOf("ls:")).getAttributes()));

    // A program that cannot be started still leaves its echoed command line in the log.
    assertTrue(run("no-such-program", "Error running program").contains("TT > no-such-program\n"));

    // More stderr than its pipe holds, while stdout stays open
    File err = tmp.newFile("err.sh");
    // head -c 100000 cuts the "e\n" stream at an even byte count, so the stderr output ends in
    // "e\n". If stderr were not read while stdout stays open, the shell would block and
    // waitFinished would time out.
    Files.write(err.toPath(), "yes e | head -c 100000 >&2\n".getBytes());
    assertTrue(run("sh " + err, "e\ne\n").endsWith("e\ne\n"));
  }

  @Test
  public void dialogRunsProgramWithVariablesReplaced() {
    // $(DESIGN) is unset before a design is opened: an error shows and nothing runs
    clearLog();
    // runProgram opens a modal dialog, so it is called from the event thread without waiting for
    // it.
    SwingUtilities.invokeLater(() -> gui.runProgram("echo"));
    press(waitDialog("echo"), "Ok");
    press(waitDialog("Command line variable not set"), "OK");
    waitFor("the error closed", () -> showing("Command line variable not set") == null);
    // The pause gives a wrongly started program time to write output before the empty log is
    // checked.
    sleep(300);
    assertEquals("", logText());

    TTCommands.setTTProperty("user.design", "alu");
    // The expected text shows that the echo settings put user.home, $(DESIGN) and user.dir into
    // the command. Because user.design is set directly, the variable check passes without using
    // the chooser.
    String words = TTCommands.getTTProperty("user.home") + " alu " + TTCommands.getTTProperty("user.dir");
    SwingUtilities.invokeLater(() -> gui.runProgram("echo"));
    press(waitDialog("echo"), "Ok");
    waitFinished(words + "\n");
    assertTrue(logText().contains("TT > echo " + words + "\n"));

    // No settings: the program runs with no arguments
    clearLog();
    SwingUtilities.invokeLater(() -> gui.runProgram("pwd"));
    waitFinished("\n/");
    // pwd has no dialog settings, so it runs at once. On this path the log starts with a newline
    // before the echoed command, and pwd prints an absolute path beginning with "/".
    assertTrue(logText().startsWith("\nTT > pwd\n/"));
  }

  @Test
  public void enteredLineReachesRunningProgram() {
    clearLog();
    // head -n 1 stays running and waits for one line on stdin.
    enter("head -n 1");
    waitFor("head started", () -> logText().contains("TT > head -n 1\n"));
    sleep(1000);
    enter("a line for head");
    waitFinished("a line for head");
    // The line typed while head runs goes to its stdin. The log ends with a single copy of it
    // right after the echoed command, and head then exits.
    assertTrue(logText().endsWith("TT > head -n 1\na line for head\n"));
  }

  @Test
  public void menuAndToolbarDispatchToRegisteredMethods() {
    // The toolbar button is found by its text, and its action opens the chooser titled "Open
    // Design".
    press(toolBar, "Open Design...");
    press(waitDialog("Open Design"), "Cancel");

    // "TTGUI.runProgram:ls": the argument names the settings of the dialog, and Cancel runs nothing
    clearLog();
    press(toolBar, "ls...");
    press(waitDialog("ls"), "Cancel");
    waitFor("the dialog closed", () -> showing("ls") == null);
    // As in the dialog test, this pause lets any wrongly started ls write to the log before it is
    // checked.
    sleep(300);
    assertEquals("", logText());

    TTAction unknown = new TTAction();
    // The command names a frame that was never registered, so the click must not reach openDesign,
    // and no chooser may appear.
    unknown.putValue(Action.ACTION_COMMAND_KEY, "NoSuchFrame.openDesign");
    SwingUtilities.invokeLater(new JButton(unknown)::doClick);
    sleep(500);
    assertNull(showing("Open Design"));
  }

  @Test
  public void openDesignSetsDesignAndDir() {
    // Item 0 of the File menu is "Open Design...", as the menu test shows.
    SwingUtilities.invokeLater(gui.getJMenuBar().getMenu(0).getItem(0)::doClick);
    JFileChooser fc = find(waitDialog("Open Design"), JFileChooser.class, null);
    File agm = new File(designDir, "cpu.AGM");

    // The filter accepts .AGM files and folders (so the user can browse into them) and rejects any
    // other file.
    assertTrue(fc.accept(agm));
    assertTrue(fc.accept(designDir));
    assertFalse(fc.accept(new File(designDir, "notes.txt")));

    onEdt(() -> { fc.setSelectedFile(agm); fc.approveSelection(); });
    waitFor("the chooser closed", () -> showing("Open Design") == null);
    // An empty task run with invokeAndWait lets events already queued after the chooser closed
    // finish, so the properties set by openDesign are in place before they are read.
    onEdt(() -> { });
    // The design name is the file name without its extension ("cpu.AGM" gives "cpu"); the
    // directory is the absolute path with a trailing separator.
    assertEquals("cpu", TTCommands.getTTProperty("user.design"));
    assertEquals(designDir.getAbsolutePath() + File.separator, TTCommands.getTTProperty("user.dir"));
  }

  @Test
  public void pointParsesWidthByHeight() {
    // The x is case-insensitive, and repeated x's act as one separator ("1xx2" gives 1,2). A
    // missing or non-numeric width gives null.
    assertEquals(new Point(640, 480), gui.convertToPoint("640X480"));
    assertEquals(new Point(1, 2), gui.convertToPoint("1xx2"));
    assertNull(gui.convertToPoint("x5"));
    assertNull(gui.convertToPoint("ax2"));
  }

  @Test
  public void startShowsMenusToolbarAndDefaults() {
    assertEquals(3, gui.getJMenuBar().getMenuCount());
    assertEquals("File[Open Design..., -, Exit]", menu(gui.getJMenuBar().getMenu(0)));
    assertEquals("Run[ls...]", menu(gui.getJMenuBar().getMenu(1)));
    assertEquals("View[Toolbar]", menu(gui.getJMenuBar().getMenu(2)));
    assertTrue(((JCheckBoxMenuItem) gui.getJMenuBar().getMenu(2).getItem(0)).isSelected());
    // These are the button IDs from the shipped Toolbar settings that are visible at start.
    assertEquals("[exit, openDesign, runLs]", shownButtons());
    assertEquals(new Dimension(500, 400), gui.getSize());
  }

  /**
   * Starts the program in a JVM of its own, from a copy of the classes without settings/Toolbar.ini.
   */
  @Test(timeout = 60000)
  public void startWithoutToolbarSettings() throws Exception {
    // The classes must be a directory, because the walk below relativizes each path against it.
    Path classes = Paths.get(TTGUI.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    Path copy = tmp.newFolder("classes").toPath();
    try (Stream<Path> files = Files.walk(classes)) {
      for (Path f : (Iterable<Path>) files::iterator) {
        // Files.walk lists each folder before its contents, and copying a folder creates an empty
        // one, so parent folders exist before their files are copied. Only the root and
        // Toolbar.ini are skipped.
        if (!f.equals(classes) && !f.endsWith("Toolbar.ini")) {
          Files.copy(f, copy.resolve(classes.relativize(f).toString()));
        }
      }
    }
    // A fresh user.home means no user copy of the Toolbar set under .TTGUI can stand in for the
    // missing file.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", copy.toString(),
                                   "-Duser.home=" + tmp.newFolder("home"), "TTGUIApplication")
                    .redirectErrorStream(true).start();
    try (BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
      String line;
      // stderr is merged into this stream, so a startup exception ends the loop as well as the
      // "User home" line does.
      while ((line = out.readLine()) != null && !line.startsWith("User home") && !line.startsWith("Exception")) {
      }
      // The message shows the last line read, or "null" if the process ended without output.
      assertTrue(String.valueOf(line), line != null && line.startsWith("User home"));
    } finally {
      // The GUI does not exit by itself, so it is destroyed, and waitFor reaps the process.
      p.destroy();
      p.waitFor();
    }
  }

  @Test
  public void toolbarHidesAndShowsItsButtons() {
    JMenuItem item = gui.getJMenuBar().getMenu(2).getItem(0);

    onEdt(item::doClick);
    assertEquals("[]", shownButtons());
    // Hiding the toolbar stores an empty Toolbar set; showing it again stores all three IDs.
    assertEquals(0, TTUtils.loadProperties("Toolbar").size());

    onEdt(item::doClick);
    assertEquals("[exit, openDesign, runLs]", shownButtons());
    assertEquals("[exit, openDesign, runLs]", new TreeSet<>(TTUtils.loadProperties("Toolbar").keySet()).toString());
  }

  @Test
  public void upAndDownRecallHistory() {
    run("echo one", "one\n");
    run("echo two", "two\n");
    // The empty line is echoed as "TT > " but is not added to history, since the first Up below
    // gives "echo two".
    run("", "TT > \n");

    key(KeyEvent.VK_UP);
    assertEquals("echo two", cli.getText());
    key(KeyEvent.VK_UP);
    assertEquals("echo one", cli.getText());
    key(KeyEvent.VK_DOWN);
    assertEquals("echo two", cli.getText());
    key(KeyEvent.VK_DOWN);
    // Down past the newest entry gives an empty field.
    assertEquals("", cli.getText());

    // After a recalled line is edited and entered, Up starts again from the newest entry
    key(KeyEvent.VK_UP);
    key(KeyEvent.VK_UP);
    run("echo three", "three\n");
    key(KeyEvent.VK_UP);
    // Two Ups reached "echo one", but after "echo three" is entered, Up starts again from the
    // newest line.
    assertEquals("echo three", cli.getText());

    // The arrows of other text fields keep their own bindings
    assertNull(new JTextField().getKeymap().getAction(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0)));
  }
}
