package com.draravel.shortcuts.core;

import java.util.List;

/**
 * The interface for any container based tree objects.
 * 
 * @param <T>
 *            The child type.
 */
public interface IContainer<T> {

	/**
	 * Return all the children composing a sub tree.
	 * 
	 * @return The child list.
	 */
	List<T> getChildren();
}
