package TalsaVia;

import java.util.Enumeration;
import java.util.Hashtable;

import org.gjt.sp.jedit.Buffer;
import org.gjt.sp.jedit.jEdit;

/**
 * Keeps which open jEdit buffer belongs to which file node of a panel's tree.
 */
public class BufferNodeCache {
    /**
     * Buffer to the file node that shows it.
     */
    private Hashtable nodes = new Hashtable();

    public BufferNodeCache(TalsaVia scripting) {
    }

    /**
     * Records that the node shows the buffer.
     */
    public void addNode(TreeNode node, Buffer buffer) {
        this.nodes.put(buffer, node);
    }

    /**
     * Returns the node that shows the buffer, or null.
     */
    public TreeNode getNodeForBuffer(Buffer buffer) {
        return (TreeNode) this.nodes.get(buffer);
    }

    /**
     * Returns the open buffer of the node's file, or null. A buffer found is recorded for the
     * node.
     */
    public Buffer getBufferForNode(TreeNode node) {
        Buffer buffer = jEdit.getBuffer(node.getPath());
        if (buffer != null) {
            addNode(node, buffer);
        }
        return buffer;
    }

    public void purgeNodeFromCache(TreeNode node) {
        this.nodes.values().remove(node);
    }

    public void purgeNodesFromCache(Enumeration nodes) {
        while (nodes.hasMoreElements()) {
            purgeNodeFromCache((TreeNode) nodes.nextElement());
        }
    }

    public void purgeBufferFromCache(Buffer buffer) {
        this.nodes.remove(buffer);
    }
}
