/*
 * Maps drawable names to fixed int resource ids as compile-time constants. Java inlines the values
 * into every class that uses them, so a changed value takes effect only after those classes are
 * recompiled. The 41 ids run from 0x7f020000 to 0x7f020028 in name order, each one above the last.
 */
package org.solbetro.flashlight;

public final class DrawableIds
{
	/**
	 * arrow takes entry 0, and the entry part rises by one per line with no gaps up to
	 * widget_bg_pressed at 0x28, which is 40.
	 */
	public static final int	arrow					= 0x7f020000;
	public static final int	battery_icon			= 0x7f020001;
	public static final int	bg						= 0x7f020002;
	public static final int	brightness_icon			= 0x7f020003;
	public static final int	but_not					= 0x7f020004;
	public static final int	but_not_bg				= 0x7f020005;
	public static final int	but_settings			= 0x7f020006;
	public static final int	but_white				= 0x7f020007;
	public static final int	but_white_active		= 0x7f020008;
	public static final int	c_icon					= 0x7f020009;
	/**
	 * Ids follow the Android resource id layout: 0x7f02000a splits into package byte 0x7f, type
	 * byte 0x02 and entry 0x000a, so ic_launcher is entry 10 of this type.
	 */
	public static final int	ic_launcher				= 0x7f02000a;
	public static final int	led_icon				= 0x7f02000b;
	public static final int	list_bg					= 0x7f02000c;
	public static final int	list_bg_focused			= 0x7f02000d;
	public static final int	list_bg_item			= 0x7f02000e;
	public static final int	list_bg_none			= 0x7f02000f;
	public static final int	list_bg_pressed			= 0x7f020010;
	public static final int	mc_icon					= 0x7f020011;
	public static final int	more_icon				= 0x7f020012;
	public static final int	not_bat_bg				= 0x7f020013;
	public static final int	not_bat_bg_crit			= 0x7f020014;
	public static final int	not_bat_bg_ok			= 0x7f020015;
	public static final int	not_bat_bg_warn			= 0x7f020016;
	public static final int	not_empty				= 0x7f020017;
	public static final int	notification			= 0x7f020018;
	public static final int	notification_gingerbread=0x7f020019;
	public static final int	notification_honeycomb	= 0x7f02001a;
	public static final int	screen_icon				= 0x7f02001b;
	public static final int	set_dark_bg				= 0x7f02001c;
	public static final int	set_light_bg			= 0x7f02001d;
	public static final int	set_line_dark			= 0x7f02001e;
	public static final int	set_line_light			= 0x7f02001f;
	public static final int	share_icon				= 0x7f020020;
	public static final int	sl_icon					= 0x7f020021;
	public static final int	timer_icon				= 0x7f020022;
	public static final int	tut						= 0x7f020023;
	public static final int	wall_bg					= 0x7f020024;
	public static final int	wall_thumb				= 0x7f020025;
	public static final int	widget_bg				= 0x7f020026;
	public static final int	widget_bg_focused		= 0x7f020027;
	public static final int	widget_bg_pressed		= 0x7f020028;
	
}
