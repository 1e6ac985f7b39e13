package SolleNix.Custom;

import SolleNix.Custom.X.IconTheme;
import SolleNix.Custom.X.XUtils;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Used for loading icon sets, both custom ones loaded from zip files, and
 * larger ones provided by the host OS.
 */
public class IconSetManager
{
    /**String representing path to the icon list for an icon set.*/
    static final String iconcontenttext="content.txt";
    /**Zip file filter.*/
    private static FileFilter iconzipfiles = new FileFilter() {
            public boolean accept(File f){
                try {
                ZipFile zf=new ZipFile(f);
                zf.close();
                    return true;
                } catch(Exception e) {
                    return false;
                }
            }
    };

    /**Selects only directories.*/
    private static FileFilter dirfilter = new FileFilter() {
            public boolean accept(File f){
                return f.isDirectory();
            }
    };

    /**Icon theme defaults loader.*/
    ClassLoader iconloader;
    /**Loads an icon theme, if present.*/
    IconTheme icontheme;

    /**Directory where theme zips are located.*/
    File icondirectory;
    /**Default icons.*/
    String defaulticons;
    /**Currently selected.*/
    String selectedicons;

    /**URI representing the default icons.*/
    URI defaulticonuri;
    /**Default ordering.*/
    String[] extorder;
    /**Name of icon -> icon.*/
    Map<String,ImageIcon> iconlist;

    /**Used to load the icons.*/
    Toolkit tk;

    /**Default size to use for items.*/
    int defaultitsize;

    /**Application specific icons cannot be retrieved.*/
    protected IconSetManager(){
    }

    /**Loads the icon sets where icons are located in the given directory.
     * @param dir directory where icons are located.
     * @throws IOException if icons cannot be read
     */
    public IconSetManager(File dir)throws IOException{
        this(dir,null,null,null);
    }

    /**Loads the icon sets where icons are located in the given directory.
     * @param dir directory where icons are located.
     * @param defaulticons a set of default icons to fall back to when icon is not found. If null, the default.zip file is used.
     * @throws IOException if default icons cannot be read
     */
    public IconSetManager(File dir,String defaulticons)throws IOException{
        this(dir,defaulticons,null,null);
    }

    /**Prepares the icon sets to be loaded.
     * @param dir directory where icons are located.
     * @param defaulticons a set of default icons to fall back to when icon is not found. If null, the default.zip file is used.
     * @param selectedicons the actual selected icons to use. If null, the defaults are used.
     * @throws IOException if icons cannot be read
     */
    public IconSetManager(File dir,String defaulticons,String selectedicons)throws IOException{
        this(dir,defaulticons,selectedicons,null);
     }

    /**Prepares the icon sets to be loaded.
     * @param icondirectory directory where icons are located.
     * @param defaulticons a set of default icons to fall back to when icon is not found. If null, the default.zip file is used.
     * @param selectedicons the actual selected icons to use. If null, the defaults are used.
     * @param extorder extension order for matching icons. If null, the default {jpeg,jpg,gif,png} order is used.
     * @throws IOException if icons cannot be read
     */
    public IconSetManager(File icondirectory,String defaulticons,String selectedicons,String[] extorder)throws IOException{
        // The directory must exist. Constructors fail fast rather than defer errors to icon
        // lookup.
        if(icondirectory==null){throw new IOException("Cannot load icons from null directory");}
        if(!icondirectory.exists()){throw new IOException("Cannot load icons from non-existent directory");}
        this.icondirectory=icondirectory;
        //set the default
        if(defaulticons!=null){
            this.defaulticons=defaulticons;
        } else {
            this.defaulticons="default.zip";
        }
        boolean loaddefault=true;
        //test the selected set
        if(selectedicons!=null){
            File iconset=new File(icondirectory,selectedicons);
            if(iconset.exists()){
                this.selectedicons=selectedicons;
                // The default URI is kept because every ChangeIcons action rebuilds its loader
                // with the defaults as the fallback.
                defaulticonuri=(new File(this.icondirectory,this.defaulticons)).toURI();
                // The parent loader is null, so resources resolve only from these two URLs, in
                // order: the selected zip first, then the defaults. Icons missing from the
                // selected set fall back to the default set.
                iconloader=new URLClassLoader(new URL[]{iconset.toURI().toURL(),defaulticonuri.toURL()},null);
                loaddefault=false;
            } else {
                //try loading at system path
                try {
                    // If this fails, loaddefault stays true and only the defaults are used.
                    // selectedicons stays null even when the theme loads, so getSelectedIconSet
                    // returns "".
                    icontheme=new IconTheme(selectedicons);
                } catch (Throwable ew){
                    //go back to default if not loadable
                }
            }
        }
        if(loaddefault==true){
            File defaultset=new File(this.icondirectory,this.defaulticons);
            // Without a usable selected zip, the default set is required.
            if(!defaultset.exists()){throw new IOException("Cannot load defaults");}
            defaulticonuri=defaultset.toURI();
            iconloader=new URLClassLoader(new URL[]{defaulticonuri.toURL()},null);
        }
        //set the extension order
        if(extorder!=null){
            this.extorder=extorder;
        } else {
            this.extorder=new String[]{"jpeg","jpg","gif","png"};
        }
        this.iconlist=new HashMap<String,ImageIcon>();
        tk=Toolkit.getDefaultToolkit();
    }

