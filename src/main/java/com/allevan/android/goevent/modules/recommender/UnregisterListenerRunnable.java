/*
 * Removes the welcome fragment from GOFacebook's user listeners. onUserConnected posts it, so the
 * removal runs after that callback returns rather than inside it.
 */
package com.allevan.android.goevent.modules.recommender;

import com.allevan.android.goevent.goframework.facebook.GOFacebook;

class UnregisterListenerRunnable implements Runnable
{
	final MusicRecommenderWelcomeFragment fragment;
	final GOFacebook facebook;
	
	UnregisterListenerRunnable(MusicRecommenderWelcomeFragment fragment, GOFacebook facebook)
	{
		this.fragment = fragment;
		this.facebook = facebook;
	}
	
	@Override
	public void run()
	{
		facebook.unregisterUserListener(fragment);
	}
}
