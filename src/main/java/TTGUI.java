import TelraTra.LogViewport;
import TelraTra.SplashManager;
import TelraTra.TTAction;
import TelraTra.TTCommandLine;
import TelraTra.TTCommands;
import TelraTra.TTDialog;
import TelraTra.TTFileDialog;
import TelraTra.TTUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.HashSet;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

/**
* This program implements a generic Swing-based GUI wrapper to any program 
* needing only console for output and CLI for calling parameters
*/

public class TTGUI extends javax.swing.JFrame
{
/* Variable definitions */
  private JToolBar     toolBar;
  private TTCommandLine  cmdLine;
  private JProgressBar progress;
  private JLabel       status;
  private JTextPane    log;
  private Thread       program;
  private DataOutputStream dos     = null;
  protected JFrame     self;
  private Properties   menuSetup;
  private Properties   general;
  private Font         monospaced;
  private JScrollPane  scroll;

  /**
   * The three arrays are parallel: index DESIGN, HOME or WDIR selects the placeholder text, the
   * property key it maps to, and the regex that matches it. A new variable needs an entry at the
   * same index in all three.
   */
  public static final String[] CLI_VARIABLES = {
    "$(DESIGN)",
    "$(HOME)",
    "$(DIR)"
  };

  public static final String[] CLI_VARMAP = {
    "user.design",
    "user.home",
    "user.dir"
  };

  /**
   * Regex forms of CLI_VARIABLES; '$', '(' and ')' are escaped because they are regex
   * metacharacters.
   */
  public static final String[] CLI_PATTERNS = {
    "\\$\\(DESIGN\\)",
    "\\$\\(HOME\\)",
    "\\$\\(DIR\\)"
  };

  /**
   * Indexes into the three parallel arrays above.
   */
  public static final int DESIGN = 0;
  public static final int HOME   = 1;
  public static final int WDIR   = 2;

/* Frame initialization for the GUI object.
   This object is always a window */

  protected void frameInit() {
    super.frameInit();
    self = this;
    TTCommands.registerObject(this.getClass().getName(), this);
    SplashManager.initSplash("Initializing", 0);
    SplashManager.win.show();
    // Well, this class defines whatever we need, ugly approach on OOP?
    // This is not Ok if we forget to define whats required!
    try {
      // HOME and WDIR are seeded from the JVM's user.home and user.dir; failures are ignored and
      // leave the property unset. DESIGN is only set by openDesign.
      TTCommands.setTTProperty(CLI_VARMAP[HOME], System.getProperty(CLI_VARMAP[HOME]));
    } catch (Exception ex)
    {}
    try {
      TTCommands.setTTProperty(CLI_VARMAP[WDIR], System.getProperty(CLI_VARMAP[WDIR]));
    } catch (Exception ex)
    {}

    // Progressbar values
    SplashManager.pcnt_start = 0;
    // menuInit reports into the first half of the splash bar (0-50); later steps give absolute
    // percentages 50-100.
    SplashManager.pcnt_end = 50;

    // menuInit exits the process if GUIMenus cannot be loaded.
    menuInit();                                 // 1/2 slots reserved for menuinit
    SplashManager.splash.updateSplash("Loading main window", 50);

    // GUIInit must run before toolbarInit, which fills the toolBar created there.
    GUIInit();                              // 2/2 slots reserved for main GUI layout
    toolbarInit();

    SplashManager.splash.updateSplash("Initializing done", 100);
    setVisible(true);

    // Defaults are written only when no "General" store loads at all; an existing store missing a
    // key is not filled in.
    if ((general = TTUtils.loadProperties("General")) == null) {
      this.general = new Properties();
      this.general.setProperty("FrameSize", "500x400");
      this.general.setProperty("Location",  "0x0");
      this.general.setProperty("MonospacedFont", "Monospaced-PLAIN-12");
      this.general.setProperty("BufferSize", "4000");
      this.general.setProperty("Prompt", "TT >");
      TTUtils.putPropertiesIntoStore("General", this.general);
    }

    String loc;
    Point coords;

    // Stored as "WIDTHxHEIGHT", e.g. "500x400"; an unparsable value leaves size or location
    // unchanged.
    if ((loc = this.general.getProperty("FrameSize")) != null) {
      if ((coords = this.convertToPoint(loc)) != null) {
        setSize(coords.x, coords.y);
      }
    }
    if ((loc = this.general.getProperty("Location")) != null) {
      if ((coords = this.convertToPoint(loc)) != null) {
        setLocation(coords.x, coords.y);
      }
    }
    // Font.decode reads "family-STYLE-size", e.g. "Monospaced-PLAIN-12".
    monospaced = Font.decode(this.general.getProperty("MonospacedFont"));
    log.setFont(monospaced);

    // Validate layout and hide splash
    validate();
    SplashManager.win.hide();
  }

