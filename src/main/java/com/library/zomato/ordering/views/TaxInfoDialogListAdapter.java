/*
 * Binds a list of order items to rows of the cost-snippet layout, each row showing an item's
 * display cost next to its name. Rows are reused: a ViewHolder is created once per inflated view
 * and stored as its tag.
 */
package com.library.zomato.ordering.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.OrderItem;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.TextViews.ZTextView;

import java.util.ArrayList;

public class TaxInfoDialogListAdapter extends ArrayAdapter<OrderItem> {
	private Context mContext;
    private ArrayList<OrderItem> objects;
    private ViewHolder holder;

    private class ViewHolder {
        
    	private View costContainer;
		private ZTextView tvCost;
		private ZTextView tvCostText;

    	public ViewHolder(View convertView) {
    		this.costContainer = convertView;
    		this.tvCost = (ZTextView) convertView.findViewById(R.id.cost);
            this.tvCostText = (ZTextView) convertView.findViewById(R.id.cost_text);
            convertView.setPadding(0, ResourceUtils.getDimensionPixelSize2(R.dimen.padding_small), 0, 0);
		}
		
    }

	public TaxInfoDialogListAdapter(Context context, ArrayList<OrderItem> objects) {

		super(context, R.layout.zpayments_cost_snippet, objects);
		mContext = context;
        // Keeps a separate copy sized to the input, while getView reads rows through getItem,
        // which serves the list passed to super.
        this.objects = new ArrayList<OrderItem>(objects.size());
        this.objects.addAll(objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Padding is set in the ViewHolder constructor, so only newly inflated rows get it, and
		// recycled rows keep it.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.zpayments_cost_snippet, null);
			holder = new ViewHolder(convertView);
	        convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		
		OrderItem orderItem = getItem(position);
		// For a null item the row's texts are not reset, so a recycled view keeps the previous
		// row's cost and name.
		if (orderItem != null) {
			holder.tvCost.setText(orderItem.getDisplay_cost());			
			holder.tvCostText.setText(orderItem.getItem_name());
		}
        

		return convertView;
	}

}
