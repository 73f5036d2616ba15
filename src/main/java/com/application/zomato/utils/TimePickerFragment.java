/*
 * Shows a time picker whose minute column moves in 15-minute steps and forwards the picked time to
 * SearchResultsActivity. StepTimePickerDialog gives the base dialog a step index instead of
 * minutes, relabels the minute spinner 00/15/30/45 once attached, and multiplies the index back by
 * 15 on confirm. The fragment builds the dialog from its arguments, and resultEnabled and fromHome
 * decide whether the result is delivered. The static helpers round a free minute value onto the
 * step grid.
 */
package com.application.zomato.utils;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.application.zomato.R;
import com.application.zomato.search.SearchResultsActivity;
import com.zomato.logging.CrashReporter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TimePickerFragment extends DialogFragment
{
    public class StepTimePickerDialog extends TimePickerDialog
    {

        private TimePicker timePicker;
        private final android.app.TimePickerDialog.OnTimeSetListener listener;
        private final int hour;
        private final int minute;
        /**
         * True only after the minute spinner was relabelled. It tells onClick whether the picker
         * holds step indices or real minutes.
         */
        private boolean stepped;

        public void onAttachedToWindow()
        {
            super.onAttachedToWindow();
            try
            {
                // Limit the minute spinner to quarter-hour steps
                Class class1 = Class.forName("com.android.internal.R$id");
                // The views are found by reflection on the platform's internal id class, and any
                // failure on that path lands in the catch below.
                timePicker = (TimePicker)findViewById(class1.getField("timePicker").getInt(null));
                Field field = class1.getField("minute");
                NumberPicker numberpicker = (NumberPicker)timePicker.findViewById(field.getInt(null));
                numberpicker.setMinValue(0);
                numberpicker.setOnLongPressUpdateInterval(100L);
                // Range 0..3 with the labels below, so value 2 shows as 30.
                numberpicker.setMaxValue(3);
                List list = new ArrayList();
                for(int i = 0; i < 60;)
                {
                    list.add(String.format("%02d", new Object[] {
                        Integer.valueOf(i)
                    }));
                    i += 15;
                }

                numberpicker.setDisplayedValues((String[])list.toArray(new String[0]));
                stepped = true;
            }
            catch(Exception e)
            {
                CrashReporter.logException(e);
                // Without quarter-hour steps the picker shows and reports plain minutes
                updateTime(hour, minute);
            }
        }

        /**
         * Reports the time to the listener directly, turning a step index back into minutes, so
         * index 3 gives 45. It falls back to the base behaviour when the listener or the picker is
         * missing, for example when onAttachedToWindow never found the picker.
         */
        public void onClick(DialogInterface dialoginterface, int i)
        {
            if(listener != null && timePicker != null)
            {
                timePicker.clearFocus();
                android.app.TimePickerDialog.OnTimeSetListener ontimesetlistener = listener;
                TimePicker timepicker = timePicker;
                int j = timePicker.getCurrentHour();
                i = timePicker.getCurrentMinute().intValue();
                ontimesetlistener.onTimeSet(timepicker, j, stepped ? i * 15 : i);
                return;
            } else
            {
                super.onClick(dialoginterface, i);
                return;
            }
        }

        /**
         * Replaces the base handler and only resets the fixed title.
         */
        public void onTimeChanged(TimePicker timepicker, int i, int j)
        {
            dialog.setTitle(R.string.FILTER_OPEN_AT);
        }

        protected void onStop()
        {
        }

        public StepTimePickerDialog(Context context, int i, android.app.TimePickerDialog.OnTimeSetListener ontimesetlistener, int j, int k, boolean flag)
        {
            // The base dialog gets the step index k / 15, so 30 becomes 2. A k that is not a
            // multiple of 15 loses its remainder, so 40 comes back as 30.
            super(context, i, ontimesetlistener, j, k / 15, flag);
            listener = ontimesetlistener;
            hour = j;
            minute = k;
        }
    }


    StepTimePickerDialog dialog;
    private android.app.TimePickerDialog.OnTimeSetListener timeSetListener;
    private boolean enabled;
    /**
     * Starts true and is cleared by the Cancel button, so any later onTimeSet delivers nothing.
     */
    private boolean resultEnabled;
    /**
     * Read from the arguments; results reach SearchResultsActivity only when it is false.
     */
    private boolean fromHome;

    public TimePickerFragment()
    {
        enabled = false;
        resultEnabled = true;
        fromHome = true;
        timeSetListener = new android.app.TimePickerDialog.OnTimeSetListener() {

            public void onTimeSet(TimePicker timepicker, int i, int j)
            {
                dialog.setTitle(R.string.FILTER_OPEN_AT);
                if(resultEnabled)
                {
                    if(!fromHome && getActivity() instanceof SearchResultsActivity)
                    {
                        ((SearchResultsActivity)getActivity()).onOpenAtTimeSet(i, j);
                        resultEnabled = true;
                    }
                }
            }
        };
    }

    /**
     * Gives the hour to show once minute j is snapped. Minutes 46 to 59 round past the hour, so
     * the hour advances and wraps 23 to 0: (10, 50) gives 11, (23, 50) gives 0, and (10, 60) stays
     * 10.
     */
    public static int advanceHourIfLate(int i, int j)
    {
        if(j <= 45 || j == 60)
            return i;
        if(i != 23)
            return i + 1;
        return 0;
    }

    /**
     * Rounds up to the next multiple of 15 and wraps 60 to 0, matching advanceHourIfLate: 7 gives
     * 15, 50 gives 0 and 45 stays 45. An input of exactly 60 becomes 45.
     */
    public static int snapMinuteToStep(int i)
    {
        if(i % 15 == 0)
        {
            if(i == 60)
                i = 45;
        } else
        {
            i += 15 - i % 15;
            if(i == 60)
                i = 0;
        }
        return i;
    }

    public Dialog onCreateDialog(Bundle bundle)
    {
        // The arguments must carry hour, minute and fromHome; they replace the Bundle passed in.
        bundle = getArguments();
        int i = bundle.getInt("hour");
        int j = bundle.getInt("minute");
        fromHome = bundle.getBoolean("fromHome");
        dialog = new StepTimePickerDialog(getActivity(), 2, timeSetListener, i, j, DateFormat.is24HourFormat(getActivity()));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setTitle(R.string.FILTER_OPEN_AT);
        // -2 is DialogInterface.BUTTON_NEGATIVE. The click only disables delivery; the dialog
        // still closes.
        dialog.setButton(-2, getString(R.string.dialog_cancel), new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialoginterface, int k)
            {
                resultEnabled = false;
            }

        });
        return dialog;
    }
}
