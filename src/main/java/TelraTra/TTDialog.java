/*
 * Builds a modal Swing form from a Properties set and turns the entries into a command-line
 * string. The "FieldList" property names the fields, and each field's "<name>.<param>" keys choose
 * its label, editor type, tooltip and CLI option. Rows are laid out in a scrolling grid, with
 * Ok/Cancel buttons and a status bar below. On Ok, required fields are checked, each editor's
 * value is written back as "<name>.Default", and the CLI string is built from those defaults and
 * stored under CLIString in the same Properties object; Cancel removes that key. Binary and
 * Decimal fields filter keystrokes, and Binary fields show the caret's bit position in the status
 * bar.
 */
package TelraTra;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

public class TTDialog extends JDialog implements TTDialogInterface {

	public static final String DIALOG_OK_KEY = "dialogOK";
	public static final int DIALOG_OK = 1;
	public static final String DIALOG_CANCELLED_KEY = "dialogCancelled";
	public static final int DIALOG_CANCELLED = -1;
	public static final String CLI_STRING_KEY = "CLIString";	// key for CLI string in setup set
	public static final String CLI_PREFIX = "CLIPrefix";
	public static final String CLI_SUFFIX = "CLISuffix";
	public static final String DIALOG_TITLE = "Title";

	// A few useful pointers
	private Component dialog;

	// UI parts
	private JPanel options = new JPanel();		// panel containing dialog's components	
	private JScrollPane scroll = new JScrollPane();	// scroll pane that will hold options
	private GridBagLayout gbl;					// grid bag layout used in options panel
	private GridBagConstraints gbc;				// grid bag constraints used in options panel 
	private JPanel buttonPanel = new JPanel();	// panel containing main dialog buttons
	private JButton[] acts = new JButton[2];	// in this case (simple ttdialog) - Ok and Cancel

	// Functional stuff
	private String[] compNames = null;
	/**
	 * Unused slots stay null: a Comment row fills only slot 0, only File rows fill slot 2, and
	 * slot 1 is the editor that value lookups read.
	 */
	private Hashtable comps = new Hashtable();		// table containing componentName : JComponent[label, field, button]

	private Properties setup = null;			// Setup-set containing descriptions of various dialog-fields
	private String cmdLine = null;				// resulting string of command-line parameters for executable

	private JPanel root = null;					// initial dialog component

	private Font fnt = null;					// font used in dialogs

	private JLabel stats = new JLabel(" ");		// status bar (currently displaying selected bitnumber)
	private JTextComponent txtSrc = null;		// source text component

	/**
	 * Starts as cancelled and is changed only by the Ok and Cancel actions, so displayDialog
	 * reports false unless Ok passed verification.
	 */
	private int result = DIALOG_CANCELLED;

	/* Constructors
	*/

	public TTDialog (Frame owner, Properties setup) {
		super(owner);

		init(setup);
	}

	public TTDialog (Properties setup) {

		init(setup);
	}

	private void init(Properties setup) {

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		// MonospacedFont from the General properties is applied only to Binary and Decimal fields;
		// when no General set loads, Font.decode(null) yields the default font.
		Properties p = TTUtils.loadProperties("General");

		if (p != null) {
			fnt = Font.decode( p.getProperty("MonospacedFont") );
		}
		else {
			// Default font
			fnt = Font.decode( null );
		}
		dialog = this;
		this.setup = setup;
		// Modal, so show() in displayDialog blocks until an action hides the dialog.
		setModal(true);

		root = (JPanel)getContentPane();
		root.setLayout(layout);

		c.gridwidth = GridBagConstraints.REMAINDER;
		// The scrolling field panel takes all spare space, while the button panel and status bar
		// below it get weighty 0 and keep their natural height.
		c.weighty = 1.0;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.BOTH;

		scroll.setViewportView(options);
		layout.setConstraints(scroll, c);
		root.add(scroll);

		c.weighty = 0.0;
		c.gridheight = GridBagConstraints.RELATIVE;
		c.fill = GridBagConstraints.HORIZONTAL;

		buttonPanel.setBorder( BorderFactory.createEtchedBorder() );
		layout.setConstraints(buttonPanel, c);
		root.add(buttonPanel);

		// Status label

		c.gridheight = GridBagConstraints.REMAINDER;
	    c.insets = new Insets(3, 3, 3, 3);
		stats.setBorder(BorderFactory.createLoweredBevelBorder());
		layout.setConstraints(stats, c);
		root.add(stats);

		// A null first button tells genSimpleTTDialog to create both buttons, which it does only
		// once, even when setFields regenerates the rows.
		acts[0] = null;

		gbl = new GridBagLayout();
		options.setLayout(gbl);
		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(3, 2, 3, 2);

		genSimpleTTDialog();

		System.out.println("TTDialog :: initialized");
	}

