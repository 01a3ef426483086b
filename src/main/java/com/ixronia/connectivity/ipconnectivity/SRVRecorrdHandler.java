/*
 * Package-private contract implemented by SRVRecordHandlerImpl for SRV selection and blacklisting.
 */
package com.ixronia.connectivity.ipconnectivity;

import java.net.InetAddress;

interface SRVRecorrdHandler {
    void addCurrentAddressToBlackList();

    InetAddress getHostInetAddress(String srvSubDomain, String hostname);
}
