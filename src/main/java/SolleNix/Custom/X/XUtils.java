package SolleNix.Custom.X;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for finding the files of a freedesktop.org desktop.
 */
public class XUtils
{
    /**Obtains the folders in which icon themes are located, in the order of the Icon Theme Specification.
     * @return $HOME/.icons, $XDG_DATA_HOME/icons, DIR/icons for each DIR of $XDG_DATA_DIRS, then /usr/share/pixmaps.
     */
    public static String[] getXDGIconPath(){
        String home=System.getenv("HOME");
        String datahome=System.getenv("XDG_DATA_HOME");
        String datadirs=System.getenv("XDG_DATA_DIRS");
        // Unset or empty variables take the defaults of the XDG Base Directory Specification.
        if(datahome==null||datahome.length()==0){datahome=home+"/.local/share";}
        if(datadirs==null||datadirs.length()==0){datadirs="/usr/local/share:/usr/share";}
        List<String> paths=new ArrayList<String>();
        paths.add(home+"/.icons");
        paths.add(datahome+"/icons");
        for(String dir:datadirs.split(":")){
            paths.add(dir+"/icons");
        }
        paths.add("/usr/share/pixmaps");
        return paths.toArray(new String[paths.size()]);
    }
}
