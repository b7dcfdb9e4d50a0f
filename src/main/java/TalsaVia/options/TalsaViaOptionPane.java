/*
 * Shows the Office directory field and one checkbox per flag, each loaded from an
 * options.scripting. property when jEdit calls _init and written back when it calls _save. FLAGS
 * and LABELS are parallel arrays: entry i of each gives the property suffix and the checkbox text,
 * so both must keep the same length and order.
 */
package TalsaVia.options;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.gjt.sp.jedit.AbstractOptionPane;
import org.gjt.sp.jedit.jEdit;

/**
 * The plugin's pane in jEdit's Plugin Options: the Office directory and the flags the panel reads.
 */
public class TalsaViaOptionPane extends AbstractOptionPane {
    private static final String[] FLAGS = {
        "showToolTipsInTree", "includeSourceCode", "warnOnRemoveFile", "warnOnRemoveDirectory"};
    private static final String[] LABELS = {
        "Show tool tips in the tree", "Include source code in the parcel SXP",
        "Ask before removing a file", "Ask before removing a directory"};

    private JTextField officeDirectory = null;
    private JCheckBox[] flags = new JCheckBox[FLAGS.length];

    public TalsaViaOptionPane() {
        super("TalsaVia");
    }

    protected void _init() {
        officeDirectory = new JTextField(jEdit.getProperty("options.scripting.officedirectory", ""), 30);
        addComponent("Office directory:", officeDirectory);
        for (int i = 0; i < FLAGS.length; i++) {
            // A flag property that was never set reads as false, so its box starts unticked.
            flags[i] = new JCheckBox(LABELS[i], jEdit.getBooleanProperty("options.scripting." + FLAGS[i]));
            addComponent(flags[i]);
        }
    }

    protected void _save() {
        // The panel takes an unset property for "no Office directory".
        String directory = officeDirectory.getText().trim();
        if (directory.length() == 0) {
            jEdit.unsetProperty("options.scripting.officedirectory");
        } else {
            jEdit.setProperty("options.scripting.officedirectory", directory);
        }
        for (int i = 0; i < FLAGS.length; i++) {
            jEdit.setBooleanProperty("options.scripting." + FLAGS[i], flags[i].isSelected());
        }
    }
}
