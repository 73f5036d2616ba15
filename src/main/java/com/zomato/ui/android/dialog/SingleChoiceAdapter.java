/*
 * An ArrayAdapter that shows each string as a row holding a radio button and tracks one checked
 * index. Tapping a row stores its position as the checked index, calls notifyDataSetChanged so the
 * visible rows are redrawn against it, and then informs the optional listener. From API 22 the
 * radio buttons are tinted with a green checked and light grey unchecked color.
 */
package com.zomato.ui.android.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.AppResources;
import com.zomato.ui.android.TextViews.ZTextView;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceAdapter extends ArrayAdapter<String>
{
    Context context;
    int itemLayoutRes;
    ArrayList<String> items;
    /**
     * -1 means no selection; while it is -1, getView leaves each radio button's checked state as
     * it is.
     */
    int checkedIndex = -1;
    /**
     * ColorStateList uses the first state set that matches, so checked gives green, unchecked
     * gives light grey, and the empty set is the white fallback.
     */
    final ColorStateList tintColors = new ColorStateList
            (
                    new int[][]{
                            new int[]{android.R.attr.state_checked},
                            new int[]{-android.R.attr.state_checked},
                            new int[]{}
                    },
                    new int[]{
                            ResourceUtils.getColor2(AppResources.ColorRes.color_material_green),
                            ResourceUtils.getColor2(AppResources.ColorRes.color_light_grey),
                            ResourceUtils.getColor2(AppResources.ColorRes.color_white)
                    }
            );
    OnChoiceSelectedListener listener;

    public SingleChoiceAdapter(Context context, int textViewResourceId, List<String> objects, int checkedIndex)
    {
        super(context, textViewResourceId, objects);
        this.context = context;
        itemLayoutRes = textViewResourceId;
        // The cast requires the list to be an ArrayList; another List type throws
        // ClassCastException here.
        items = (ArrayList<String>) objects;
        this.checkedIndex = checkedIndex;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Recycled rows are reused, and only missing ones are inflated.
        if (convertView == null)
        {
            LayoutInflater layoutInflater;
            layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(AppResources.LayoutRes.single_choice_radio_button, null);
        }

        final AppCompatRadioButton radioButton = (AppCompatRadioButton) convertView.findViewById(AppResources.IdRes.radiobutton);
        // With the radio button made non-focusable and non-clickable, taps reach the row's click
        // listener, and the checked state changes only through checkedIndex.
        radioButton.setFocusable(false);
        radioButton.setClickable(false);
        radioButton.setFocusableInTouchMode(false);

        ZTextView textView = (ZTextView) convertView.findViewById(AppResources.IdRes.text_view);
        textView.setText(items.get(position));

        // The row's position is stored as its tag so the click handler can read which row was
        // tapped.
        convertView.setTag(position);

        // setButtonTintList exists from API 21; the strict comparison applies it from API 22
        // upward.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            radioButton.setButtonTintList(tintColors);

        if (checkedIndex != -1)
        {
            radioButton.setChecked(position == checkedIndex);
        }

        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping the third row sets checkedIndex to 2, and the redraw then checks row 2
                // and unchecks every other visible row.
                int view_position = (int)v.getTag();
                checkedIndex = view_position;

                SingleChoiceAdapter.this.notifyDataSetChanged();
                if(listener != null)
                    listener.onChoiceSelected(v, position);
            }
        });

       return convertView;
    }

    public void setOnChoiceSelectedListener(OnChoiceSelectedListener listener)
    {
        this.listener = listener;
    }

    public interface OnChoiceSelectedListener
    {
        public void onChoiceSelected(View itemView, int itemPosition);
    }
}
