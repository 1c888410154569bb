package mu.lab.thulib.learndb;

public enum ReplyStatus
{
	/**
	 * The ordinal is stored as homeworkStatus.
	 */
	NOT_DONE_NOT_REPLY, DONE_NOT_REPLY, DONE_REPLY;
}
