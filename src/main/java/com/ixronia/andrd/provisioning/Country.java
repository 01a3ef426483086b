/*
 * Plain record for one country: its name, code and dialling prefix.
 */
package com.ixronia.andrd.provisioning;

public class Country {
	public String name;
	public String code;
	public String prefix;
	public String diallingcodes;
}
