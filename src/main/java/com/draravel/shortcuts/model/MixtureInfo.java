/*
 * Taggable item with a type, reference string and default icon.
 */
package com.draravel.shortcuts.model;

public class MixtureInfo extends Taggable {

	public int type;

	public Object icon = "tag_manager";

	public String ref_info;
}
