/*
 * Adapts a list of containers to an expandable list, with each container supplying its children
 * through IContainer.getChildren. Group and child ids are simply their positions, so hasStableIds
 * reports false. getGroupView and getChildView inflate a row only when no recycled view is passed
 * in. They then hand the row to the abstract bind methods that subclasses implement, and
 * newGroupView and newChildView can be overridden to change inflation.
 */
package com.draravel.shortcuts.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

public abstract class POJOExpandableListAdapter<T1 extends IContainer<T2>, T2> extends BaseExpandableListAdapter {

	/**
	 * Held by reference; setContainers swaps it without calling notifyDataSetChanged.
	 */
	protected List<T1> containers;
	
	protected LayoutInflater mInflater;
	
	protected int groupLayout, childLayout;
	
	public POJOExpandableListAdapter(Context context, List<T1> containers, int groupLayout, int childLayout) {
		this.containers = containers;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.groupLayout = groupLayout;
		this.childLayout = childLayout;
	}
	
	public List<T1> getContainers() {
		return containers;
	}

	public void setContainers(List<T1> containers) {
		this.containers = containers;
	}

	@Override
	public T2 getChild(int groupPosition, int childPosition) {
		return containers.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup parent) {
		final T2 t = getChild(groupPosition, childPosition);
		
		if (v == null) {
			// Recycled rows skip inflation, so bindChildView has to reset everything it sets.
			v = newChildView(parent, t);
		}
		
		bindChildView(v, t);
		
		return v;
	}
	
	protected View newChildView(ViewGroup parent, T2 t) {
		// attachToRoot is false: parent only supplies layout params, and the list attaches the row
		// itself.
		return mInflater.inflate(childLayout, parent, false); 
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		return containers.get(groupPosition).getChildren().size();
	}

	@Override
	public T1 getGroup(int groupPosition) {
		return containers.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return containers.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
		final T1 container = getGroup(groupPosition);
		
		if (v == null) {
			v = newGroupView(parent, container);
		}
		
		bindGroupView(v, container);
		
		return v;
	}

	protected View newGroupView(ViewGroup parent, T1 container) {
		return mInflater.inflate(groupLayout, parent, false); 
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	protected abstract void bindGroupView(View v, T1 container);
	
	protected abstract void bindChildView(View v, T2 t);
	
}
