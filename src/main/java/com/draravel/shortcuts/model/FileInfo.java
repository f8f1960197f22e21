/*
 * Taggable item that adds only a path string.
 */
package com.draravel.shortcuts.model;

public class FileInfo extends Taggable {

	public String path;

}
