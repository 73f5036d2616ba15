/*
 * Receives the event id, as decimal text, when PhoneCallDialog shows its dialog.
 */
package com.zomato.ui.android.calldialog;

public interface CallEventListener
{
	public void sendEvents(String eventID);
}
