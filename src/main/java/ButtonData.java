/*
 * Holds the label, pixel width and listener that MainFrame.createButtons uses to place one button.
 */
import java.awt.event.ActionListener;

public class ButtonData {

    String name;
    int width;
    ActionListener actionListener;


    public ButtonData(String name, int width, ActionListener actionListener) {
        this.name = name;
        this.width = width;
        this.actionListener = actionListener;
    }
}
