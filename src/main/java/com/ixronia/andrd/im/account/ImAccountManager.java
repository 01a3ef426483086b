package com.ixronia.andrd.im.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.im.account.DbConsts.Key;
import com.ixronia.andrd.im.account.DbConsts.Statement;
import com.ixronia.andrd.im.account.DbConsts.Table;

/**
 * Class responsible for acting as a manager to the table of im accounts where credentials for various IM services are stored
 * Persistent.
 */
public class ImAccountManager {

	private static final String TAG="ImAccountManager";
	private static ImAccountManager self;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	private Context context;
	
	/**
	 * One instance per process, built from the application context so holding it does not keep an
	 * activity alive. Synchronized so two first callers cannot create two helpers.
	 */
	public static synchronized ImAccountManager getInstance(Context context){
		if (self==null)	self=new ImAccountManager(context.getApplicationContext());
		return self;
	}
	
	/**
	 * @param context The context that this manager lives in (activities etc)
	 */
	private ImAccountManager(Context context){
		this.context=context;
		open();
	}
	
	public void open() {
		dbHelper=new DatabaseHelper(context);
		// On first use getWritableDatabase creates the file and runs onCreate, so the default
		// service rows exist before any query runs.
		db=dbHelper.getWritableDatabase();
	}
	
	public void close(){
		// Every other method uses the handle set by open(), so open() must run again before
		// further use.
		dbHelper.close();
	}

	/**
	 * Update IM account entry in database
	 * @param username The username attached to this IM service
	 * @param password The password for this IM service
	 * @param service The service title
	 * @return How many rows affected
	 */
	public int updateImAccount(String username, String password, String service){
		// Only the credentials change. Rows are matched by exact, case-sensitive service text. A
		// service with no row updates 0 rows, and nothing is inserted.
		ContentValues initialValues = new ContentValues();
        initialValues.put(Key.USERNAME, username);
        initialValues.put(Key.PASSWORD, password);
        
        String where=Key.SERVICE+"=?";
        
        return db.update(Table.IM_ACCOUNT, initialValues, where, new String[]{service});
	}
	
	/**
	 * Removes login credentials from database for given service
	 * but only sets the username and password strings to null, does not delete row
	 * @param service The service title
	 * @return How many rows affected
	 */
	public int removeImAccount(String service){
		//reset the login status before clearing the credentials
		setAccountLoginStatus(service, DbConsts.Value.LOGIN_SUCCESSFUL);
		
		// The row is kept, so the service shows up as unconfigured. Both fields are nulled because
		// configured means both are non-null.
		ContentValues initialValues = new ContentValues();
        initialValues.putNull(Key.USERNAME);
        initialValues.putNull(Key.PASSWORD);
        
        String where=Key.SERVICE+"=?";
        
        return db.update(Table.IM_ACCOUNT, initialValues, where, new String[]{service});
	}
	  
	/**
	 * Queries all IM accounts that have properly configured (i.e. have userstring and password) 
	 * credentials for a given IM service (aka Email username & password)
	 * @return A cursor to all entries in table that &quot;have configured accounts&quot;
	 */
	public Cursor getConfiguredAccounts(){
		    Cursor ret=null;
		    try {
		        // With the Skype setting off, Skype rows are filtered out here. Counts and checks
		        // built on this method then hide Skype too. NOT LIKE without wildcards ignores
		        // ASCII case, so "skype" is excluded as well.
		        if (AccountManager.getInstance().getSkypeOnSetting()) {
		            ret=db.query(Table.IM_ACCOUNT, new String[]{ 
	                    Key.ID,
	                    Key.USERNAME,
	                    Key.PASSWORD,
	                    Key.SERVICE},
	                    
	                    Key.USERNAME + " IS NOT NULL AND " + 
	                    Key.PASSWORD + " IS NOT NULL",
	                    null, null, null, null);
		        } else {
		            //else Skype is off so de-bump it
    	            ret=db.query(Table.IM_ACCOUNT, new String[]{ 
    	                    Key.ID,
    	                    Key.USERNAME,
    	                    Key.PASSWORD,
    	                    Key.SERVICE},                  
    	                    //make sure we remove the skype rows
    	                    Key.USERNAME + " IS NOT NULL AND " + 
    	                    Key.PASSWORD + " IS NOT NULL AND " +
    	                    Key.SERVICE + " NOT LIKE '" + DbConsts.Value.SKYPE + "'",
    	                    null, null, null, null);
		        }
		    } catch (SQLiteException sqle) {
		        // On a query error the exception is only logged and null is returned, so callers
		        // must check for null.
		        Log.e(TAG, sqle.getMessage());
		    }
            return ret;
	}
	
