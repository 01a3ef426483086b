/*
 * Loads the country list from the raw dialling resource once, in the constructor, and answers
 * index-based lookups on it. Each line is split on ";" into prefix, name and code, in that order.
 */
package com.ixronia.andrd.provisioning;

import android.content.Context;

import com.ixronia.andrd.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class CountryCodeHandeller {
	private ArrayList<Country> countrycodes;
	private Context c;
	
	public CountryCodeHandeller(Context context){
		c = context;
		setupCountryArray();
	}
	
	private void setupCountryArray(){
		Country tempCountry = new Country();
		countrycodes = new ArrayList<Country>();
		
		
		InputStream countryInputStream = c.getResources().openRawResource(R.raw.dialling);
		InputStreamReader inputreader = new InputStreamReader(countryInputStream);
		BufferedReader buffreader = new BufferedReader(inputreader);
		String line;
		StringTokenizer st;
		
	 try {
		while (( line = buffreader.readLine()) != null) {
			
				// Tokens after the third are ignored, and a line with fewer than three throws; the
				// catch below then stops reading but keeps the countries already added.
				st = new StringTokenizer(line, ";");
				tempCountry.prefix = st.nextToken();
				tempCountry.name = st.nextToken();
				tempCountry.code = st.nextToken();
				
				countrycodes.add(tempCountry);
				// A new object after each add keeps list entries from sharing one instance.
				tempCountry = new Country();
			}
	  	}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The index is a position in file order, the same order as getCountryNameArray, and an
	 * out-of-range index throws.
	 */
	public String getCountryCode (int index){
		return countrycodes.get(index).code;
	}
	
	public String getCountryName (int index){
		return countrycodes.get(index).name;
	}
	
	public String getCountryPrefix (int index){
		return countrycodes.get(index).prefix;
	}
	
	/**
	 * Names are returned in list order, so a chosen position maps straight back through
	 * getCountryCode or getCountryPrefix.
	 */
	public String[] getCountryNameArray (){
		String[] tempArray = new String[countrycodes.size()];
		for (int i=0;i<countrycodes.size();i++){
			tempArray[i] = countrycodes.get(i).name;
		}
		return tempArray;	
	}
	
	public int getNumberOfCountries(){
		return countrycodes.size();
	}
}