  /**
   * Parses "AxB" (x in either case) into Point(A, B), e.g. "640X480" gives (640, 480). Empty
   * tokens are skipped, so "1xx2" gives (1, 2) and "x5" gives null. Null unless exactly two tokens
   * both parse as int.
   */
  public Point convertToPoint(String loc) {
    StringTokenizer tok = new StringTokenizer(loc.toLowerCase(), "x", false);

    if (tok.countTokens() == 2) {
      try {
        return (new Point(Integer.parseInt(tok.nextToken()),Integer.parseInt(tok.nextToken())));
      } catch (Exception ex)
      {}
    }
    return (null);
  }

  /**
   * A null or empty name adds nothing. A null color leaves foreground unset; bold and italic are
   * only added when the font has them.
   */
  public void createStyle(StyledDocument doc, String styleName, String fontParam, Color color) {
    if (styleName == null || styleName.length() < 1) {
      return;
    }

    Style style = doc.addStyle(styleName, null);

    if (color != null) {
      style.addAttribute(StyleConstants.ColorConstants.Foreground, color);
    }

    Font f = Font.decode(fontParam);

    style.addAttribute(StyleConstants.FontConstants.Family, f.getFamily());
    style.addAttribute(StyleConstants.FontConstants.Size, new Integer(f.getSize()));
    if (f.isBold()) {
      style.addAttribute(StyleConstants.FontConstants.Bold, new Boolean(true));
    }
    if (f.isItalic()) {
      style.addAttribute(StyleConstants.FontConstants.Italic, new Boolean(true));
    }
  }

/* Menu bar */

  protected void menuInit() {
    JMenuBar mBar;

    mBar = new JMenuBar();

    // On failure an error is shown and the process exits with -1, so the menu bar is never set.
    if ((menuSetup = TTUtils.loadProperties("GUIMenus")) != null) {
      TTUtils.genMenu(mBar, menuSetup);
    } else {
      JOptionPane.showMessageDialog(this, 
                                    "Menubar initialization failed\n\n\n" +
                                    "Program without working menu is useless\n" + 
                                    "Make sure 'GUIMenus.ini' file exists and has valid syntax",
                                    "Error on startup",
                                    JOptionPane.ERROR_MESSAGE);
      System.exit(-1);
    }
    setJMenuBar(mBar);
  }

/* M A I N   G U I Layout */

