package com.ixronia.credit.data;

/**
 * The account credit as the server reports it: balance, currency code and level (amber, red or
 * anything else for a healthy balance).
 */
public class CreditBalance {
	private String balance;
	private String currency;
	private String level;

	public CreditBalance(String balance, String currency, String level) {
		this.balance = balance;
		this.currency = currency;
		this.level = level;
	}

	public String getBalance() {
		return balance;
	}

	public String getCurrency() {
		return currency;
	}

	public String getLevel() {
		return level;
	}
}
