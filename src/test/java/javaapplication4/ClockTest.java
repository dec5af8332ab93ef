/*
 * Starts a Clock with a 5 ms period and a counting listener, and checks that it ticks while
 * started, stays silent once stopped, and ticks again after a restart.
 */
package javaapplication4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ClockTest
{
    @Test
    public void ticksItsListenersUntilStoppedAndAgainAfterARestart() throws Exception
    {
        Clock clock = new Clock();
        clock.period = 5;
        AtomicInteger ticks = new AtomicInteger();
        clock.addListener(ticks::incrementAndGet);

        clock.start();
        Thread.sleep(300);
        clock.stop();
        assertTrue(ticks.get() > 3);

        // The 50 ms pause lets any tick already under way land before the count is frozen for
        // comparison.
        Thread.sleep(50);
        int stopped = ticks.get();
        Thread.sleep(200);
        assertEquals(stopped, ticks.get());

        clock.start();
        Thread.sleep(300);
        clock.stop();
        assertTrue(ticks.get() > stopped + 3);
    }
}
