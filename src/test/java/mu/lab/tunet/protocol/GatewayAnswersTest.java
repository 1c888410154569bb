package mu.lab.tunet.protocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mu.lab.tunet.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class GatewayAnswersTest {

    @Test
    public void loginResults() throws Exception {
        assertEquals(LoginResult.Success, LoginResult.responseToResult("Login is successful."));
        assertEquals(LoginResult.Success, LoginResult.responseToResult("login_ok,1234"));
        assertEquals(LoginResult.PasswordError, LoginResult.responseToResult("E2553: Password is error."));
        try {
            LoginResult.responseToResult("Service unavailable");
            fail();
        } catch (UnexpectedResponseError expected) {
        }
    }

    @Test
    public void statusOfOwnOtherAndNoSession() throws Exception {
        Host.wifi(RuntimeEnvironment.getApplication(), "59.66.1.2", "aa:bb:cc:dd:ee:01", "Tsinghua");
        long deadline = System.nanoTime() + 5000000000L;
        assertEquals(LocalDeviceInfo.Status.Offline, LocalDeviceInfo.checkStatus("alice", deadline).getStatus());
        Host.server().open(Host.server().accounts.get("alice"), "59.66.1.2", "00:11:22:33:44:55", "Android");
        LocalDeviceInfo own = LocalDeviceInfo.checkStatus("alice", deadline);
        assertEquals(LocalDeviceInfo.Status.Online, own.getStatus());
        assertEquals("alice", own.getOnlineUser());
        assertEquals(LocalDeviceInfo.Status.Hitchhiking, LocalDeviceInfo.checkStatus("bob", deadline).getStatus());
    }
}
