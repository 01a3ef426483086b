/*
 * Adapter that shows tweets as rows holding the author's cached profile image, username, message
 * and a formatted date-and-source line. Rows are inflated once and then reused. A view holder
 * stored in each row's tag avoids repeating the view lookups.
 */
package com.ixronia.andrd.twitter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronia.andrd.R;
import com.ixronia.andrd.twitter.manager.TwitterManager;
import com.ixronia.twitter.data.Tweet;

import java.util.ArrayList;

public class TwitterFriendsFeedListAdapter extends BaseAdapter
{
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Keeps the caller's list itself rather than a copy. A null list becomes an empty one, so
     * getCount returns 0.
     */
    private ArrayList<Tweet> mTweets;
    private Bitmap mIconContact;

    /**
     * Constructor.
     * @param context Application Context.
     */
    public TwitterFriendsFeedListAdapter(Context context, ArrayList<Tweet> contactList)
    {
        // Uses the application context, not the activity, for the inflater and the manager
        // lookups.
        mContext = context.getApplicationContext();
        mInflater = LayoutInflater.from(mContext);
        if(contactList != null)
            mTweets = contactList;
        else
            mTweets = new ArrayList<Tweet>();
    }

    @Override
    public int getCount()
    {
        return mTweets.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mTweets.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Row ids are simply the positions.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        TwitterViewHolder holder;
        // A null view means there is no row to reuse, so a new one is inflated and its holder
        // attached. Otherwise the holder comes from the recycled row's tag.
        if(view == null)
        {
            view = mInflater.inflate(R.layout.list_item_twitter, null);

            holder = new TwitterViewHolder();
            holder.mIcon = (ImageView) view.findViewById(R.id.icon);
            holder.mIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.mName = (TextView) view.findViewById(R.id.name);
            holder.mMessage = (TextView) view.findViewById(R.id.message);
            holder.mSubText = (TextView) view.findViewById(R.id.subtext);
            view.setTag(holder);
        }
        else
            holder = (TwitterViewHolder) view.getTag();

        Tweet tweet = mTweets.get(position);

        Bitmap profileImage = TwitterManager.getInstance(mContext).getImageFromCache(tweet.getUser().getProfileImageUrl());
        // The icon is set only when the image is already cached; onUserImageDownloadComplete fills
        // it in later. Until then a recycled row shows none.
        if (profileImage != null)
            holder.mIcon.setImageBitmap(profileImage);
        else
            holder.mIcon.setImageDrawable(null);

        holder.mName.setText(tweet.getUser().getUsername());
        holder.mMessage.setText(tweet.getMessage());
        // The manager combines the tweet's date and source into one subtitle string.
        holder.mSubText.setText(TwitterManager.getInstance(mContext).formatDateAndSource(tweet.getDate(), tweet.getSource()));

        return view;
    }

    private static class TwitterViewHolder
    {
        public TextView mName;
        public TextView mMessage;
        public TextView mSubText;
        public ImageView mIcon;
    }
}
