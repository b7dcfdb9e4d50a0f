package TalsaVia;

import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.gjt.sp.jedit.jEdit;

/**
 * Implementation of a tree cell renderer
 */
public final class TreeCellRenderer extends DefaultTreeCellRenderer {
    private Font normalFont = null;
    private Font openedFont = null;

    private ImageIcon rootIcon = null;
    private ImageIcon parcelIcon = null;
    private ImageIcon fileIcon = null;
    private ImageIcon dirtyFileIcon = null;

    /**
     * Constructor
     */
    public TreeCellRenderer() {
        this.rootIcon =
                new ImageIcon(
                        this.getClass().getResource(
                                "/TalsaVia/icons/ProjectIcon.gif"));
        this.parcelIcon =
                new ImageIcon(
                        this.getClass().getResource(
                                "/TalsaVia/icons/OfficeIcon.gif"));
        this.fileIcon =
                new ImageIcon(
                        this.getClass().getResource(
                                "/TalsaVia/icons/FileIcon.gif"));
        this.dirtyFileIcon =
                new ImageIcon(
                        this.getClass().getResource(
                                "/TalsaVia/icons/DirtyFileIcon.gif"));

        // Plain and bold variants keep the look-and-feel tree font's face and size, so open nodes
        // differ from the others only in weight.
        Font uiFont = UIManager.getFont("Tree.font");
        this.normalFont =
                new Font(uiFont.getName(), Font.PLAIN, uiFont.getSize());
        this.openedFont =
                new Font(uiFont.getName(), Font.BOLD, uiFont.getSize());
    }

    /**
     * Returns the cell renderer.
     *
     * @param tree         tree
     * @param value        value
     * @param selected     selected flag
     * @param expanded     expanded flag
     * @param leaf         leaf flag
     * @param row          row
     * @param hasFocus     focus flag
     *
     * @return cell renderer
     */
    public Component getTreeCellRendererComponent(
            JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        Component component = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        JLabel labelComponent = (JLabel) component;

        // One renderer instance paints every row, so the tooltip is cleared first. Otherwise a row
        // without a tooltip would keep the text of the row painted before it. Clearing the tree's
        // tooltip also unregisters it from Swing's ToolTipManager, so it is registered again.
        tree.setToolTipText(null);
        ToolTipManager.sharedInstance().registerComponent(tree);
        labelComponent.setToolTipText(null);

        // The cast requires every value in the model to be this package's TreeNode.
        TreeNode node = (TreeNode) value;
        if (node.isOpen()) {
            labelComponent.setFont(openedFont);
        } else {
            labelComponent.setFont(normalFont);
        }

        // File tooltips show the bare name, while parcel and output tooltips show the absolute
        // path. Directory and content nodes keep the icon chosen by the superclass.
        if (node.isFile()) {
            if (node.isDirty()) {
                labelComponent.setIcon(this.dirtyFileIcon);
            } else {
                labelComponent.setIcon(this.fileIcon);
            }
            if (jEdit.getBooleanProperty("options.scripting.showToolTipsInTree")) {
                labelComponent.setToolTipText(node.getFile().getName());
                // Giving the tree itself a non-null tooltip registers it with Swing's
                // ToolTipManager, which renderer tooltips need before they appear.
                tree.setToolTipText(node.getFile().getName());
            }
        } else if (node.isParcel()) {
            labelComponent.setIcon(this.parcelIcon);
            if (jEdit.getBooleanProperty("options.scripting.showToolTipsInTree")) {
                labelComponent.setToolTipText(node.getFile().getAbsolutePath());
                tree.setToolTipText(node.getFile().getAbsolutePath());
            }
        } else if (node.isRoot()) {
            labelComponent.setIcon(this.rootIcon);
        } else if (node.isOutput()) {
            // Output nodes reuse the dirty-file icon.
            labelComponent.setIcon(this.dirtyFileIcon);
            if (jEdit.getBooleanProperty("options.scripting.showToolTipsInTree")) {
                labelComponent.setToolTipText(node.getFile().getAbsolutePath());
                tree.setToolTipText(node.getFile().getAbsolutePath());
            }
        }

        return component;
    }
}
