// Stand-in for the netroid HTTP library, written for this project.
package cn.duowan.mobile.netroid;

/** Fixed start timeout, a number of retries, timeout growth per retry. */
public class DefaultRetryPolicy implements RetryPolicy {
	private int currentTimeoutMs;
	private int currentRetryCount;
	private final int maxNumRetries;
	private final float backoffMultiplier;

	public DefaultRetryPolicy() {
		this(10000, 0, 1f);
	}

	public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
		this.currentTimeoutMs = initialTimeoutMs;
		this.maxNumRetries = maxNumRetries;
		this.backoffMultiplier = backoffMultiplier;
	}

	@Override
	public int getCurrentTimeout() {
		return currentTimeoutMs;
	}

	@Override
	public int getCurrentRetryCount() {
		return currentRetryCount;
	}

	@Override
	public void retry(NetroidError error) throws NetroidError {
		if (currentRetryCount >= maxNumRetries) throw error;
		currentRetryCount++;
		currentTimeoutMs += (int) (currentTimeoutMs * backoffMultiplier);
	}
}
