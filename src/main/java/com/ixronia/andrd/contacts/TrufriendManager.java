/*
 * Contract for adding, listing, looking up by id, removing and updating Trufriend entries built
 * from Contact values.
 */
package com.ixronia.andrd.contacts;

import java.util.ArrayList;

public interface TrufriendManager {
	
	public Trufriend addTrufriend(Contact t);
	
	public ArrayList<Trufriend> getAllTrufriends();
	
	public Trufriend getTrufriend(String id);
	
	public void removeTrufriend(String id);
	
	public void updateTrufriend(Trufriend t);

}
