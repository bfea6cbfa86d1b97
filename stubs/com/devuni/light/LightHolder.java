// Stand-in for the maker's com.devuni.light.LightHolder library class, written from this app's calls.
package com.devuni.light;

/**
 * What LightManager knows of the torch. mode and light are null on a device without a camera
 * flash; external is true while another app has the camera, so the torch cannot be lit.
 */
public final class LightHolder
{
	public TorchMode mode;
	public LightInfo light;
	public boolean external;
}
