/*
 * Backs a single-choice list of ListData entries, each row a CheckedTextView whose text is the
 * entry's str and whose check state is its val. Clicking a row rewrites the val flags in the
 * shared list and redraws, and a caller reads the choice back with getCheckedItemPos.
 */
package com.dalsafen.duplicatecontactfixer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.dalsafen.duplicatecontactfixer.R;
import com.dalsafen.duplicatecontactfixer.model.ListData;

import java.util.ArrayList;

public class FontArrayAdpter extends BaseAdapter {
	ArrayList<ListData> listdata;
	int flag;

	public FontArrayAdpter(ArrayList<ListData> listdata, int flag) {
		super();
		this.listdata = listdata;
		this.flag = flag;
	}

	/**
	 * Runs on every bind, fresh or recycled, so the click listener is replaced with one holding
	 * the current position rather than the row the view last showed.
	 */
	private void SetValue(final ViewHandler viewhandler, final int position) {
		viewhandler.textView.setText(listdata.get(position).str);
		viewhandler.textView.setChecked(listdata.get(position).val);

		// Single choice: checking one entry unchecks all others
		viewhandler.textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for (int i = 0; i < listdata.size(); i++) {
					if (i == position) {
						listdata.get(i).val = true;
						
					} else {
						listdata.get(i).val = false;
					}
				}
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Returns the first index whose val is true, e.g. flags false, true, false give 1; with no
	 * checked entry or an empty list it returns 0, the same as when the first entry is checked.
	 */
	public int getCheckedItemPos() {
		for (int i = 0; i < listdata.size(); i++) {
			if (listdata.get(i).val) {
				return i;
			}
		}

		return 0;
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public ListData getItem(int pos) {
		return listdata.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandler viewhandler = null;
		if (convertView == null) {
			convertView = LayoutInflater
					.from(parent.getContext())
					.inflate(
							R.layout.simple_list_item_single_choice,
							parent, false);
			viewhandler = new ViewHandler(convertView);
			SetValue(viewhandler, position);
			convertView.setTag(viewhandler);
		} else {
			viewhandler = (ViewHandler) convertView.getTag();
			SetValue(viewhandler, position);
		}
		return convertView;
	}

	class ViewHandler {
		CheckedTextView textView;

		public ViewHandler(View v) {
			textView = v.findViewById(R.id.text1);
		}
	}
}
