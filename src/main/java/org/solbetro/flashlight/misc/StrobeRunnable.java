/*
 * Defers one flash switch to the handler queue, calling the controller's applyFlash when it runs.
 */
package org.solbetro.flashlight.misc;

final class StrobeRunnable implements Runnable
	{
	final StrobeController owner;
	final boolean flashOn;

	StrobeRunnable(final StrobeController controller, final boolean flash)
		{
		owner = controller;
		flashOn = flash;
		}

	@Override
	public void run()
		{
		owner.applyFlash(flashOn);
		}
	}
