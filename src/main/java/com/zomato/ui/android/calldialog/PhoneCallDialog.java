/*
 * Shows a single-choice dialog of up to three phone numbers split from one delimited string, and
 * dials the one the user picks. show() runs only when a listener is set and the host fragment or
 * activity is alive. It then parses the numbers, builds and centers the dialog, and reports the
 * event id. The tapped row index lives in a field that the button callback reads to build an
 * ACTION_CALL intent.
 */
package com.zomato.ui.android.calldialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.WindowManager;

import com.zomato.core.utils.ActivityUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.AppResources;
import com.zomato.ui.android.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class PhoneCallDialog
{
	private Activity activity;
	private Fragment fragment;
	private String phoneNumber;
	private Intent callIntent;
	private int selectedIndex = 0;
	private CallEventListener listener; 
	private int eventId; 
	private ArrayList<String> options;
	/**
	 * StringTokenizer treats each character as its own delimiter, so ",;" splits on either a comma
	 * or a semicolon.
	 */
	private String separator = ":";

	public PhoneCallDialog(Activity act, String phoneNum, int eventId)
	{
		init(act, phoneNum, eventId);
	}

	public PhoneCallDialog(Activity act, String phoneNum, int eventId, CallEventListener listener)
	{
		init(act, phoneNum, eventId);
		setListener(listener);
	}

	public PhoneCallDialog(Activity act, String phoneNum, int eventId, String separator)
	{
		init(act, phoneNum, eventId);
		this.separator = separator;
	}

	public PhoneCallDialog(Fragment frag, String phoneNum, int eventId)
	{
		init(frag.getActivity(), phoneNum, eventId);
		this.fragment = frag;
	}

	private void init(Activity act, String phoneNum, int eventId)
	{
		this.activity = act;
		this.phoneNumber = phoneNum;
		this.eventId = eventId;
	}


	public void showWithListener(CallEventListener listener)
	{
		setListener(listener);
		show();
	}

	// offers up to 3 numbers at one time
	public void show()
	{
		// Constructors without a listener leave it null, so show() does nothing until one is
		// supplied, for example through showWithListener.
		if(this.listener != null && canShow())
		{
			options = parseOptions(this.phoneNumber);

			// A raw string of three characters or fewer shows nothing, even if it parses.
			if(this.phoneNumber.length() > 3 && options != null && !options.isEmpty())
			{
				CustomDialog dialog = buildDialog(options);
				if(dialog != null)
				{
					WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
					dialog.getWindow().setAttributes(lp);
					dialog.show();
					if(this.listener != null)
					{
						// Sent only after dialog.show().
						this.listener.sendEvents(Integer.toString(eventId));
					}
				}
			}
		}
	}

	/**
	 * Returns null when the string holds no tokens. Runs of separators yield no empty tokens, but
	 * blank tokens still use up one of the three reads. For example, "111: :222:333" gives the
	 * tokens "111", " ", "222" and "333", and the list becomes ["111", "222"].
	 */
	private ArrayList<String> parseOptions(String phoneNumbersString)
	{
		ArrayList<String> list = null;
		StringTokenizer tokenizer = new StringTokenizer(phoneNumbersString, separator);
		if (tokenizer.hasMoreTokens())
		{
			int numberCount = tokenizer.countTokens();
			list = new ArrayList<>();
			String item;
			int counter = 0;
			while (numberCount > counter && counter < 3)
			{
				counter++;
				item = tokenizer.nextToken();
				if (!StringUtils.isBlank((CharSequence) item) && !StringUtils.isBlank((CharSequence) item.trim()))
					list.add(item.trim());
			}
		}
		return list;
	}

	private CustomDialog buildDialog(final ArrayList<String> list)
	{
		CustomDialog.Builder builder;
		CustomDialog cd = null;

		if(list != null)
		{
			builder = new CustomDialog.Builder(this.activity);
			// Reset so it matches item 0, which is checked by default, when the instance is shown
			// again.
			selectedIndex = 0;
			builder.setPositiveButtonText(ResourceUtils.getString(AppResources.DialogStringIds.dialog_call))
			.setNegativeButtonText(ResourceUtils.getString(AppResources.DialogStringIds.dialog_cancel))
			.setSingleChoiceItems(list, 0, new CustomDialog.OnSingleItemClickListener()
			{

				@Override
				public void onItemSelected(CustomDialog dialog, int which)
				{
					selectedIndex = which;
				}

				@Override
				public void onPositiveButtonClicked(CustomDialog dialog)
				{
					dialog.dismiss();
					// Dials the number at the last tapped row, or row 0 if none was tapped.
					callIntent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse("tel:" + list.get(selectedIndex)));
                    try
                    {
                        // Any Throwable from starting the call activity is logged instead of
                        // propagating.
                        activity.startActivity(callIntent);
                    }
                    catch (Throwable t)
                    {
                        CrashReporter.logException(t);
                    }
				}

				@Override
				public void onNegativeButtonClicked(CustomDialog dialog)
				{
					dialog.dismiss();
				}
			});

			cd = builder.show();
			cd.setCancelable(true);
		}

		return cd;
	}

	private void setListener(CallEventListener listener)
	{
		this.listener = listener;
	}

	private boolean canShow()
	{
		// An attached fragment takes precedence. Otherwise the activity decides; for the fragment
		// constructor, that activity came from getActivity() at construction time.
		if(this.fragment != null && this.fragment.isAdded())
		{
            return ActivityUtils.isFragmentAlive(this.fragment);
		}
		else if(this.activity != null)
		{
			return ActivityUtils.isActivityAlive(this.activity);
		}
		return false;
	}
}
