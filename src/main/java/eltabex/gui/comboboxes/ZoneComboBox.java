package eltabex.gui.comboboxes;

import eltabex.domain.zones.Zone;
import eltabex.domain.zones.ZoneMgr;

/**
 * A choice among the model's pressure zones.
 */
public class ZoneComboBox extends PyroComboBox<Zone> {
	private static final long serialVersionUID = 1L;

	public ZoneComboBox(ZoneMgr zones) {
		super(zones, Zone.class);
	}
}
