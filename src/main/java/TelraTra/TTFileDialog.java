package TelraTra;

import java.lang.reflect.Array;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;

/**
 * Reads a dialog definition from Properties. Example keys: Title, AcceptAll, FilterList,
 * <filter>.Description, <filter>.FileTypes, SelectionMode and Type. SelectionMode and Type are
 * read without any prefix.
 */
public class TTFileDialog extends JFileChooser 
{

	/*
	[FileDialog1]
	Title=Open Map
	AcceptAll=False
	FilterList=checkmaps,traps
	
	checkmaps.Description=CKeck all maps
	checkmaps.FileTypes=([^.]+)*(((All|CNT))|((ALL|CNT))|(((all|cnt))))$
	
	traps.Description=Traps
	traps.FileTypes=.*\.(cfg|log|img|txt):Traps Files

	ChooseDir.Type=OpenDialog
	ChooseDir.SelectionMode=Directory
	*/
	
	public static final String FC_TITLE	= "Title";
	public static final String ACCEPTALL	= "AcceptAll";
	public static final String FILTERS	= "FilterList";
	public static final String SELECTION	= "SelectionMode";
	public static final String FC_TYPE	= "Type";
	
	/**
	 * Each name must sit at the same index as the JFileChooser constant it stands for in
	 * DialogTypeNums, because initDialog passes the index itself to the setter.
	 */
	public static final String DialogTypes[] ={ "OpenDialog","SaveDialog" };
	
	public static final int DialogTypeNums[] = 
	{
		JFileChooser.OPEN_DIALOG,
		JFileChooser.SAVE_DIALOG
	};
	
	public static final String SelectionModes[] = {
		"File",
		"Directory",
		"All"
		
	};
	/**
	 * Order must match SelectionModes and the JFileChooser values 0, 1, 2. For example,
	 * "Directory" is index 1 and DIRECTORIES_ONLY is 1.
	 */
	public static final int SelectionModeNums[] = 
	{
		JFileChooser.FILES_ONLY,
		JFileChooser.DIRECTORIES_ONLY,
		JFileChooser.FILES_AND_DIRECTORIES
	};
	
	
	
	/**
	 * Create dialog.Pass in the Properties structure which contains the 
	 * defnition for this dialog
	 * @param p
	 */
	public TTFileDialog(Properties p)
	{
		super();
		initDialog(p);
	}
	
	
	/**
	 * Fimnd and option in an array of options
	 * @param optToFind
	 * @param opts
	 * @param optNums
	 * @return
	 */
	public int findOpt(String optToFind, String[] opts, int[] optNums)
	{
		// Matches ignoring case and returns the index into opts, or -1 if there is no match.
		// optNums is not read. optToFind must be non-null.
		int len  = Array.getLength(opts)-1;
		for (; len>=0; len--)
		{
			if (optToFind.equalsIgnoreCase(opts[len])) return len;
		}
		return -1;
	}
	
	
	/**
	 * Initialize this dialog
	 * @param p
	 */
	private void initDialog(Properties p)
	{
		// do not continue if no parameters was found
		if (p==null) return;
		
		String tmp;
		// set title
		tmp= p.getProperty (FC_TITLE);
		if (tmp!= null) this.setDialogTitle(tmp);
		// see if to use acceptall filter
		tmp = p.getProperty(ACCEPTALL);
		// Only "true" in any case turns the accept-all filter on. A missing key or any other value
		// turns it off.
		if (tmp != null && tmp.equalsIgnoreCase("true"))  this.setAcceptAllFileFilterUsed(true);
		else setAcceptAllFileFilterUsed(false);
		// fetch the filter list
		tmp = p.getProperty(FILTERS);
		if (tmp != null)
		{
			// Names are not trimmed, so "a, b" looks up " b.Description". Filters are added in
			// list order.
			StringTokenizer tok = new StringTokenizer(tmp, ",", false);
			while(tok.hasMoreTokens())
			{
				String filterName = tok.nextToken();
				String d,f;
				// A filter is skipped unless both its Description and its FileTypes keys exist.
				if ((d = p.getProperty((filterName+".Description"))) != null &&
					(f = p.getProperty((filterName+".FileTypes"))) != null )
				{
						TTFileFilter filter = new TTFileFilter(f,d);
						addChoosableFileFilter(filter);
				}
			}
		}
		
		// fetch selection mode
		int m;
		tmp = p.getProperty(SELECTION);
		// An unknown or empty value leaves the chooser's current mode unchanged.
		if (tmp != null && tmp.length() > 0 && (m = findOpt(tmp,SelectionModes,SelectionModeNums)) >= 0) {
			this.setFileSelectionMode(m);
		}
		// crate open/save dialog
		tmp = p.getProperty(FC_TYPE);
		if (tmp != null && tmp.length() > 0 && (m = findOpt(tmp,DialogTypes,DialogTypeNums)) >= 0) {
			this.setDialogType(m);
		}
		
		
		
		
	}
	
}
