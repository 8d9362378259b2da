package eltabex.domain;

import java.io.Serializable;
import java.util.Objects;

import eltabex.domain.ramp.Ramp;

import thunderheadeng.units.UnitDouble;

/**
 * A material property that is a constant or varies with temperature (a ramp over
 * temperature), such as specific heat or conductivity.
 */
public interface IHeatBasedValue extends Serializable {

    /**
     * The same value at all temperatures.
     */
    public static class Constant implements IHeatBasedValue {
        static final long serialVersionUID = 1L;

        public final UnitDouble value;

        public Constant(UnitDouble value) {
            this.value = value;
        }

        public boolean equals(Object obj) {
            return obj instanceof Constant && Objects.equals(value, ((Constant) obj).value);
        }

        public int hashCode() {
            return Objects.hashCode(value);
        }
    }

    /**
     * A value given by a ramp over temperature.
     */
    public static class Custom implements IHeatBasedValue {
        static final long serialVersionUID = 1L;

        public final Ramp value;

        public Custom(Ramp value) {
            this.value = value;
        }

        public boolean equals(Object obj) {
            return obj instanceof Custom && Objects.equals(value, ((Custom) obj).value);
        }

        public int hashCode() {
            return Objects.hashCode(value);
        }
    }
}
