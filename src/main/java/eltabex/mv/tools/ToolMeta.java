package eltabex.mv.tools;

/**
 * What the model view keeps with a tool: whether choosing the tool clears the selection, and
 * the kind of object the tool draws (null for tools that draw none).
 */
public class ToolMeta {
	public final boolean clearSelection;
	public final DrawProps.ObjType objCreateType;

	public ToolMeta(boolean clearSelection, DrawProps.ObjType objCreateType) {
		this.clearSelection = clearSelection;
		this.objCreateType = objCreateType;
	}
}
