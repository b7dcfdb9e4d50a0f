/*
 * Builds a left-aligned row of four buttons whose listeners come from the panel's cached getters,
 * so each button shares the listener instance the panel returns for that action.
 */
package TalsaVia;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The row of buttons above the parcel tree.
 */
public class TalsaViaActionPane extends JPanel {

    public TalsaViaActionPane(TalsaVia scripting) {
        super(new FlowLayout(FlowLayout.LEFT));
        // Buttons appear in the order they are added.
        addButton("New", scripting.getNewAction());
        addButton("Open", scripting.getAddAction());
        addButton("Wizard", scripting.getWizardAction());
        addButton("Help", scripting.getShowHelpAction());
    }

    private void addButton(String label, ActionListener action) {
        JButton button = new JButton(label);
        button.addActionListener(action);
        this.add(button);
    }
}
