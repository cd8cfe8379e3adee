/*
 * Drives MainFrame end to end against real files in the working folder. Each test writes
 * solid-colour PNG sprites and a structure file, builds a MainFrame, sometimes clicks its buttons,
 * then checks the fields, the sprite list and the files written back. The structure file holds
 * key=value settings followed by name#x y width height lines. Helpers create and read images, read
 * the structure file back, and search the Swing component tree for buttons and text fields.
 * Clearing the folder before each test and disposing the frame after it keep one test's files and
 * windows away from the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the program in the working folder that Surefire sets, as its users start it, and reads
 * what it writes there.
 */
public class MainFrameTest {

    /**
     * The folder where the tests write their input and where they read MainFrame's output.
     */
    private static final File FOLDER = new File(System.getProperty("user.dir"));

    private MainFrame mainFrame;


    @Before
    public void clearFolder() {
        // File.delete fails on a directory that still has contents, so only plain files and empty
        // folders are removed here.
        for (File file : FOLDER.listFiles()) {
            file.delete();
        }
    }


    @After
    public void closeFrame() {
        // The frame stays null when a test fails before constructing it, so there is nothing to
        // dispose.
        if (mainFrame != null) mainFrame.dispose();
    }


    @Test
    public void startFillsFieldsAndListsSpritesTallestFirst() throws IOException {
        writeSprite("short.png", 10, 5, Color.RED);
        writeSprite("tall.png", 10, 20, Color.GREEN);
        writeSprite("middle.png", 10, 12, Color.BLUE);
        // A file with a .png name that cannot be decoded, checked below to be absent from the
        // sprite list.
        Files.write(new File(FOLDER, "broken.png").toPath(), "not an image".getBytes());
        writeStructure("compression=4", "rows=200", "resource_folder=sprites",
                "short.png#0 0 10 5", "tall.png#0 0 10 20", "middle.png#0 0 10 12");

        mainFrame = new MainFrame();

        assertEquals("4", mainFrame.sizeField.getText());
        assertEquals("200", mainFrame.widthLimitField.getText());
        assertEquals("sprites", mainFrame.resourceFolderName);
        // Listing order follows height, descending: 20, then 12, then 5, not the order of the
        // structure lines.
        assertEquals(Arrays.asList("tall.png", "middle.png", "short.png"), spriteNames());
        assertTrue(mainFrame.outputArea.getText().contains("Initialization finished"));
        for (String name : new String[]{"Path", "Low", "Update"}) {
            assertNotNull(name, find(mainFrame, AbstractButton.class, name));
        }
    }


    @Test
    public void startSavesUnlistedSpriteAsDeltaFile() throws IOException {
        writeSprite("a.png", 8, 8, Color.RED);
        writeSprite("b.png", 4, 4, Color.GREEN);
        writeStructure("compression=3", "rows=100", "a.png#0 0 8 8");

        mainFrame = new MainFrame();

        List<String> lines = readStructure();
        // b.png exists in the folder but has no line in the structure file, so it is recorded as
        // the delta file.
        assertTrue(lines.contains("delta_file=b.png"));
        for (String name : spriteNames()) {
            assertTrue(name, lines.stream().anyMatch(line -> line.startsWith(name + "#")));
        }
    }


