/*
 * Schedules two DelayedTasks on the TaskScheduler singleton, one already past and one a minute
 * ahead. It then advances Robolectric's main looper to see which task ran and when; each task
 * appends its key to the list when it runs.
 */
package eu.jalnovan.mobile.c.scheduling;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TaskScheduler's rule for tasks already due. */
@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {

    /** An overdue task never runs; a future one runs at its time with its key. */
    @Test
    public void overdueTasksAreDropped() {
        List<String> ran = new ArrayList<>();
        long now = System.currentTimeMillis();
        TaskScheduler.getInstance().schedule(new DelayedTask(now - 1000, ran::add, "overdue"));
        TaskScheduler.getInstance().schedule(new DelayedTask(now + 60000, ran::add, "due"));
        // After 30 s neither task has run: the overdue one was dropped rather than run at once,
        // and the other is not yet due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(Collections.emptyList(), ran);
        // Another 31 s brings the total to 61 s, past the 60 s delay, so only "due" has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(Collections.singletonList("due"), ran);
    }
}
