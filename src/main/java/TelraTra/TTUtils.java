package TelraTra;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.KeyStroke;

/**
 * Header file of TTTool Suite
 * 
 * Functions: This class is using an .ini file for storing parameters, and contains helper methods for creating custom
 * menus and other functions
 */

public class TTUtils
{

    private TTUtils()
    {
    }

    // This is the principal list of items, list of ids (comma separated);

    public static final String MENULIST = "MainMenus";

    // - this is the displayed text of the menu items
    public static final String MENUNAME = ".MenuName";
    // - type is either "Menu" for a submenu, or the name of a javax.swing.J... menu class, e.g.
    // - MenuItem
    // - CheckBoxMenuItem
    // - Separator
    public static final String MENUTYPE = ".Type";
    // - this is the tooltip text to be displayed
    public static final String MENUTIP = ".ToolTip";
    // - this is the associated action command
    public static final String MENUACTION = ".Action";
    // - this is the associated image filename
    public static final String MENUICON = ".Icon";
    public static final String MENUICON_SMALL = ".SmallIcon";
    // - this is the associated list of child item id names as comma separated list
    public static final String MENUITEMS = ".MenuItems";
    // - this is the assigned keyboard accelerator
    public static final String MENUACCEL = ".Accelerator";
    // - keyboard mnemonic
    public static final String MENUMNEMON = ".Mnemonic";
    // the selection status
    public static final String MENU_SELSTATE = ".Selected";
    // the disabled status
    public static final String MENU_DISABLED = ".Disabled";

    private static Vector actionTable = new Vector();
    private static Hashtable propertyStore = new Hashtable();
    
    
    
    // the user settings directory and the extension of the configuration ini file
    public static final String INIDIR = ".TTGUI";
    public static final String INIEXT = ".ini";
    public static final String SYSINI = "settings/";
    // location is assumed in the system classpath, however a reourcebundle can be made to fix this!
    public static final String ICONS = "icons/";
    private static int menuCnt = 0;
    private static int initCnt = 0;
    
    
    /**
     * the main routing to generate a menu entry and fill it's options
     * 
     * @param target
     * @param setup
     */
    public static void genMenu(JMenuBar target, Properties setup)
    {
    	System.out.println("genMenu :: Started");
        // get the top level menu names (without this, exit)
        String menuList;
        if ((menuList = setup.getProperty(MENULIST)) == null)  return;
        StringTokenizer tok = new StringTokenizer(menuList, ",");
        if ((menuCnt = tok.countTokens()) == 0)  return;
        
        // add all top level menus to the menubar
        JComponent tmp;
        // initCnt counts processed top-level menus, including failed ones. Together with menuCnt
        // it drives the splash progress. For example, with start 10, end 50 and initCnt 2 of 4,
        // progress is 10 + 40*2/4 = 30.
        initCnt = 0;
        while (tok.hasMoreTokens())
        {
            // Errors are dropped per menu, so one bad entry does not stop the remaining menus.
            try
            {
                // only attempt to add the menubar if it's valid
                if ((tmp = createJMenuFromSetup(tok.nextToken().trim(), setup)) != null)
                    target.add(tmp);
            }
            catch (Exception ex)
            {
            }
            initCnt++;
        }
        System.out.println("genMenu :: done");

    }

