package eltabex.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.Collections;

import org.junit.Test;

import eltabex.PyroMod;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.Dependency;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.AutoRenameTask;
import eltabex.domain.tasks.Tasks;

import thunderheadeng.util.TaskManager;

/**
 * Changes to a model through undoable tasks: names stay unique and references follow.
 */
public class ModelTasksTest {

    private final PyroMod d_mod = new PyroMod(true);
    private final TaskManager d_tasks = d_mod.getTaskManager();

    @Test
    public void addRenameDeleteWithUndo() {
        Surface surf = new Surface("WALL", Color.GRAY, null);
        d_tasks.exec(new AddTask<Surface>(d_mod.getSurfaceMgr(), surf), "Add");
        assertSame(surf, d_mod.getSurfaceMgr().get("WALL"));
        assertSame(d_mod, surf.getDomain());
        assertTrue(d_mod.getNames(Surface.class).isRegistered("WALL"));

        // a second surface of the same name is renamed before it is added
        Surface twin = new Surface("WALL", Color.RED, null);
        d_tasks.exec(new AutoRenameTask<Surface>(d_mod, twin), "Rename");
        assertNotEquals("WALL", twin.getName());
        d_tasks.exec(new AddTask<Surface>(d_mod.getSurfaceMgr(), twin), "Add");
        assertTrue(d_mod.getNames(Surface.class).isRegistered(twin.getName()));

        d_tasks.exec(Tasks.delete(surf), "Delete");
        assertNull(d_mod.getSurfaceMgr().get("WALL"));
        assertFalse(d_mod.getNames(Surface.class).isRegistered("WALL"));

        d_tasks.undo();
        assertSame(surf, d_mod.getSurfaceMgr().get("WALL"));
        d_tasks.undo();
        d_tasks.undo();
        assertEquals("WALL", twin.getName());
        d_tasks.undo();
        assertNull(d_mod.getSurfaceMgr().get("WALL"));
        d_tasks.redo();
        assertSame(surf, d_mod.getSurfaceMgr().get("WALL"));
    }

    @Test
    public void renameKeepsNamesUnique() {
        ExSpec spec = new ExSpec("FUEL", ExSpec.PRIMITIVE);
        d_mod.getExSpecList().add(spec);
        NameGenerator names = d_mod.getNames(ExSpec.class);
        assertTrue(names.isRegistered("FUEL"));
        assertNotEquals("FUEL", names.generateValidName("FUEL"));

        spec.setName("PROPANE_MIX");
        assertFalse(names.isRegistered("FUEL"));
        assertTrue(names.isRegistered("PROPANE_MIX"));
        assertEquals("FUEL", names.generateValidName("FUEL"));
    }

    @Test
    public void referenceFollowsRenameAndDelete() {
        ExSpec spec = new ExSpec("FUEL", ExSpec.PRIMITIVE);
        d_mod.getExSpecList().add(spec);
        Reaction reac = new Reaction("REAC");
        reac.setFuel(spec);
        d_mod.getReactions().add(reac);

        spec.setName("HEPTANE");
        assertEquals("HEPTANE", reac.getFuel().getName());

        DepSnapshot deps = d_mod.getDependencies(spec);
        boolean found = false;
        for (Dependency dep : deps.getDependents(spec)) {
            found |= dep.owner == reac;
        }
        assertTrue(found);
        assertTrue(deps.findAllDependents(Reaction.class, spec).contains(reac));

        // a lumped species drops a deleted component, and gets it back on undo
        ExSpec lumped = new ExSpec("MIX", ExSpec.PRIMITIVE);
        lumped.setComposition(ExSpec.LUMPED_MASS, Collections.singletonMap(spec, 1.0));
        d_mod.getExSpecList().add(lumped);
        d_tasks.exec(Tasks.delete(spec), "Delete");
        assertTrue(lumped.getComposition().isEmpty());
        d_tasks.undo();
        assertEquals(Double.valueOf(1.0), lumped.getComposition().get(spec));
        assertSame(spec, d_mod.getExSpecList().get("HEPTANE"));
    }
}
