/*
 * Classifies a usereg login reply by prefix. Constants are checked in declaration order, so the
 * first whose text starts the reply wins, and UnexpectedResponseError is thrown when none matches.
 */
package mu.lab.tunet.protocol;

enum UseregLoginResult {

	Success(0, "ok"),
	UserNotExisted(1, "用户不存在"),
	PasswordError(2, "密码错误");
	
	String str;
	int value;
	private UseregLoginResult(int value, String str) {
		this.value = value;
		this.str = str;
	}
	
	public static UseregLoginResult responseToResult(String response) throws UnexpectedResponseError {
		for (UseregLoginResult result : UseregLoginResult.values()) {
			if (response.startsWith(result.str))
				return result;
		}
		
		throw new UnexpectedResponseError("useregLogin", response);
	}
}
