/*
 * Writes the atlas output files. updateSpritePositions lays the sprites out, then each sprite is
 * drawn at its position onto one transparent image saved as atlas_texture.png. The same layout is
 * described in atlas_structure.txt, which starts with key=value preference lines read back by
 * PreferencesWorker. One name#x y width height line per sprite follows, and ChangeDetector reads
 * these. Positions are updated first because both saves read spriteData.position.
 */
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ActionUpdate implements ActionListener {

    private final MainFrame mainFrame;


    public ActionUpdate(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        mainFrame.updateSpritePositions();
        saveImageFile();
        saveTextFile();
        mainFrame.say("Atlas updated");
    }


    /**
     * Rewrites the whole file on each call, so preferences and sprite lines are always written
     * together. ActionPath and MainFrame.detectChange also call this without drawing the image.
     */
    void saveTextFile() {
        BufferedWriter writer = null;
        try {
            File txtFile = new File(MainFrame.ATLAS_STRUCTURE_FILE_NAME);
            writer = new BufferedWriter(new FileWriter(txtFile));
            savePreferences(writer);
            for (SpriteData spriteData : mainFrame.spriteDataList) {
                String fileName = spriteData.fileName;
                RectangleYio pos = spriteData.position;
                // Coordinates are cast to int: a 60x40 sprite at 61,0 is written as hero.png#61 0
                // 60 40.
                writer.write(fileName + "#" + (int) pos.x + " " + (int) pos.y + " " + (int) pos.width + " " + (int) pos.height);
                writer.newLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                writer.close();
            } catch (Exception e) {
            }
        }
    }


    private void savePreferences(BufferedWriter writer) throws IOException {
        savePreference(writer, "compression", mainFrame.sizeField.getText());
        savePreference(writer, "rows", mainFrame.widthLimitField.getText());
        savePreference(writer, "resource_folder", mainFrame.resourceFolderName);
        savePreference(writer, "delta_file", mainFrame.deltaFileName);
    }


    private void savePreference(BufferedWriter writer, String key, String value) throws IOException {
        writer.write(key + "=" + value);
        writer.newLine();
    }


    void saveImageFile() {
        // The width comes straight from the width-limit field. The height is the power of two from
        // calculateResultHeight.
        int resultWidth = mainFrame.getWidthLimit();
        int resultHeight = mainFrame.calculateResultHeight();
        BufferedImage resultImage = new BufferedImage(resultWidth, resultHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics2D = (Graphics2D) resultImage.getGraphics();
        for (SpriteData spriteData : mainFrame.spriteDataList) {
            graphics2D.drawImage(spriteData.image, (int) spriteData.position.x, (int) spriteData.position.y, null);
        }
        try {
            ImageIO.write(resultImage, "png", new File(MainFrame.RESULT_IMAGE_FILE_NAME));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
