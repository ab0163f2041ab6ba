package cn.dorvemex.android.babyplan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The saved accounts offered under the login screen's account field: those that start with what
 * was typed (all of them while the field is empty).
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable {
	private final Context context;
	private final ArrayList<String> accounts;
	private ArrayList<String> shown;

	public AutoCompleteAdapter(Context context, ArrayList<String> accounts, int flag) {
		this.context = context;
		this.accounts = accounts == null ? new ArrayList<String>() : accounts;
		this.shown = new ArrayList<String>(this.accounts);
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
		}
		view.setText(shown.get(position));
		return view;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				ArrayList<String> found = new ArrayList<String>();
				for (String account : accounts) {
					if (prefix == null || account.startsWith(prefix.toString())) {
						found.add(account);
					}
				}
				FilterResults results = new FilterResults();
				results.values = found;
				results.count = found.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence prefix, FilterResults results) {
				shown = (ArrayList<String>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}
}
