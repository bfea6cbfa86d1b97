// Stand-in for the maker's com.devuni.light.NotificationData library class, written from this app's calls.
package com.devuni.light;

/**
 * The "light is on" notification a lit torch shows. id is the app's API action (package + ".API"):
 * tapping the notification sends it, asking the app to switch the light off. It is also the
 * notification's tag.
 */
public final class NotificationData
{
	final String id;
	final int smallIcon;
	final String title;
	final String text;

	public NotificationData(String id, int smallIcon, String title, String text)
	{
		this.id = id;
		this.smallIcon = smallIcon;
		this.title = title;
		this.text = text;
	}
}
