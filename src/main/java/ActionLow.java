/*
 * Makes two smaller copies of each original sprite PNG in the working folder. The first is divided
 * by the rate typed in sizeField and the second by twice that rate. Each pass walks
 * mainFrame.spriteDataList and skips names already marked _low or _lowest. It scales each sprite
 * with bicubic hints into an ARGB image, writes it as a PNG beside the source, then reloads the
 * sprite list. The reload brings the new _low files into the list, and isNormalImage keeps the
 * second pass from scaling them.
 */
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ActionLow implements ActionListener{

    private final MainFrame mainFrame;


    public ActionLow(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // Both passes read the same rate. With rate 3, a 300x120 sprite yields a 100x40 _low file
        // and a 50x20 _lowest file.
        createLowImageFiles();
        createLowestImageFiles();
        mainFrame.say("Low images created");
    }


    void createLowImageFiles() {
        for (SpriteData spriteData : mainFrame.spriteDataList) {
            if (!mainFrame.isNormalImage(spriteData)) continue;
            BufferedImage image = spriteData.image;
            // The rate is parsed on every iteration. Non-numeric text throws NumberFormatException
            // out of actionPerformed, leaving any files already written in place.
            double compressionRate = Double.valueOf(mainFrame.sizeField.getText());
            int imageWidth = getNewImageWidth(image, compressionRate);
            int imageHeight = getNewImageHeight(image, compressionRate);
            String fileName = getLowFileName(spriteData.fileName);
            makeCompressedImage(image, imageWidth, imageHeight, fileName);
        }
        // Reloads only the sprites, so the new files appear in spriteDataList and the fields keep
        // what the user typed.
        mainFrame.loadSpriteData();
    }


    void createLowestImageFiles() {
        for (SpriteData spriteData : mainFrame.spriteDataList) {
            if (!mainFrame.isNormalImage(spriteData)) continue;
            BufferedImage image = spriteData.image;
            double compressionRate = Double.valueOf(mainFrame.sizeField.getText());
            // Doubling the rate halves the low size: rate 3 becomes divisor 6, so a 300-pixel-wide
            // sprite becomes 50 pixels wide.
            compressionRate *= 2;
            int imageWidth = getNewImageWidth(image, compressionRate);
            int imageHeight = getNewImageHeight(image, compressionRate);
            String fileName = getLowestFileName(spriteData.fileName);
            makeCompressedImage(image, imageWidth, imageHeight, fileName);
        }
        mainFrame.loadSpriteData();
    }


    private int getNewImageHeight(BufferedImage image, double compressionRate) {
        // The cast truncates: a 2-pixel-tall sprite at rate 3 gives 0, and the clamp raises it to
        // 1 so BufferedImage gets a valid size.
        int imageHeight = (int) (image.getHeight() / compressionRate);
        if (imageHeight < 1) imageHeight = 1;
        return imageHeight;
    }


    private int getNewImageWidth(BufferedImage image, double compressionRate) {
        int imageWidth = (int) (image.getWidth() / compressionRate);
        if (imageWidth < 1) imageWidth = 1;
        return imageWidth;
    }


    /**
     * Stretches the whole source into the target size, so the result's shape follows the two
     * separately truncated dimensions. A write failure prints a stack trace and the loop moves on
     * to the next sprite.
     */
    private void makeCompressedImage(BufferedImage image,
                                     int imageWidth, int imageHeight,
                                     String fileName) {
        // ARGB keeps the source's transparency in the scaled copy.
        BufferedImage resultImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics2D = (Graphics2D) resultImage.getGraphics();

        graphics2D.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
                RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        graphics2D.setRenderingHint(RenderingHints.KEY_DITHERING,
                RenderingHints.VALUE_DITHER_ENABLE);
        graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        graphics2D.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);

        graphics2D.drawImage(image, 0, 0, imageWidth, imageHeight,
                null);

        try {
            ImageIO.write(resultImage, "png", new File(fileName));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    String generateFileName(String srcName, String postfix) {
        StringBuilder builder = new StringBuilder();
        // Splits at the last dot, so "a.b.png" with "low" gives "a.b_low.png". A name without a
        // dot gives index -1, and substring throws.
        int index = srcName.lastIndexOf(".");
        String name = srcName.substring(0, index);
        String ext = srcName.substring(index + 1);
        builder.append(name).append("_").append(postfix).append(".").append(ext);
        return builder.toString();
    }


    /**
     * For example, "hero.png" becomes "hero_low.png", which isLowImage recognises by its
     * "_low.png" ending.
     */
    String getLowFileName(String srcName) {
        return generateFileName(srcName, "low");
    }


    String getLowestFileName(String srcName) {
        return generateFileName(srcName, "lowest");
    }

}
