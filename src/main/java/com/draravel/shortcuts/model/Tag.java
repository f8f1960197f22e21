/*
 * Named tag holding a child list and an icon that defaults to "tag_manager", ordered by name
 * ignoring case.
 */
package com.draravel.shortcuts.model;

import com.draravel.shortcuts.core.IContainer;

import java.util.ArrayList;
import java.util.List;

public class Tag<T> implements IContainer<T>, Comparable<Tag<T>> {

	private List<T> children = new ArrayList<T>();

	public String name;

	public Object icon = "tag_manager";

	public int id;

	public int type;

	@Override
	public List<T> getChildren() {
		return children;
	}

	/**
	 * A DummyTag on either side sorts after the other; otherwise "apple" against "Banana" gives a
	 * negative result.
	 */
	@Override
	public int compareTo(Tag<T> another) {
		if (this instanceof DummyTag)
			return 1;

		if (another instanceof DummyTag)
			return -1;

		return name.toLowerCase().compareTo(another.name.toLowerCase());
	}
}
