import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class ActionPath implements ActionListener {

    MainFrame mainFrame;


    public ActionPath(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        String newFolderName = (String) JOptionPane.showInputDialog(mainFrame, "Resource folder name", "Path",
                JOptionPane.PLAIN_MESSAGE, null, null, mainFrame.resourceFolderName);
        // A cancelled dialog returns null. That, or the literal text "null", leaves the folder
        // unchanged.
        if (newFolderName == null || newFolderName.equals("null")) return;
        mainFrame.resourceFolderName = newFolderName;
        // Persists at once, because the structure file also stores the folder as a preference. The
        // sprite lines are written from freshly laid out positions, as Update writes them.
        mainFrame.updateSpritePositions();
        new ActionUpdate(mainFrame).saveTextFile();
        mainFrame.say("Resource folder changed to " + newFolderName);
    }
}
