package eltabex.mv.tools;

import eltabex.Intl;
import eltabex.mv.ModelView;
import eltabex.mv.gui.ValueEditorUtil;

import thunderheadeng.gui.ValueEditor;

/**
 * Draws a mesh as a box: two corners, and in a 2D view the drawing height.
 */
public class DrawGridGeomTool extends DrawAABoxGeomTool {
	public DrawGridGeomTool(ModelView mv, DrawProps props) {
		super(mv, props);
	}

	@Override
	protected void initValueEditor(ValueEditor editor) {
		ValueEditorUtil.configureLocation(editor, Intl.intl("First Corner (x,y,z)"));
		ValueEditorUtil.configureOffset(editor, null, Intl.intl("Mesh Size (L,W,H)"), Intl.intl("Second Corner (x,y,z)"));
	}
}
