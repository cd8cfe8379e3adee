/*
 * Holds one sprite file's name, its image read with ImageIO, and its atlas rectangle. The
 * rectangle's size comes from the image, and MainFrame.updateSpritePositions fills in its
 * position. Sprites sort by descending image height.
 */
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class SpriteData implements Comparable<SpriteData> {

    String fileName;
    RectangleYio position;
    BufferedImage image;


    public SpriteData(File f) {
        fileName = f.getName();
        position = new RectangleYio();
        try {
            image = ImageIO.read(f);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // An unreadable file leaves image null; loadSpriteData then drops this sprite.
        if (image == null) return;
        position.width = image.getWidth();
        position.height = image.getHeight();
    }


    @Override
    public int compareTo(SpriteData otherSpriteData) {
        // The reversed operands sort tallest first: heights 40 and 20 give 20 - 40 = -20, so the
        // 40-tall sprite comes earlier.
        return otherSpriteData.image.getHeight() - image.getHeight();
    }
}
