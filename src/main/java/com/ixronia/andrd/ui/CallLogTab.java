/*
 * Lists the app's own call log from AppDbAdapter and calls a row's number when it is tapped or the
 * call key is pressed. onResume tells the NotificationService listener the log was opened, then
 * fillData builds a fresh cursor and CallLogAdapter. The adapter resolves each number to a contact
 * name, a known service label or the bare number. A static reference to the live instance, set in
 * onCreate and cleared in onDestroy, lets other code reach refresh() while the tab exists. Calls
 * go through CallSetup with the number in the "phoneNumber" extra.
 */
package com.ixronia.andrd.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronia.andrd.R;
import com.ixronia.andrd.call.CallLogListener;
import com.ixronia.andrd.contacts.Contact;
import com.ixronia.andrd.contacts.ContactFactory;
import com.ixronia.andrd.contacts.ContactManager;
import com.ixronia.andrd.data.AppDbAdapter;
import com.ixronia.andrd.data.UserLogging;
import com.ixronia.andrd.service.NotificationService;
import com.ixronia.common.CoreServiceLocator;

import java.util.Date;

public class CallLogTab extends ListActivity
{
    static final private int ACTIVITY_CALL = 1;

    private Cursor mCallLogCursor;

    /**
     * Holds only the most recently created instance; inst() returns null after it is destroyed, so
     * callers must check before use.
     */
    private static CallLogTab mUiCallLog;

    static public CallLogTab inst()
    {
        return mUiCallLog;
    }

    private CallLogListener listener;

    /**
     * Reads rows straight from the cursor it is given and never closes it; the activity owns the
     * cursor's lifetime.
     */
    private static class CallLogAdapter extends BaseAdapter
    {

        private Context mContext;
        private LayoutInflater mInflater;
        private Cursor mCursor;
        private Bitmap mIconOutbound;
        private Bitmap mIconIncoming;
        private Bitmap mIconMissed;

        private int mColPhoneNumber;
        private int mColDate;
        private int mColType;

