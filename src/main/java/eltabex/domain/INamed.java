package eltabex.domain;

/**
 * A model object known by a name, unique among the objects of its kind in a model.
 */
public interface INamed extends IPyroObject {

    String getName();

    void setName(String name);
}
