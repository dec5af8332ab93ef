package javaapplication4;

import java.util.Vector;

/**
 * Ticks every period ms while started. TimeChecker runs the ticks on its own thread while run is
 * true, and each tick calls clockAction() on every listener added.
 */
public class Clock
{
    volatile boolean run = false;
    volatile int period;

    Vector listeners = new Vector();
    TimeChecker checker = new TimeChecker(this);

    public void addListener(ClockListener l)
    {
	listeners.add(l);
    }

    public void start()
    {
	run = true;
	checker.start();
    }

    public void stop()
    {
	run = false;
	checker.stop();
    }

    public void shout()
    {
	for(int i=0; i<listeners.size(); i++)((ClockListener)listeners.get(i)).clockAction();
    }
}
