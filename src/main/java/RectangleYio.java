/**
 * Position and size of one sprite in the atlas, set by SpriteData and
 * MainFrame.updateSpritePositions.
 */
public class RectangleYio {

    double x, y, width, height;
}
