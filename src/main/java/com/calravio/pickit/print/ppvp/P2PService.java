package com.calravio.pickit.print.ppvp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import com.calravio.pickit.common.Constants;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Finds the printer over Wi-Fi Direct: discovers peers, connects to the first one and, once the
 * group is formed, asks the printer for its model code and adds it to availableDevices.
 */
public class P2PService {

	public static class PrinterDevice {
		/** The printer's model code. */
		public int deviceType;
		public String name;
		public InetAddress address;
	}

	/** The connected printers. */
	public static final List<PrinterDevice> availableDevices = new CopyOnWriteArrayList<PrinterDevice>();

	static WifiP2pManager manager;
	static WifiP2pManager.Channel channel;
	static Context context;
	static String connectingName;
	/** Run on the main thread whenever availableDevices changes. */
	static Runnable listener;
	static final Handler mainHandler = new Handler(Looper.getMainLooper());

	static final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(intent.getAction())) {
				manager.requestPeers(channel, new WifiP2pManager.PeerListListener() {
					public void onPeersAvailable(WifiP2pDeviceList peers) {
						if (availableDevices.isEmpty() && !peers.getDeviceList().isEmpty()) {
							startConnection(peers.getDeviceList().iterator().next());
						}
					}
				});
			} else {
				manager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {
					public void onConnectionInfoAvailable(WifiP2pInfo info) {
						if (info == null || !info.groupFormed) {
							availableDevices.clear();
							devicesChanged();
						} else if (findDevice(info.groupOwnerAddress) == null) {
							addPrinter(info.groupOwnerAddress);
						}
					}
				});
			}
		}
	};

	public static void start(Context c, Runnable onDevicesChanged) {
		listener = onDevicesChanged;
		if (context != c.getApplicationContext()) {
			context = c.getApplicationContext();
			manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
			channel = manager.initialize(context, Looper.getMainLooper(), null);
		}
		IntentFilter filter = new IntentFilter(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		context.registerReceiver(receiver, filter);
		manager.discoverPeers(channel, null);
	}

	public static void stop() {
		listener = null;
		context.unregisterReceiver(receiver);
	}

	/**
	 * Connects to a WifiP2pDevice.
	 */
	public static void startConnection(Object device) {
		WifiP2pDevice p2pDevice = (WifiP2pDevice) device;
		connectingName = p2pDevice.deviceName;
		WifiP2pConfig config = new WifiP2pConfig();
		config.deviceAddress = p2pDevice.deviceAddress;
		manager.connect(channel, config, null);
	}

	static PrinterDevice findDevice(InetAddress address) {
		for (PrinterDevice device : availableDevices) {
			if (device.address.equals(address))
				return device;
		}
		return null;
	}

	/**
	 * Asks the printer for its model code off the main thread, then adds it and applies its print
	 * sizes on the main thread.
	 */
	static void addPrinter(final InetAddress address) {
		final PrinterDevice device = new PrinterDevice();
		device.address = address;
		device.name = connectingName;
		new Thread(new Runnable() {
			public void run() {
				try {
					device.deviceType = PrintController.requestPrinterType(address);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				mainHandler.post(new Runnable() {
					public void run() {
						if (findDevice(address) == null) {
							availableDevices.add(device);
							Constants.setConnectedPrinterType(device.deviceType);
							devicesChanged();
						}
					}
				});
			}
		}).start();
	}

	static void devicesChanged() {
		if (listener != null)
			listener.run();
	}
}
