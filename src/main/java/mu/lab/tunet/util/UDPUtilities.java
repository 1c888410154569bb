package mu.lab.tunet.util;

import java.net.InetAddress;

import mu.lab.Logger;

public class UDPUtilities {

    final static String LogTag = UDPUtilities.class.getName();

    /**
     * Sends one datagram of requestLen bytes and waits until deadline_nanos (System.nanoTime()
     * scale) for one reply of at most responseLen bytes. A lost packet is not retried; it ends as
     * a timeout.
     */
    public static byte[] sendRequest(InetAddress serverAddress, int serverPort,
                                     byte[] request, int requestLen, int responseLen, long deadline_nanos) {
        long current;
        if ((current = System.nanoTime()) >= deadline_nanos){
            throw new UDPCommunicationError(serverAddress, serverPort,
                    "UDP request start too late");
        }
        // Same split as for HTTP: 1,200,000,050 ns remaining gives join(1200, 50).
        long msecs = (deadline_nanos - current) / 1000000L;
        int nanos = (int)((deadline_nanos - current) % 1000000L);

        UDPWorker worker = new UDPWorker(serverAddress, serverPort, request, requestLen, responseLen);

        Thread t = new Thread(worker, "UDP worker");
        t.start();

        // send UDP request and receive response here

        try {
            t.join(msecs, nanos);
            if (t.isAlive()) {
                // A blocking DatagramSocket.receive does not respond to interrupt, so the worker
                // may stay blocked after this.
                t.interrupt();
                throw new UDPCommunicationError(serverAddress, serverPort,
                                                "UDP request timeout, no interrupt.");
            }
        } catch (InterruptedException e) {
            throw new UDPCommunicationError(serverAddress, serverPort,
                                            "UDP request timeout, interrupted.");
        }

        UDPCommunicationError e = worker.getError();
        if (e != null){
            Logger.d(LogTag, String.format("HTTP request to %s failed with error:%n%s",
                                           serverAddress.getHostAddress()+":"+serverPort, e));
            throw e;
        }

        return worker.getResponse();
    }
}
