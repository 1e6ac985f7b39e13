package SolleNix.Custom;

import static org.junit.Assert.*;

import SolleNix.Custom.X.IconTheme;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests IconSetManager. Images are told apart by their widths.
 */
public class IconSetManagerTest
{
    /**Icon folder of each test.*/
    @Rule public TemporaryFolder tmp=new TemporaryFolder(new File("target"));

    /**Writes a PNG image.
     * @param out where to write it.
     * @param width its width and height.
     */
    static void png(OutputStream out,int width)throws IOException{
        ImageIO.write(new BufferedImage(width,width,BufferedImage.TYPE_INT_RGB),"png",out);
    }

    /**Writes a zip icon set into the icon folder.
     * @param file file name of the set.
     * @param content its description.
     * @param icons entries as "NAME.EXT=WIDTH".
     */
    void zip(String file,String content,String... icons)throws IOException{
        try(ZipOutputStream zip=new ZipOutputStream(new FileOutputStream(new File(tmp.getRoot(),file)))){
            zip.putNextEntry(new ZipEntry(IconSetManager.iconcontenttext));
            zip.write(content.getBytes("UTF-8"));
            for(String icon:icons){
                String[] entry=icon.split("=");
                zip.putNextEntry(new ZipEntry(entry[0]));
                png(zip,Integer.parseInt(entry[1]));
            }
        }
    }

    /**Writes a theme into the test's $XDG_DATA_DIRS/icons.
     * @param name folder name of the theme.
     * @param index lines of index.theme after [Icon Theme].
     * @param icons files as "SUBDIR/NAME.png=WIDTH".
     */
    static void theme(String name,String index,String... icons)throws IOException{
        File dir=new File(System.getenv("XDG_DATA_DIRS"),"icons/"+name);
        dir.mkdirs();
        Files.write(new File(dir,"index.theme").toPath(),("[Icon Theme]\n"+index).getBytes("UTF-8"));
        for(String icon:icons){
            String[] entry=icon.split("=");
            File file=new File(dir,entry[0]);
            file.getParentFile().mkdirs();
            try(FileOutputStream out=new FileOutputStream(file)){png(out,Integer.parseInt(entry[1]));}
        }
    }

    /**Finds an action by its name.*/
    static Action find(Action[] actions,String name){
        for(Action action:actions){
            if(name.equals(action.getValue(Action.NAME))){return action;}
        }
        return null;
    }

    /**Width of a loaded image, or -1 for none.*/
    static int width(Image image){
        return image==null?-1:new ImageIcon(image).getIconWidth();
    }

    /**A selected zip, the defaults for what it lacks, and a selection that is no set.*/
    @Test
    public void selectedZipFallsBackToDefaults()throws IOException{
        zip("default.zip","Default","open.png=10","save.png=10");
        zip("bright.zip","Bright","open.png=20");
        IconSetManager icons=new IconSetManager(tmp.getRoot(),null,"bright.zip");
        assertEquals(20,icons.createIcon("open").getIconWidth());
        assertEquals(10,icons.createIcon("save").getIconWidth());
        icons=new IconSetManager(tmp.getRoot(),null,"neither-file-nor-theme");
        assertEquals("",icons.getSelectedIconSet());
        assertEquals(10,icons.createIcon("open").getIconWidth());
    }

    /**The error paths of opening: null, missing, and no default set.*/
    @Test
    public void unusableFoldersThrow()throws IOException{
        assertThrows(IOException.class,()->new IconSetManager(null));
        assertThrows(IOException.class,()->new IconSetManager(new File(tmp.getRoot(),"missing")));
        zip("bright.zip","Bright","open.png=20");
        assertThrows(IOException.class,()->new IconSetManager(tmp.getRoot()));
    }

    /**Extension order, scaling, caching, and a name no set holds.*/
    @Test(timeout=20000)
    public void iconsByNameAndSize()throws IOException{
        zip("default.zip","Default","open.png=10","open.jpeg=12");
        IconSetManager icons=new IconSetManager(tmp.getRoot());
        assertEquals(12,icons.createIcon("open").getIconWidth());
        assertEquals(10,new IconSetManager(tmp.getRoot(),null,null,new String[]{"png"}).createIcon("open").getIconWidth());
        Icon scaled=icons.createIcon("open",32);
        assertEquals(32,scaled.getIconWidth());
        assertEquals(32,scaled.getIconHeight());
        assertSame(scaled,icons.createIcon("open",32));
        assertNull(icons.createIcon("no-such-icon"));
    }

