import java.io.BufferedReader;
import java.io.FileReader;

public class PreferencesWorker {

    MainFrame mainFrame;


    public PreferencesWorker(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
    }


    /**
     * Returns the text after the first "=" on the first line starting with "key=". It returns ""
     * when no line matches or the file can't be read.
     */
    String loadValue(String key) {
        try (BufferedReader reader = new BufferedReader(new FileReader(MainFrame.ATLAS_STRUCTURE_FILE_NAME))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.startsWith(key + "=")) continue;
                int index = line.indexOf("=");
                return line.substring(index + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
