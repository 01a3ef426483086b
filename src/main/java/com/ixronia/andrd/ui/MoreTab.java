/*
 * Lists the app's secondary screens in a ListActivity; each row shows an icon, title and
 * description from a fixed table of menu entries. A custom ArrayAdapter inflates and fills the
 * rows, reusing views through a holder. The item click listener opens the destination activity of
 * the tapped entry. The last entry is treated as exit: it is started in a new task and this list
 * finishes.
 */
package com.ixronia.andrd.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronia.andrd.R;
import com.ixronia.andrd.im.ui.RosterActivity;
import com.ixronia.andrd.twitter.ui.TwitterActivity;

public class MoreTab extends ListActivity
{
	/**
	 * Row order here is display order; the exit entry must stay last because EXIT_OPTION is
	 * derived from the array length.
	 */
	private MenuEntry[] menuEntries = {
		new MenuEntry(R.string.how_to,			R.string.how_to_description,		R.drawable.how_to_4,		HowToActivity.class),
		new MenuEntry(R.string.im,				R.string.im_description,			R.drawable.icon_im,			RosterActivity.class),
		new MenuEntry(R.string.twitter,			R.string.twitter_description,		R.drawable.icon_twitter,	TwitterActivity.class),
		new MenuEntry(R.string.my_account,		R.string.my_account_description,	R.drawable.icon_my_account,	MyAccountActivity.class),
		new MenuEntry(R.string.settings,		R.string.settings_description,		R.drawable.icon_settings,	UiPreferences.class),
		new MenuEntry(R.string.about,			R.string.about_description,			R.drawable.icon_about,		AboutActivity.class),
		new MenuEntry(R.string.exit,			R.string.exit_description,			R.drawable.log_out,			ExitActivity.class),
	};

	/**
	 * With seven entries this is 6, the index of the exit row.
	 */
	private final int EXIT_OPTION= menuEntries.length - 1;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Resource id 0 is passed because getView inflates its own row layout and never uses a
		// default text view.
		setListAdapter(new MoreTabAdapter(this, 0, menuEntries));

		// Delegate that handles future ListView row click events
		Drawable divider = getResources().getDrawable(R.drawable.divider);
		getListView().setDivider(divider);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
			{
				MenuEntry entry = (MenuEntry) parent.getItemAtPosition(pos);
				// Only the position decides the exit case, so reordering the table without keeping
				// exit last would change which row closes the tab.
				if (pos != EXIT_OPTION)
				{
					Intent intent = new Intent(MoreTab.this, entry.destination);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(MoreTab.this, entry.destination);
					// NEW_TASK starts the exit screen in a fresh task, and finish then removes
					// this tab.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * Table row holding string ids for title and description, a drawable id for the icon, and the
	 * activity class to open.
	 */
	private class MenuEntry
	{
		int titleId;
		int descriptionId;
		int IconId;
		Class<?> destination;

		MenuEntry(int title, int description, int icon, Class<?> dest)
		{
			titleId = title;
			descriptionId = description;
			IconId = icon;
			destination = dest;
		}
	}

	private class MoreTabAdapter extends ArrayAdapter<MenuEntry>
	{
		public MoreTabAdapter(Context context, int textViewResourceId, MenuEntry[] menuEntries)
		{
			super(context, textViewResourceId, menuEntries);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered; the holder stored as its
			// tag saves the three findViewById lookups on reuse.
			if (convertView == null)
			{
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.more_tab_item, null);

				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.description = (TextView) convertView.findViewById(R.id.description);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			MenuEntry entry = getItem(position);
			// All three fields are set on every call, since a recycled row still shows the
			// previous entry's content.
			holder.icon.setImageDrawable(getResources().getDrawable(entry.IconId));
			holder.title.setText(getString(entry.titleId));
			holder.description.setText(getString(entry.descriptionId));

			return convertView;
		}

		private class ViewHolder
		{
			ImageView icon;
			TextView title;
			TextView description;
		}
	}
}
