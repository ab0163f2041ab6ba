// Stand-in for the netroid HTTP library, written for this project.
package cn.duowan.mobile.netroid;

/** Timeout of the next attempt and whether a timed-out request is tried again. */
public interface RetryPolicy {
	int getCurrentTimeout();

	int getCurrentRetryCount();

	/** Prepares the next attempt, or rethrows the error when no attempt is left. */
	void retry(NetroidError error) throws NetroidError;
}
