package com.calravio.pickit.print.ppvp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * The talk to the printer over the Wi-Fi Direct link: each request is one connection to the
 * printer's port. "MODEL" is answered with the model code; "PRINT" with the copies, border mode,
 * length and bytes of a JPEG file is answered with "OK" once the printer has taken the job.
 */
public class PrintController {
	public static final int PORT = 9100;

	/**
	 * The raw model code the printer reported. Constants picks the Rockchip sizes when it is over 50.
	 */
	public static int actualPrinterType = 0;

	public static int requestPrinterType(InetAddress printer) throws IOException {
		Socket socket = new Socket(printer, PORT);
		try {
			new DataOutputStream(socket.getOutputStream()).writeUTF("MODEL");
			actualPrinterType = new DataInputStream(socket.getInputStream()).readInt();
			return actualPrinterType;
		} finally {
			socket.close();
		}
	}

	public static void print(InetAddress printer, String file, int copies, int polaroidMode) throws IOException {
		File jpeg = new File(file);
		byte[] data = new byte[(int) jpeg.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(jpeg));
		in.readFully(data);
		in.close();

		Socket socket = new Socket(printer, PORT);
		try {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeUTF("PRINT");
			out.writeInt(copies);
			out.writeInt(polaroidMode);
			out.writeInt(data.length);
			out.write(data);
			out.flush();
			String answer = new DataInputStream(socket.getInputStream()).readUTF();
			if (!answer.equals("OK")) {
				throw new IOException("Printer refused the job: " + answer);
			}
		} finally {
			socket.close();
		}
	}
}