    /**The zip sets listed, and one performed.*/
    @Test
    public void listsZipSetsAndSwitchesInPlace()throws IOException{
        zip("default.zip","Default","open.png=10");
        zip("bright.zip","Bright","open.png=20");
        Files.write(new File(tmp.getRoot(),"notes.txt").toPath(),"not a zip".getBytes());
        IconSetManager icons=new IconSetManager(tmp.getRoot());
        Icon open=icons.createIcon("open");
        Action[] sets=icons.getAvailableIcons();
        assertEquals(2,sets.length);
        assertEquals("Default",find(sets,"default.zip").getValue(Action.SHORT_DESCRIPTION));
        find(sets,"bright.zip").actionPerformed(null);
        assertEquals(20,open.getIconWidth());
        assertEquals("bright.zip",icons.getSelectedIconSet());
    }

    /**The desktop themes listed, and one performed.*/
    @Test
    public void listsDesktopThemesAndSwitches()throws IOException{
        zip("default.zip","Default","open.png=10","save.png=10");
        theme("test-shown","Name=Shown\nComment=Shown theme\nExample=open\nDirectories=16\n[16]\nSize=16","16/open.png=16","16/copy.png=16");
        theme("test-hidden","Name=Hidden\nHidden=true\nDirectories=16\n[16]\nSize=16","16/open.png=16");
        theme("test-unnamed","Directories=16\n[16]\nSize=16","16/open.png=16");
        IconSetManager icons=new IconSetManager(tmp.getRoot());
        Icon open=icons.createIcon("open");
        Action[] themes=icons.getIconThemes(16);
        Action shown=find(themes,"Shown");
        assertEquals("Shown theme",shown.getValue(Action.SHORT_DESCRIPTION));
        assertEquals(16,((Icon)shown.getValue(Action.SMALL_ICON)).getIconWidth());
        assertNull(find(themes,"Hidden"));
        assertNotNull(find(themes,"test-unnamed"));
        shown.actionPerformed(null);
        assertEquals(16,open.getIconWidth());
        assertEquals(10,icons.createIcon("save").getIconWidth());
        assertEquals("test-shown",icons.getSelectedIconSet());
        assertEquals(16,new IconSetManager(tmp.getRoot(),null,"test-shown").createIcon("open").getIconWidth());
        // An icon that only the theme holds keeps its image when a zip set is chosen.
        assertEquals(16,icons.createIcon("copy").getIconWidth());
        find(icons.getAvailableIcons(),"default.zip").actionPerformed(null);
        assertEquals(10,open.getIconWidth());
        assertEquals("default.zip",icons.getSelectedIconSet());
    }

    /**The theme lookup: matching folder, closest folder, Scalable and Threshold ranges, inherited theme.*/
    @Test
    public void themeLookupFollowsTheSpecification()throws IOException{
        theme("test-lookup","Inherits=test-parent\nDirectories=16,48,scalable,32\n"
              +"[16]\nSize=16\nType=Fixed\n[48]\nSize=48\nType=Fixed\n"
              +"[scalable]\nSize=100\nMinSize=50\nMaxSize=200\nType=Scalable\n[32]\nSize=32\nThreshold=10",
              "16/a.png=2","48/a.png=1","48/b.png=1","scalable/b.png=3","48/c.png=1","32/c.png=4");
        theme("test-parent","Inherits=test-lookup\nDirectories=16\n[16]\nSize=16","16/d.png=5");
        IconTheme theme=new IconTheme("test-lookup");
        theme.setSize(48);
        assertEquals(1,width(theme.getIcon("a")));
        theme.setSize(24);
        assertEquals(2,width(theme.getIcon("a")));
        theme.setSize(52);
        assertEquals(3,width(theme.getIcon("b")));
        theme.setSize(42);
        assertEquals(4,width(theme.getIcon("c")));
        assertEquals(5,width(theme.getIcon("d")));
        assertNull(theme.getIcon("e"));
    }
}
