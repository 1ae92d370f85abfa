/*
 * Holds fixed server hosts and ports in static tables, filled once when the class loads. The
 * isHttps flag picks between a plain set and a secure set. pickBackupAddress draws random entries
 * until one differs from a given host in its first four characters. getAddress returns one of two
 * shared instances built during class initialization.
 */
package com.altemex.edu.oraleval.sdk.sep15.utils;

import java.util.ArrayList;
import java.util.Random;

/**
 * 服务器地址管理
 */
public class ServerAddresses {
    /**
     * 服务器主机名
     */
    private static final String hosts[] = {"203.0.113.1",
            "203.0.113.2",
            "203.0.113.3",
    };

    /**
     * Filled at class load with six entries, all on port 8085.
     */
    private static ArrayList<ServerAddress> addressList = new ArrayList<>(6);
    /**
     * Four entries with one host listed twice, so getRandomHost returns that host with probability
     * 2/4.
     */
    private static final String secureHosts[] = {"203.0.113.4",
            "203.0.113.5",
            "203.0.113.6",
            "203.0.113.5"
    };

    private static ArrayList<ServerAddress> secureAddressList = new ArrayList<>(3);

    private static ServerAddress defaultAddress;
    private static ServerAddress cnAddress;

    private static Random random;

    static {
        // The lists are filled before random is created; all of this finishes before any static
        // method can run.
        initAddressList();
        initSecureAddressList();
        random = new Random();
    }

    /**
     * 服务器地址结构体
     */
    public static class ServerAddress {
        public ServerAddress(String host, int port) {
            this.host = host;
            this.port = port;
        }

        public String host;
        public int port;

        @Override
        public String toString() {
            return host + ":" + port;
        }
    }

    public static ServerAddress createDefaultAddress() {
        return new ServerAddress("score.speechcloud.example", 8085);
    }

    /**
     * 随机选取一个备用地址，theHost不为空时跳过与其前4个字符相同的地址
     */
    public static ServerAddress pickBackupAddress(String theHost, boolean isHttps) {
        // Both hosts are compared by their first four characters after trimming, so theHost
        // "abcd.x" skips every entry starting with "abcd". A trimmed host shorter than four
        // characters makes substring throw. If every entry matches the prefix, the loop keeps
        // drawing.
        int index = 0;
        if(isHttps) {
            while (true) {
                index = random.nextInt(secureAddressList.size());
                if (theHost != null) {
                    LogBuffer.ONE.d("BackupAddress", "try " + secureAddressList.get(index).host + " with " + theHost);
                    if (!secureAddressList.get(index).host.trim().substring(0, 4).equals(theHost.trim().substring(0, 4))) {
                        break;
                    }
                } else {
                    break;
                }
            }

            return secureAddressList.get(index);
        } else {
            while (true) {
                index = random.nextInt(addressList.size());
                if (theHost != null) {
                    LogBuffer.ONE.d("BackupAddress", "try " + addressList.get(index).host + " with " + theHost);
                    if (!addressList.get(index).host.trim().substring(0, 4).equals(theHost.trim().substring(0, 4))) {
                        break;
                    }
                } else {
                    break;
                }
            }
            return addressList.get(index);
        }
    }

    /**
     * i must be 0 to 2 for plain hosts or 0 to 3 for secure hosts; otherwise
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static String getHost(int i, boolean isHttps) {
        if(isHttps) {
            return secureHosts[i];
        }
        return hosts[i];
    }

    public static String getRandomHost(boolean isHttps){
        if(isHttps){
            return secureHosts[random.nextInt(secureHosts.length)];
        }
        return hosts[random.nextInt(hosts.length)];
    }

    public static ServerAddress createCnAddress() {
        return new ServerAddress("mainland.speechcloud.example", 18085);
    }

    public static ServerAddress getAddress(boolean isChina) {
        if (isChina) {
            // Every call returns the same instance, and its fields are public and mutable, so a
            // change made by one caller is seen by all.
            return cnAddress;
        } else {
            return defaultAddress;
        }
    }

    /**
     * Does not follow the address lists: plain entries use 8085, but this returns 80 when isHttps
     * is false.
     */
    public static int getPort(boolean isHttps) {
        if(isHttps)
            return 18085;
        return 80;

    }

    private static void initAddressList() {
        addressList.add(new ServerAddress("203.0.113.7", 8085));
        addressList.add(new ServerAddress("203.0.113.8", 8085));
        addressList.add(new ServerAddress("203.0.113.9", 8085));
        addressList.add(new ServerAddress("203.0.113.10", 8085));
        addressList.add(new ServerAddress("203.0.113.11", 8085));
        addressList.add(new ServerAddress("203.0.113.12", 8085));

        // defaultAddress is set here, so it is ready before getAddress can be called.
        defaultAddress = createDefaultAddress();
    }

    private static void initSecureAddressList() {
        secureAddressList.add(new ServerAddress("203.0.113.13", 18085));
        secureAddressList.add(new ServerAddress("203.0.113.14", 18085));
        secureAddressList.add(new ServerAddress("203.0.113.15", 18085));
        // cnAddress is created with the secure list, during class initialization.
        cnAddress = createCnAddress();
    }
}
