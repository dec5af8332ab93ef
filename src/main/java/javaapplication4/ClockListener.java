package javaapplication4;

/**
 * Told by Clock at every tick.
 */
public interface ClockListener
{
    public void clockAction();
}
