/*
 * Dispatches action commands of the form "key.method:argument" by reflection to objects registered
 * under key. registerObject fills a static table that launch depends on. launch first copies a
 * menu item's selection state into its Action's "Selected" value, then splits the command string.
 * invoke then calls the named public method, passing one String argument or none. A static
 * Properties store also holds GUI settings.
 */
package TelraTra;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JMenuItem;

public class TTCommands {
    /**
     * Registered name to target object; the first registration under a name is kept.
     */
    private static Hashtable objTable = new Hashtable();
    private static Properties guiProperties = new Properties();
    
    protected TTCommands() {
        
    } 
    
    public static String getTTProperty(final String key) {
        return guiProperties.getProperty(key);
    }
    
    public static void setTTProperty(final String key, final String val) {
        guiProperties.setProperty(key, val);
    }
    
    public static void registerObject(final String className, final Object obj) {
        // Later registrations under an existing name are ignored.
        if (!objTable.containsKey(className)) {
            objTable.put(className, obj);
        }
    }

    public static void launch(ActionEvent ae) {
        String command = ae.getActionCommand();

        try {
            System.out.println("TTCommands::launch - menuitem chaeck");
            final Object src = ae.getSource();
            if (src instanceof JMenuItem) {
                JMenuItem mi = (JMenuItem)src;            
                Action a = mi.getAction();
                if (a != null) {
                    // Stored as the strings "true" or "false" under the same key as
                    // TTAction.SELECTED_KEY.
                    a.putValue("Selected", mi.isSelected() ? "true" : "false" );
                    System.out.println("TTCommands::launch - menuitem status set!");
                }
                System.out.println("TTCommands::launch - menuitem check - done");
            }
        } catch (Exception ex) {}
        
        System.out.println("TTCommands::launch - '" + command + "'");
        int idx;
        String classPath, method, argument;
        // Pick the argument
        if ((idx=command.indexOf(":")) >= 0) {
            argument = command.substring(idx+1);
            command = command.substring(0,idx);
        } else {
            argument = null;
        }
        System.out.println("TTCommands::launch - argument='" + argument + "'");

        // Pick the class name and method name
        if ( (idx=command.lastIndexOf(".")) >= 0) {
            classPath = command.substring(0,idx);
            method = command.substring(idx+1);
        } else {
            classPath=method=null;
        }
        System.out.println("TTCommands::launch - class='" + classPath + "'");
        System.out.println("TTCommands::launch - method='" + method + "'");
        
        if (classPath != null && method != null) {
            try {
                invoke(classPath, method, argument);
            } catch (Exception ex) {
                System.out.println("TTCommands::launch - launching of '" + ae.getActionCommand() + "' failed due '" + ex.toString() + "'");
                System.out.println("Class: " + classPath + " Method: " + method + " Args: " + argument);
            }
        }
        System.out.println("TTCommands::launch done");
    }
    
    private static void invoke(final String cName, final String method, final String arg) throws Exception {
        Class[] params = new Class[1];
        Object[] args = new Object[1];
        params[0] = String.class;
        args[0] = arg;

        Object target;
        if ( (target=objTable.get(cName)) != null) {
            final Class c = target.getClass();
            // Without an argument this looks up a public no-parameter method, otherwise one taking
            // a single String, on the runtime class of the registered object.
            final Method m = c.getMethod(method, (arg == null) ? null : params);
            m.invoke(target, (arg == null) ? null : args );
        } else {
            System.out.println("TTCommands::invoke - failed : class not found");
        }
    }
}
