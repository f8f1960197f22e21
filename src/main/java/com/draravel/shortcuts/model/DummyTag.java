/*
 * Tag made from a name and optional icon name; sorts last.
 */
package com.draravel.shortcuts.model;

public class DummyTag<T> extends Tag<T> {

	public DummyTag(String name) {
		this.name = name;
	}

	public DummyTag(String name, String iconName) {
		this(name);
		this.icon = iconName;
	}

}
