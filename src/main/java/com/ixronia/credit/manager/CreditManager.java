package com.ixronia.credit.manager;

import com.ixronia.common.exception.ServiceException;
import com.ixronia.credit.data.CreditBalance;

public interface CreditManager {

	/**
	 * Get the credit balance from the webservice for a given account
	 * 
	 * @param domain http prefix or ip address from the account
	 * @param username account's username
	 * @param password account's password
	 * @return the account's credit balance
	 * @throws ServiceException if the balance could not be retrieved or parsed
	 */
	public CreditBalance requestCreditBalance(String domain, String username, String password) 
			throws ServiceException;
}