	/**
	 * Queries all IM accounts that have properly configured (i.e. have userstring and password) 
	 * credentials for a given IM service (aka Email username & password) NOT including SKYPE
	 * @return A cursor to all entries in table that &quot;have configured accounts&quot;
	 */
	public Cursor getConfiguredAccountsExclSkype(){
            // Same filter as the Skype-off branch above, but applied whatever the setting is.
            Cursor ret=null;
            try {
                    ret=db.query(Table.IM_ACCOUNT, new String[]{ 
                            Key.ID,
                            Key.USERNAME,
                            Key.PASSWORD,
                            Key.SERVICE},                  
                            //make sure we remove the skype rows
                            Key.USERNAME + " IS NOT NULL AND " + 
                            Key.PASSWORD + " IS NOT NULL AND " +
                            Key.SERVICE + " NOT LIKE '" + DbConsts.Value.SKYPE + "'",
                            null, null, null, null);
            } catch (SQLiteException sqle) {
                    Log.e(TAG, sqle.getMessage());
            }
            return ret;
	}

  /**
   * Returns true if an im account is fully configured
   * i.e. has a username & password specified (not null)
   * @param service The service to check for a configured account
   * @return True if the account service has been configured (given a username & password)
   */
  public boolean isConfigured(String service){

    try {
     // LIKE makes the service match ignore ASCII case, and % or _ in the argument act as
     // wildcards. An empty string counts as set, since only NULL is tested.
     Cursor c=db.query(Table.IM_ACCOUNT, new String[]{ 
          Key.ID},
         Key.SERVICE+" LIKE ? AND "
         + Key.USERNAME+" IS NOT NULL AND "
         + Key.PASSWORD+" IS NOT NULL",
         new String[]{service}, null, null, null);
     int ret=0;
     if (c!=null){
     ret=c.getCount();
     c.close();
     }

     // Any matching row is enough; duplicates for one service still give true.
     if (ret>0) return true;
     else return false;
    } catch (SQLiteException sqle) {
     Log.e(TAG, sqle.getMessage());
     return false;
    }
  }

  /**
	 * Queries all IM accounts that belong to the given service
	 * @param service The given service to query for (aola, msn etc)
	 * @return a cursor
	 */
	public Cursor getAccountDetails(String service){   
    try {
      // The caller must close the returned cursor. It is null on error.
      return db.query(Table.IM_ACCOUNT, new String[]{ 
        Key.ID,
        Key.USERNAME,
        Key.PASSWORD,
        Key.SERVICE},
        Key.SERVICE+" LIKE ?",
        new String[]{service}, null, null, null);
    } catch (SQLiteException sqle) {
      Log.e(TAG, sqle.getMessage());
      return null;
    }
	}

  /**
	 * Used to determine if any accounts are configured
	 * @return the amount of configured accounts in the imaccount table
	 */
	public int getConfiguredAccountsCount(){
		// Follows the Skype setting, so with it off a configured Skype account is not counted. A
		// null cursor gives 0.
		Cursor ret=this.getConfiguredAccounts();
		    int c=0;
        if (ret!=null) {
            c=ret.getCount();
            ret.close();
        }
		return c;
	}
	
