package tv.bellalia;

import java.util.Random;

class TaskCombineFramesToMovie$MyRandom extends Random
{
	final TaskCombineFramesToMovie task;

	public TaskCombineFramesToMovie$MyRandom(final TaskCombineFramesToMovie task, final long seed) {
		super(seed);
		this.task = task;
	}
	
	/**
	 * Returns 0 for a zero or negative bound, where Random.nextInt would throw.
	 */
	@Override
	public int nextInt(final int bound) {
    	int nextInt = 0;
        if (bound > 0) {
            nextInt = super.nextInt(bound);
        }
        return nextInt;
    }
}
