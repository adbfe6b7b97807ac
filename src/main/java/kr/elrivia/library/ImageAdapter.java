/*
 * Feeds the centre menu grid: each cell inflates a layout and shows a title plus a hidden note
 * taken from parallel arrays at the same index.
 */
package kr.elrivia.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

// 가운데 메뉴 그리드 (사용하지 않는 칸은 "false")
public class ImageAdapter extends BaseAdapter {
	private final Context context;
	private final String[] titles;
	private final String[] notes;

	public ImageAdapter(Context context, String[] titles, String[] notes, String libraryCode) {
		this.context = context;
		this.titles = titles;
		this.notes = notes;
	}

	@Override
	public int getCount() {
		int count = 0;
		while (count < titles.length && titles[count] != null && !titles[count].equals("false")) count++;
		return count;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new view on every call without reusing convertView; notes must be at least as
		// long as the counted titles.
		View item = LayoutInflater.from(context).inflate(R.layout.menu_grid_item, parent, false);
		((TextView) item.findViewById(R.id.grid_item_title)).setText(titles[position]);
		((TextView) item.findViewById(R.id.grid_item_title_gone)).setText(notes[position]);
		return item;
	}
}