        public CallLogAdapter(Context context, Cursor cursor)
        {
            mInflater = LayoutInflater.from(context);
            mCursor = cursor;

            // The three type icons are decoded once per adapter and shared by every row.
            mIconOutbound = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_outgoing);
            mIconIncoming = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_incoming);
            mIconMissed = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_missed);

            // Column indexes are looked up once per cursor rather than on each row.
            mColPhoneNumber = mCursor.getColumnIndex("_number");
            mColDate = mCursor.getColumnIndex("_date");
            mColType = mCursor.getColumnIndex("_type");
            mContext = context;
        }

        public int getCount()
        {
            return mCursor.getCount();
        }

        /**
         * Returns the position itself rather than row data; row data is read by moving the cursor.
         */
        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            // Recycled rows carry their child views in a ViewHolder tag, so findViewById runs once
            // per inflated row.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.call_log_item, null);

                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.call_log_type_icon);
                holder.name = (TextView) convertView.findViewById(R.id.call_log_name);
                holder.date = (TextView) convertView.findViewById(R.id.call_log_time);
                holder.phoneNumber = (TextView) convertView.findViewById(R.id.call_log_number);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // The one cursor is repositioned for every row drawn, so all reads below refer to this
            // position.
            mCursor.moveToPosition(position);

            // Call types: 2 placed, 1 received, 3 missed
            if (Integer.parseInt(mCursor.getString(mColType)) == 2)
            {
                holder.icon.setImageBitmap(mIconOutbound);
            }
            else if (Integer.parseInt(mCursor.getString(mColType)) == 1)
            {
                holder.icon.setImageBitmap(mIconIncoming);
            }
            else if (Integer.parseInt(mCursor.getString(mColType)) == 3)
            {
                holder.icon.setImageBitmap(mIconMissed);
            }
            // Set contact name / number depending if it's a Trufriend or not. In case
            // of a general contact it will display it's name.
            String num = mCursor.getString(mColPhoneNumber);

            // Try to look it up on contact storage
            String name = null;
            // A contact lookup by number runs each time a row is drawn.
            ContactManager cm = ContactFactory.getContactManager(mContext);
            Contact c = cm.getContactByNumber(num);

            if (c != null)
            	name = c.getName();
            
            // Use whatever we have
            if (name == null)
            {
                // When no contact name is found, the number is matched against the echo test,
                // support and voicemail numbers from resources. For example, a number equal to
                // R.string.voicemail_number shows the voicemail label; any other shows the number
                // itself.
                if (num.equals(mContext.getString(R.string.echo_server_number)))
                {
                    holder.name.setText(R.string.test_call);
                }
                else if (num.equals(mContext.getString(R.string.customer_support_number)))
                {
                    holder.name.setText(R.string.customer_support);
                }
                else if (num.equals(mContext.getString(R.string.voicemail_number)))
                {
                    holder.name.setText(R.string.voicemail);
                }
                else
                {
                    holder.name.setText(num);
                }
            }
            else
            {
            	holder.name.setText(name);
            }

            // The number line is filled even when the name line already shows the same number.
            holder.phoneNumber.setText(num);

            // The date column is read as milliseconds since the epoch, the unit Date(long)
            // expects, and formatted with localized relative-time words.
            Date date = new Date(mCursor.getLong(mColDate));
            holder.date.setText(CoreServiceLocator.getTextUtils().formatRecentDate(date, mContext.getString(R.string.seconds_ago), mContext.getString(R.string.minutes_ago), mContext.getString(R.string.hours_ago),
                    mContext.getString(R.string.yesterday)));
            return convertView;
        }

        static class ViewHolder
        {
            ImageView icon;
            TextView name;
            TextView phoneNumber;
            TextView date;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_call_log);

        listener = NotificationService.getInstance();
        // Published only after setup, so inst() never returns a tab whose layout is not set.
        mUiCallLog = this;
    }

    @Override
    public void onDestroy()
    {
        mUiCallLog = null;
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (listener != null)
        {
            // The listener is notified before the list reloads; the null check covers a listener
            // that NotificationService.getInstance() did not supply.
            listener.onCallLogOpened();
        }
        fillData();
    }

    private void fillData()
    {
        // Each reload queries a new cursor. startManagingCursor ties it to this activity's
        // lifecycle so the activity handles it; the one it replaces is closed.
        Cursor oldCursor = mCallLogCursor;
        mCallLogCursor = AppDbAdapter.getInstance(this).fetchAllCallLog();
        startManagingCursor(mCallLogCursor);

        // The new adapter is set before the old cursor is closed, so the list is never bound to a
        // closed cursor.
        setListAdapter(new CallLogAdapter(this, mCallLogCursor));
        if (oldCursor != null)
        {
            stopManagingCursor(oldCursor);
            oldCursor.close();
        }
    }

    /**
     * Public entry for code that reaches this tab through inst().
     */
    public void refresh()
    {
        fillData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;

        if (keyCode == KeyEvent.KEYCODE_CALL)
        {
            // getSelectedItemPosition is negative when no row is selected, for example in touch
            // mode; then nothing is called, but the key is still consumed.
            if (getSelectedItemPosition() >= 0)
            {
                callContact(getSelectedItemPosition());
            }

            ret = true;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back finishes the tab directly. Any other key returns false without passing through
            // the superclass handler.
            finish();
            ret = true;
        }

        return ret;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        callContact(position);
    }

    private void callContact(int position)
    {
        UserLogging.userEvent("Called from recents");
        // Get phone number from current cursor
        Cursor cursor = mCallLogCursor;
        // Uses the cursor field that fillData last set, so the position indexes the list currently
        // shown.
        cursor.moveToPosition(position);
        String phoneNumber = cursor.getString(cursor.getColumnIndex("_number"));

        // Call contact
        Intent i = new Intent(this, CallSetup.class);
        i.putExtra("phoneNumber", phoneNumber);
        // FLAG_ACTIVITY_NO_HISTORY keeps CallSetup out of the back stack after the call screen is
        // left.
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        CallLogTab.this.startActivityForResult(i, ACTIVITY_CALL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.call_log_options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean ret = false;
        // Handle item selection
        switch (item.getItemId())
        {
        case R.id.clear_call_log_menu_option:
            // Clears the stored entries, then reloads so the emptied list shows at once.
            AppDbAdapter.getInstance(this).clearCallLog();
            fillData();
            ret = true;
            break;

        default:
            break;
        }

        return ret;
    }
}
