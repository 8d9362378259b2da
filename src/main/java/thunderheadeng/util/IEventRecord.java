package thunderheadeng.util;

import java.util.Set;

/**
 * The events of one batch for objects of some type: the objects added, removed, and changed,
 * each change tagged with event ids (such as {@link EventChannel#EVT_GENERAL}).
 */
public interface IEventRecord<T> {
	Set<T> getAddedObjs();

	Set<T> getRemovedObjs();

	/** @return the objects changed with any of <code>evts</code>; all changed objects when none are given */
	Set<T> getChangedObjs(Object... evts);

	/** @return the objects with at least one change that is none of <code>evts</code> */
	Set<T> getChangedNotOfType(Object... evts);

	/** @return the event ids of the changes of <code>obj</code> (empty if it did not change) */
	Set<Object> getChanges(Object obj);

	boolean hasAddedObjs();

	boolean hasRemovedObjs();

	/** @return whether an object changed with any of <code>evts</code>, or at all when none are given */
	boolean hasChangedObjs(Object... evts);

	/** @return whether an object changed with <code>evt</code> */
	boolean containsChange(Object evt);

	/** @return whether every change is one of <code>evts</code> (true when nothing changed) */
	boolean areChangesExclusiveTo(Object... evts);

	/** @return whether <code>obj</code> changed */
	boolean isChanged(Object obj);

	/** @return whether anything was added, removed or changed */
	boolean isModified();
}
