/*
 * Process-wide holder of the NetworkSensor that HttpProvider uses, plus a status view that reads
 * availability from whichever sensor is current.
 */
package com.solsabex.framework.network;

/**
 * 网络入口：持有 NetworkSensor
 */
public class NetworkProvider {

    private static NetworkProvider instance;

    /**
     * Starts as the default sensor; setNetworkSensor replaces it for later requests.
     */
    private NetworkSensor networkSensor = new DefaultNetworkSensor();

    /**
     * Inner class, so isAvailable always asks the sensor current at call time, including one set
     * later.
     */
    private final Status status = new Status();

    /** 网络状态 */
    public class Status {
        public boolean isAvailable() {
            return networkSensor.isNetworkAvailable();
        }
    }

    public static synchronized NetworkProvider getInstance() {
        if (instance == null) {
            instance = new NetworkProvider();
        }
        return instance;
    }

    public NetworkSensor getNetworkSensor() {
        return networkSensor;
    }

    /**
     * Returns the same sensor as getNetworkSensor.
     */
    public NetworkSensor getNetworkHelpers() {
        return networkSensor;
    }

    public void setNetworkSensor(NetworkSensor networkSensor) {
        this.networkSensor = networkSensor;
    }

    public Status getNetworkStatus() {
        return status;
    }
}