	/**
	 * Queries all IM accounts that are NOT configured
	 * @return A Cursor to all entries in table for unconfigured accounts
	 */
	public Cursor getUnconfiguredAccounts(){
        Cursor ret=null;
        try {
            if (AccountManager.getInstance().getSkypeOnSetting()) {
                    // Unconfigured needs both fields null. A row with only one of them set appears
                    // in neither this list nor the configured one.
                    ret=db.query(Table.IM_ACCOUNT, new String[]{
                            Key.ID,
                            Key.USERNAME,
                            Key.PASSWORD,
                            Key.SERVICE},                  
                            
                            Key.USERNAME + " IS NULL AND " + 
                            Key.PASSWORD + " IS NULL", 
                            null, null, null, null);
            } else {
                //else Skype is off so de-bump it
                    ret=db.query(Table.IM_ACCOUNT, new String[]{ 
                            Key.ID,
                            Key.USERNAME,
                            Key.PASSWORD,
                            Key.SERVICE},                  
                            
                            //make sure we remove the skype rows
                            Key.USERNAME + " IS NULL AND " + 
                            Key.PASSWORD + " IS NULL AND " +
                            Key.SERVICE + " NOT LIKE '" + DbConsts.Value.SKYPE + "'", 
                            null, null, null, null);
            }
        } catch (SQLiteException sqle) {
            Log.e(TAG, sqle.getMessage());
        }
        return ret;
	}
	
	/**
	 * Gets how many unconfigured im accounts there are
	 * @return The amount of unconfigured accounts in the table
	 */
	public int getUnconfiguredAccountsCount(){
		int ret=0;
		Cursor c=getUnconfiguredAccounts();	
		if (c!=null){
		  ret=c.getCount();
		  c.close();
		}
		return ret;	
	}
	
	/**
	 * Updates an account to either logged in or logged out.
	 * @param service The service that its login state must be changed
	 * @param status the login status 1 or 0 to modify in database
	 */
	public void setAccountLoginStatus(String service, int status){
		// status is an int, so concatenation can only add digits, while service is bound. Any int
		// is stored, not only 0 or 1. The match is exact and case-sensitive.
		String sql="UPDATE "+Table.IM_ACCOUNT+" SET "+Key.LOGIN_STATUS+"="+status+" WHERE "
		+Key.SERVICE+"=?";
		db.execSQL(sql, new Object[]{service});
	}
	
	/**
	 * Gets all accounts who have unsuccessfully logged in.
	 * @return A cursor to all service names with failed logins
	 */
	public Cursor getFailedLoginAccounts(){
	  try {
       // Returns only the service column of rows whose status equals LOGIN_FAILED (1). Null on
       // error.
       return db.query(Table.IM_ACCOUNT, 
                           new String[]{ Key.SERVICE },
                           Key.LOGIN_STATUS+"="+DbConsts.Value.LOGIN_FAILED, null,
                           null, null, null);
           } catch (SQLiteException sqle) {
             Log.e(TAG, sqle.getMessage());
             return null;
           }
	}
	 
	/**
	 * Returns true if a given service has been configured (Yahoo, MSN etc)
	 * @param service The service to look for among the configured accounts
	 * @return True if given service has been configured
	 */
	public boolean serviceConfigured(String service){
		// Built on getConfiguredAccounts, so with the Skype setting off, asking for Skype returns
		// false even when it is configured.
		Cursor c=getConfiguredAccounts();
		boolean match=false;
		if (c!=null && c.moveToFirst()){
		int serviceCol=c.getColumnIndex(Key.SERVICE);
		do{
			String match_service=c.getString(serviceCol);
			// The comparison ignores case. service must not be null.
			if (service.equalsIgnoreCase(match_service)){
				match=true;
				break;
			}
		}while(c.moveToNext());
		
		c.close();
		return match;
		}
		else return match;
	}
	
