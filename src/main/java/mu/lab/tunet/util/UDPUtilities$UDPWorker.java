package mu.lab.tunet.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import mu.lab.Logger;

/**
 * Does a single send and receive on a fresh socket with no socket timeout; the caller reads the
 * fields after join.
 */
class UDPWorker implements Runnable {
        protected final InetAddress serverAddress;
        protected final int serverPort;

        protected byte[] data;
        protected int requestLen;
        protected int responseLen;

        protected byte[] response = null;
        protected UDPCommunicationError error = null;

        public UDPWorker(InetAddress serverAddress,
                         int serverPort,
                         byte[] data,
                         int requestLen,
                         int responseLen) {
            this.serverAddress = serverAddress;
            this.serverPort = serverPort;
            this.data = data;
            this.requestLen = requestLen;
            this.responseLen = responseLen;
        }

        public byte[] getResponse() {
            return response;
        }

        public UDPCommunicationError getError() {
            return error;
        }

        @Override
        public void run() {
            try {
                DatagramSocket ds = new DatagramSocket();
                DatagramPacket dp = new DatagramPacket(data, requestLen, serverAddress, serverPort);
                ds.send(dp);
                Logger.info(UDPUtilities.LogTag, "UDP request packet sent.");

                // The buffer is sized responseLen, and a longer datagram is truncated to fit.
                response = new byte[responseLen];
                DatagramPacket rp = new DatagramPacket(response, responseLen);
                ds.receive(rp);
                Logger.info(UDPUtilities.LogTag, "UDP response packet received");
                // getData returns the whole buffer, so the result always has responseLen bytes;
                // after a shorter reply the unused tail stays zero.
                response = rp.getData();
            } catch (IOException e) {
                error = new UDPCommunicationError(serverAddress, serverPort, e);
            }
        }
    }
