package TalsaVia;

import javax.swing.event.TreeModelEvent;

/**
 * Implementation of a tree model listener that synchronizes the removal/addition of files
 * via jEdit's tree based view with the internal cache of nodes for opened buffers.
 */
public final class TreeModelListener
        implements javax.swing.event.TreeModelListener {

    private TalsaVia scripting = null;
    private FileSystemModel treeModel = null;
    private BufferNodeCache bufferNodeCache = null;

    /**
     * Constructor.
     *
     * @param scripting scripting object
     */
    public TreeModelListener(TalsaVia scripting) {
        this.scripting = scripting;
        this.treeModel = scripting.getTreeModel();
        this.bufferNodeCache = scripting.getBufferNodeCache();
    }

    /**
     * Indicates when new nodes are inserted into the tree.
     * @param e tree model event
     */
    public void treeNodesInserted(TreeModelEvent e) {
        // The event's array must itself be a TreeNode[]. An Object[] that merely holds TreeNodes
        // makes this cast throw ClassCastException.
        TreeNode[] children = (TreeNode[]) e.getChildren();
        for (int i = 0; i < children.length; i++) {
            // A node inserted for a file that already has an open buffer is marked opened and
            // repainted, so it shows in bold at once.
            if (this.bufferNodeCache.getBufferForNode(children[i]) != null) {
                children[i].opened();
                this.treeModel.nodeChanged(children[i]);
            }
        }
    }

    /**
     * Indicates when nodes are removed from the tree.
     *
     * @param e tree model event
     */
    public void treeNodesRemoved(TreeModelEvent e) {
        TreeNode[] children = (TreeNode[]) e.getChildren();
        for (int i = 0; i < children.length; i++) {
            // A leaf is purged directly. For any other node only its direct children are handed to
            // the cache.
            if (children[i].isLeaf()) {
                this.bufferNodeCache.purgeNodeFromCache(children[i]);
            } else {
                this.bufferNodeCache.purgeNodesFromCache(children[i].children());
            }
        }
    }

    /**
     * Indicates when the tree nodes have changed
     *
     * @param e tree model event
     */
    public void treeNodesChanged(TreeModelEvent e) {
    }

    /**
     * Indicates when and how the tree structure has changed.
     *
     * @param e tree model event
     */
    public void treeStructureChanged(TreeModelEvent e) {
    }

}
