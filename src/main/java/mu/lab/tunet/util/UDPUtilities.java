/*
 * Sends one UDP datagram and waits for one reply on a worker thread, bounded by an absolute
 * System.nanoTime deadline. sendRequest turns the remaining time into both a join timeout and the
 * worker's socket timeout. It then rethrows the worker's stored error or returns its buffer.
 */
package mu.lab.tunet.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import logging.Logger;

public class UDPUtilities {

    final static String LogTag = UDPUtilities.class.getName();

    /**
     * Only the first requestLen bytes of request are sent, and the reply buffer holds responseLen
     * bytes; a deadline already passed fails before any socket is opened.
     */
    public static byte[] sendRequest(InetAddress serverAddress, int serverPort,
                                     byte[] request, int requestLen, int responseLen, long deadline_nanos) throws UDPCommunicationError {
        long current;
        if ((current = System.nanoTime()) >= deadline_nanos){
            throw new UDPCommunicationError(serverAddress, serverPort,
                    "UDP request start too late");
        }
        // E.g. 750,000,400 ns left gives msecs 750 and nanos 400; msecs alone also becomes the
        // worker's socket timeout.
        long msecs = (deadline_nanos - current) / 1000000L;
        int nanos = (int)((deadline_nanos - current) % 1000000L);

        UDPWorker worker = new UDPWorker(serverAddress, serverPort, request, requestLen, responseLen, msecs);

        Thread t = new Thread(worker, "UDP worker");
        t.start();

        // send UDP request and receive response here

        try {
            t.join(msecs, nanos);
            if (t.isAlive()) {
                // A blocking DatagramSocket.receive does not respond to interrupt; the worker's
                // socket timeout ends it.
                t.interrupt();
                throw new UDPCommunicationError(serverAddress, serverPort,
                                                "UDP request timeout, no interrupt.");
            }
        } catch (InterruptedException e) {
            // The calling thread was interrupted while waiting; this is reported as a timeout too.
            throw new UDPCommunicationError(serverAddress, serverPort,
                                            "UDP request timeout, interrupted.");
        }

        // Worker failures are stored in its field and rethrown on this thread; join makes that
        // field visible here.
        UDPCommunicationError e = worker.getError();
        if (e != null){
            Logger.d(LogTag, String.format("HTTP request to %s failed with error:%n%s",
                                           serverAddress.getHostAddress()+":"+serverPort, e));
            throw e;
        }

        return worker.getResponse();
    }

    /**
     * Does a single send and receive on a fresh socket that times out with the caller's deadline
     * and is closed after; the caller reads the fields after join.
     */
    static class UDPWorker implements Runnable {
        protected final InetAddress serverAddress;
        protected final int serverPort;

        /**
         * Request bytes, lengths and the socket timeout are fixed at construction; response and
         * error are written by run and read after join.
         */
        protected byte[] data;
        protected int requestLen;
        protected int responseLen;
        protected long timeoutMillis;

        protected byte[] response = null;
        protected UDPCommunicationError error = null;

        public UDPWorker(InetAddress serverAddress,
                         int serverPort,
                         byte[] data,
                         int requestLen,
                         int responseLen,
                         long timeoutMillis) {
            this.serverAddress = serverAddress;
            this.serverPort = serverPort;
            this.data = data;
            this.requestLen = requestLen;
            this.responseLen = responseLen;
            this.timeoutMillis = timeoutMillis;
        }

        public byte[] getResponse() {
            return response;
        }

        public UDPCommunicationError getError() {
            return error;
        }

        @Override
        public void run() {
            DatagramSocket ds = null;
            try {
                ds = new DatagramSocket();
                // 0 would wait forever
                ds.setSoTimeout((int) Math.max(1, timeoutMillis));
                DatagramPacket dp = new DatagramPacket(data, requestLen, serverAddress, serverPort);
                ds.send(dp);
                Logger.info(UDPUtilities.LogTag, "UDP request packet sent.");

                // The receive buffer is sized to responseLen; DatagramSocket cuts a longer
                // datagram to that size.
                response = new byte[responseLen];
                DatagramPacket rp = new DatagramPacket(response, responseLen);
                ds.receive(rp);
                Logger.info(UDPUtilities.LogTag, "UDP response packet received");
                response = rp.getData();
            } catch (IOException e) {
                // Any I/O failure, including a receive timeout (SocketTimeoutException is an
                // IOException), becomes the stored error.
                error = new UDPCommunicationError(serverAddress, serverPort, e);
            } finally {
                // Closing in finally means each call releases its socket whether the exchange
                // succeeded or failed.
                if (ds != null) {
                    ds.close();
                }
            }
        }
    }
}
