/*
 * Stand-in for the phone's Wi-Fi Direct stack, which Robolectric lacks (its WifiP2pManager
 * throws on discoverPeers). While printerPresent is set, discovery reports one peer, the printer;
 * connecting to it forms a group whose owner is the loopback address, where PrinterServer
 * listens, and sends the connection broadcast.
 */
package stubs;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;

@Implements(WifiP2pManager.class)
public class WifiP2pShadow extends ShadowWifiP2pManager {
    public static boolean printerPresent = false;
    public static final String PRINTER_NAME = "Photo Printer-5A2B";

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        if (printerPresent)
            send(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
        WifiP2pDevice printer = new WifiP2pDevice();
        printer.deviceName = PRINTER_NAME;
        printer.deviceAddress = "02:00:00:00:5a:2b";
        WifiP2pDeviceList peers = new WifiP2pDeviceList();
        if (printerPresent)
            peers = new WifiP2pDeviceList(new ArrayList<WifiP2pDevice>(Collections.singletonList(printer)));
        listener.onPeersAvailable(peers);
    }

    @Implementation
    @Override
    protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.groupOwnerAddress = InetAddress.getLoopbackAddress();
        setConnectionInfo(channel, info);
        send(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
    }

    static void send(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
    }
}
