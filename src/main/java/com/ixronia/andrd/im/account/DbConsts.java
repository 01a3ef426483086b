/*
 * Holds the names and SQL for one SQLite table of IM accounts: the database name and version, the
 * table name, create and drop statements assembled from the column keys, and the stored service
 * names and login status codes.
 */
package com.ixronia.andrd.im.account;

public class DbConsts {
	
	public class Info{	
		//database name
		static final String DB_NAME="ixronia_im";
		
		//database version
		static final int DB_VERSION=1;
	}
	
	public class Table{
		//Tables
		static final String IM_ACCOUNT="im_account";
	}
	
	public class Statement{
		/**
		 * Only the service column is declared not null, so a row can exist with null username and
		 * password; the id column autoincrements.
		 */
		static final String CREATE_IM_ACCOUNT="create table "+Table.IM_ACCOUNT
		+" ("+Key.ID+" integer primary key autoincrement, "
				+Key.USERNAME+" text, "
				+Key.PASSWORD+" text, "
				+Key.SERVICE+" text not null, "
				+Key.LOGIN_STATUS+" integer);";
		
		static final String DROP_IM_ACCOUNT="DROP TABLE IF EXISTS "+Table.IM_ACCOUNT; 
	}
	
	public class Key{
		public static final String ID="_id";
		public static final String USERNAME="_username";
		public static final String PASSWORD="_password";
		public static final String SERVICE="_service";
		public static final String LOGIN_STATUS="_login";
	}
	
	public class Value{
		//constants for most of the IM services
		public static final String AIM="AIM";
		public static final String YAHOO="Yahoo";
		public static final String MSN="MSN";
		public static final String GTALK="GTalk";
		public static final String SKYPE="Skype";
		
		public static final int LOGIN_SUCCESSFUL=0;
		public static final int LOGIN_FAILED=1;
	}
}
