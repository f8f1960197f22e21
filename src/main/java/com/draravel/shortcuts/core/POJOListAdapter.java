package com.draravel.shortcuts.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base adapter over a plain list of objects. Subclasses supply bindView, and newView inflates
 * mLayout for rows that have no recycled view.
 */
public abstract class POJOListAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected int mLayout;
	protected List<T> items;
	protected LayoutInflater mInflater;

	public POJOListAdapter(Context context, int layout) {
		this(context, layout, null);
	}

	public POJOListAdapter(Context context, int layout, List<T> items) {
		mContext = context;
		this.items = items;
		mLayout = layout;
		mInflater = (LayoutInflater) context.getSystemService("layout_inflater");
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// The list must be set first, either in the constructor or with setInput. The two-argument
		// constructor leaves it null, and size() then throws.
		return items.size();
	}

	/**
	 * This only swaps the reference. Callers must call notifyDataSetChanged themselves.
	 */
	public void setInput(List<T> items) {
		this.items = items;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids are not stable when the list changes.
		return position;
	}

	/**
	 * When adapter try to locate a data item with h position to display, it
	 * will bind the view with contentProvider's data. Clients should override
	 * this method to bind the view with model element
	 * 
	 * @param view
	 *            view being bound to the model element
	 * @param context
	 * @param element
	 *            T type object
	 */
	protected abstract void bindView(View view, Context context, T element);

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the upper bound is checked here. A negative position fails later in List.get.
		if (position >= getCount())
			throw new IllegalStateException("list do not have any element at position " + position);
		View view;
		// A recycled convertView keeps whatever the previous row set, so bindView must set every
		// field it uses.
		if (convertView == null)
			view = newView(parent, position);
		else
			view = convertView;
		T obj = getItem(position);
		bindView(view, mContext, obj);
		return view;
	}

	/**
	 * When adapter try to create a new view to display data, it will call this
	 * method. If view is not instantiated, then this method is called to
	 * instantiate it. Clients should override this method
	 * 
	 * @param parent
	 *            PArent view group of the view to be created
	 * @param position
	 * @return newly created view from the layout associated with this adapter
	 *         instance
	 */
	protected View newView(ViewGroup parent, int position) {
		return mInflater.inflate(mLayout, parent, false);
	}

	public List<T> getItems() {
		return items;
	}

}
