/*
 * Picks a server address for a domain from DNS SRV records, using dnsjava lookups.
 * getHostInetAddress fetches the SRV records for "_sip._udp." plus the requested name and groups
 * them by priority. It resolves each target with an A lookup, sorts each group by weight with
 * running totals, and caches the result for five minutes. Each call then makes a weighted random
 * choice from the first non-empty priority group, falling back to an A lookup of the bare
 * hostname. The address returned is remembered, so a later addCurrentAddressToBlackList can
 * blacklist it and prune it from the first group. Refetching the records clears the blacklist.
 */
package com.ixronia.connectivity.ipconnectivity;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SRVRecord;

class SRVRecordHandlerImpl implements SRVRecorrdHandler {
    /**
     * Last result of getHostInetAddress, possibly null. addCurrentAddressToBlackList acts on it,
     * so it must follow the call whose address failed.
     */
    private InetAddress lastAddressReturned;
    /**
     * Created lazily as a synchronized list on the first blacklisting. Until then it is null,
     * which the filters treat as an empty blacklist.
     */
    private List<InetAddress> srvBlacklist;
    /**
     * Absolute deadline in epoch milliseconds; starting at 0 makes the first call fetch records.
     * It is set only when a lookup returns records.
     */
    private long srvCacheTimeout = 0;
    /**
     * Holds one inner list per SRV priority, in ascending priority value, so index 0 is the group
     * tried first.
     */
    private List<List<OrderedSrvRecord>> srvRecords;
    private long SRV_TIME_TO_LIVE = 300000; // 5 mins in ms

    SRVRecordHandlerImpl() {
    }

    public InetAddress getHostInetAddress(String srvSubDomain, String hostname) {
        InetAddress lastAddressToBeReturned;
        long currentTimeMillis = System.currentTimeMillis();
        // Refetches when the deadline has passed or the records were dropped. A failed or empty
        // lookup leaves srvRecords null, so every later call queries DNS again until records come
        // back.
        if (currentTimeMillis > this.srvCacheTimeout || this.srvRecords == null) {
            clearDNSBlacklist();
            // The subdomain is prepended with no separator, and null becomes empty: subdomain "x."
            // and host "h" give the query "_sip._udp.x.h".
            getAndOrderSrvRecords(String.valueOf(srvSubDomain == null ? "" : srvSubDomain) + hostname);
        }
        // Null when no records exist, or when the chosen record's target had no resolvable,
        // non-blacklisted address.
        InetAddress ip = selectNextIp();
        if (ip == null) {
            Logger.getAnonymousLogger().log(Level.WARNING, "SRV Records not avaliable, performing A record lookup on host: " + hostname);
            // The fallback uses the hostname alone and ignores the subdomain.
            lastAddressToBeReturned = performARecordLookup(hostname);
        } else {
            lastAddressToBeReturned = ip;
        }
        this.lastAddressReturned = lastAddressToBeReturned;
        return lastAddressToBeReturned;
    }

    public void addCurrentAddressToBlackList() {
        if (this.srvBlacklist == null) {
            this.srvBlacklist = Collections.synchronizedList(new ArrayList<>());
        }
        // Nothing is blacklisted when the last call returned null.
        if (this.lastAddressReturned != null) {
            if (!this.srvBlacklist.contains(this.lastAddressReturned)) {
                Logger.getAnonymousLogger().log(Level.WARNING, "Blacklisting ip: " + this.lastAddressReturned.getHostAddress());
                this.srvBlacklist.add(this.lastAddressReturned);
                // only the highest priority list is cleaned
                if (this.srvRecords != null && this.srvRecords.size() > 0) {
                    // Pruning lets the next selectNextIp pick another record in that group, or
                    // move on to the next group once it empties. Lower groups keep the address.
                    Iterator<List<OrderedSrvRecord>> iterator = this.srvRecords.iterator();
                    if (iterator.hasNext()) {
                        checkListAndRemoveBlackListSrv(iterator.next());
                        return;
                    }
                }
            }
            Logger.getAnonymousLogger().log(Level.INFO, String.valueOf(this.lastAddressReturned.getHostAddress()) + " is already blacklisted");
        }
    }

