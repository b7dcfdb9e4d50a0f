/*
 * Builds one modal dialog in two modes, chosen by the constructor. Configure loads the parcel's
 * compiled classes through a URLClassLoader, shows a checkbox for each public method, and on OK
 * writes the descriptor from the ticked boxes. The wizard collects a name, an output folder and
 * Java files on three tabs, and on Finish stores them as jEdit properties. Both constructors end
 * in showDialog, whose setVisible blocks until dispose, so wasCancelled can be read right after
 * construction.
 */
package TalsaVia.options;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.gjt.sp.jedit.View;
import org.gjt.sp.jedit.jEdit;
import org.gjt.sp.util.Log;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The modal dialog that configures a parcel's scripts, or, as the Parcel Wizard, asks what a new
 * parcel holds. Both return once the user has closed it.
 */
public class ScriptingMainOptionDialog extends JDialog {
    /**
     * Starts true and is cleared only by the OK button, so pressing Cancel or closing the window
     * both count as cancelled.
     */
    private boolean cancelled = true;

    // Configure
    private String parcelDir = null;
    /**
     * The JCheckBoxes in sorted method-name order; writeDescriptor reads their labels as the
     * script names.
     */
    private Vector methodBoxes = new Vector();

    // Parcel Wizard
    private JTextField parcelName = null;
    private JTextField outputPath = null;
    /**
     * Absolute paths added through the Add button; adding the same file twice lists it twice.
     */
    private DefaultListModel files = null;

    /**
     * Configure: lists the public methods declared by the parcel's compiled classes and, on OK,
     * writes parcel-descriptor.xml naming the ticked ones as scripts.
     *
     * @param view       the view
     * @param parcelDir  the parcel directory
     * @param classPath  the class path of the parcel's classes, the parcel directory last
     * @param descriptor the parcel's descriptor, or null
     */
    public ScriptingMainOptionDialog(View view, String parcelDir, Vector classPath, Document descriptor) {
        super(view, "Configure Parcel", true);
        this.parcelDir = parcelDir;

        // Holds the value of every functionname element; a method's box starts ticked only when
        // its Class.method label matches one exactly.
        Vector scripts = new Vector();
        if (descriptor != null) {
            NodeList names = descriptor.getElementsByTagName("functionname");
            for (int i = 0; i < names.getLength(); i++) {
                scripts.addElement(((Element) names.item(i)).getAttribute("value"));
            }
        }

        JPanel methods = new JPanel(new GridLayout(0, 1));
        methods.add(new JLabel("Public methods of the parcel:"));
        // If loading fails, the list holds what was found before the failure, possibly nothing,
        // and the dialog still opens.
        Vector methodNames = getPublicMethods(new File(parcelDir), classPath);
        for (int i = 0; i < methodNames.size(); i++) {
            String name = (String) methodNames.elementAt(i);
            JCheckBox box = new JCheckBox(name, scripts.contains(name));
            methods.add(box);
            methodBoxes.addElement(box);
        }
        showDialog(view, new JScrollPane(methods), "OK");
    }

