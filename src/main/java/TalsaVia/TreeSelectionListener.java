/*
 * Runs on every selection change and ignores anything but a file node. For a file node it opens
 * the file through jEdit, and only if a buffer comes back does it update the node, then the buffer
 * cache, then the tree model.
 */
package TalsaVia;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;

import org.gjt.sp.jedit.Buffer;
import org.gjt.sp.jedit.jEdit;

/**
 * Opens the file of a selected file node in the panel's view and draws the node bold.
 */
public final class TreeSelectionListener
        implements javax.swing.event.TreeSelectionListener {

    private TalsaVia scripting = null;

    public TreeSelectionListener(TalsaVia scripting) {
        this.scripting = scripting;
    }

    public void valueChanged(TreeSelectionEvent e) {
        TreePath path = e.getNewLeadSelectionPath();
        if (path == null) return;
        TreeNode node = (TreeNode) path.getLastPathComponent();
        if (!node.isFile()) return;

        // The busy flag stays set around openFile so EditBusListener ignores the buffer messages
        // this open causes; it is cleared again whether or not a buffer came back.
        scripting.handlingEvent();
        Buffer buffer = jEdit.openFile(scripting.getView(), node.getPath());
        if (buffer != null) {
            node.opened();
            scripting.getBufferNodeCache().addNode(node, buffer);
            scripting.getTreeModel().nodeChanged(node);
        }
        scripting.doneHandlingEvent();
    }
}