    /**
     * the actual menu generatin procedure - called with the selected manu name
     * 
     * @param menuID
     * @param setup
     * @return
     */
    private static JComponent createJMenuFromSetup(String menuID, Properties setup)
    {
        System.out.println("createJMenuFromSetup :: '" + menuID + "'");
        // th eaction to do - stored in hashtable
        TTAction act;
        // An id without a MenuName key produces no menu.
        if ((act = createAction(menuID, setup)) == null) return null;

        // create the menu itself - JMenu
        SplashManager.splash.updateSplash("Initalizing menu '" + setup.getProperty(menuID + MENUNAME) + "'", SplashManager.pcnt_start
                + ((SplashManager.pcnt_end - SplashManager.pcnt_start) * initCnt / menuCnt));

        JComponent menu = new JMenu(act);

        String list, id;
        String type, sel;
        // check if this menu has any submenu -
        if ((list = setup.getProperty(menuID + MENUITEMS)) == null) return menu;

        // list has >0 elements?
        StringTokenizer tok = new StringTokenizer(list, ",");
        if (tok.countTokens() == 0) return menu;

        // iterate through list of submenu -
        // first check menu type
        // then create a submenu or a menu component from the Action
        while (tok.hasMoreTokens())
        {
            id = tok.nextToken().trim();
            System.out.println("createJMenuFromSetup :: item '" + id + "'");
            JComponent item = null;
            // see if submenu type is specified
            if ((type = setup.getProperty(id + MENUTYPE)) != null)
            {
                if (type.compareTo("Menu") == 0)
                    item = createJMenuFromSetup(id, setup);
                else
                {
                    if ((act = createAction(id, setup)) == null) continue;
                    item = (JComponent) instantatiateMenu(type, act);
                }
            }
            // set selection state of AbstractButton
            if (item instanceof AbstractButton)
            {
                ((AbstractButton) item).setSelected((sel = (String) ((AbstractButton) item).getAction().getValue("Selected")) != null	&& sel.equalsIgnoreCase("true"));
            }
            if (item != null) menu.add(item);
        }
        System.out.println("createJMenuFromSetup :: done '" + menuID + "'");
        return menu;
    }

    /**
     * Factory for TTAction instances. Every call creates a new TTAction, which is also added to the action list.
     * 
     * 
     * @param menuID - the id of the menu svar 'mySaveMenu'
     * @param setup - the properties containing the saved data
     * @return
     */
    public static TTAction createAction(String menuID, Properties setup)
    {

        // Each call adds a new action to actionTable, so building menus again adds the same ids
        // again.
        if (menuID == null || setup == null || menuID.length() == 0) return null;
        TTAction action;
        String tmp;
        if ((tmp = setup.getProperty(menuID + MENUNAME)) == null) return null;
        action = new TTAction();
        action.putValue(Action.NAME, tmp);
        // the action command
        if ((tmp = setup.getProperty(menuID + MENUACTION)) != null)
            action.putValue(Action.ACTION_COMMAND_KEY, tmp);
        if ((tmp = setup.getProperty(menuID + MENUTIP)) != null)
            action.putValue(Action.SHORT_DESCRIPTION, tmp);
        // set small icon from a classpath resource
        if ((tmp = setup.getProperty(menuID + MENUICON_SMALL)) != null && tmp.length() > 0) {
            // Any failure to load the icon is ignored, so a bad icon never blocks the item.
            try {
            	URL res=ClassLoader.getSystemClassLoader().getResource(tmp);
                action.putValue(Action.SMALL_ICON, new ImageIcon(res));
            }
            catch (Exception ex) {
            }
        }
        
        // set icon from the icons folder in the classpath
        if ((tmp = setup.getProperty(menuID + MENUICON)) != null && tmp.length() > 0) {
            try {
            	URL res=ClassLoader.getSystemClassLoader().getResource(ICONS+tmp);
                action.putValue(Action.DEFAULT, new ImageIcon(res));
            }
            catch (Exception ex) {
            }
        }

        if ((tmp = setup.getProperty(menuID + MENUACCEL)) != null)
        {
            try
            {
                // KeyStroke.getKeyStroke returns null for text it cannot parse, which leaves the
                // item without an accelerator. Example text: "control S".
                action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(tmp));
            }
            catch (Exception ex)
            {
            }
        }
        // Add mnemonic structure
        if ((tmp = setup.getProperty(menuID + MENUMNEMON)) != null)
            try
            {
                // An unparsable keystroke gives null, and getKeyCode then throws. The catch leaves
                // the mnemonic unset.
                action.putValue(Action.MNEMONIC_KEY, new Integer(KeyStroke.getKeyStroke(tmp).getKeyCode()));
            }
            catch (Exception ex)
            {
            }
        // Set the selected flag according to the .ini file
        if ((tmp = setup.getProperty(menuID + MENU_SELSTATE)) != null)
        {
            // Stored as text. createJMenuFromSetup later turns "true" (any case) into the selected
            // state.
            action.putValue("Selected", tmp);
        }
        // set the disable flag
        if ((tmp = setup.getProperty(menuID + MENU_DISABLED)) != null)
        {
            // An empty value or anything other than "true" leaves the action enabled.
            action.setEnabled(tmp.length() <= 0 ? true : !tmp.equalsIgnoreCase("true"));
        }

