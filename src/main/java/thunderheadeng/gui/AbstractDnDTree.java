package thunderheadeng.gui;

import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Arrays;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import thunderheadeng.util.Pair;

/**
 * A tree whose selected nodes the user can drag onto or between other nodes; the model
 * decides what may be dropped where and does the move.
 */
public abstract class AbstractDnDTree extends JTree {
	/** The dragged nodes travel as the model's packet object, within this program only. */
	private static final DataFlavor PACKET_FLAVOR = packetFlavor();

	private boolean d_selectNodeOnCollapse = true;

	protected AbstractDnDTree(IDnDTreeModel model) {
		super(model);
		setDragEnabled(true);
		setDropMode(DropMode.ON_OR_INSERT);
		setTransferHandler(new NodeTransferHandler());
	}

	private static DataFlavor packetFlavor() {
		try {
			return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class="
				+ IDnDTreeModel.IDragPacket.class.getName(), "Tree nodes",
				AbstractDnDTree.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private IDnDTreeModel dndModel() {
		return (IDnDTreeModel) getModel();
	}

	/**
	 * @param select whether collapsing a node that hides selected nodes selects the collapsed
	 * node instead (JTree's way); if not, the hidden nodes stay selected
	 */
	public void setSelectNodeOnCollapse(boolean select) {
		d_selectNodeOnCollapse = select;
	}

	@Override
	protected boolean removeDescendantSelectedPaths(TreePath path, boolean includePath) {
		if (!d_selectNodeOnCollapse)
			return false;
		return super.removeDescendantSelectedPaths(path, includePath);
	}

	/**
	 * @return the path of the row at height <code>y</code>, with whether (x, y) is on the
	 *         node itself rather than beside it on its row; null if there is no row there
	 */
	public Pair<TreePath, Boolean> getExtendedPathForLocationEx(int x, int y) {
		int row = getClosestRowForLocation(x, y);
		if (row < 0)
			return null;
		Rectangle bounds = getRowBounds(row);
		if (bounds == null || y < bounds.y || y >= bounds.y + bounds.height)
			return null;
		return new Pair<TreePath, Boolean>(getPathForRow(row), bounds.contains(x, y));
	}

	private class NodeTransferHandler extends TransferHandler {
		@Override
		public int getSourceActions(JComponent c) {
			return MOVE;
		}

		@Override
		protected Transferable createTransferable(JComponent c) {
			TreePath[] sel = getSelectionPaths();
			if (sel == null || sel.length == 0)
				return null;
			final IDnDTreeModel.IDragPacket packet = dndModel().preparePacket(Arrays.asList(sel));
			dndModel().setDragging(true);
			return new Transferable() {
				@Override
				public DataFlavor[] getTransferDataFlavors() {
					return new DataFlavor[] { PACKET_FLAVOR };
				}

				@Override
				public boolean isDataFlavorSupported(DataFlavor flavor) {
					return PACKET_FLAVOR.equals(flavor);
				}

				@Override
				public Object getTransferData(DataFlavor flavor) {
					return packet;
				}
			};
		}

		@Override
		protected void exportDone(JComponent source, Transferable data, int action) {
			dndModel().setDragging(false);
		}

		@Override
		public boolean canImport(TransferSupport support) {
			if (!support.isDrop() || !support.isDataFlavorSupported(PACKET_FLAVOR))
				return false;
			Object target = target(support);
			IDnDTreeModel.IDragPacket packet = packet(support);
			return target != null && packet != null && !isDraggedNode(packet, support)
				&& dndModel().canDrop(packet, target);
		}

		@Override
		public boolean importData(TransferSupport support) {
			if (!canImport(support))
				return false;
			JTree.DropLocation loc = (JTree.DropLocation) support.getDropLocation();
			Object target = target(support);
			if (loc.getChildIndex() >= 0)
				dndModel().drop(packet(support), target, loc.getChildIndex());
			else
				dndModel().drop(packet(support), target);
			return true;
		}

		/** @return the node the drop goes onto or into, or null where nothing may go */
		private Object target(TransferSupport support) {
			JTree.DropLocation loc = (JTree.DropLocation) support.getDropLocation();
			TreePath path = loc.getPath();
			if (path == null)
				return null;
			Object node = path.getLastPathComponent();
			if (loc.getChildIndex() < 0 && getModel().isLeaf(node) && !dndModel().isLeafDroppable(node))
				return null;
			return node;
		}

		private IDnDTreeModel.IDragPacket packet(TransferSupport support) {
			try {
				return (IDnDTreeModel.IDragPacket) support.getTransferable().getTransferData(PACKET_FLAVOR);
			} catch (Exception e) {
				return null;
			}
		}

		/** A node cannot be dropped on itself or below itself. */
		private boolean isDraggedNode(IDnDTreeModel.IDragPacket packet, TransferSupport support) {
			TreePath targetPath = ((JTree.DropLocation) support.getDropLocation()).getPath();
			for (TreePath p : packet.getPaths()) {
				if (p.isDescendant(targetPath))
					return true;
			}
			return false;
		}
	}
}