    /**Obtain an Icon to use. This method returns most recently used copy of ImageIcon (if currently loaded).
     * @param name name of the icon.
     * @return Icon represented by name (if available). Returns null if no icon.
     */
    public Icon createIcon(String name){
        // Size 0 means the image is not scaled.
        return createIcon(name,0);
    }

    /**Obtain an Icon to use. This method returns most recently used copy of ImageIcon (if currently loaded).
     * @param name name of the icon.
     * @param size used for scaling the image, if used icon theme is such.
     * @return Icon represented by name (if available). Returns null if no icon.
     */
    public Icon createIcon(String name,int size){
        // The cache key is "name/size", e.g. "open/16", or "open/0" for unscaled. updateIcons
        // splits it at the last '/', so icon names may themselves contain '/'.
        String key=name+"/"+size;
        ImageIcon image=iconlist.get(key);
        // Repeated requests for the same name and size return the same ImageIcon instance.
        if(image!=null){return image;}
        Image load=getImage(name,size);
        if(load!=null){
            image=new ImageIcon(load,name);
            iconlist.put(key,image);
            return image;
        } else {
            // Failed lookups are not cached, so they are retried on every call.
            return null;
        }
    }

    /**Loads an image.
     * If size is not 0, the image is scaled to match. Loads possible icon theme if any.
     * @param name name of the image.
     * @param size scaling size.
     * @return Image represented by name (if available). Returns null if no icon.
     */
    private Image getImage(String name,int size){
        Image load=null;
        //try to use any icon theme
        if(icontheme!=null){
            // Size 0 asks the theme for defaultitsize, which stays 0 until getIconThemes sets it.
            if(size!=0){
                icontheme.setSize(size);
            } else {
                icontheme.setSize(defaultitsize);
            }
            load=icontheme.getIcon(name);
        }
        if(load==null){
            //not a theme icon, or not found in theme
            URL url=getIconURL(name);
            if(url!=null){load=tk.createImage(url);}
        }
        if(load!=null){
            // Scaling always yields a size×size square, whether the image came from the theme or
            // from the zips.
            if(size!=0){
                load=load.getScaledInstance( size,size,Image.SCALE_SMOOTH);
            }
        }
        return load;
    }
    /**Obtains the currently selected set.
     * @return current set, or empty string if default set.
     */
    public String getSelectedIconSet(){
        // A null selection means the default set is in use.
        if(selectedicons!=null){
            return selectedicons;
        } else {
            return "";
        }
    }
        /**Obtain an Action for changing the icon set.
     * Can be used to provide integration to icon menu.
     * @return an Action to change to the icon set.
     */
    public Action[] getAvailableIcons(){
        // Any file that opens as a zip is listed, whatever its extension.
        File[] filez=icondirectory.listFiles(iconzipfiles);
        Action[] actions=new Action[filez.length];
        for(int i=0;i<filez.length;i++){
                ZipFile zf=null;
                String name=null;
                try{
                    zf=new ZipFile(filez[i]);
                    // content.txt supplies the action's description. It is read one byte per char,
                    // so only single-byte text reads as intended.
                    InputStream is=zf.getInputStream(zf.getEntry(iconcontenttext));
                    StringBuilder content=new StringBuilder();
                    int gottenchar=is.read();
                    while(gottenchar!=-1){
                        content.append((char)gottenchar);
                        gottenchar=is.read();
                    }
                    name=content.toString();
                } catch (Exception e){
                } finally {
                    try{
                        zf.close();
                    } catch (Exception e){}
                }
                    // The action is created even when content.txt could not be read. Its
                    // description is then null.
                    actions[i]=new ChangeIcons(filez[i].getName(),
                                               name,
                                               null, //we do not cache the icon
                                               filez[i].toURI().toString());
        }
        return actions;
    }
/**Obtain an Action for changing the icon set.
     * Can be used to provide integration to icon menu.
     * @param size size for scaling icons, in case icon theme supports scaling.
     * @return an Action to change to the icon set.
     */
    public Action[] getIconThemes(int size){
        // Stored so that later size-0 requests use this size for themes.
        defaultitsize=size;
        ArrayList<Action> actions=new ArrayList<Action>();
        try{
            String[] dirs=XUtils.getXDGIconPath();
            // The TreeSet merges theme directories that share a name across XDG paths into one
            // entry, and sorts them by name.
            Set<String> dirset=new TreeSet<String>();
            for(int i=0;i<dirs.length;i++){
                File[]subdirs=new File(dirs[i]).listFiles(dirfilter);
                if(subdirs!=null){
                    for(int j=0;j<subdirs.length;j++){
                        dirset.add(subdirs[j].getName());
                    }
                }
            }
            for(String dir:dirset){
System.out.println(dir);
                try{
                    IconTheme theme=new IconTheme(dir);
                    if(!theme.isHidden()){
                        theme.setSize(defaultitsize);
                        String name=theme.getName();
                        // Themes with no display name are listed by their directory name.
                        if(name==null||name.length()==0){name=dir;}
                        Image example=theme.getExample();
                        ImageIcon examplei=null;
                        if(example!=null){
                            examplei=new ImageIcon(example);
                        }
                        actions.add(new ChangeIcons(name,
                                               theme.getComment(),
                                               examplei,
                                               theme));
                    }
                } catch (Exception e){
                }
            }
        } catch(Throwable tw){
            tw.printStackTrace();
        }
        return actions.toArray(new Action[actions.size()]);
    }
    /**Retrieves icon URL from list of URLClassLoaders.
     * @param name name of icon
     * @return URL for the icon (if found).
     */
    URL getIconURL(String name){
        // Extensions are tried in extorder and the first hit wins. With the default order,
        // open.jpeg is used over open.png.
        for(int i=0;i<extorder.length;i++){
            URL load=iconloader.getResource(name+"."+extorder[i]);
            if(load!=null){
                return load;
            }
        }
        return null;
    }