	/* Sets up dialog accordingly to Setup that has already been set-up
	*/
	private void genSimpleTTDialog() {

		System.out.println("TTDialog :: generating layout");
		// Rebuilding from scratch lets setFields swap in a new setup without leftover rows or
		// stale entries in comps.
		options.removeAll();
		comps.clear();

		if (acts[0] == null) {
			acts[0] = new JButton("Ok");
			acts[0].setAction(new TTDialogAction(this, DIALOG_OK_KEY, "Ok"));

			acts[1] = new JButton("Cancel");
			acts[1].setAction(new TTDialogAction(this, DIALOG_CANCELLED_KEY, "Cancel"));
		}

		if (buttonPanel.getComponentCount() == 0) {
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();

			buttonPanel.setLayout(layout);

			c.fill = GridBagConstraints.BOTH;
			c.weighty = 0.0;
			c.weightx = 0.0;
			c.gridwidth = GridBagConstraints.RELATIVE;
			c.insets = new Insets(5, 5, 5, 10);
			layout.setConstraints(acts[0], c);
			buttonPanel.add(acts[0]);

			c.insets = new Insets(5, 10, 5, 5);
			c.gridwidth = GridBagConstraints.REMAINDER;
			layout.setConstraints(acts[1], c);
			buttonPanel.add(acts[1]);
		}

		System.out.println("    -> Buttons: Ok");
		System.out.println("    -> Fields: ");

		// Get our component names and items to add components to dialog
		int len;
		// compNames ends up null when there is no setup, no FieldList or an empty list; the title
		// is set only when fields exist.
		if ( (setup == null) || (compNames = getFields( setup.getProperty(FIELDS) )) == null ||
			(len = Array.getLength(compNames)) <= 0 ) {
			compNames = null;
		}
		else {

			System.out.println("Fields found : " + len);
			setTitle(setup.getProperty(DIALOG_TITLE));

			for (int i = 0; i < len; i++) {
				System.out.print("        - " + compNames[i] + " : ");

				// A field missing a required parameter is nulled in compNames rather than removed,
				// so indices stay intact and verifyDialog, updateSetup and buildCLIString skip it.
				if (checkFieldParams(compNames[i])) {
					System.out.print("Ok");
					// The flag marks the last listed field, so that its final component closes the
					// grid vertically.
					addField(compNames[i], (i == len-1));
				}
				else {
					compNames[i] = null;
					System.out.print("Missing parameter(s)");
				}
				System.out.println();
			}
		}
		System.out.println("TTDialog::genSimpleTTDialog( ) - done");
		pack();
	}

	/* Check if all the required params were specified in the fieldName
	*/
	private boolean checkFieldParams(String fieldName) {

		int len = Array.getLength(PARAMS);

		for (int i = 0; i < len; i++) {
		
			// requirements runs parallel to PARAMS, so every field needs CLIOption, ArgCnt,
			// DialogName and Type keys; the first one missing is printed and ends the check.
			if (requirements[i] && (setup.getProperty(fieldName + "." + PARAMS[i]) == null) ) {
				System.out.println(" Required - " + PARAMS[i] + " ");
				return false;
			}
		}

		return true;
	}