  protected void GUIInit() {
    GridBagLayout      gbl;
    GridBagConstraints gbc;
    JComponent         root;
    JPanel             panel;
    StyledDocument     doc;

    /* Create and register important objects */

    gbl = new GridBagLayout();
    gbc = new GridBagConstraints();

    // 1) Get contentpane object
    root = (JComponent) this.getContentPane();

    // 2) Define a GUI layout
    root.setLayout(gbl);

    // 3) Give default static constraints to all components
    gbc.gridwidth  = GridBagConstraints.REMAINDER;  // Must be
    gbc.fill       = GridBagConstraints.BOTH;
    gbc.weighty    = 1;
    gbc.weightx    = 1;
    gbc.insets     = new Insets(2, 2, 2, 2);

    // 4) parent panel to contain toolbar, textarea, cmdline
    panel = new JPanel(new BorderLayout());
    gbl.setConstraints(panel, gbc);
    root.add(panel);

    // 5) Create toolbar
    SplashManager.splash.updateSplash("Loading: Toolbar ", 60);
    panel.add(toolBar = new JToolBar(), BorderLayout.NORTH);

    // 6) Textarea (=JTextComponent)
    log = new JTextPane();
    log.setEditorKit(new StyledEditorKit());
    doc = log.getStyledDocument();

    scroll = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    // ProgramThread casts getViewport() to LogViewport to set its lock, so this viewport must stay
    // a LogViewport.
    scroll.setViewport(new LogViewport());
    scroll.setViewportView(log);

    // Defaulttypes reserved ...
    createStyle(doc, "Plain",    "Monospaced-PLAIN-12", Color.black);
    createStyle(doc, "BoldGreen", "Monospaced-BOLD-12", Color.green);
    createStyle(doc, "BoldBlack", "Monospaced-BOLD-12", Color.black);
    createStyle(doc, "BoldRed",   "Monospaced-BOLD-12", Color.red);
    log.setEditable(false);

    SplashManager.splash.updateSplash("Loading: Log window", 75);
    // 7) Read font properties please... And modify it before
    // there's any text in textarea...
    log.setFont(new Font("courier", Font.PLAIN, 12));
    log.getDocument().putProperty("wrapStyleWord", new Boolean(false));
    log.setFont(monospaced);
    panel.add(scroll, BorderLayout.CENTER);
    log.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, root.getBackground()));

    // 8) Add CLI
    SplashManager.splash.updateSplash("Loading: CommandLine", 80);
    // gbc is reused: the command line stretches only horizontally and gets no vertical weight, so
    // spare height goes to the log panel.
    gbc.gridheight = GridBagConstraints.RELATIVE;
    gbc.fill       = GridBagConstraints.HORIZONTAL;
    gbc.weighty    = 0;
    cmdLine = new TTCommandLine();
    cmdLine.setAction( new GUIAction(this) );
    gbl.setConstraints(cmdLine, gbc);
    root.add(cmdLine);

    // 9) Status
    SplashManager.splash.updateSplash("Loading: Statusbar", 85);
    panel = createStatusBar();
    gbc.gridwidth  = GridBagConstraints.REMAINDER;
    gbc.gridheight = GridBagConstraints.REMAINDER;
    gbl.setConstraints(panel, gbc);
    root.add(panel);

    // 10) Layout done
    SplashManager.splash.updateSplash("Loading done", 95);
  }

  /**
   * Row of progress bar (weight 0.2), status label and a spacer ending the row.
   */
  private JPanel createStatusBar() {
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    JPanel ret = new JPanel(gbl);
    JPanel spacer = new JPanel();

    // 1) INIT panels and labels and bind them together and to panel
    progress = new JProgressBar();
    status   = new JLabel("Idle");

    // 2) progress
    gbc.insets = new Insets(2, 1, 2, 1);
    gbc.fill      = GridBagConstraints.BOTH;
    gbc.weightx   = 0.2;
    gbl.setConstraints(progress, gbc);
    progress.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.black));
    ret.add(progress);

    // 3) status
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    gbc.weightx   = 1.0f;
    gbl.setConstraints(status, gbc);
    status.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.black));
    ret.add(status);

    // 4) spacer
    gbc.gridheight = GridBagConstraints.REMAINDER;
    gbc.gridwidth  = GridBagConstraints.REMAINDER;
    gbc.weightx    = 1.0f;
    gbl.setConstraints(spacer, gbc);
    spacer.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.black));
    ret.add(spacer);

    return ret;
  }

