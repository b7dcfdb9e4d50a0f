package TalsaVia;

import org.gjt.sp.jedit.Buffer;
import org.gjt.sp.jedit.EBComponent;
import org.gjt.sp.jedit.EBMessage;
import org.gjt.sp.jedit.EditBus;
import org.gjt.sp.jedit.msg.BufferUpdate;

/**
 * Follows jEdit's buffer messages for the buffers of the panel's file nodes: a modified buffer
 * shows its node with the dirty icon, a saved one clears it, and a closed one un-bolds its node.
 */
public class EditBusListener implements EBComponent {
    private TalsaVia scripting = null;

    public EditBusListener(TalsaVia scripting) {
        this.scripting = scripting;
    }

    public void startListening() {
        EditBus.addToBus(this);
    }

    public void handleMessage(EBMessage message) {
        // Messages caused by the panel's own work are left to that work.
        if (scripting.isHandlingEvent() || !(message instanceof BufferUpdate)) return;

        BufferUpdate update = (BufferUpdate) message;
        Buffer buffer = update.getBuffer();
        BufferNodeCache bufferNodeCache = scripting.getBufferNodeCache();
        TreeNode node = bufferNodeCache.getNodeForBuffer(buffer);
        if (node == null) return;

        if (update.getWhat() == BufferUpdate.DIRTY_CHANGED) {
            node.setDirty(buffer.isDirty());
        } else if (update.getWhat() == BufferUpdate.CLOSED) {
            node.closed();
            node.setDirty(false);
            bufferNodeCache.purgeBufferFromCache(buffer);
        } else {
            return;
        }
        scripting.getTreeModel().nodeChanged(node);
    }
}