	private void addField(String fldName, boolean last) {

		JComponent[] comp = new JComponent[3];
		ValidatorFilter validator = null;
		int i, type;
		String tmp;

		for (i = 0; i < 3; i++) {
			comp[i] = null;
		}

		if ( (tmp = setup.getProperty(fldName + "." + PARAMS[TYPE])) == null) {
			return;
		}

		String tip = setup.getProperty(fldName + "." + PARAMS[TOOLTIP]);
		String labelText = setup.getProperty(fldName + "." + PARAMS[DIALOGNAME]);
		// Default seeds the editor and is later overwritten by updateSetup, so the same key also
		// holds the stored result.
		String deflt = setup.getProperty(fldName + ".Default");

		// Find out type of component
		int len = Array.getLength(PARAMS);
		// PARAMS and TYPES both hold seven entries, so this bound also covers TYPES. The match is
		// exact and case-sensitive; an unknown type ends with type == len and gets no component.
		for (type = 0; (type < len) && (TYPES[type].compareTo(tmp) != 0); type++) { ; }

		System.out.print(" type='" + (type < len ? TYPES[type] : "") + "', real type='" + tmp + "' ");

		// Binary and Decimal create their validator and then fall through into the text-field
		// case; String and File get a plain text field.
		switch (type) {
		case BINARY:
		case DECIMAL:
			validator = new ValidatorFilter(this);
			validator.fieldType = type;
		case STRING:
		case FILE:
			comp[0] = new JLabel(labelText, JLabel.RIGHT);

			comp[1] = new JTextField(deflt);

			if (validator != null) {

				// A fresh document carries the filter, so every later edit, including the setText
				// below, must pass the validator.
				PlainDocument doc = new PlainDocument();
				doc.setDocumentFilter(validator);
				JTextField fld = (JTextField)comp[1];
				fld.setDocument(doc);
				fld.setFont(fnt);

				if (type == BINARY) {
					fld.addFocusListener( new TTFocusListener(this) );
				}
				validator = null;
			}

			((JTextField)comp[1]).setText(deflt);

			// Caret moves in a Binary field refresh the status bar through txtSrc, which the focus
			// listener added above points at this field.
			if (type == BINARY) {
				((JTextField)comp[1]).addCaretListener( new TTCaretListener() );
			}

			( (JTextField)comp[1] ).setColumns(30);
			break;
		case BOOLEAN:
			comp[0] = new JLabel(labelText, JLabel.RIGHT);
			// The box starts checked only when Default is exactly "true".
			comp[1] = new JCheckBox((String)null, ((deflt != null) && (deflt.compareTo("true") == 0)));
			break;
		case SELECT:
			String sel = setup.getProperty(fldName + "." + PARAMS[SELECTION]);

			comp[0] = new JLabel(labelText, JLabel.RIGHT);
			String[] lst = getFields(sel);
			comp[1] = new JComboBox(lst);
			JComboBox box = (JComboBox)comp[1];

			if (deflt != null) {
				// The search runs from the end with a case-insensitive match, so when several
				// entries match, the last one is selected; with no match the box keeps its first
				// entry.
				for (i = Array.getLength(lst)-1; i >= 0; i-- ) {
					if (deflt.equalsIgnoreCase(lst[i])) {
						box.setSelectedIndex(i);
						break;
					}
				}
			}
			
			break;
		case COMMENT:
			comp[0] = new JLabel(labelText, JLabel.CENTER);
			break;
		default:
			break;
		}

		// The Select... button's action command is the field name, which FileAction uses to find
		// this row's text field.
		if (type == FILE) {
			JButton b = new JButton( new FileAction(this, fldName) );
			comp[2] = b;
		}

		// Placement stops at the first null slot, and a component ends its row when it is in slot
		// 2 or the next slot is empty; the i == 2 test keeps comp[i+1] in bounds. A Comment label
		// thus spans the whole row.
		for (i = 0; (i < 3) && (comp[i] != null); i++) {

			comp[i].setToolTipText(tip);
			addComponentToRow(comp[i], (i == 2) || (comp[i+1] == null), last);
		}

		comps.put(fldName, comp);
	}

	private void addComponentToRow(Component comp, boolean lastInRow, boolean last) {

		// Example: in a File row, the label and field get width 1 and the button gets REMAINDER;
		// on the last field, that button also gets gridheight REMAINDER.
		gbc.gridwidth = lastInRow ? GridBagConstraints.REMAINDER : 1;
		gbc.gridheight = (last && lastInRow) ? GridBagConstraints.REMAINDER : 1;

		gbl.setConstraints(comp, gbc);
		options.add(comp);
	}

