package app.util;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Facts about the device for support requests.
 */
public class DeviceInfo {
    /**
     * "WIFI" or "MOBILE" by the kind of network interface that is up, else "NONE".
     */
    public static String getConnectionType() {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!network.isUp() || network.isLoopback()) continue;
                String name = network.getName();
                if (name.startsWith("wlan")) return "WIFI";
                if (name.startsWith("rmnet") || name.startsWith("ccmni")) return "MOBILE";
            }
        } catch (Exception ignored) {
            // no interfaces to read: reported as no connection
        }
        return "NONE";
    }
}
