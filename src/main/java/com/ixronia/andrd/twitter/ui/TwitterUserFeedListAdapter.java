/*
 * Adapter that shows tweets as rows of message text and a formatted date-and-source line, without
 * author details. Rows are inflated once and reused. A holder in each row's tag keeps the two text
 * views so they are not looked up again.
 */
package com.ixronia.andrd.twitter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixronia.andrd.R;
import com.ixronia.andrd.twitter.manager.TwitterManager;
import com.ixronia.twitter.data.Tweet;

import java.util.ArrayList;

public class TwitterUserFeedListAdapter extends BaseAdapter
{
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Keeps the caller's list itself. A null list becomes an empty one, giving zero rows.
     */
    private ArrayList<Tweet> mTweets;
    private Bitmap mIconContact;

    /**
     * Constructor.
     * @param context Application Context.
     */
    public TwitterUserFeedListAdapter(Context context, ArrayList<Tweet> tweets)
    {
        // The application context serves both the inflater and the manager lookup.
        mContext = context.getApplicationContext();
        mInflater = LayoutInflater.from(mContext);

        if(tweets != null)
            mTweets = tweets;
        else
            mTweets = new ArrayList<Tweet>();
    }

    @Override
    public int getCount() {
        return mTweets.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        TwitterViewHolder holder;
        // On the reuse path, the recycled row already carries its holder in the tag.
        if(view == null)
        {
            view = mInflater.inflate(R.layout.list_item_twitter_user_feed, null);

            holder = new TwitterViewHolder();
            holder.mMessage = (TextView) view.findViewById(R.id.message);
            holder.mSubText = (TextView) view.findViewById(R.id.subtext);
            view.setTag(holder);
        }
        else
            holder = (TwitterViewHolder) view.getTag();

        Tweet tweet = mTweets.get(position);

        holder.mMessage.setText(tweet.getMessage());
        // The manager combines the date and source into one subtitle string.
        holder.mSubText.setText(TwitterManager.getInstance(mContext).formatDateAndSource(tweet.getDate(), tweet.getSource()));

        return view;
    }

    private static class TwitterViewHolder
    {
        public TextView mMessage;
        public TextView mSubText;
    }
}
