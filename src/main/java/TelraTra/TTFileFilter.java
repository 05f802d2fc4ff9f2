/*
 * Filters a Swing file chooser by matching each file name against a regular expression, and
 * supplies a description for the chooser's filter list. The constructor compiles the pattern
 * through acceptedTypes, which can be called again to replace both the pattern and the
 * description.
 */
package TelraTra;

import java.io.File;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;

public class TTFileFilter extends FileFilter
{

    private Pattern pattern = null;
    private String desc = null;

    public TTFileFilter(String typeList, String desc)
    {
        this.acceptedTypes(typeList, desc);
    }

    public void acceptedTypes(String typeList, String desc)
    {
        this.desc = desc;
        try
        {
            // If compilation fails, pattern is null and the filter accepts every file.
            pattern = Pattern.compile(typeList);
        }
        catch (Exception ex)
        {
            pattern = null;
            System.out.println("Error compiling pattern :" + ex.toString());
            System.out.println("TTFileFilter for pattern '" + desc + "' disabled");
        }
    }

    public boolean accept(File f)
    {
        if (pattern == null)
            return true;
        // File Directories - always true 
        if (f.isDirectory()) return true;
        // matches() needs the whole name to fit the pattern, so .*\.(cfg|log) accepts a.log but
        // not a.log.bak.
        return pattern.matcher(f.getName()).matches();
    }

    public String getDescription()
    {
        return desc;
    }

}
