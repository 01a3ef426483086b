/*
 * Fetches presence for a list of contacts from a remote XML service on a background thread and
 * stores the results on the contacts themselves. run gets the raw reply from
 * requestPresenceStatus, then scans it for each presentity block. It cuts out the uri, status and
 * three date fields with plain indexOf and substring calls and passes them to
 * updateContactPresence. That method matches the uri back to contacts by their stripped number.
 * The contact list and handler come from the constructor and are shared with the caller, and
 * contacts are changed in place from this thread; when a handler was given it receives
 * MSG_PRESENCE_UPDATE from the finally block, after success and after failure alike.
 */
package com.ixronia.andrd.contacts.manager;

import android.os.Handler;
import android.os.Message;

import com.ixronia.andrd.account.AccountManager;
import com.ixronia.andrd.contacts.PresenceStatus;
import com.ixronia.andrd.contacts.Trufriend;
import com.ixronia.common.CoreServiceLocator;
import com.ixronia.common.MsgConstants;
import com.ixronia.common.NetworkUtils;
import com.ixronia.common.exception.ServiceException;
import com.ixronia.utils.AndroidServiceLocator;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CheckPresenceThread extends Thread {

    /**
     * Keeps only digits, ASCII letters and '+', so "+1 (555) 010-2000" becomes "+15550102000";
     * numbers are stripped this way both when sent and when matched, so the two forms compare
     * equal.
     */
    private static final String TEL_NUM_STRIP_REGEX = "[^0-9a-zA-Z+]";
    private static final String EMPTY_STRING = "";
    /**
     * One pattern serves all three dates in a presentity; a value it cannot parse skips that
     * contact's update.
     */
    private static final String PRESENCE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss zzzzz";

    private static final String XML_START_PRESENTITY = "<presentity>";
    private static final String XML_END_PRESENTITY = "</presentity>";

    private static final String XML_START_URI = "<uri>";
    private static final String XML_END_URI = "</uri>";

    private static final String XML_START_STATUS = "<status>";
    private static final String XML_END_STATUS = "</status>";

    private static final String XML_START_CURRENT_SYS_DATE = "<current_system_date>";
    private static final String XML_END_CURRENT_SYS_DATE = "</current_system_date>";

    private static final String XML_START_LAST_SIGNIN_DATE = "<last_signed_in_date>";
    private static final String XML_END_LAST_SIGNIN_DATE = "</last_signed_in_date>";

    private static final String XML_START_LAST_SIGNOUT_DATE = "<last_signed_out_date>";
    private static final String XML_END_LAST_SIGNOUT_DATE = "</last_signed_out_date>";

    private ArrayList<Trufriend> trufriends;
    private Handler listener;

    /**
     * Precomputed opening-tag lengths, added to a tag's index to land on the first character of
     * its value.
     */
    private static final int XML_START_PRESENTITY_LENGTH = XML_START_PRESENTITY.length();

    private static final int XML_START_URI_LENGTH = XML_START_URI.length();

    private static final int XML_START_STATUS_LENGTH = XML_START_STATUS.length();

    private static final int XML_START_CURRENT_SYS_DATE_LEN = XML_START_CURRENT_SYS_DATE.length();
    private static final int XML_START_LAST_SIGNIN_DATE_LEN = XML_START_LAST_SIGNIN_DATE.length();
    private static final int XML_START_LAST_SIGNOUT_DATE_LEN = XML_START_LAST_SIGNOUT_DATE.length();

    public CheckPresenceThread(Handler listener, ArrayList<Trufriend> trufriends) {
        this.listener = listener;
        this.trufriends = trufriends;
    }

    @Override
    public void run() {
        try {
            String message = requestPresenceStatus(trufriends);

            // Process message
            int messageLength = message.length();

            // Each pass handles one presentity block; the next search starts at endSub plus the
            // opening-tag length, which falls inside the closing tag just consumed, so the next
            // indexOf finds the following block's opening tag.
            for (int indexPointer = 0, endSub;
                 indexPointer >= 0 && indexPointer < messageLength;
                 indexPointer = endSub + XML_START_PRESENTITY_LENGTH) {

                int startSub = message.indexOf(XML_START_PRESENTITY, indexPointer);
                endSub = message.indexOf(XML_END_PRESENTITY, indexPointer);
                // No further complete block, so the scan stops; contacts updated in earlier passes
                // keep their new presence.
                if (startSub < 0 || endSub < 0) {
                    break;
                }

                String thisSub = message.substring(XML_START_PRESENTITY.length() + startSub, endSub);

                // Each field is taken between the first opening and closing tag of its kind inside
                // the block; if a closing tag is missing, indexOf gives -1 and substring throws
                // IndexOutOfBoundsException, which ends the whole loop through the catch below.
                String thisUri = thisSub
                        .substring(thisSub.indexOf(XML_START_URI) + XML_START_URI_LENGTH,
                                   thisSub.indexOf(XML_END_URI));
                String thisStatus = thisSub
                        .substring(thisSub.indexOf(XML_START_STATUS) + XML_START_STATUS_LENGTH,
                                   thisSub.indexOf(XML_END_STATUS));
                String systemDate = thisSub
                        .substring(thisSub.indexOf(XML_START_CURRENT_SYS_DATE)
                                    + XML_START_CURRENT_SYS_DATE_LEN,
                                   thisSub.indexOf(XML_END_CURRENT_SYS_DATE));
                String lastSignInDate = thisSub
                        .substring(thisSub.indexOf(XML_START_LAST_SIGNIN_DATE)
                                    + XML_START_LAST_SIGNIN_DATE_LEN,
                                   thisSub.indexOf(XML_END_LAST_SIGNIN_DATE));
                String lastSignOutDate = thisSub
                        .substring(thisSub.indexOf(XML_START_LAST_SIGNOUT_DATE)
                                    + XML_START_LAST_SIGNOUT_DATE_LEN,
                                   thisSub.indexOf(XML_END_LAST_SIGNOUT_DATE));

                updateContactPresence(thisUri, thisStatus, systemDate, lastSignInDate,
                        lastSignOutDate);
            }
        } catch (ServiceException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } finally {
            if (listener != null) {
                Message m = listener.obtainMessage(MsgConstants.MSG_PRESENCE_UPDATE);
                m.sendToTarget();
            }
        }
    }

    /**
     * Builds one read_presence_request that names the account's SIP id as device and the contacts
     * as tel: URIs, posts it as text/xml, and returns the raw reply body. An IOException from the
     * network call and any status other than 200 both surface as ServiceException, the latter with
     * the body in its message.
     */
    public String requestPresenceStatus(ArrayList<Trufriend> contacts) throws ServiceException {

        AccountManager accountManager = AndroidServiceLocator.getAccountManager();
        StringBuilder request = new StringBuilder(
                "<read_presence_request>" +
                "<device_uri>sip:" + accountManager.getSipId() + "</device_uri>" +
                "<presentitys>");
        // Requests with fewer than two contacts are padded with a dummy entry
        if (contacts.size() < 2) {
            request.append("<presentity><uri>sip:bugworkaround@voip.example</uri></presentity>");
        }

        // Only the first 100 contacts are sent, and contacts with neither a number nor a username
        // are left out.
        for (int i = 0, maxCount = Math.min(contacts.size(), 100); i < maxCount; ++i) {
            String number = getNumber(contacts.get(i));
            if (number != null) {
                number = number.replaceAll(TEL_NUM_STRIP_REGEX, EMPTY_STRING);
                request.append("<presentity><uri>tel:").append(number).append("</uri></presentity>");
            }
        }
        request.append("</presentitys></read_presence_request>");
        NetworkUtils.Response response = null;
        String baseUrl = AccountManager.getBaseUrl();
        String pBaseUrl = baseUrl.substring(baseUrl.indexOf("www") + 3, baseUrl.length());
        String urlStr = "https://xmlpresence" + pBaseUrl
                + "/dispatcher/PresenceService/read_presence";
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Content-Type", "text/xml");
        NetworkUtils netReq = CoreServiceLocator.getNetworkUtils();
        try {
            response = netReq.makeRequest(urlStr, extraHeaders, request.toString(), null, null);
        } catch (IOException e) {
            throw new ServiceException(e);
        }

        if (response.getStatus() != 200) {
            throw new ServiceException("Got status " + response.getStatus()
                    + " (body '" + response.getBody() + "')");
        }

        return response.getBody();
    }

    /**
     * Prefers the contact's number and falls back to the username; the request and the matching
     * both use this choice, so a contact is found again by the value it was sent with.
     */
    private String getNumber(Trufriend t) {
        String truNum = t.getIxroniaNumber();
        String truUser = t.getIxroniaUsername();

        return (truNum != null) ? truNum : truUser;
    }

    /**
     * Applies one presentity to every contact whose stripped number equals the reply uri minus its
     * "tel:" prefix, so duplicates all get the same status. Uris with another scheme, such as the
     * sip: padding entry, keep a colon that stripped numbers never contain, so they match no
     * contact.
     */
    public void updateContactPresence(String phoneNumber, String status, String sysDate,
            String lastSignIn, String lastSignOut) {
        String number = phoneNumber;
        if (number.startsWith("tel:")) {
            number = number.substring(4);
        }
        for (int i = 0; i < trufriends.size(); ++i) {
            Trufriend contact = trufriends.get(i);
            String firstNum = getNumber(contact);
            if (firstNum != null) {
                firstNum = firstNum.replaceAll(TEL_NUM_STRIP_REGEX, EMPTY_STRING);
            }
            if (firstNum != null && firstNum.equals(number)) {
                DateFormat df = new SimpleDateFormat(PRESENCE_DATE_FORMAT);
                try {
                    // A ParseException in any of the three dates leaves this contact's previous
                    // presence untouched, and the loop goes on to the next contact.
                    Date base = df.parse(sysDate);
                    Date signIn = df.parse(lastSignIn);
                    Date signOut = df.parse(lastSignOut);
                    // Status is matched without regard to case: online becomes 2, subscriber
                    // becomes 1, and anything else becomes 0.
                    int pres = 0;
                    if (status.equalsIgnoreCase("online")) {
                        pres = 2;
                    } else if (status.equalsIgnoreCase("subscriber")) {
                        pres = 1;
                    }
                    contact.setPresenceStatus(new PresenceStatus(pres, base, signIn, signOut));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
