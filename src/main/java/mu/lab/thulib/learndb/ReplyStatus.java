package mu.lab.thulib.learndb;

public enum ReplyStatus
{
	/**
	 * Ordinals run 0 to 2; setHomeworkReply stores 2 as homeworkStatus.
	 */
	NOT_DONE_NOT_REPLY, DONE_NOT_REPLY, DONE_REPLY;
}