        // finally store the ID string which is requried to access the menu entry 
        action.putValue("IDString", menuID);
        // additionally add action to list
        actionTable.addElement(action);

        return action;
    }

    /**
     * Create an instance of a Swing menu component - based on the class name specifies, For all Swing classes starting with J
     * and are under the prefix 'javax.swing'
     * 
     * @param className
     * @param act
     * @return
     */

    private static Object instantatiateMenu(String className, Action act)
    {
        // The name must contain "Menu" or "Separator" but not "MenuBar". "J" and the package are
        // prefixed, so "CheckBoxMenuItem" becomes javax.swing.JCheckBoxMenuItem. The class needs a
        // public no-argument constructor.
        if ((className == null || act == null) || (className.indexOf("Menu") == -1	&& className.indexOf("Separator") == -1) || className.indexOf("MenuBar") != -1)		return null;
        System.out.println("instantatiateMenu :: creating 'javax.swing.J" + className + "'");
        Class c;
        Object ret = null;
        // instantiate class
        try
        {
            c = Class.forName("javax.swing.J" + className);
            Constructor con = c.getConstructor(null);
            ret = con.newInstance(null);
        }
        catch (Exception ex)
        {
        	System.out.println(ex.toString());
        	ex.printStackTrace();
            return null;
        }
        // attach the action via reflection, if the class supports it
        try
        {
            // Classes without setAction(Action), such as JSeparator, make getMethod throw. They
            // are still returned, without the action.
            Class[] params = new Class[1];
            params[0] = Action.class;
            Method meth = c.getMethod("setAction", params);
            Object[] args = new Object[1];
            args[0] = act;
            meth.invoke(ret, args);
        }
        catch (Exception ex)
        {
        }

        System.out.println("instantatiateMenu :: " + (ret != null ? "Done" : "Failed"));
        return ret;
    }

    public static TTAction[] getActions()
    {
        // Returns a snapshot of the actions in creation order. Later additions do not change it.
        Object tmp[] = actionTable.toArray();
        TTAction ret[] = new TTAction[Array.getLength(tmp)];
        int i = Array.getLength(tmp) - 1;
        for (; i >= 0; i--)
        {
            ret[i] = (TTAction) tmp[i];
        }
        return ret;
    }

    /**
     * The trace is written on a separate thread because reading and writing a piped stream in one
     * thread can deadlock once the pipe buffer fills.
     */
    public static String stackTraceAsString(Exception ex)
    {
        Thread thr = null;

        // Create threaded writer - creates an autonomous thread which ouputs data
        // through the pipe into the InputStream object

        ThreadedWriter twr = new ThreadedWriter(ex);
        thr = new Thread(twr);

        // connect an input pipe to the writer's output pipe

        try
        {

            PipedOutputStream outStream = twr.getStream();
            // The pipe is connected before the writer thread starts, so the first write has a
            // reader to go to.
            PipedInputStream inStream = new PipedInputStream(outStream);
            String obj = "Stack trace follows:";
            String s = null;

            // start the pipe-writer thread
            thr.start();

            // create reader and read back stack trace message

            BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));

            // readLine returns null once the writer closes its end. The result starts with "Stack
            // trace follows:" and each line is added after a newline. Any failure returns "".
            while ((s = reader.readLine()) != null)
            {
                obj += "\n" + s;
            }

            if (thr.isAlive()) thr.interrupt();
            thr = null;
            return obj;

        }
        catch (Exception e)
        {

            // in the event of any exception, assume thread wirter is still running

            thr.interrupt();
            thr = null;
        }

        // on failure return blank
        return "";

    }

    /**
     * Load settings from the classpath, overridden by the user's custom settings file if present
     * 
     * @param name
     * @return
     */
    public static Properties loadProperties(String name)
    {
        Properties ret, sys, user;
        System.out.println("Loading properties '" + name + "'");
        // Cached sets are returned first. The cached instance is shared, so changes made by
        // callers are what saveProperties writes.
        if ((sys = getPropertiesFromStore(name)) != null)   return sys;
        try
        {   
            sys = new Properties();
            try (InputStream in = ClassLoader.getSystemResourceAsStream(SYSINI+name+INIEXT)) {
                sys.load(in);
            }
        }
        catch (Exception ex)
        {   
            sys = null;
        }
        user =  loadCustomProperties(name);
        // A user file replaces the classpath defaults entirely. The two are not merged.
        ret = (user != null ? user : sys);
        // Hashtable rejects null values, and that exception is swallowed here. A missing set is
        // therefore not cached and is looked up again on the next call.
        putPropertiesIntoStore(name, ret);
        if (ret != null) System.out.println("Loading properties '" + name + "' - OK");
        return ret;
    }


    /**
     *   Load properties from the settings directory in the user's home
     * 
     * @param name
     * @return
     */
    private static Properties loadCustomProperties(String name)
    {
        String home;
        try
        {   
            if ((home = System.getProperty("user.home")) == null || home.length()<1) return null;
        }
        catch (Exception ex)
        {   
            return null; 
        }
        try
        {   
            // The path is <user.home>/.TTGUI/<name>.ini. The method returns null if the directory
            // is missing or the file cannot be read.
            File dir = new File(home + "/" + INIDIR);
            if (! dir.exists()) return null;
            File file = new File(dir.getAbsolutePath() + "/" + name + INIEXT);
            if (!file.canRead() ) return null;
            Properties p = new Properties();
            try (FileInputStream in = new FileInputStream(file)) {
                p.load(in);
            }
            return p;
        }
        catch (Exception ex)
        {    }
        return null;
    }

    public static boolean saveProperties()
    {
        boolean ok = true;
        String home;
        File dir;
        // locate or create the settings directory in the user's home
        try {   
            if ((home = System.getProperty("user.home")) == null) return false;
            // create directory if necessary
            dir  =  new File(home + "/" + INIDIR);
            if  (! dir.exists())
            {
                // Only the last directory level is created.
                if (! dir.mkdir()) return false;
            }
            if (!dir.canRead() || !dir.canWrite()) return false;
        }
        catch (Exception ex){
        return false;
       }
        // now dir exists, try saving files.
        String key;
        Properties p;
        // Every cached set is written, including sets that came from classpath defaults. From then
        // on the user file shadows those defaults.
        Enumeration keyList = propertyStore.keys();
        while (keyList.hasMoreElements())
        {
            try
            {
                
                key = (String) keyList.nextElement();
                p = (Properties) propertyStore.get(key);
                File file = new File(dir.getAbsolutePath() + "/" + key + INIEXT);
                if  (!file.exists())
                {
                    // Files that cannot be created are skipped, and the remaining sets are still
                    // saved.
                    if  (!file.createNewFile()) continue;
                }
                try (FileOutputStream out = new FileOutputStream(file, false)) {
                    p.store(out, " Custom settings for '" + key + "'");
                }
               
            }
            catch  (Exception ex) 
            {
                ok = false;
            } 
        }  
        return ok;
    }

    public static Properties getPropertiesFromStore(String fileName)
    {
        try
        {
            return  (Properties) propertyStore.get(fileName);
        }
        catch (Exception ex)
        {    
            return  null;
        }
    }

    public static void putPropertiesIntoStore(String fileName, Properties prop)
    {
        try
        {    
            propertyStore.put(fileName, prop);
        }
        catch (Exception ex)
        {    }
    }
    
    
    /**
     * Hex - Binary strings converter
     * 
     * @param hex
     * @return
     */
    
    public static String convertHexToBinary(String hex)
    {
        if (hex == null) return null;
        int len = hex.length();
        boolean header = hex.toLowerCase().startsWith("0x");
        // Null, empty, and a bare "0x" all return null.
        if  (header && len < 3 || len < 1) return null;
        StringBuffer sb = new StringBuffer();
        //  default start at index 0
        int i = header ? 2 : 0;
        for (; i < len; i++)
        {   
        	int c = Character.digit(hex.charAt(i), 16);
        	// OR-ing with 0x10 forces five binary digits, so every hex digit yields exactly four
        	// bits. For example, 5 becomes "10101", which gives "0101".
        	sb.append(Integer.toBinaryString(c | 0x10).substring(1, 5));
        }
        // now remove leading 0 values of the first hex digit
        for (i = 0; i < 4; i++)
            if (sb.charAt(i) == '1') break;
        // Only zeros inside the first digit are dropped. "0x1F" gives "11111", "0x01" gives
        // "0001", and "0x0" gives an empty string.
        return  sb.substring(i);
    }    
}
