/*
 * Constant ad settings: four String keys set to null and two ProviderKey arrays whose entries pair
 * an int with a string id, three in the primary list and two in the secondary.
 */
package org.solbetro.flashlight;

import com.devuni.ads.ProviderKey;

public final class AdKeys
{
	
	public static final String	appKey						= null;
	public static final String	appSecret					= null;
	public static final String	PRIMARY_KEY					= null;
	public static final String	SECONDARY_KEY				= null;
	
	public static final ProviderKey[]	primaryAdKeys		= { 
		new ProviderKey(3, "45303847464535504e4c36535a564643"),
		new ProviderKey(1, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"),
		new ProviderKey(2, "YOUR_AIRPUSH_APP_ID")
	};
	
	public static final ProviderKey[]	secondaryAdKeys		= {
		new ProviderKey(3, "45303847464535504e4c36535a564643"),
		new ProviderKey(1, "ca-mb-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
	};
	
}