    /**Used to provide Action for changing the current icon set.*/
     class ChangeIcons
        extends AbstractAction
        {
            String url;
            IconTheme theme;
            /**Create an instance
            * @param name of the icon set
            * @param description should be the short description representing the icon set
            * @param icon can be null, or Icon to represent the icon set
            * @param url where the icon files are located
            */
            ChangeIcons(String name,String description,Icon icon,String url){
                // Zip-based sets carry a URL and leave theme null; theme-based sets do the
                // reverse. actionPerformed picks the branch by which one is set.
                super(name,icon);
                this.putValue(Action.SHORT_DESCRIPTION, description);
                this.url=url;
            }
            /**Create an instance
            * @param name of the icon set
            * @param description should be the short description representing the icon set
            * @param icon can be null, or Icon to represent the icon set
            * @param theme representing the icon set
            */
            ChangeIcons(String name,String description,Icon icon,IconTheme theme){
                super(name,icon);
                this.putValue(Action.SHORT_DESCRIPTION, description);
                this.theme=theme;
            }

            private void updateIcons(){
                Set<Map.Entry<String,ImageIcon> > entries=iconlist.entrySet();
                for(Map.Entry<String,ImageIcon> entr:entries){
                    String key=entr.getKey();
                    int lof=key.lastIndexOf("/");
                    String nameicon=lof>-1?key.substring(0,lof):key;
                    // Every key is written by createIcon as name/size, so the text after the last
                    // '/' is always a number.
                    int size=lof>-1?Integer.parseInt(key.substring(lof+1)):0;
                    // The cached ImageIcon is updated in place, so components already holding it
                    // show the new set without being handed a new Icon. An icon that no set holds
                    // any more keeps its image.
                    Image load=getImage(nameicon,size);
                    if(load!=null){entr.getValue().setImage(load);}
                }
            }

            /**Changes the allowed icons.*/
            public void actionPerformed(ActionEvent e){
                try{
                    if(url!=null){
                        // The loader and theme must be replaced before updateIcons, because
                        // getImage reads both. Clearing the theme makes lookups go through the
                        // selected zip, then the defaults.
                        iconloader=new URLClassLoader(new URL[]{(new URL(url)),defaulticonuri.toURL()},null);
                        icontheme=null;
                        updateIcons();
                        // The action name is the zip file name, which the constructor accepts as
                        // selectedicons to restore this choice.
                        selectedicons=this.getValue(NAME).toString();
                    }
                    if(theme!=null){
                        icontheme=theme;
                        // With a theme active, the loader holds only the defaults, so icons the
                        // theme lacks come from the default set.
                        iconloader=new URLClassLoader(new URL[]{defaulticonuri.toURL()},null);
                        updateIcons();
                        // The theme name is stored so it can be passed back to the constructor,
                        // which retries it as an IconTheme when no file of that name exists.
                        selectedicons=theme.getThemeName();
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            public String toString(){
                return this.getValue(Action.NAME).toString();
            }
        }
}
