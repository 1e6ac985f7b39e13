import SolleNix.Custom.IconSetManager;

import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

/**
 * Example of a Swing program using IconSetManager: buttons carrying icons, and a menu that
 * switches the icon set.
 * Usage: IconSetExample ICONFOLDER NAME...
 */
public class IconSetExample
{
    /**Shows the window.
     * @param args the icon folder, then the names of the icons to show.
     */
    public static void main(String[] args){
        IconSetManager icons;
        try{
            icons=new IconSetManager(new File(args[0]));
        } catch (IOException e){
            System.err.println(e.getMessage());
            System.exit(1);
            return;
        }
        SwingUtilities.invokeLater(()->{
            JFrame frame=new JFrame(icons.getSelectedIconSet());
            frame.setLayout(new FlowLayout());
            for(int i=1;i<args.length;i++){
                frame.add(new JButton(args[i],icons.createIcon(args[i],32)));
            }
            JMenu menu=new JMenu("Icons");
            addAll(menu,icons.getAvailableIcons(),frame,icons);
            menu.addSeparator();
            addAll(menu,icons.getIconThemes(32),frame,icons);
            JMenuBar bar=new JMenuBar();
            bar.add(menu);
            frame.setJMenuBar(bar);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.pack();
            frame.setVisible(true);
        });
    }

    /**Adds menu items for the actions, each showing the selected set once it has been performed.
     * @param menu the menu.
     * @param actions the actions that change the icon set.
     * @param frame the window to update.
     * @param icons the manager of the icons.
     */
    static void addAll(JMenu menu,Action[] actions,JFrame frame,IconSetManager icons){
        for(Action action:actions){
            // Listeners added after the action run before it, so the update waits until it is done.
            menu.add(action).addActionListener(e->SwingUtilities.invokeLater(()->{
                frame.setTitle(icons.getSelectedIconSet());
                // The icons already handed out were changed in place: repainting shows them.
                frame.repaint();
            }));
        }
    }
}
