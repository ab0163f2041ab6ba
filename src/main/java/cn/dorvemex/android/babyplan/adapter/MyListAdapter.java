package cn.dorvemex.android.babyplan.adapter;

import android.widget.BaseAdapter;

/**
 * Base of the app's message list adapters; ScrollOverListView takes one as its list.
 */
public abstract class MyListAdapter extends BaseAdapter {
}
