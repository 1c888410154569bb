/*
 * Checks two gateway helpers on their own. LoginResult.responseToResult must map a known error
 * reply to PasswordError and throw UnexpectedResponseError for text it does not recognise.
 * UDPUtilities.sendRequest must fail with UDPCommunicationError when nobody answers, and no thread
 * named "UDP worker" may outlive it.
 */
package mu.lab.tunet.protocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramSocket;
import java.net.InetAddress;

import mu.lab.tunet.util.UDPCommunicationError;
import mu.lab.tunet.util.UDPUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class GatewayAnswersTest {

    @Test
    public void loginResults() throws Exception {
        assertEquals(LoginResult.PasswordError, LoginResult.responseToResult("login_error#E2553: Password is error."));
        try {
            LoginResult.responseToResult("Service unavailable");
            fail();
        } catch (UnexpectedResponseError expected) {
        }
    }

    @Test
    public void anUnansweredChallengeTimesOutAndItsWorkerEnds() throws Exception {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        try (DatagramSocket silent = new DatagramSocket(0, local)) {
            try {
                // The socket is bound but never read, so no reply can come. The last argument is
                // an absolute System.nanoTime deadline 200000000 ns (0.2 s) from now, so the
                // request ends by timing out.
                UDPUtilities.sendRequest(local, silent.getLocalPort(), new byte[56], 56, 64, System.nanoTime() + 200000000L);
                fail();
            } catch (UDPCommunicationError expected) {
            }
            // 500 ms is well past the 0.2 s deadline, which gives the worker time to end before
            // every live thread's name is checked.
            Thread.sleep(500);
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                assertNotEquals("UDP worker", thread.getName());
            }
        }
    }
}
