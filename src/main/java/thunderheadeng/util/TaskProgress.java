package thunderheadeng.util;

/**
 * The progress of a long piece of work, shared between the worker, which advances it and checks
 * for cancellation, and whoever shows it or cancels it.
 */
public class TaskProgress {
	private volatile int d_total;
	private volatile int d_done;
	private volatile boolean d_canceled;

	public void setTotal(int total) {
		d_total = total;
	}

	public void advance(int amount) {
		d_done += amount;
	}

	/** @return the done fraction of the total, between 0 and 1; 0 while there is no total */
	public double getFraction() {
		return d_total <= 0 ? 0 : Math.min(1.0, (double) d_done / d_total);
	}

	public void cancel() {
		d_canceled = true;
	}

	public boolean isCanceled() {
		return d_canceled;
	}
}
