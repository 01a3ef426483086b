/*
 * Two stateless static network helpers. One learns the local address by opening a TCP connection
 * to a fixed remote endpoint and reading which local address the socket was bound to. The other
 * checks whether a given textual address is assigned to any local network interface.
 */
package com.ixronia.connectivity.ipconnectivity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IPUtils {
    public static String getLocalIpAddress(String domain) {
        String localAddress = null;
        Socket soc = new Socket();
        try {
            // The OS picks the local address for the route to this endpoint. The connect gives up
            // after 5000 ms, and any failure leaves the result null.
            soc.connect(new InetSocketAddress("chat.provider.example", 5222), 5000);
            if (soc.isBound() && soc.isConnected()) {
                localAddress = soc.getLocalAddress().getHostAddress().toString();
            }
            try {
                soc.close();
            } catch (Exception e) {
            }
        } catch (Exception ex) {
            Logger.getAnonymousLogger().log(Level.SEVERE, "Error obtaining local IP address ", ex);
            try {
                soc.close();
            } catch (Exception e2) {
            }
        } catch (Throwable th) {
            try {
                soc.close();
            } catch (Exception e3) {
            }
            // Errors that are not Exceptions are rethrown after the socket is closed.
            throw th;
        }
        return localAddress;
    }

    public static boolean ipAddressActiveOnInterface(String address) {
        boolean result = false;
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                Enumeration<InetAddress> enumIpAddr = en.nextElement().getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    // This is an exact, case-sensitive match on getHostAddress text. Any exception
                    // while enumerating interfaces yields false.
                    if (enumIpAddr.nextElement().getHostAddress().equals(address)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception exp) {
            return result;
        }
    }
}
