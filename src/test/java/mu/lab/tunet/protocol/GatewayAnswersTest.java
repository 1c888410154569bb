package mu.lab.tunet.protocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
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
}
