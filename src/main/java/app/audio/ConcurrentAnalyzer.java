/*
 * Runs each wrapped job's source on a cached thread pool and gathers the finished results into an
 * AttributeStore, keyed by each wrapper's mode. analyze submits every source, then repeatedly
 * polls the PendingTask list until none is still pending. A task that fails or is interrupted is
 * marked done without adding a store entry. compute delegates to analyze so the analyzer can
 * itself run as a PriorityTask.
 */
package app.audio;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ConcurrentAnalyzer extends PriorityTask {

	private ArrayList<AnnotatedSourceWrapper> tracks;
	private ArrayList<PendingTask> pending;

	private ExecutorService executor = Executors.newCachedThreadPool();

	public ConcurrentAnalyzer(Job... jobs) {
		tracks = new ArrayList<>();
		pending = new ArrayList<>();
		for (Job job : jobs) {
			tracks.add(new AnnotatedSourceWrapper(job));
		}
	}

	public AttributeStore analyze() throws Exception {
		AttributeStore store = new AttributeStore();
		// Clearing first means a repeated analyze call waits only on the tasks it submits itself.
		pending.clear();
		for (AnnotatedSourceWrapper w : tracks) {
			Future future = executor.submit(w.getSource());
			pending.add(new PendingTask(future, w.getMode()));
		}

		// Poll until every submitted task has been collected
		while (hasActive(pending)) {
			for (PendingTask task : pending) {
				if (task.isPending() && task.getFuture().isDone()) {
					try {
						store.put(task.getAnalysisType(), task.getFuture().get());
						task.markDone();
					} catch (InterruptedException | ExecutionException e) {
						// Marking a failed task done lets the polling loop end; its mode simply
						// gets no entry in the store.
						task.markDone();
					}
				}
			}
		}
		return store;
	}

	private boolean hasActive(ArrayList<PendingTask> pending) {
		for (PendingTask task : pending) {
			if (task.isPending())
				return true;
		}
		return false;
	}

	@Override
	public Object compute() throws Exception {
		return analyze();
	}

}
