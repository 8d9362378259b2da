package eltabex.mv.tools;

/**
 * Told when the user toggles a tool's option (a tap of the CTRL key).
 */
public interface IToggleListener {
	void toolToggled(IPyroTool tool);
}
