/*
 * Shows a short tutorial as a series of images in one ImageView, advancing on each tap and closing
 * after the last.
 */
package com.ixronia.andrd.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixronia.andrd.R;

public class HowToActivity  extends Activity {
	/**
	 * Counts taps: the first tap shows how_to_5, the second how_to_2, the third how_to_3, and the
	 * fourth finishes the Activity.
	 */
	private int pagenumber = 1;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.how_to);

		final ImageView howToImage = (ImageView) findViewById(R.id.howToImage);

		howToImage.setImageResource(R.drawable.how_to_4);
		howToImage.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pagenumber == 1){
					howToImage.setImageResource(R.drawable.how_to_5);
				}
				else if (pagenumber == 2){
					howToImage.setImageResource(R.drawable.how_to_2);   
				}
				else if (pagenumber == 3){
					howToImage.setImageResource(R.drawable.how_to_3);
				}
				else {
					finish();
				}
				pagenumber += 1;
			}
		});
	}
}
