/*
 * Runs a thread that keeps measuring the milliseconds since start and calls the clock's shout
 * whenever that count is a new multiple of clock.period, looping while clock.run is true.
 */
package javaapplication4;

public class TimeChecker implements Runnable
{
    Thread thread;
    long last;
    long first;
    long elapsed;
    long lastFound;

    Clock clock;

    public TimeChecker(Clock c)
    {
	clock = c;
    }


    public void run()
    {
	while(clock.run)
	{
	    elapsed = System.currentTimeMillis() - last;

	    // lastFound blocks repeated calls within the same millisecond. Elapsed 0 never fires,
	    // because lastFound also starts at 0.
	    if(elapsed%clock.period == 0 && elapsed != lastFound)
	    {
		clock.shout();
		lastFound = elapsed;
	    }
	}
    }


    public void start()
    {
	if(thread == null)
	{
	    last = System.currentTimeMillis();
	    thread = new Thread(this);
	    thread.start();
	}
    }


    public void stop()
    {
	if(thread != null)
	{
	    thread = null;
	}
    }
}
