package thunderheadeng.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/** A tree model whose nodes can be dragged and dropped within an {@link AbstractDnDTree}. */
public interface IDnDTreeModel extends TreeModel {
	/** What is being dragged. */
	interface IDragPacket {
		/** @return the paths of the dragged nodes */
		List<TreePath> getPaths();
	}

	/** A packet that is just the dragged paths. */
	class DefaultDragPacket implements IDragPacket {
		private final List<TreePath> d_paths;

		public DefaultDragPacket(List<TreePath> paths) {
			d_paths = Collections.unmodifiableList(new ArrayList<>(paths));
		}

		@Override
		public List<TreePath> getPaths() {
			return d_paths;
		}
	}

	/** @return the packet for dragging the nodes at <code>sources</code> */
	IDragPacket preparePacket(List<? extends TreePath> sources);

	/** @return whether <code>packet</code> may be dropped on or into <code>target</code> */
	boolean canDrop(IDragPacket packet, Object target);

	/** Drops <code>packet</code> into <code>target</code>, before its child at <code>offset</code>. */
	void drop(IDragPacket packet, Object target, int offset);

	/** Drops <code>packet</code> on <code>target</code>. */
	void drop(IDragPacket packet, Object target);

	void setDragging(boolean dragging);

	/** @return whether a drag from the tree is under way */
	boolean isDragging();

	/** @return whether a leaf node may take a drop onto it */
	boolean isLeafDroppable(Object obj);
}
