package com.solsadex.game.task;

import com.solsadex.game.event.Event;
import com.solsadex.game.model.Playable;

import java.util.ArrayList;

/**
 * Keeps tasks in order of due time; execute() hands each due task's event to its target once.
 */
public class TaskExecutor implements Executable {

	private static class Task {
		final Playable target;
		final Event event;
		final long time;

		Task(Playable target, Event event, long time) {
			this.target = target;
			this.event = event;
			this.time = time;
		}
	}

	private final ArrayList<Task> tasks = new ArrayList<>();
	private float speed = 1;

	/**
	 * Tasks due at the same time run in the order they were added.
	 */
	@Override
	public synchronized void addTask(Playable target, Event event, long delay) {
		// The delay is scaled by speed and truncated: a delay of 100 at speed 1.5 is due at now +
		// 150.
		Task task = new Task(target, event, System.currentTimeMillis() + (long) (delay * speed));
		int i = tasks.size();
		// Walks back from the end with a strict comparison, so a new task goes after equal times
		// already queued; adding in due order is constant time.
		while (i > 0 && tasks.get(i - 1).time > task.time) {
			i--;
		}
		tasks.add(i, task);
	}

	@Override
	public void execute() {
		long now = System.currentTimeMillis();
		Task task;
		// Each task is taken under the lock but run outside it, so onEvent may call addTask; now
		// is read once, so a task added meanwhile runs only if it is due by that instant.
		while ((task = nextDue(now)) != null) {
			task.target.onEvent(task.event);
		}
	}

	private synchronized Task nextDue(long now) {
		return !tasks.isEmpty() && tasks.get(0).time <= now ? tasks.remove(0) : null;
	}

	public float getSpeed() {
		return speed;
	}
}
