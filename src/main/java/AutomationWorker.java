/*
 * Runs the startup automation when a delta file name is known. It copies that file from the
 * resource folder into the working folder, then runs the Low action twice and Update once,
 * reporting each step through say. A name shorter than 3 characters, such as the default "-",
 * stops it before anything happens.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class AutomationWorker {

    MainFrame mainFrame;
    private String deltaFileName;


    public AutomationWorker(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
    }


    public void perform() {
        deltaFileName = mainFrame.deltaFileName;
        if (deltaFileName.length() < 3) return;

        mainFrame.say("Delta file: " + deltaFileName);
        copyFileFromResourceFolder();
        new ActionLow(mainFrame).actionPerformed(null);
        new ActionLow(mainFrame).actionPerformed(null);
        new ActionUpdate(mainFrame).actionPerformed(null);
        mainFrame.say("Automatic operations finished");
    }


    private void copyFileFromResourceFolder() {
        String path = mainFrame.getResourceFolderPath();
        // A short resource path only skips the copy; the scaling and atlas steps still run
        // afterwards.
        if (path.length() < 4) {
            mainFrame.say("Couldn't copy file because resource path too short");
            return;
        }
        Path sourcePath = Paths.get(path + "/" + deltaFileName);
        Path targetPath = Paths.get(deltaFileName);

        try {
            Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            mainFrame.say("Couldn't copy file for some reason " + "\nReason: " + e);
            e.printStackTrace();
            return;
        }

        mainFrame.say("Successfully copied delta file");
    }
}
