package schedulers;

import io.reactivex.Scheduler;

/**
 * The threads that presenters subscribe on and observe on.
 */
public interface SchedulerProvider {

    Scheduler io();

    Scheduler ui();
}