    /**
     * The Parcel Wizard: on Finish, sets the properties TalsaVia.parcelName, TalsaVia.outputpath
     * and TalsaVia.filespath (comma-separated); on Cancel, none of them is set.
     *
     * @param view the view
     * @param page the page the wizard opens on
     */
    public ScriptingMainOptionDialog(View view, int page) {
        super(view, "Parcel Wizard", true);
        // Cleared first so that a caller reading them after Cancel finds them unset, not left over
        // from an earlier run.
        jEdit.unsetProperty("TalsaVia.parcelName");
        jEdit.unsetProperty("TalsaVia.outputpath");
        jEdit.unsetProperty("TalsaVia.filespath");

        JTabbedPane pages = new JTabbedPane();
        parcelName = new JTextField(20);
        pages.addTab("Name", page("Parcel name:", parcelName, null));

        outputPath = new JTextField(20);
        JButton browse = new JButton("Browse...");
        browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Directory mode has no multi-selection, so at most one directory comes back; an
                // empty array means the chooser was dismissed.
                File[] chosen = chooseFiles("Select the output directory...", JFileChooser.DIRECTORIES_ONLY);
                if (chosen.length > 0) outputPath.setText(chosen[0].getAbsolutePath());
            }
        });
        pages.addTab("Folder", page("Output folder:", outputPath, browse));

        files = new DefaultListModel();
        JButton add = new JButton("Add...");
        add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                File[] chosen = chooseFiles("Select files to add...", JFileChooser.FILES_ONLY);
                for (int i = 0; i < chosen.length; i++) files.addElement(chosen[i].getAbsolutePath());
            }
        });
        pages.addTab("Files", page("Files to copy in:", new JScrollPane(new JList(files)), add));

        // page is a tab index in the order the tabs were added: 0 Name, 1 Folder, 2 Files.
        pages.setSelectedIndex(page);
        showDialog(view, pages, "Finish");
    }

    /**
     * Tells whether the dialog was closed without OK.
     */
    public boolean wasCancelled() {
        return cancelled;
    }

    /**
     * Puts the label above the field and the optional button to its right, inside an 8-pixel
     * margin.
     */
    private JPanel page(String label, Component field, JButton button) {
        JPanel row = new JPanel(new BorderLayout(5, 5));
        row.add(new JLabel(label), BorderLayout.NORTH);
        row.add(field, BorderLayout.CENTER);
        if (button != null) row.add(button, BorderLayout.EAST);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        // A text field keeps its height; the file list takes the page.
        panel.add(row, field instanceof JTextField ? BorderLayout.NORTH : BorderLayout.CENTER);
        return panel;
    }

    private void showDialog(View view, Component body, String okLabel) {
        JButton ok = new JButton(okLabel);
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Set before the save step runs; a descriptor write that fails is only logged and
                // does not make the dialog count as cancelled.
                cancelled = false;
                // Only the wizard constructor creates parcelName, so null means Configure mode.
                if (parcelName == null) {
                    writeDescriptor();
                } else {
                    setWizardProperties();
                }
                dispose();
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);

        getContentPane().add(body, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // pack sizes the dialog to its content before it is centred on the view; setVisible then
        // blocks, because the dialog is modal, until dispose.
        pack();
        setLocationRelativeTo(view);
        setVisible(true);
    }

    private File[] chooseFiles(String title, int selectionMode) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(selectionMode);
        // File mode allows several files at once and offers a .java filter, while the chooser's
        // all-files filter stays available.
        if (selectionMode == JFileChooser.FILES_ONLY) {
            chooser.setMultiSelectionEnabled(true);
            chooser.setFileFilter(new FileNameExtensionFilter("Java (*.java)", "java"));
        }
        if (chooser.showDialog(this, "Select") != JFileChooser.APPROVE_OPTION) return new File[0];
        return chooser.isMultiSelectionEnabled()
                ? chooser.getSelectedFiles() : new File[] {chooser.getSelectedFile()};
    }

    private void setWizardProperties() {
        // Joins the paths with commas in list order, e.g. a/X.java and b/Y.java give
        // "a/X.java,b/Y.java"; an empty list gives an empty string.
        StringBuffer paths = new StringBuffer();
        for (int i = 0; i < files.size(); i++) {
            if (i > 0) paths.append(',');
            paths.append(files.elementAt(i));
        }
        jEdit.setProperty("TalsaVia.parcelName", parcelName.getText().trim());
        jEdit.setProperty("TalsaVia.outputpath", outputPath.getText().trim());
        jEdit.setProperty("TalsaVia.filespath", paths.toString());
    }

    /**
     * Returns "Class.method" for each public method declared by the classes compiled in the
     * parcel directory, sorted.
     */
    private Vector getPublicMethods(File directory, Vector classPath) {
        Vector names = new Vector();
        try {
            // Each class path entry becomes a file URL, searched in list order, so the parcel
            // directory, listed last, is searched after the other entries.
            URL[] urls = new URL[classPath.size()];
            for (int i = 0; i < urls.length; i++) {
                urls[i] = new File((String) classPath.elementAt(i)).toURI().toURL();
            }
            // The plugin's own loader is the parent, so a class it can already see is taken from
            // it before the parcel's URLs are searched.
            ClassLoader loader = new URLClassLoader(urls, getClass().getClassLoader());
            Vector classNames = new Vector();
            findClasses(directory, "", classNames);
            for (int i = 0; i < classNames.size(); i++) {
                String className = (String) classNames.elementAt(i);
                Method[] methods = loader.loadClass(className).getDeclaredMethods();
                for (int j = 0; j < methods.length; j++) {
                    String name = className + "." + methods[j].getName();
                    // An overloaded method is listed once, since its overloads share the same
                    // Class.method name.
                    if (Modifier.isPublic(methods[j].getModifiers()) && !names.contains(name)) {
                        names.addElement(name);
                    }
                }
            }
        } catch (Exception e) {
            // An exception stops the scan at that class, and the names gathered so far are kept.
            Log.log(Log.ERROR, ScriptingMainOptionDialog.class, e);
        } catch (LinkageError e) {
            // LinkageError, such as NoClassDefFoundError for a missing dependency, is not an
            // Exception and needs its own catch.
            Log.log(Log.ERROR, ScriptingMainOptionDialog.class, e);
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Recurses into subdirectories, extending the package prefix with the directory name and a
     * dot, so a/b/C.class becomes a.b.C.
     */
    private void findClasses(File directory, String packagePrefix, Vector classNames) {
        File[] children = directory.listFiles();
        for (int i = 0; i < children.length; i++) {
            String name = children[i].getName();
            if (children[i].isDirectory()) {
                findClasses(children[i], packagePrefix + name + ".", classNames);
            } else if (name.endsWith(".class") && name.indexOf('$') == -1) {
                // Files whose names contain '$', the nested and anonymous classes, are skipped;
                // the six characters of ".class" are cut off, so Foo.class gives Foo.
                classNames.addElement(packagePrefix + name.substring(0, name.length() - 6));
            }
        }
    }

    private void writeDescriptor() {
        try {
            // Replaces any existing descriptor; each ticked box gives one script element whose
            // functionname and logicalname both carry its Class.method label, and with no box
            // ticked the parcel element is empty.
            FileWriter out = new FileWriter(new File(parcelDir, "parcel-descriptor.xml"));
            out.write("<?xml version=\"1.0\"?>\n<parcel language=\"Java\">\n");
            for (int i = 0; i < methodBoxes.size(); i++) {
                JCheckBox box = (JCheckBox) methodBoxes.elementAt(i);
                if (box.isSelected()) {
                    out.write("    <script language=\"Java\"><functionname value=\"" + box.getText()
                            + "\"/><logicalname value=\"" + box.getText() + "\"/></script>\n");
                }
            }
            out.write("</parcel>\n");
            out.close();
        } catch (IOException e) {
            Log.log(Log.ERROR, ScriptingMainOptionDialog.class, e);
        }
    }
}