    /**
     * Scans the groups in priority order and returns from the first non-empty one, so a group
     * emptied by blacklisting is skipped.
     */
    private InetAddress selectNextIp() {
        if (this.srvRecords == null || this.srvRecords.size() < 1) {
            return null;
        }
        Iterator<List<OrderedSrvRecord>> it = this.srvRecords.iterator();
        while (it.hasNext()) {
            List<OrderedSrvRecord> list = it.next();
            if (list.size() > 0) {
                // weighted random pick within one priority level
                Random r = new Random();
                int total = list.get(list.size() - 1).getCumulativeTotal();
                // rand lies in [0, total). With all weights 0 the total is 0 and rand is 0, so the
                // first record is chosen because its running total of 0 meets it.
                int rand = total > 0 ? r.nextInt(total) : 0;
                Iterator<OrderedSrvRecord> it2 = list.iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        break;
                    }
                    OrderedSrvRecord srvRecord = it2.next();
                    // Running totals ascend, so this picks the first record whose total reaches
                    // rand. With weights 10, 20, 70 the totals are 10, 30, 100: rand 0 to 10 picks
                    // the first, 11 to 30 the second and 31 to 99 the third.
                    if (srvRecord.getCumulativeTotal() >= rand) {
                        // getIp is null when the target's A lookup failed; returning null then
                        // sends getHostInetAddress to its hostname fallback.
                        InetAddress inetAddress = srvRecord.getIp();
                        return inetAddress;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Removes from one priority group every record whose resolved address matches a blacklisted
     * one. Does nothing when the blacklist or the group is null or empty.
     */
    private void checkListAndRemoveBlackListSrv(List<OrderedSrvRecord> list) {
        if (this.srvBlacklist != null && this.srvBlacklist.size() >= 1 && list != null && list.size() >= 1) {
            List<OrderedSrvRecord> toBeRemoved = new ArrayList<>();
            for (OrderedSrvRecord srvR : list) {
                Iterator<InetAddress> it = this.srvBlacklist.iterator();
                while (true) {
                    if (it.hasNext()) {
                        // Matches by textual address rather than by InetAddress equality. A record
                        // whose A lookup failed has no address to match.
                        if (srvR.getIp() != null && srvR.getIp().getHostAddress().equalsIgnoreCase(it.next().getHostAddress())) {
                            toBeRemoved.add(srvR);
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            list.removeAll(toBeRemoved);
            return;
        }
    }

    /**
     * Applies the same textual-address filter to a plain address list, used on A lookup results.
     */
    private void checkListAndRemoveBlackList(List<InetAddress> list) {
        if (this.srvBlacklist != null && this.srvBlacklist.size() >= 1 && list != null && list.size() >= 1) {
            List<InetAddress> toBeRemoved = new ArrayList<>();
            for (InetAddress srvR : list) {
                InetAddress ip = srvR;
                Iterator<InetAddress> it = this.srvBlacklist.iterator();
                while (true) {
                    if (it.hasNext()) {
                        if (ip.getHostAddress().equalsIgnoreCase(it.next().getHostAddress())) {
                            toBeRemoved.add(ip);
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            list.removeAll(toBeRemoved);
        }
    }

    /**
     * Each answer record is cast to ARecord. Any exception, including a failed cast, is logged and
     * gives null.
     */
    private InetAddress performARecordLookup(String hostname) {
        try {
            Record[] aRecord = new Lookup(hostname, 1).run();
            if (aRecord != null && aRecord.length > 0) {
                List<InetAddress> ipList = new ArrayList<>(aRecord.length);
                for (int i = 0; i < aRecord.length; i++) {
                    ipList.add(((ARecord) aRecord[i]).getAddress());
                }
                // Blacklisted addresses are dropped first, so the result is the first remaining
                // address in DNS answer order.
                checkListAndRemoveBlackList(ipList);
                if (ipList.size() < 1) {
                    Logger.getAnonymousLogger().log(Level.WARNING, "All Arecords have been blackListed -  no Arecords to return");
                    // When every address is blacklisted, the blacklist is reset and the cached SRV
                    // records are dropped, so the next getHostInetAddress refetches.
                    clearDNSBlacklist();
                    return null;
                }
                return ipList.get(0);
            }
        } catch (Exception e) {
            Logger.getAnonymousLogger().log(Level.WARNING, "Error performing A record lookup on host: " + hostname, e);
        }
        return null;
    }

    private boolean getAndOrderSrvRecords(String domain) {
        try {
            // Each returned record is cast to SRVRecord; a failed cast lands in the catch and
            // leaves the cache untouched.
            Record[] records = new Lookup("_sip._udp." + domain, 33).run();
            if (records != null) {
                if (records.length > 0) {
                    // The five-minute deadline starts only when records were found.
                    this.srvCacheTimeout = System.currentTimeMillis() + this.SRV_TIME_TO_LIVE;
                    SRVRecord[] srv = new SRVRecord[records.length];
                    for (int i = 0; i < records.length; i++) {
                        srv[i] = (SRVRecord) records[i];
                    }
                    this.srvRecords = orderSrvRecords(srv);
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.getAnonymousLogger().log(Level.WARNING, "Exception while getting SRV Records: ", e);
        }
        return false;
    }

    private List<List<OrderedSrvRecord>> orderSrvRecords(SRVRecord[] srvRecord) {
        List<List<OrderedSrvRecord>> prioritisedAndWeightedList = new ArrayList<>();
        // Keys are priority values. Sorting them ascending puts the lowest value first, which is
        // the order selectNextIp tries.
        Hashtable<Integer, List<OrderedSrvRecord>> priorizedRecords = (Hashtable<Integer, List<OrderedSrvRecord>>) prioritizeSrvRecords(srvRecord);
        List<Integer> priorityList = Collections.list(priorizedRecords.keys());
        Collections.sort(priorityList);
        Iterator<Integer> it = priorityList.iterator();
        while (it.hasNext()) {
            List<OrderedSrvRecord> recordList = priorizedRecords.get(it.next());
            for (OrderedSrvRecord orderedSrvRecord : recordList) {
                // Makes one blocking A lookup per target name. Blacklisted addresses are skipped,
                // and a target with none left gets a null ip.
                InetAddress add = performARecordLookup(orderedSrvRecord.getSrvRecord().getAdditionalName().toString());
                orderedSrvRecord.setIp(add);
                orderedSrvRecord.setPort(orderedSrvRecord.getPort());
            }
            // Pruning happens before sorting so that the running totals cover only the surviving
            // records.
            checkListAndRemoveBlackListSrv(recordList);
            sortListByWeight(recordList);
            prioritisedAndWeightedList.add(recordList);
        }
        return prioritisedAndWeightedList;
    }

    /**
     * Sorts ascending by weight, then stores running sums. Weights 70, 10, 20 become the order 10,
     * 20, 70 with totals 10, 30, 100, and the last total is the range selectNextIp draws from.
     */
    private void sortListByWeight(List<OrderedSrvRecord> list) {
        Collections.sort(list, new Comparator<OrderedSrvRecord>() {
            public int compare(OrderedSrvRecord o1, OrderedSrvRecord o2) {
                return o1.getSrvRecord().getWeight() > o2.getSrvRecord().getWeight() ? 1 : o1.getSrvRecord().getWeight() < o2.getSrvRecord().getWeight() ? -1 : 0;
            }
        });
        int cumTotal = 0;
        for (OrderedSrvRecord orderedSrvRecord : list) {
            cumTotal += orderedSrvRecord.getSrvRecord().getWeight();
            orderedSrvRecord.setCumulativeTotal(cumTotal);
        }
    }

    /**
     * Groups the records into one list per priority value, keeping DNS answer order within each
     * list.
     */
    private Map<Integer, List<OrderedSrvRecord>> prioritizeSrvRecords(SRVRecord[] srvRecord) {
        Map<Integer, List<OrderedSrvRecord>> priorizedRecords = new Hashtable<>();
        for (int i = 0; i < srvRecord.length; i++) {
            List<OrderedSrvRecord> bins = priorizedRecords.get(Integer.valueOf(srvRecord[i].getPriority()));
            if (bins == null) {
                bins = new ArrayList<>();
                bins.add(new OrderedSrvRecord(srvRecord[i]));
                priorizedRecords.put(Integer.valueOf(srvRecord[i].getPriority()), bins);
            } else {
                bins.add(new OrderedSrvRecord(srvRecord[i]));
                priorizedRecords.put(Integer.valueOf(srvRecord[i].getPriority()), bins);
            }
        }
        return priorizedRecords;
    }

    /**
     * Also drops the cached records, so the next getHostInetAddress sees null and queries DNS
     * again.
     */
    private void clearDNSBlacklist() {
        if (this.srvBlacklist != null) {
            this.srvBlacklist.clear();
            Logger.getAnonymousLogger().log(Level.INFO, "The ip address blacklist has been reset");
        }
        this.srvRecords = null;
    }

    /**
     * Wraps an SRV record with its resolved address and its running weight total, which stays -1
     * until sortListByWeight sets it.
     */
    private class OrderedSrvRecord {
        private int cumulativeTotal;
        private InetAddress ip;
        private int port;
        private SRVRecord srvRecord;

        public OrderedSrvRecord(SRVRecord srvRecord) {
            this.srvRecord = srvRecord;
            this.cumulativeTotal = -1;
        }

        public int getCumulativeTotal() {
            return this.cumulativeTotal;
        }

        public void setCumulativeTotal(int cumulativeTotal) {
            this.cumulativeTotal = cumulativeTotal;
        }

        public SRVRecord getSrvRecord() {
            return this.srvRecord;
        }

        public InetAddress getIp() {
            return this.ip;
        }

        public void setIp(InetAddress ip) {
            this.ip = ip;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public int getPort() {
            return this.port;
        }
    }
}
