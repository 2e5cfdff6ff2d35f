/*
 * Hands the context, row layout id and item list unchanged to ArrayAdapter, adding no behaviour.
 */
package com.lantatix.browser;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The address box's suggestion list.
 */
public class MArrayAdapter<T> extends ArrayAdapter<T> {

	public MArrayAdapter(Context context, int layout, List<T> objects) {
		super(context, layout, objects);
	}
}