	/**
	 * Determines if the last login for Skype failed
	 * @return true if yes, false otherwise
	 */
	public boolean skypeLoginFailed(){
		boolean skypeLoginFailed=false;
		Cursor c=getFailedLoginAccounts();
		if (c!=null && c.moveToFirst()){
			int serviceCol=c.getColumnIndex(Key.SERVICE);
			do{
				String service=c.getString(serviceCol);
				// The literal matches the text of DbConsts.Value.SKYPE, ignoring case.
				if (service.equalsIgnoreCase("Skype")){
					skypeLoginFailed=true;
					break;
				}
			}while(c.moveToNext());
		}
		// Closed also when the cursor has no rows.
		if (c!=null)c.close();
		return skypeLoginFailed;
	}

	/**
	 * Create the database
	 */
	private class DatabaseHelper extends SQLiteOpenHelper{
		private static final String TAG="IM_DB_HELPER";
		  
	  public DatabaseHelper(Context context) {
			// Version 1. onUpgrade does nothing, so raising DB_VERSION leaves the existing table
			// and data as they are.
			super(context, DbConsts.Info.DB_NAME, null, DbConsts.Info.DB_VERSION);
		}

    @Override
    public void onCreate(SQLiteDatabase db) {
      // A failure is only logged and the open still completes, so a missing table shows up as
      // errors in later queries.
      try{
        db.execSQL(Statement.CREATE_IM_ACCOUNT);
        populateAccounts(db);
      }catch(SQLException sqle){
        Log.e(TAG,sqle.getMessage());
      }
    }
		   
    /**
     * Create all the default IM account entries
     * this assumes an empty table
     */
    private void populateAccounts(SQLiteDatabase db){
      // Seeds one row per service, with null credentials and status 0. Yahoo has a constant but no
      // row here, so updates for Yahoo affect 0 rows.
      ContentValues initialValues = new ContentValues();
      
      initialValues.putNull(Key.USERNAME);
      initialValues.putNull(Key.PASSWORD);
      initialValues.put(Key.LOGIN_STATUS, new Integer(DbConsts.Value.LOGIN_SUCCESSFUL));
      initialValues.put(Key.SERVICE, DbConsts.Value.AIM);
      db.insert(Table.IM_ACCOUNT, null, initialValues);
      
      // Cleared before reuse so no value from the previous row carries over.
      initialValues.clear();
      initialValues.putNull(Key.USERNAME);
      initialValues.putNull(Key.PASSWORD);
      initialValues.put(Key.LOGIN_STATUS, new Integer(DbConsts.Value.LOGIN_SUCCESSFUL));
      initialValues.put(Key.SERVICE, DbConsts.Value.GTALK);
      db.insert(Table.IM_ACCOUNT, null, initialValues);

      initialValues.clear();
      initialValues.put(Key.SERVICE, DbConsts.Value.MSN);
      initialValues.putNull(Key.USERNAME);
      initialValues.putNull(Key.PASSWORD);
      initialValues.put(Key.LOGIN_STATUS, new Integer(DbConsts.Value.LOGIN_SUCCESSFUL));
      // The values are never empty, so the null-column argument has no effect on this insert.
      db.insert(Table.IM_ACCOUNT, Key.USERNAME, initialValues);
      
      initialValues.clear();
      initialValues.putNull(Key.USERNAME);
      initialValues.putNull(Key.PASSWORD);
      initialValues.put(Key.LOGIN_STATUS, new Integer(DbConsts.Value.LOGIN_SUCCESSFUL));
      initialValues.put(Key.SERVICE, DbConsts.Value.SKYPE);
      db.insert(Table.IM_ACCOUNT, null, initialValues);
      
      initialValues.clear();
    }

    /**
     * Upgrades do nothing; schema and data stay as created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
    }
    
  }
}
