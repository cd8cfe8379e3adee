/*
 * Builds the Swing window and holds the state every action shares. That state is the sprite list
 * loaded from the working folder's PNG files, the compression and width-limit fields, the resource
 * folder and delta file names, and the log area fed by say. The constructor builds the UI, then
 * loads sprites and preferences from atlas_structure.txt. It records any unlisted sprite as the
 * delta file and then runs the automation. The class also lays sprites out in rows and computes
 * the atlas height for ActionUpdate.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class MainFrame extends JFrame {

    /**
     * isValidPngFile leaves this name out of the sprite scan, so the atlas is never packed into
     * itself.
     */
    public static final String RESULT_IMAGE_FILE_NAME = "atlas_texture.png";
    public static final String ATLAS_STRUCTURE_FILE_NAME = "atlas_structure.txt";

    /**
     * sizeField holds the divisor ActionLow scales by. widthLimitField holds the atlas width in
     * pixels where rows wrap, and it is saved under the key rows.
     */
    JTextField sizeField, widthLimitField;

    int frameWidth, frameHeight;

    Font font;

    ArrayList<SpriteData> spriteDataList;
    JTextArea outputArea;
    /**
     * "-" means unset; the loaders replace it only with values long enough.
     */
    public String resourceFolderName, deltaFileName;


    public static void main(String[] args) {
        new MainFrame().setDefaultCloseOperation(EXIT_ON_CLOSE);
    }


    MainFrame() {
        super("ATC");

        // initialize has to run before the create methods, which size components from frameWidth
        // and frameHeight.
        initialize();
        applyLookAndFeel();
        createFont();
        setLayout(null);

        createOutputArea();
        createTextFields();
        createButtons();

        setSize(frameWidth, frameHeight);
        setVisible(true);
        alignCenter();

        onInitializationFinished();

        // load precedes detectChange, which compares the loaded sprites with the structure file.
        // detectChange precedes the automation, which reads the deltaFileName it may set.
        load();
        detectChange();
        performAutomation();
    }


    private void onInitializationFinished() {
        say("Initialization finished");
    }


    private void performAutomation() {
        new AutomationWorker(this).perform();
    }


    private void detectChange() {
        ChangeDetector changeDetector = new ChangeDetector(this);
        String changedFileName = changeDetector.perform();

        if (changedFileName.length() < 3) return;

        deltaFileName = changedFileName;
        // Saving at once puts the delta file and all current sprite names into the structure file,
        // so this sprite is no longer reported as new.
        new ActionUpdate(this).saveTextFile();
    }


    private void alignCenter() {
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        int x = (int) ((dimension.getWidth() - this.getWidth()) / 2);
        // The window's middle sits at 45% of the screen height, slightly above centre.
        int y = (int) (0.45d * dimension.getHeight() - this.getHeight() / 2);
        setLocation(x, y);
    }


    private void createButtons() {
        ArrayList<ButtonData> dataList = new ArrayList<>();

        dataList.add(new ButtonData("Update", 85, new ActionUpdate(this)));
        dataList.add(new ButtonData("Low", 60, new ActionLow(this)));
        dataList.add(new ButtonData("Path", 65, new ActionPath(this)));

        createButtons(dataList);
    }


    /**
     * Places buttons right to left from the frame's right edge, adding each width minus 8 to
     * delta. With widths 85, 60 and 65, delta goes 85, 137, 194, so Update starts at x 275, Low at
     * 223 and Path at 166, each overlapping its neighbour by 8 pixels.
     */
    private void createButtons(ArrayList<ButtonData> dataList) {
        int offset = 8;
        int delta = offset;

        for (ButtonData buttonData : dataList) {
            delta += buttonData.width - offset;
            JButton jButton = new JButton(buttonData.name);
            jButton.setBounds(frameWidth - delta, frameHeight - 65, buttonData.width, 30);
            jButton.addActionListener(buttonData.actionListener);
            jButton.setFont(font);
            add(jButton);
        }

    }


    private void createTextFields() {
        sizeField = new JTextField("3");
        sizeField.setFont(font);
        sizeField.setBounds(5, frameHeight - 65, 40, 30);
        add(sizeField);

        widthLimitField = new JTextField("1000");
        widthLimitField.setFont(font);
        widthLimitField.setBounds(50, frameHeight - 65, 50, 30);
        add(widthLimitField);
    }


    private void createOutputArea() {
        outputArea = new JTextArea("");
        outputArea.setFont(new Font("Courier New", Font.PLAIN, 14));
        JScrollPane scrollPane = new JScrollPane(outputArea);
        // Leaves 75 pixels at the bottom for the row of fields and buttons placed at frameHeight -
        // 65.
        scrollPane.setBounds(5, 5, frameWidth - 10, frameHeight - 75);
        add(scrollPane);
    }


    private void createFont() {
        font = new Font("Segoe UI", Font.PLAIN, 14);
        setFont(font);
    }


    private void initialize() {
        frameWidth = 360;
        frameHeight = 260;
        spriteDataList = new ArrayList<>();
        resourceFolderName = "-";
        deltaFileName = "-";
    }


    private void applyLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
        }
    }


    void load() {
        loadSpriteData();
        loadCompressionRate();
        loadWidthLimit();
        loadResourceFolderName();
        loadDeltaFileName();
    }


    private void loadDeltaFileName() {
        String value = new PreferencesWorker(this).loadValue("delta_file");
        // An empty result from a missing key is shorter than 3, so the "-" default stays.
        if (value.length() < 3) return;
        deltaFileName = value;
    }


    private void loadResourceFolderName() {
        String value = new PreferencesWorker(this).loadValue("resource_folder");
        if (value.length() < 5) return;
        resourceFolderName = value;
    }


    /**
     * Appends the folder name to a fixed prefix. AutomationWorker copies the delta file from this
     * path.
     */
    public String getResourceFolderPath() {
        String prefix = "/Users/user/Documents/Ресурсы/";
        return prefix + resourceFolderName;
    }


    void loadSpriteData() {
        File folder = new File(System.getProperty("user.dir"));
        spriteDataList.clear();

        // Scans the current working directory. Any name containing ".png" is taken, apart from the
        // atlas output.
        for (final File fileEntry : folder.listFiles()) {
            if (isValidPngFile(fileEntry))
                spriteDataList.add(new SpriteData(fileEntry));
        }
        // A file that can't be read as an image has no size and is left out.
        spriteDataList.removeIf(spriteData -> spriteData.image == null);

        // SpriteData.compareTo puts the tallest first, so rows are packed in descending height
        // order.
        Collections.sort(spriteDataList);
    }


    /**
     * Packs sprites left to right in list order with a 1-pixel gap and starts a new row when the
     * next sprite would reach the width limit. With limit 100 and widths 60 then 50, the first
     * sprite goes at x 0 and the running width becomes 61. Since 61 + 50 = 111 >= 100, the second
     * sprite starts a row at y equal to the first sprite's height plus 1.
     */
    public void updateSpritePositions() {
        int currentX = 0;
        int maxRowHeight = 0;
        int currentY = 0;
        int currentColumnWidth = 0;
        int step;
        int widthLimit = getWidthLimit();

        for (SpriteData spriteData : spriteDataList) {
            BufferedImage image = spriteData.image;

            // The running width includes gaps, and >= means a row's last sprite ends at least one
            // pixel before the limit.
            if (currentColumnWidth + image.getWidth() >= widthLimit) {
                currentY += maxRowHeight + getInternalOffset();
                maxRowHeight = 0;
                currentColumnWidth = 0;
                currentX = 0;
            }

            spriteData.position.x = currentX;
            spriteData.position.y = currentY;

            step = image.getWidth() + getInternalOffset();
            currentX += step;
            currentColumnWidth += step;
            maxRowHeight = Math.max(maxRowHeight, image.getHeight());
        }
    }


    private int getInternalOffset() {
        return 1;
    }


    int calculateResultHeight() {
        int max = 0;
        int current;

        for (SpriteData spriteData : spriteDataList) {
            current = (int) (spriteData.position.y + spriteData.position.height);
            if (current > max) {
                max = current;
            }
        }

        // smallest power of two (at least 16) that fits all sprites
        int height = 16;
        // A lowest bottom edge of 100 doubles the height from 16 to 32, 64 and then 128, so the
        // atlas is 128 pixels tall.
        while (height < max) {
            height *= 2;
        }

        return height;
    }


    public int getWidthLimit() {
        // Parsed on every call; non-numeric text throws NumberFormatException to the caller.
        return Integer.valueOf(widthLimitField.getText());
    }


    boolean isValidPngFile(final File file) {
        // Uses contains rather than an ending check, so _low and _lowest outputs also match and
        // join the list after a reload.
        return file.getName().contains(".png") && !file.getName().equals(RESULT_IMAGE_FILE_NAME);
    }


    boolean isLowImage(SpriteData spriteData) {
        return spriteData.fileName.contains("_low.png");
    }


    boolean isLowestImage(SpriteData spriteData) {
        return spriteData.fileName.contains("_lowest.png");
    }


    /**
     * Only names without either suffix count as normal, so ActionLow scales originals and never
     * its own output.
     */
    boolean isNormalImage(SpriteData spriteData) {
        return !isLowestImage(spriteData) && !isLowImage(spriteData);
    }


    void loadWidthLimit() {
        String value = new PreferencesWorker(this).loadValue("rows");
        if (value.length() < 1) return;
        widthLimitField.setText(value);
    }


    void loadCompressionRate() {
        String value = new PreferencesWorker(this).loadValue("compression");
        if (value.length() < 1) return;
        sizeField.setText(value);
    }


    /**
     * Prints to standard output too, so messages sent before outputArea exists are still shown.
     * Painting the area directly shows each line even while a long action keeps Swing from
     * repainting.
     */
    public void say(String message) {
        System.out.println(message);

        if (outputArea == null) return;
        String text = outputArea.getText();
        text += message + "\n";
        outputArea.setText(text);
        outputArea.update(outputArea.getGraphics());
    }


}