/* Toolbar */

  protected void toolbarInit() {
    JButton  button;
    // Every action gets a button, but only those whose IDString is a key in the Toolbar store are
    // visible. Without a Toolbar set an empty one is stored, so no button shows.
    Properties p = TTUtils.loadProperties("Toolbar");

    if (p == null) {
      TTUtils.putPropertiesIntoStore("Toolbar", p = new Properties());
    }

    TTAction actions[] = TTUtils.getActions();
    int      len = Array.getLength(actions);

    for (int i=0; i < len; i++) {
      button = toolBar.add(actions[i]);
      button.setVisible(p.containsKey(actions[i].getValue("IDString")));
    }
  }

  /**
   * Field 0 of arg names the action whose "Selected" value decides on or off; the other fields are
   * IDs of toolbar buttons to show or hide. Shown buttons are kept as keys with empty value in the
   * Toolbar properties, the form toolbarInit tests with containsKey.
   */
  public void configureToolbar(String arg) {
    Properties p = TTUtils.loadProperties("Toolbar");
    boolean    on;

    if (arg != null && arg.length() > 0) {
      String actions[] = TTDialog.getFields(arg);

      TTAction taction[] = TTUtils.getActions();
      on = false;
      String id;
      HashSet set = new HashSet();

      // 1) Find correct TTAction object
      for (int i=Array.getLength(taction) - 1; i >= 0; i--) {
        // With no matching action, on stays false and all listed buttons are hidden.
        if ((id = (String) taction[i].getValue("IDString")) != null && 
             id.equals(actions[0])) {
          String val = (String) taction[i].getValue("Selected");
          on = (val != null && val.equalsIgnoreCase("true"));
          menuSetup.setProperty(id + ".Selected", val);
        }
      }

      // 4) construct a SET containing items to change
      for (int i=Array.getLength(actions) - 1; i > 0; i--) {
        set.add(actions[i]);
      }

      // 5) Traverse through all objects located on toolBar to check if
      //    correct object is found
      Component comp;

      // Only buttons whose Action carries an IDString are considered; separators and other
      // components are skipped.
      for (int i=toolBar.getComponentCount() - 1; i >= 0; i--) {
        if ((comp = toolBar.getComponentAtIndex(i)) != null && 
             comp instanceof AbstractButton) {
          Action action;

          // 6) Check if possible TTcomponent implementor
          if ((action = ((AbstractButton) comp).getAction()) != null && 
              (id = (String) action.getValue("IDString")) != null) {
            if (set.contains(id)) {
              comp.setVisible(on);
              if ( on ) {
                p.setProperty(id, "");
              } else {
                p.remove(id);
              }
            }
          }
        }
      }
    }
  }

