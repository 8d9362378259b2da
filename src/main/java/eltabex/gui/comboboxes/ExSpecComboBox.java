package eltabex.gui.comboboxes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;

/**
 * A choice among the model's species, and the default fuel of the reaction
 * ({@link ExSpecList#getDefaultFuel(boolean)}) unless the model holds one like it.
 */
public class ExSpecComboBox extends PyroComboBox<ExSpec> {
	private static final long serialVersionUID = 1L;

	public ExSpecComboBox(ExSpecList specs) {
		super(specs, ExSpec.class);
	}

	@Override
	protected Collection<?> getObjList() {
		List<ExSpec> specs = new ArrayList<ExSpec>(getDefaultList());
		ExSpec fuel = ExSpecList.getDefaultFuel(false);
		if (passes(fuel) && !specs.contains(fuel))
			specs.add(fuel);
		return specs;
	}
}
