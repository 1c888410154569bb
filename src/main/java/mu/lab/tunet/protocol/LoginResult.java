/*
 * Turns the text of a login reply into one of the result constants, each pairing an integer code
 * with a marker string looked for in that text. responseToResult tests for success first and then
 * scans every constant in declaration order.
 */
package mu.lab.tunet.protocol;

public enum LoginResult {
  /**
   * 登录成功
   */
  Success(0, "Login is successful."),
  /**
   * IP 已经在线中。
   */
  IpAlreadyOnline(-9, "IP has been online, please logout."),

  /**
   * 等同于E3001
   */
  DataOrTimeLimitExceeded(-14, "E3001"),
  /**
   * 等同于E3002
   */
  PaymentNotMatch(-4, "E3002"),
  /**
   * 等同于E3003
   */
  ControlNotMatch(-22, "E3003"),
  /**
   * 等同于E3004
   */
  BalanceShortage(-23, "E3004"),
  /**
   * 等同于E2531
   */
  UserNotExisted(-1, "E2531"),
  /**
   * 等同于E2532
   */
  AuthIntervalTooShort(-21, "E2532"),
  /**
   * 等同于E2533
   */
  AuthTooFrequently(-24, "E2533"),
  /**
   * 等同于E2553
   */
  PasswordError(-2, "E2553"),
  /**
   * 等同于E2601
   */
  NotDedicatedClient(-12, "E2601"),
  /**
   * 等同于E2606
   */
  AccountBlocked(-7, "E2606"),
  /**
   * 等同于E2611
   */
  MacBindingError(-17, "E2611"),
  /**
   * 等同于E2613
   */
  NasPortError(-26, "E2613"),
  /**
   * 等同于E2616
   */
  AccountInArrearage(-6, "E2616"),
  /**
   * 等同于E2620
   */
  SessionLimitExceeded(-11, "E2620"),
  /**
   * 等同于E2806
   */
  NoFittingProduct(-28, "E2806"),
  /**
   * 等同于E2807
   */
  NoFittingPayment(-29, "E2807"),
  /**
   * 等同于E2808
   */
  NoFittingControl(-30, "E2808"),
  /**
   * 等同于E2833
   */
  IpAbnormal(-16, "E2833"),
  /**
   * 等同于E2840
   */
  IpLimited(-20, "E2840"),
  /**
   * 等同于E2841
   */
  IpBindingError(-31, "E2841"),
  /**
   * 等同于E2842
   */
  NoAuthNeeded(-5, "E2842"),
  /**
   * 等同于E2843
   */
  IpNotInTable(-32, "E2843"),
  /**
   * 等同于E2844
   */
  IpInBlackList(-33, "E2844"),
  /**
   * 第三方认证失败
   */
  ThirdPartyAuthFailure(-34, "E2901");


  /**
   * Numeric code paired with each constant; responseToResult matches only on str, not on this
   * value.
   */
  int value;

  /**
   * Marker searched for as a substring of the reply text.
   */
  String str;

  LoginResult(int value, String str) {
    this.value = value;
    this.str = str;
  }

  public static LoginResult responseToResult(String result) throws UnexpectedResponseError {
    // Success is recognised either by its exact text or by a "login_ok" prefix, before any marker
    // scan.
    if (result.equals("Login is successful.") || result.startsWith("login_ok")) {
      return Success;
    } else {
      // The first constant in declaration order whose marker occurs anywhere in the reply wins;
      // for example, a reply containing "E2620" returns SessionLimitExceeded.
      for (LoginResult r : LoginResult.values()) {
        if (r.str != null && result.contains(r.str)) {
          return r;
        }
      }
      // A reply containing no known marker is treated as a protocol error rather than mapped to a
      // default result.
      throw new UnexpectedResponseError("TUNetLogin", result);
    }
  }
}
