package eltabex.gui.comboboxes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;

/**
 * A choice among the model's species, and the default fuel of the reaction
 * ({@link ExSpecList#getDefaultFuel(boolean)}) unless the model holds one like it.
 */
public class ExSpecComboBox extends PyroComboBox<ExSpec> {
	private static final long serialVersionUID = 1L;

	private Predicate<? super ExSpec> d_filter;

	public ExSpecComboBox(ExSpecList specs) {
		super(specs, ExSpec.class);
	}

	@Override
	public void setFilter(Predicate<? super ExSpec> filter) {
		d_filter = filter;
		super.setFilter(filter);
	}

	@Override
	protected Collection<?> getObjList() {
		List<ExSpec> specs = new ArrayList<ExSpec>(getDefaultList());
		ExSpec fuel = ExSpecList.getDefaultFuel(false);
		if ((d_filter == null || d_filter.test(fuel)) && !specs.contains(fuel))
			specs.add(fuel);
		return specs;
	}
}