	/**
	 * Replaces the setup and rebuilds all rows, so later Ok/Cancel results are written into this
	 * new Properties object.
	 */
	public void setFields(Properties setup) {

		this.setup = setup;

		genSimpleTTDialog();
	}

	public String[] getFieldNames() {

		return compNames;
	}

	/* Returns the CLI string built when the dialog was confirmed
	*/
	public String getCLIString() {

		return setup.getProperty(CLI_STRING_KEY);
	}

	/* Check for correct data in all the components
	*/
	private boolean verifyDialog() {
	
		int compCnt;
		
		// With no fields there is nothing to check, and Ok succeeds.
		if ( (compNames == null) || ( (compCnt = Array.getLength(compNames)) < 1) ) {
			return true;
		}

		StringBuffer buf = new StringBuffer();
		
		for (int i = 0; i < compCnt; i++) {
			String name = null;
			String value = null;

			if ( ((name = compNames[i]) == null) || (name.length() < 1) ) {
				continue;
			}

			Object[] c = (Object[])comps.get(name);
			// A field is required when the key merely exists, whatever its value.
			boolean req = setup.getProperty(name + "." + PARAMS[REQUIRED]) != null;

			// Everything is Ok with this component
			if ( ((value = getComponentValue(c[1])) != null) && (value.length() >= 1) ) {
				continue;
			}
			
			// Everything is Ok if it's not required
			if ( req == false ) {
				continue;
			}
			
			// Messages for every failing field are collected so that one dialog lists them all;
			// two empty required fields give two lines.
			buf.append("Field '");
			buf.append(setup.getProperty(name + "." + PARAMS[DIALOGNAME]));
			buf.append("' is required to have value set\n");
		}

		if ( buf.length() > 0 ) {
			JOptionPane.showMessageDialog(dialog, buf.toString(),
												  "Value(s) missing",
												  JOptionPane.ERROR_MESSAGE);

			// Returning false keeps the dialog open, with nothing written to setup.
			return false;
		}
		
		return true;
	}

	/* Updates defaults in setup according to content of components
	*/
	private void updateSetup() {

		int compCnt;
		
		if ( (compNames == null) || ( (compCnt = Array.getLength(compNames)) < 1) ) {
			return;
		}

		for (int i = 0; i < compCnt; i++) {
			String name = null;
			String value = null;

			if ( ((name = compNames[i]) == null) ) {
				continue;
			}

			Object[] c = (Object[])comps.get(name);

			if ( (value = getComponentValue(c[1])) == null) {
				// A missing value drops the default, so the field is left out of the CLI string
				setup.remove(name + ".Default");
				continue;
			}
			// buildCLIString reads these Default values, which is why updateSetup must run first.
			setup.setProperty(name + ".Default", value);
		}
		
		return;
	}

	private String getComponentValue(Object obj) {

		if (obj == null) {
			return null;
		}

		// Each editor kind is tried by casting and catching the ClassCastException: buttons give
		// "true" or null, text components their text, and combo boxes the selected item. Any other
		// component gives null.
		try {
			return (((AbstractButton)obj).isSelected()) ? "true" : null;
		}
		catch (Exception ex) {
		}

		try {
			return ((JTextComponent)obj).getText();
		}
		catch (Exception ex) {
		}

		try {
			return (String)((JComboBox)obj).getSelectedItem();
		}
		catch (Exception ex) {
		}

		return null;
	}

