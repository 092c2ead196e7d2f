package com.app.elm327pidinfo;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The application: holds the Bluetooth link to the ELM327 adapter for every screen. sendData
 * writes a command; a reader thread gathers the reply up to the adapter's '>' prompt into
 * commandResponse and then sets isStopResponse.
 */
public class GlobalState extends Application {

	// Serial port profile, which the ELM327 adapter speaks.
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public volatile boolean isStopResponse = false;
	public volatile String commandRequest = "", commandResponse = "";

	private volatile boolean connection = false;
	private BluetoothSocket socket;
	private OutputStream outStream;

	/**
	 * The phone's Bluetooth adapter, or null where it has none.
	 */
	public BluetoothAdapter getAdapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}
	
	public boolean getConnection() {
		return connection;
	}
	
	/**
	 * Turning the connection off also closes the socket, which ends the reader.
	 */
	public void setConnection(boolean connection) {
		this.connection = connection;
		if (!connection && socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Connects to the device with this address and starts reading its replies. Returns false,
	 * with the connection off, when the link can't be made.
	 */
	public boolean setAdres(String adres) {
		try {
			socket = getAdapter().getRemoteDevice(adres).createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			outStream = socket.getOutputStream();
			new ReaderThread(socket.getInputStream()).start();
			connection = true;
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * isStopResponse turns false before the command goes out, so a quick reply is not missed.
	 */
	public void sendData(String command) {
		commandRequest = command;
		isStopResponse = false;
		try {
			outStream.write((command + "\r").getBytes());
			outStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private class ReaderThread extends Thread {
		private final InputStream inStream;
		
		ReaderThread(InputStream inStream) {
			this.inStream = inStream;
		}
		
		@Override
		public void run() {
			StringBuilder reply = new StringBuilder();
			try {
				int c;
				while ((c = inStream.read()) != -1) {
					if (c == '>') {
						commandResponse = reply.toString().trim();
						reply.setLength(0);
						isStopResponse = true;
					} else {
						reply.append((char) c);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The stream ended or failed: the link is gone.
			connection = false;
		}
	}
}
