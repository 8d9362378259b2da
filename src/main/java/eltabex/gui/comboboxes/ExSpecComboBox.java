package eltabex.gui.comboboxes;

import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;

/**
 * A choice among the model's species.
 */
public class ExSpecComboBox extends PyroComboBox<ExSpec> {
	private static final long serialVersionUID = 1L;

	public ExSpecComboBox(ExSpecList specs) {
		super(specs, ExSpec.class);
	}
}