    @Test
    public void startCopiesDeltaFileFromResourceFolderAndRebuilds() throws IOException {
        // MainFrame is expected to read the named resource folder from this absolute location and
        // copy b.png from it over the local 3x3 copy.
        File resourceFolder = new File("/Users/user/Documents/Ресурсы/atlas_test_resources");
        File created = resourceFolder;
        while (!created.getParentFile().exists()) created = created.getParentFile();
        resourceFolder.mkdirs();
        try {
            ImageIO.write(sprite(12, 6, Color.BLUE), "png", new File(resourceFolder, "b.png"));
            writeSprite("b.png", 3, 3, Color.RED);
            writeStructure("compression=3", "rows=100", "resource_folder=atlas_test_resources",
                    "delta_file=b.png", "b.png#0 0 3 3");

            mainFrame = new MainFrame();

            assertEquals(Color.BLUE.getRGB(), readImage("b.png").getRGB(0, 0));
            assertSize(4, 2, "b_low.png");
            assertSize(2, 1, "b_lowest.png");
            assertSize(100, 16, MainFrame.RESULT_IMAGE_FILE_NAME);
            // b.png is now 12 wide, so b_low.png starts at x = 12 + 1 gap = 13; 12x6 divided by
            // compression 3 gives 4x2.
            assertTrue(readStructure().contains("b_low.png#13 0 4 2"));
        } finally {
            try (Stream<Path> paths = Files.walk(created.toPath())) {
                // Reverse path order deletes the children before their parents, which lets each
                // directory delete succeed.
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }


    @Test
    public void updateWrapsRowsUnderWidthLimit() throws IOException {
        writeSprite("a.png", 60, 20, Color.RED);
        writeSprite("b.png", 39, 15, Color.GREEN);
        writeSprite("c.png", 20, 12, Color.BLUE);
        writeSprite("wide.png", 120, 10, Color.BLACK);
        writeSprite("d.png", 40, 5, Color.YELLOW);
        writeStructure("compression=3", "rows=100",
                "a.png#0 0 0 0", "b.png#0 0 0 0", "c.png#0 0 0 0", "wide.png#0 0 0 0", "d.png#0 0 0 0");
        mainFrame = new MainFrame();

        find(mainFrame, AbstractButton.class, "Update").doClick();

        // 61 + 39 reaches the limit of 100, so b starts a new row; the wide sprite stands alone.
        List<String> lines = readStructure();
        // After b, c goes at x = 39 + 1 = 40, and the next row starts at y = 21 + 15 + 1 = 37. The
        // wide row gives y = 37 + 10 + 1 = 48 for d.
        assertEquals(Arrays.asList("a.png#0 0 60 20", "b.png#0 21 39 15", "c.png#40 21 20 12",
                "wide.png#0 37 120 10", "d.png#0 48 40 5"), lines.subList(4, lines.size()));
        BufferedImage atlas = readImage(MainFrame.RESULT_IMAGE_FILE_NAME);
        assertEquals(100, atlas.getWidth());
        // d ends at y = 53, yet the expected height is 64.
        assertEquals(64, atlas.getHeight());
        assertEquals(Color.BLUE.getRGB(), atlas.getRGB(40, 21));
        // (39, 52) is the bottom-right pixel of d, which spans x 0 to 39 and y 48 to 52.
        assertEquals(Color.YELLOW.getRGB(), atlas.getRGB(39, 52));
    }


    @Test
    public void lowWritesLowAndLowestCopiesOnlyOfFullSizeSprites() throws IOException {
        writeSprite("big.png", 30, 12, Color.RED);
        writeSprite("coin.idle.png", 6, 6, Color.GREEN);
        writeSprite("tiny.png", 2, 2, Color.BLUE);
        writeStructure("compression=6", "rows=100",
                "big.png#0 0 30 12", "coin.idle.png#0 0 6 6", "tiny.png#0 0 2 2");
        mainFrame = new MainFrame();
        // The typed value 3 overrides compression=6 from the file, and the expected sizes depend
        // on it.
        mainFrame.sizeField.setText("3");

        find(mainFrame, AbstractButton.class, "Low").doClick();
        // A second click must not reduce the _low and _lowest files again, which the exact file
        // set below checks.
        find(mainFrame, AbstractButton.class, "Low").doClick();

        assertEquals(new TreeSet<>(Arrays.asList(MainFrame.ATLAS_STRUCTURE_FILE_NAME,
                "big.png", "big_low.png", "big_lowest.png",
                "coin.idle.png", "coin.idle_low.png", "coin.idle_lowest.png",
                "tiny.png", "tiny_low.png", "tiny_lowest.png")), new TreeSet<>(Arrays.asList(FOLDER.list())));
        // 30x12 divided by 3 gives 10x4, and the lowest copy halves that to 5x2.
        assertSize(10, 4, "big_low.png");
        assertSize(5, 2, "big_lowest.png");
        assertSize(1, 1, "tiny_low.png");
        // 2x2 divided by 3 would round to zero, but both copies are expected to be 1x1.
        assertSize(1, 1, "tiny_lowest.png");
    }


    @Test
    public void pathSavesTypedFolderNameAndCancelKeepsIt() throws IOException {
        writeSprite("a.png", 10, 10, Color.RED);
        writeSprite("b.png", 5, 5, Color.GREEN);
        writeStructure("compression=3", "rows=100", "resource_folder=old_folder",
                "a.png#0 0 10 10", "b.png#11 0 5 5");
        mainFrame = new MainFrame();
        AbstractButton pathButton = find(mainFrame, AbstractButton.class, "Path");

        // Queued before the click, because doClick opens a modal dialog that blocks this thread
        // until the dialog is answered.
        answerDialog("ignored", "Cancel");
        pathButton.doClick();
        assertTrue(readStructure().contains("resource_folder=old_folder"));

        answerDialog("new_folder", "OK");
        pathButton.doClick();
        assertTrue(readStructure().contains("resource_folder=new_folder"));
        // Changing the folder rewrites the structure file but keeps the existing sprite positions.
        assertTrue(readStructure().contains("b.png#11 0 5 5"));
    }


    /**
     * Runs on the event thread, fills the text field of the first showing dialog, and clicks the
     * named button.
     */
    private void answerDialog(String text, String buttonText) {
        SwingUtilities.invokeLater(() -> {
            for (Window window : Window.getWindows()) {
                JTextField field = window instanceof JDialog && window.isShowing()
                        ? find(window, JTextField.class, null) : null;
                if (field == null) continue;
                field.setText(text);
                find(window, AbstractButton.class, buttonText).doClick();
                return;
            }
            // No dialog is showing yet, so the task queues itself again and keeps polling until
            // one appears.
            answerDialog(text, buttonText);
        });
    }


    /**
     * Depth-first search that returns the first match in component order. When text is non-null, a
     * match is cast to AbstractButton, so text filtering only suits button types.
     */
    private static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)
                    && (text == null || text.equals(((AbstractButton) component).getText()))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }


