package SolleNix.Custom.X;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A freedesktop.org icon theme, found by its folder name in the folders of XUtils.getXDGIconPath().
 * Icons are looked up as the Icon Theme Specification tells, in PNG format only.
 */
public class IconTheme
{
    /**Section of index.theme holding the theme's own keys.*/
    static final String themesection="Icon Theme";

    /**Folder name of the theme.*/
    String themename;
    /**Folders of the theme, one for each icon path that has it.*/
    List<File> themedirs;
    /**Section of index.theme -> key -> value.*/
    Map<String,Map<String,String>> sections;
    /**Keys of the [Icon Theme] section.*/
    Map<String,String> themekeys;
    /**Themes inherited, loaded at the first lookup that needs them.*/
    List<IconTheme> parents;
    /**Size wanted by lookups.*/
    int size;

    /**Loads the theme of the given folder name.
     * @param themename folder name of the theme.
     * @throws IOException if no folder of that name holds an index.theme with an [Icon Theme] section, or it cannot be read.
     */
    public IconTheme(String themename)throws IOException{
        this.themename=themename;
        themedirs=new ArrayList<File>();
        for(String path:XUtils.getXDGIconPath()){
            File dir=new File(path,themename);
            if(dir.isDirectory()){
                themedirs.add(dir);
                File index=new File(dir,"index.theme");
                // Folders of one name in several paths are one theme, described by the first index.theme.
                if(sections==null&&index.isFile()){
                    sections=readIndex(index);
                }
            }
        }
        if(sections!=null){themekeys=sections.get(themesection);}
        if(themekeys==null){throw new IOException("Cannot find icon theme "+themename);}
    }

    /**Reads the sections of an index.theme file.
     * @param index the file.
     * @return section name -> key -> value.
     * @throws IOException if the file cannot be read
     */
    private static Map<String,Map<String,String>> readIndex(File index)throws IOException{
        Map<String,Map<String,String>> read=new HashMap<String,Map<String,String>>();
        Map<String,String> section=null;
        for(String line:Files.readAllLines(index.toPath())){
            line=line.trim();
            int eq=line.indexOf('=');
            if(line.startsWith("[")&&line.endsWith("]")){
                section=new HashMap<String,String>();
                read.put(line.substring(1,line.length()-1),section);
            } else if(section!=null&&eq>0){
                section.put(line.substring(0,eq).trim(),line.substring(eq+1).trim());
            }
        }
        return read;
    }

    /**Sets the size that the next lookups want.
     * @param size size of the icons in pixels.
     */
    public void setSize(int size){
        this.size=size;
    }

    /**Loads an icon of this theme or of the themes it inherits.
     * @param name name of the icon.
     * @return Image of the icon, or null if no theme has it.
     */
    public Image getIcon(String name){
        File found=find(name,new HashSet<String>());
        if(found==null){return null;}
        return Toolkit.getDefaultToolkit().createImage(found.getPath());
    }

    /**Looks for an icon in this theme, then in the themes it inherits.
     * @param name name of the icon.
     * @param searched names of the themes already searched, so that no theme is searched twice.
     * @return the icon file, or null if none has it.
     */
    File find(String name,Set<String> searched){
        if(!searched.add(themename)){return null;}
        File found=lookup(name);
        if(found==null&&parents==null){
            parents=new ArrayList<IconTheme>();
            String inherits=themekeys.get("Inherits");
            // Themes that name no parent inherit hicolor.
            if(inherits==null&&!themename.equals("hicolor")){inherits="hicolor";}
            for(String parent:inherits==null?new String[0]:inherits.split(",")){
                try{
                    parents.add(new IconTheme(parent.trim()));
                } catch (IOException e){
                    //an inherited theme that is not installed is passed over
                }
            }
        }
        for(int i=0;found==null&&i<parents.size();i++){
            parents.get(i).size=size;
            found=parents.get(i).find(name,searched);
        }
        return found;
    }

    /**Looks for a PNG icon in the folders of this theme alone.
     * A folder that matches the size is used before any other, then the one closest in size.
     * @param name name of the icon.
     * @return the icon file, or null if the theme lacks it.
     */
    File lookup(String name){
        File closest=null;
        int mindistance=Integer.MAX_VALUE;
        String directories=themekeys.get("Directories");
        if(directories==null){return null;}
        for(String subdir:directories.split(",")){
            subdir=subdir.trim();
            Map<String,String> section=sections.get(subdir);
            if(section==null){continue;}
            int dirsize=getInt(section,"Size",0);
            int min=dirsize;
            int max=dirsize;
            String type=section.get("Type");
            if("Scalable".equals(type)){
                min=getInt(section,"MinSize",dirsize);
                max=getInt(section,"MaxSize",dirsize);
            } else if(!"Fixed".equals(type)){
                //Threshold is the default type
                int threshold=getInt(section,"Threshold",2);
                min=dirsize-threshold;
                max=dirsize+threshold;
            }
            int distance=size<min?min-size:size>max?size-max:0;
            for(File dir:themedirs){
                File icon=new File(new File(dir,subdir),name+".png");
                // Only a smaller distance replaces the first hit, so the first matching folder wins.
                if(distance<mindistance&&icon.isFile()){
                    closest=icon;
                    mindistance=distance;
                }
            }
        }
        return closest;
    }

    /**Reads a number of a section.
     * @param section keys and values of the section.
     * @param key the key to read.
     * @param def value when the key is absent.
     * @return the number.
     */
    private static int getInt(Map<String,String> section,String key,int def){
        String value=section.get(key);
        return value==null?def:Integer.parseInt(value);
    }

    /**Tells if the theme is hidden from the user.
     * @return true if the Hidden key is true.
     */
    public boolean isHidden(){
        return "true".equals(themekeys.get("Hidden"));
    }

    /**Obtains the name of the theme.
     * @return the Name key, or null if absent.
     */
    public String getName(){
        return themekeys.get("Name");
    }

    /**Obtains the short description of the theme.
     * @return the Comment key, or null if absent.
     */
    public String getComment(){
        return themekeys.get("Comment");
    }

    /**Loads the icon that represents the theme, at the current size.
     * @return Image of the icon named by the Example key, or null.
     */
    public Image getExample(){
        String example=themekeys.get("Example");
        return example==null?null:getIcon(example);
    }

    /**Obtains the folder name of the theme.
     * @return the name given to the constructor.
     */
    public String getThemeName(){
        return themename;
    }
}