	private void buildCLIString() {

		int compCnt = 0;
		String val;
		
		if ( (compNames == null) || ( (compCnt = Array.getLength(compNames)) < 1) ) {
			// With no fields there is no CLIString key, so getCLIString returns null.
			setup.remove(CLI_STRING_KEY);
			return;
		}

		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < compCnt; i++) {

			if (compNames[i] == null) {
				continue;
			}

			int argc;
			try {
		   	 	// A missing or non-numeric ArgCnt skips the field; only 0 (flag alone) and 1 (flag
		   	 	// plus value) are emitted.
		   	 	argc = Integer.parseInt(setup.getProperty(compNames[i] + "." + PARAMS[ARGCNT]));
			}
			catch(Exception ex) {
				continue;
			}

			if ( (argc != 0) && (argc != 1) ) {
				continue;
			}

			val = setup.getProperty(compNames[i] + ".Default");
			// An empty or absent value drops the whole option, flag included, so an unchecked
			// checkbox leaves out its flag.
			if ( (val == null) || (val.length()) < 1 ) {
				continue;
			}

			// Example: "-f" with ArgCnt 1 and Default "x.txt", then "-v" with ArgCnt 0 and Default
			// "true", prefix "run", suffix "end", gives " run -f x.txt -v end". Each piece, the
			// prefix too, starts with this leading blank.
			buf.append(" ");
			buf.append( setup.getProperty(compNames[i] + "." + PARAMS[CLIOPTION]) );

	    	if (argc == 1) {
	    		buf.append(" ");
	    		// Binary values typed in 0x form go through TTUtils.convertHexToBinary; plain
	    		// binary text is copied as is.
	    		if ( (setup.getProperty(compNames[i] + "." + PARAMS[TYPE])
	    				.compareTo(TYPES[BINARY]) == 0) && val.toLowerCase().startsWith("0x") ) {
	    			buf.append( TTUtils.convertHexToBinary(val) );
	    		}
	    		else {
	    			buf.append(val);
	    		}
	    	}
		}

		if ( ((val = setup.getProperty(CLI_PREFIX)) != null) && (val.length() > 0) ) {
			buf.insert( 0, " " + val );
		}

		if ( ((val = setup.getProperty(CLI_SUFFIX)) != null ) && (val.length() > 0) ) {
			buf.append(" ");
			buf.append(val);
		}

		setup.setProperty(CLI_STRING_KEY, buf.toString());

