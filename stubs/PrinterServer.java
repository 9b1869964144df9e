/*
 * Stand-in for the photo printer (a device): a small TCP server on the loopback address at the
 * printer's port. It answers "MODEL" with the model code it was started with and stores each
 * "PRINT" job it receives (copies, border mode and the file's bytes), then answers "OK".
 */
package stubs;

import com.calravio.pickit.print.ppvp.PrintController;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PrinterServer implements Runnable {

    public static class Job {
        public int copies;
        public int polaroidMode;
        public byte[] data;
    }

    public final List<Job> jobs = new CopyOnWriteArrayList<Job>();
    final int modelCode;
    final ServerSocket server;

    public PrinterServer(int modelCode) throws IOException {
        this.modelCode = modelCode;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PrintController.PORT));
        Thread thread = new Thread(this, "printer");
        thread.setDaemon(true);
        thread.start();
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                if (server.isClosed()) {
                    // A printer that was switched off answers nothing.
                    socket.close();
                    break;
                }
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                    if (in.readUTF().equals("MODEL")) {
                        out.writeInt(modelCode);
                    } else {
                        Job job = new Job();
                        job.copies = in.readInt();
                        job.polaroidMode = in.readInt();
                        job.data = new byte[in.readInt()];
                        in.readFully(job.data);
                        jobs.add(job);
                        out.writeUTF("OK");
                    }
                    out.flush();
                } finally {
                    socket.close();
                }
            } catch (IOException e) {
                // The server was closed, or a client went away mid-request.
            }
        }
    }

    public void close() throws IOException {
        server.close();
    }
}
