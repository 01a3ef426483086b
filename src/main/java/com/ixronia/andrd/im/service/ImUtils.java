package com.ixronia.andrd.im.service;

/**
 * Applies the username rules to the lowercased text; "gtalk" is tested before "skype".
 */
public class ImUtils {
	
	/**
	 * Lowercases the username and trims it to the correct call address format.
	 * 
	 * Formats: 
	 * gtalk  - everything before the '@' sign, prefixed with 'gt+'
	 *          (if @googlemail or @gmail, the whole address is kept)
	 * skype  - everything up to and including the '@' sign, plus 'skype'
	 * 
	 * Other usernames are only lowercased
	 * 
	 * @param username
	 *            - IM username, may be null
	 * @return the formatted call address, or null if username is null
	 */
	public static String formatImUsernameForCall(String username){
		
		if (username != null){
			int i;
			username = username.toLowerCase();

			if (username.contains("GTalk".toLowerCase()) || username.contains("googlemail") || username.contains("gmail")) {
				i = username.indexOf("@");
				if (-1 < i) {
					if(username.contains("GTalk".toLowerCase())){
						username = username.substring(0, i);
					}
				}
				String name =  ("gt+"+username).replaceAll("\\\\40", "@");				
				username = name;
			}else if(username.contains("Skype".toLowerCase())){
				i = username.indexOf("@");
				if (-1 < i) {
					username = username.substring(0, i+1);
					username = username.concat("Skype".toLowerCase());					
				}
				
			}
		}
		
		return username;	
	}

}