		return;
	}

	public static String[] getFields(String list) {

		// Splits on commas and trims each piece; StringTokenizer skips empty tokens, so "a, b,,c"
		// gives {"a", "b", "c"}. Null or empty input gives null rather than an empty array.
		if ( (list == null) || (list.length() < 1) ) {
			return null;
		}

		StringTokenizer strtok = new StringTokenizer(list, ",", false);
		String[] ret = new String[strtok.countTokens()];

		for (int i = 0; strtok.hasMoreTokens(); i++) {
			ret[i] = strtok.nextToken().trim();
		}

		return ret;
	}

	public boolean displayDialog() {

		pack();
		show();

		// result is read only after show() returns, because the modal dialog blocks until it is
		// hidden.
		return (result == DIALOG_OK);
	}

	public String getParams() {

		return null;
	}

	public String setParams() {

		return null;
	}

	/* Handler for dialog's main buttons
	*/
	static class TTDialogAction extends AbstractAction {

		private final TTDialog outer;

		public TTDialogAction(TTDialog outer, String actStr, String buttonName) {

			this.outer = outer;
			putValue(Action.ACTION_COMMAND_KEY, actStr);
			putValue(Action.NAME, buttonName);
		}

		public void actionPerformed(ActionEvent ae) {

			System.out.println("TTDialogInterface.TTDialogAction::actionPerformed - " +
							   ae.paramString());

			String cmd = ae.getActionCommand();

			// For Ok, order matters: verifying first keeps an invalid form open, then updateSetup
			// writes the Defaults that buildCLIString reads.
			if (cmd.compareTo(DIALOG_OK_KEY) == 0) {
				if ( !outer.verifyDialog() ) {
					return;
				}

				outer.result = DIALOG_OK;
				outer.updateSetup();
				outer.buildCLIString();
			}
			else if (cmd.compareTo(DIALOG_CANCELLED_KEY) == 0) {
				outer.result = DIALOG_CANCELLED;
				// Removing CLIString makes getCLIString return null after Cancel.
				outer.setup.remove(CLI_STRING_KEY);
			}

			outer.hide();
		}
	}

	/* This is handler for File-selection button
	*/
	static class FileAction extends AbstractAction {

		private final TTDialog outer;

		FileAction(TTDialog outer, String fldName) {

			this.outer = outer;
			putValue(Action.ACTION_COMMAND_KEY, fldName);
			putValue(Action.NAME, "Select...");
		}

		public void actionPerformed(ActionEvent ae) {

			String fld = ae.getActionCommand();
			Object[] comp;
			
			// The start folder comes from the TTCommands user.dir property, falling back to the
			// JVM's working directory.
			String path = TTCommands.getTTProperty("user.dir");
			
			comp = (Object[])outer.comps.get(fld);
			JTextField fileField = (JTextField)comp[1];
			
			if (path == null) {
				path = System.getProperty("user.dir");
			}
			JFileChooser fc = new JFileChooser(path);

			fc.setDialogType(JFileChooser.OPEN_DIALOG);
			fc.setMultiSelectionEnabled(false);

			// The field's current text, if any, preselects that file in the chooser.
			if ( (comp != null) && (comp[1] != null) ) {
				String fname = fileField.getText();
				if ( (fname != null) && (fname.length() > 0) ) {
					fc.setSelectedFile( new File(fname) );
				}
			}

			if ( (fc.showOpenDialog(outer.dialog) == JFileChooser.APPROVE_OPTION) &&
				 (comp != null) && (comp[1] != null) ) {
				// Only an approved choice replaces the text, which is stored as an absolute path.
				fileField.setText( fc.getSelectedFile().getAbsolutePath() );
			}
		}
	}

	/* Validates binary and decimal field input
	*/
	static class ValidatorFilter extends DocumentFilter {

		public int fieldType;
		private final TTDialog outer;

		ValidatorFilter(TTDialog outer) {

			this.outer = outer;
		}

		public void insertString(FilterBypass by, int offset, String string, AttributeSet attrs) throws BadLocationException {
			// The edit is applied to a copy of the current text and passed to the document only if
			// the result validates, so rejected keystrokes are dropped without notice.
			StringBuffer buf = fetchText(by);

			/* add string to buffer */
			buf.insert(offset, string);

			/* valid change ? */
			if ( isValidChange(buf) ) {
				by.insertString(offset, string, attrs);
			}
		}

		public void remove(FilterBypass by, int offset, int length) throws BadLocationException {
			StringBuffer buf = fetchText(by);

			/* remove given segment of string from buffer */
			buf.delete(offset, offset+length);

			/* valid change? */
			if ( isValidChange(buf) ) {
				by.remove(offset, length);
			}
		}

		/**
		 * Also reached through setText, which replaces the whole content.
		 */
		public void replace(FilterBypass by, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
			StringBuffer buf = fetchText(by);

			// replace selected part of text with supplied (even empty one)
			buf.replace(offset, offset+length, text);

			// valid change?
			if ( isValidChange(buf) ) {
				by.replace(offset, length, text, attrs);
			}
		}

		private StringBuffer fetchText(FilterBypass by) throws BadLocationException {

			try {
				Document doc = by.getDocument();
				StringBuffer buf = new StringBuffer( doc.getText(0, doc.getLength()) );

				return buf;
			}
			catch (Exception ex) {
				throw (BadLocationException)ex;
			}
		}

		private boolean isValidChange(StringBuffer buf) {
			// fieldType holds the TYPES index set by addField; any other type allows every edit.
			switch (fieldType) {
			case TTDialogInterface.BINARY:
				return isValidBinary(buf);
			case TTDialogInterface.DECIMAL:
				return isValidDecimal(buf);
			default:
				break;
			}

			return true;
		}

		private boolean isValidBinary(StringBuffer text) {
			int len;

			if ( (len = text.length()) < 1) {
				return true;
			}
			String s = text.toString();
			// With a 0x prefix in either case, the rest must be hex digits; otherwise only 0 and 1
			// are allowed. Partial input such as "0" and "0x" passes, so "0x1F" can be typed one
			// key at a time, while "102" is rejected at the 2.
			boolean hexForm = s.toLowerCase().startsWith("0x");

			for (int i = hexForm ? 2 : 0; i < len; i++) {
				if ( java.lang.Character.digit(text.charAt(i), hexForm ? 16 : 2) < 0 ) {
					return false;
				}
			}

			return true;
		}		

		private boolean isValidDecimal(StringBuffer text) {
			int len;

			if ( (len = text.length()) < 1) {
				return true;
			}

			// An optional leading minus is allowed, and "-" alone passes so that a negative number
			// can be started; "12a" fails.
			for (int i = (text.charAt(0) == '-') ? 1 : 0; i < len; i++) {
				if ( java.lang.Character.digit(text.charAt(i), 10) < 0 ) {
					return false;
				}
			}

			return true;
		}
	}

	/* Listens to caret movements in binary fields and updates the status bar
	*/
	class TTCaretListener implements CaretListener {

		public void caretUpdate(CaretEvent ce) {

			// txtSrc is set when a Binary field gains focus; until then, caret events are ignored.
			if (txtSrc != null) {
				String txt = txtSrc.getText();
				int pos = ce.getDot();
				processCaretInfo(txt, pos);
			}
		}
	}
	private void processCaretInfo(String txt, int pos) {

		int len = txt.length();
		boolean hex = false;
		int off = 0;

		if ( len >= 2 ) {
			if (txt.toLowerCase().startsWith("0x")) {
				if (len > 2) {
					System.out.println("Binary -> " + TTUtils.convertHexToBinary(txt));

					// off counts the significant bits of the first hex digit: 5 (101) shifts to 2,
					// then 1, then 0, giving 3; a leading 0 gives 0.
					int tmp = java.lang.Character.digit(txt.charAt(2), 16);
					while (tmp > 0) {
						tmp >>= 1;
						off++;
					}
				}

				// Subtracting 3 drops "0x" and the first digit, whose bits off already covers,
				// leaving whole 4-bit digits. For "0x5A", len becomes 1 and total bits are 1*4+3 =
				// 7.
				len -= 3;
				pos -= 3;
				hex = true;
			}
		}

		updateStats(len, pos, off, hex);
	}

	/* Generates summary info for currently selected field
	*/
	private void updateStats(int len, int pos, int offset, boolean hex) {

		StringBuffer buf = new StringBuffer();
		int bits = len;

		buf.append("Total bits: ");
		if (hex) {
			bits = Math.max(len * 4 + offset, 0);
			buf.append(bits);
		}
		else {
			buf.append(len);
		}

		buf.append(" Editing bit ");
		if (hex) {
			// Bits are numbered from the left, starting at 1. With "0x5A" and the caret just
			// before A, pos is 0, begin 3 and end 7, shown as range [ 4-7 ]. Just before the 5,
			// pos is -1, begin 0 and end 3, giving range [ 1-3 ]; a leading 1 (off 1) in that spot
			// gives the single bit 1.
			int begin = Math.max(pos * 4 + offset, 0);
			int end = Math.max((pos+1) * 4 + offset, 0);
			
			if (end > 0) {
				if (begin <= 0 && begin + 1 == end) {
					buf.append(begin + 1);	
				}
				else {
					buf.append("range [ "); buf.append(begin + 1); buf.append("-"); buf.append(end); buf.append(" ]");
				}
			}
			else {
				// end is 0 when the caret sits inside the "0x" prefix; at position 0 of "0x5A",
				// pos is -3 and end is max(-5, 0).
				buf.append("?");
			}
		}
		else {
			// For plain binary, the bit number is the caret offset plus 1.
			buf.append(pos + 1);
		}

		stats.setText( buf.toString() );
	}

	/* Notify about activity of component
	*/
	static class TTFocusListener extends FocusAdapter {

		private final TTDialog outer;

		TTFocusListener(TTDialog outer) {

			this.outer = outer;
		}

		public void focusGained(FocusEvent fe) {

			// Records the focused Binary field for TTCaretListener and shows its stats right away,
			// before any caret move.
			outer.txtSrc = (JTextComponent)fe.getSource();
			outer.txtSrc.getLocationOnScreen();

			outer.processCaretInfo(outer.txtSrc.getText(), outer.txtSrc.getCaretPosition() );
		}

		public void focusLost(FocusEvent fe) {

			// Focus leaving a Binary field resets the status bar to a single blank, the label's
			// starting text.
			outer.stats.setText(" ");
		}
	}
}
