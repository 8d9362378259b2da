package eltabex.mv.tools.popupmenu;

import java.util.ArrayList;
import java.util.List;

import eltabex.gui.MenuBuilder;
import eltabex.mv.tools.IPyroTool;
import eltabex.mv.tools.constraint.IConstraintGen;

import thunderheadeng.gui.BooleanAction;
import thunderheadeng.util.Pair;

/**
 * Offers a choice among snap constraints: each is an entry of the context menu, named by its
 * tag, and a toggle of the tool steps to the next one.
 */
public class SnapConstraintMenuBuilder implements IPopupMenuBuilder {
	private final List<Pair<Object, IConstraintGen>> d_constraints;

	public SnapConstraintMenuBuilder(List<Pair<Object, IConstraintGen>> constraints) {
		d_constraints = new ArrayList<Pair<Object, IConstraintGen>>(constraints);
	}

	@Override
	public void buildMenu(IPyroTool currentTool, MenuBuilder menu) {
		BooleanAction[] actions = new BooleanAction[d_constraints.size()];
		for (int i = 0; i < actions.length; i++) {
			actions[i] = new ChooseAction(currentTool, d_constraints.get(i));
		}
		menu.addMutuallyExclusive(actions);
	}

	/** Gives <code>target</code> the constraint after its current one (the first after the last). */
	public void toggleCurrentConstraint(IPyroTool target) {
		int ix = -1;
		for (int i = 0; i < d_constraints.size(); i++) {
			if (d_constraints.get(i).v2 == target.getConstraintGen()) {
				ix = i;
			}
		}
		target.setConstraintGen(d_constraints.get((ix + 1) % d_constraints.size()).v2);
	}

	private static class ChooseAction extends BooleanAction {
		private final IPyroTool d_tool;
		private final IConstraintGen d_gen;

		public ChooseAction(IPyroTool tool, Pair<Object, IConstraintGen> choice) {
			super(String.valueOf(choice.v1), tool.getConstraintGen() == choice.v2);
			d_tool = tool;
			d_gen = choice.v2;
		}

		@Override
		protected void stateChanged() {
			if (isSelected()) {
				d_tool.setConstraintGen(d_gen);
			}
		}
	}
}
