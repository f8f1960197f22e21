/*
 * Taggable item that adds only a numeric contact_id field.
 */
package com.draravel.shortcuts.model;

public class ContactInfo extends Taggable {

	public long contact_id;

}