    private List<String> spriteNames() {
        return mainFrame.spriteDataList.stream().map(spriteData -> spriteData.fileName).collect(Collectors.toList());
    }


    private static BufferedImage sprite(int width, int height, Color color) {
        // The image is fully filled with an opaque colour, so getRGB on any pixel equals
        // color.getRGB().
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics2D = image.createGraphics();
        graphics2D.setColor(color);
        graphics2D.fillRect(0, 0, width, height);
        return image;
    }


    private static void writeSprite(String name, int width, int height, Color color) throws IOException {
        ImageIO.write(sprite(width, height, color), "png", new File(FOLDER, name));
    }


    private static void writeStructure(String... lines) throws IOException {
        Files.write(new File(FOLDER, MainFrame.ATLAS_STRUCTURE_FILE_NAME).toPath(), Arrays.asList(lines));
    }


    private static List<String> readStructure() throws IOException {
        return Files.readAllLines(new File(FOLDER, MainFrame.ATLAS_STRUCTURE_FILE_NAME).toPath());
    }


    private static BufferedImage readImage(String name) throws IOException {
        return ImageIO.read(new File(FOLDER, name));
    }


    private static void assertSize(int width, int height, String name) throws IOException {
        BufferedImage image = readImage(name);
        // Width and height are compared as one string, so a failure shows both sizes along with
        // the file name.
        assertEquals(name, width + "x" + height, image.getWidth() + "x" + image.getHeight());
    }
}
