package eltabex.gui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JList;

import org.junit.Test;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.controls.ControlBridge;
import eltabex.gui.GuiFind;

import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiComboBox;

/**
 * The logic entered in the control editor is connected to the control as an undoable task and
 * read back in words.
 */
public class ControlPnlTest {
	@Test
	public void logicOfTwoInputs() {
		PyroMod model = new EltaBex(false).getMediator();
		ControlBridge a = new ControlBridge("A"), b = new ControlBridge("B"), c = new ControlBridge("C");
		model.getControls().addAll(java.util.Arrays.asList(a, b, c));
		ControlPnl pnl = new ControlPnl();
		pnl.init(c);
		assertEquals("Choose at least one input.", pnl.getError());

		GuiFind.find(pnl, JList.class, l -> true).setSelectionInterval(0, 1);
		GuiFind.find(pnl, guiComboBox.class, cb -> cb.contains("All")).setSelectedItem("All");
		GuiFind.find(pnl, guiComboBox.class, cb -> cb.contains("Deactivate")).setSelectedItem("Deactivate");
		GuiFind.find(pnl, guiCheckBox.class, cb -> cb.getText().startsWith("Latch")).setSelected(true);
		assertTrue(pnl.validateData(false, false));
		pnl.commit(c);

		ControlDesc desc = new ControlDesc(false, false);
		desc.load(c.getInputPin());
		assertEquals("Deactivate when all of A, B are on, latched", desc.formatMessage());
		model.getTaskManager().undo();
		assertTrue(c.getInputPin().getConnections().isEmpty());
	}
}