/* EXTERNAL PROGRAM HANDLING */

  class ProgramThread implements Runnable
  {
    /**
     * Runs one command: echoes prompt and command, copies stdout (Plain) and stderr (BoldRed) into
     * the log until the process exits, then trims the log to BufferSize.
     */
    private String cmd;
    private StringBuffer strBuf = new StringBuffer();
    private Process proc = null;
    private File    dir;
    private InputStream  stdout;
    private InputStream  stderr;
    private Thread       errReader;
    private StyledDocument doc;
    private byte    buffer[] = new byte[1024];
    private int     rdLen;

    public ProgramThread(String cmd) {
      this.cmd   = cmd;
    }

    /**
     * getEndPosition is one past the document's final implicit newline, so -1 appends before it.
     * Insert failures are dropped.
     */
    private void append(String text, String style) {
      try {
        doc.insertString(doc.getEndPosition().getOffset() - 1, text, doc.getStyle(style));
      } catch (Exception ex)
      {}
    }

    public void run() {
      // This part checks if pane completely scrolled to end;
      // the viewport lock is set from this
      boolean lock = false;

      status.setText("Starting program");

      doc = log.getStyledDocument();
      JScrollBar vertBar = scroll.getVerticalScrollBar();
      // Locked only when the bar sits at the very bottom, e.g. max 1000, visible 200, value 800.
      // Computed once per command, not per chunk.
      lock = (vertBar.getValue() == ((vertBar.getMaximum()) - vertBar.getVisibleAmount()));
      ((LogViewport) scroll.getViewport()).setLock(lock);
      // Hmmmm... For testing purposes
      System.out.println("TTGUI.ProgramThread::run - value=" + vertBar.getValue() +
                         " max=" + vertBar.getMaximum() + " visible=" + vertBar.getVisibleAmount() +
                         " locked=" + lock);

      try {
        // If WDIR is unset, new File(null) throws and dir stays null, so exec uses this JVM's
        // working directory.
        dir = new File(TTCommands.getTTProperty(CLI_VARMAP[WDIR]));
      } catch (Exception ex)
      {
        dir = null;
      }

      append("\n", "Plain");
      append(general.getProperty("Prompt"), "BoldGreen");

      strBuf.append(" ");
      strBuf.append(cmd);
      strBuf.append("\n");

      append(strBuf.toString(), "BoldBlack");
      try {
        // exec(String) splits cmd on whitespace, so quoted arguments containing spaces are not
        // kept together. dos is set here so forwardCmd can write to this process's stdin.
        proc = Runtime.getRuntime().exec(cmd, null, dir);
        dos = new DataOutputStream(proc.getOutputStream());
        stdout = proc.getInputStream();
        stderr = proc.getErrorStream();
        // stderr is drained on its own thread, so a program that fills the stderr pipe while its
        // stdout stays open is not blocked
        errReader = new Thread(new Runnable() {
          public void run() {
            byte errBuf[] = new byte[1024];
            int errLen;
            try {
              while ((errLen = stderr.read(errBuf)) > 0) {
                System.out.println("StdErr @ offset " + doc.getEndPosition().getOffset() + " (" + errLen + " bytes)");
                append (new String(errBuf, 0, errLen), "BoldRed");
              }
            } catch (Exception ex)
            {}
          }
        });
        errReader.start();
      } catch (Exception ex) {
        status.setText("Error running program");
        append("Error running program:\n", "BoldRed");
        append(ex.toString(), "BoldRed");
        try {
          Thread.sleep(500);
        } catch (Exception interrupted)
        {}
        proc = null;
      }

      if (proc != null) {
        try {
          // Read stdout; when it runs dry, wait for the stderr reader and then
          // check whether the program has terminated
          while (true) {
            // read blocks until stdout has data or ends. After stdout ends, each pass waits for
            // the stderr reader and polls exitValue, which throws while the process still runs,
            // so the loop repeats.
            if ((rdLen = stdout.read(buffer)) > 0) {
              System.out.println("StdOut @ offset " + doc.getEndPosition().getOffset() + " (" + rdLen + " bytes)");
              append (new String(buffer, 0, rdLen), "Plain");
            } else {
              errReader.join();
              try {
                if (proc.exitValue() != 0) {
                  append("\nAbnormal termination reported!\n", "BoldRed");
                }
                break;
              } catch (Exception notExited)
              {}
            }
          }
        } catch (Exception ex) {
          System.out.println("ProgramThread : " + ex.toString());
          ex.printStackTrace();
        }
        try {
          dos.close();
          stdout.close();
          stderr.close();
        } catch (Exception ex)
        {}
      }
      try {
        int bufsize;
        int diff;

        // Whole lines are removed from the top. E.g. length 4500, BufferSize 4000: diff 500, and
        // everything through the end of the line holding offset 500 goes, leaving at most 4000
        // characters. A BufferSize of zero or below disables trimming; a non-number throws and is
        // logged.
        if ((bufsize = Integer.parseInt(general.getProperty("BufferSize"))) > 0
            && (diff = doc.getLength() - bufsize) > 0) {
          Element e = doc.getParagraphElement(diff);
          doc.remove(0, e.getEndOffset());
        }
      } catch (Exception ex) {
        System.out.println("ProgramThread : " + ex.toString());
        ex.printStackTrace();
      }
      status.setText("Program finished");
    }

  }

  /**
   * Only one program runs at a time; while its thread lives, new input goes to its stdin instead.
   */
  public void execExternalProgram(String cmd) {
    // Check if thread is still alive, if it is
    // put the command to thread

    if (program != null && program.isAlive()) {
      forwardCmd(cmd);
    } else {
      // Start a new thread for the command

      program = null;
      // dos stays null until the new thread's exec succeeds; input forwarded in that window is
      // silently dropped.
      dos = null;
      try {
        program = new Thread(new ProgramThread(cmd));
        program.start();
      } catch (Exception ex) {
        status.setText("Error starting program");
      }
    }
  }

  private void forwardCmd(String cmd)
  {
    try {
      System.out.println("TTGUI::forwardCmd -> '" + cmd + "'");
      // The line goes out in the platform's default encoding, the one ProgramThread reads the
      // output with. Any failure, including a null dos, is ignored.
      dos.write((cmd + "\n").getBytes());
      dos.flush();
    } catch (Exception ex)
    {}
  }

  /**
   * Bound to the command line; the action command is the entered text.
   */
  static class GUIAction extends AbstractAction
  {
    private final TTGUI gui;

    GUIAction(TTGUI gui) {
      this.gui = gui;
    }

    public void actionPerformed(ActionEvent ae) {
      System.out.println("TTGUI.GUIAction::actionPerformed = " + ae.paramString());
      gui.execExternalProgram(ae.getActionCommand());
    }
  }

