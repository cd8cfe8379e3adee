/*
 * Finds sprite files in the working folder that the structure file doesn't list yet. It copies the
 * current sprite list and removes every name found before a '#' in atlas_structure.txt. It then
 * reports the first sprite left.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class ChangeDetector {

    MainFrame mainFrame;
    private ArrayList<SpriteData> deltaList;


    public ChangeDetector(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
        deltaList = new ArrayList<>();
    }


    String perform() {
        prepareTempList();

        try (BufferedReader reader = new BufferedReader(new FileReader(MainFrame.ATLAS_STRUCTURE_FILE_NAME))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.contains("#")) continue;
                int index = line.indexOf("#");
                String fileName = line.substring(0, index);
                removeFromDeltaList(fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns "-" when nothing is new, and callers reject that by its length under 3. If the
        // file can't be read, the exception is printed and the full list remains, so the first
        // sprite is reported as new.
        if (deltaList.size() == 0) return "-";

        // The list keeps MainFrame's order, so the tallest unlisted sprite is the one returned.
        String fileName = deltaList.get(0).fileName;
        mainFrame.say("New file detected: " + fileName);

        return fileName;
    }


    private void removeFromDeltaList(String fileName) {
        for (int i = deltaList.size() - 1; i >= 0; i--) {
            if (deltaList.get(i).fileName.equals(fileName)) {
                deltaList.remove(i);
            }
        }
    }


    private void prepareTempList() {
        deltaList.clear();
        deltaList.addAll(mainFrame.spriteDataList);
    }
}