/* Menu activations
 * Activations for menubar and toolbar options
 * */

  public void open(String fname) {
    System.out.println("TTGUI::open - args='" + fname + "'");
  }

  public void openDesign() {
    Pattern AGMExtPattern = null;

    try {
      // If compiling fails, AGMExtPattern stays null and no dialog is shown.
      AGMExtPattern = Pattern.compile("\\.[aA][gG][mM]$");
    } catch (Exception ex) {
      System.out.println("Critical error in TTGUI::openDesign\n" + ex.toString());
      ex.printStackTrace();
    }

    Properties p = TTUtils.loadProperties("OpenDesign");

    if (p != null && AGMExtPattern != null) {
      TTFileDialog fc = new TTFileDialog(p);
      File f;
      String path;

      // Ignore failure on this point...
      try {
        // Fails and is skipped when WDIR is unset.
        fc.setCurrentDirectory(new File(TTCommands.getTTProperty(CLI_VARMAP[WDIR])));
      } catch (Exception ex)
      {}

      if (fc.showDialog(this, null) == JFileChooser.APPROVE_OPTION) {
        // Design name is the file name without the extension
        f = fc.getSelectedFile();
        String name = f.getName();
        // A trailing ".agm" in any case is stripped, e.g. /work/cpu.AGM gives DESIGN "cpu".
        TTCommands.setTTProperty(CLI_VARMAP[DESIGN], AGMExtPattern.matcher(name).replaceAll(""));

        // Remove filename portion from pathname +
        // give result to current working directory parameter
        path = f.getAbsolutePath();
        // WDIR keeps the trailing separator, e.g. "/work/".
        TTCommands.setTTProperty(CLI_VARMAP[WDIR], path.substring(0, path.length() - name.length()));

        System.out.println("Selected design : '" + TTCommands.getTTProperty(CLI_VARMAP[DESIGN]) + "'");
        System.out.println("Current workdir : '" + TTCommands.getTTProperty(CLI_VARMAP[WDIR]) + "'");
      }
    }
  }

  public void exit() {
    int res = JOptionPane.showConfirmDialog(this, 
                                            "Are you sure?", 
                                            "Quit this nice program...",
                                            JOptionPane.YES_NO_OPTION);
    if (res == JOptionPane.YES_OPTION) {
      status.setText("Exit confirmed, saving properties...");

      Point coords = this.getLocationOnScreen();

      // Written in the "AxB" form convertToPoint reads at the next start.
      this.general.setProperty("Location", coords.x + "x" + coords.y);
      this.general.setProperty("FrameSize", this.getWidth() + "x" + this.getHeight());

      if (!TTUtils.saveProperties()) {
        System.out.println("TTGUI::exit - saving properties failed");
      }
      System.exit(0);
    }
  }

/* Command line startup helpers */

  private String replaceVariables(String clString) throws Exception {
    String val;
    int len = clString.length();

    for (int idx = Array.getLength(CLI_VARIABLES) - 1; idx >= 0 && len > 0; idx--) {
      if (clString.indexOf(CLI_VARIABLES[idx]) >= 0) {
        if ((val = TTCommands.getTTProperty(CLI_VARMAP[idx])) == null) {
          // Report the unset variable and abort
          JOptionPane.showMessageDialog(this, 
                                        "Variable '" + CLI_VARIABLES[idx] + "' appears to be uninitialized.",
                                        "Command line variable not set",
                                        JOptionPane.ERROR_MESSAGE);
                                        
          throw new Exception(CLI_VARIABLES[idx] + " uninitialized.");
        }
        clString = clString.replaceAll(CLI_PATTERNS[idx], Matcher.quoteReplacement(val));
      }
    }
    return clString;
  }

  /**
   * With a store for progName, its dialog supplies arguments and Cancel runs nothing; without one
   * the program runs with no arguments. args is appended directly, so any separator must come from
   * getCLIString.
   */
  public void runProgram(String progName) {
    String args = "";
    boolean exec = true;

    Properties p;

    if ((p = TTUtils.loadProperties(progName)) != null) {
      TTDialog d = new TTDialog(p);

      if (exec = d.displayDialog()) {
        args = d.getCLIString();
      }
      d.dispose();
    }
    if (exec) {
      try {
        // We should handle exceptual parameter replacement here and
        // implement exception handler to react on uninitialized parameter
        // to give the possibility to enter this first...
        args = replaceVariables(args);
        cmdLine.runCommand(progName + args);
      } catch (Exception ex) {
        System.out.println("Running program failed :" + ex.toString());
        ex.printStackTrace();
      }
    }
  }
}
