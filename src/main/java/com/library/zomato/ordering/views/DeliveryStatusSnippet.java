/*
 * Shows a horizontal four-step progress strip for an order; it is sized once when built and
 * recolored from a ZTab. initialize inflates the layout, caches the child views in fields and
 * gives the four step containers one shared width. setTab paints step labels, connector segments
 * and in-between bars green or background color according to the tab's status codes, and swaps two
 * labels for pickup orders. setDeliveredState paints everything green without needing a tab.
 */
package com.library.zomato.ordering.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.ZTab;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.IconFonts.IconFont;
import com.zomato.ui.android.TextViews.ZTextView;

import java.util.ArrayList;
import java.util.Arrays;

public class DeliveryStatusSnippet extends LinearLayout {

  private RelativeLayout statusSentContainer;
  private RelativeLayout statusAcceptedContainer;
  private RelativeLayout statusEnrouteContainer;
  private RelativeLayout statusDeliveredContainer;

  /**
   * Each step has a text label (the ZTextView whose field ends in Icon), an IconFont whose text
   * color marks the step as reached, and connector views on its sides. The accepted step has only
   * a right connector and the delivered step only a left one.
   */
  private ZTextView statusAcceptedIcon;
  private View acceptedRight;
  private IconFont statusAccepted;

  private ZTextView statusConfirmedIcon;
  private View confirmedLeft;
  private View confirmedRight;
  private IconFont statusConfirmed;

  private ZTextView statusEnrouteIcon;
  private View enrouteLeft;
  private View enrouteRight;
  private IconFont statusEnroute;

  private ZTextView statusDeliveredIcon;
  private View deliveredLeft;
  private IconFont statusDelivered;

  /**
   * Used only in initialize, to measure candidate label widths.
   */
  private ZTextView dummyTextView;

  private View viewBetweenSentAndAccepted;
  private View viewBetweenAcceptedAndEnroute;
  private View viewBetweenEnrouteAndDelivered;

  private ZTextView tvStatusConfirmed;

  /**
   * Lists every label a step may display, including the pickup alternatives set in setTab, so
   * measuring them all gives a width that fits whichever labels appear later. It is built at field
   * initialization, which runs before the constructor body calls initialize.
   */
  private ArrayList<String> statusList =
      new ArrayList<>(
          Arrays.asList(
              ResourceUtils.getString(R.string.sent),
              ResourceUtils.getString(R.string.Confirmed),
              ResourceUtils.getString(R.string.enroute),
              ResourceUtils.getString(R.string.delivered),
              ResourceUtils.getString(R.string.prepared),
              ResourceUtils.getString(R.string.pickedup)));

  public DeliveryStatusSnippet(Context context) {
    super(context);
    initialize(context);
  }

  public DeliveryStatusSnippet(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context);
  }

  public DeliveryStatusSnippet(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize(context);
  }

  private void initialize(Context context) {
    setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    setOrientation(LinearLayout.HORIZONTAL);
    setGravity(Gravity.BOTTOM);

    // Attaches the inflated children to this view (third argument true), so the findViewById
    // lookups below find them; those lookups must come after this call.
    LayoutInflater.from(context).inflate(R.layout.ordering_delivery_status_snippet, this, true);
    statusSentContainer = (RelativeLayout) findViewById(R.id.status_sent_container);
    statusAcceptedContainer = (RelativeLayout) findViewById(R.id.status_accepted_container);
    statusEnrouteContainer = (RelativeLayout) findViewById(R.id.status_enroute_container);
    statusDeliveredContainer = (RelativeLayout) findViewById(R.id.status_delivered_container);

    statusAcceptedIcon = (ZTextView) findViewById(R.id.status_accepted_icon);
    acceptedRight = findViewById(R.id.accepted_right);
    statusAccepted = (IconFont) findViewById(R.id.status_accepted);

    statusConfirmedIcon = (ZTextView) findViewById(R.id.status_confirmed_icon);
    confirmedLeft = findViewById(R.id.confirmed_left);
    confirmedRight = findViewById(R.id.confirmed_right);
    statusConfirmed = (IconFont) findViewById(R.id.status_confirmed);

    statusEnrouteIcon = (ZTextView) findViewById(R.id.status_enroute_icon);
    enrouteLeft = findViewById(R.id.enroute_left);
    enrouteRight = findViewById(R.id.enroute_right);
    statusEnroute = (IconFont) findViewById(R.id.status_enroute);

    statusDeliveredIcon = (ZTextView) findViewById(R.id.status_delivered_icon);
    deliveredLeft = findViewById(R.id.delivered_left);
    statusDelivered = (IconFont) findViewById(R.id.status_delivered);

    dummyTextView = (ZTextView) findViewById(R.id.dummy_text_view);

    viewBetweenSentAndAccepted = findViewById(R.id.view_between_sent_and_accepted);
    viewBetweenAcceptedAndEnroute = findViewById(R.id.view_between_accepted_and_enroute);
    viewBetweenEnrouteAndDelivered = findViewById(R.id.view_between_enroute_and_delivered);

    // All status containers share the width of the widest possible status label
    int maxWidth = -1;

    // Each label is measured with no size limit, so its natural width is used. For example, if the
    // six labels measure 70, 110, 95, 120, 80 and 130 pixels, maxWidth ends at 130 and all four
    // containers get width 130.
    for (int i = 0; i < statusList.size(); i++) {
      dummyTextView.setText(statusList.get(i));
      dummyTextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
      int measuredWidth = dummyTextView.getMeasuredWidth();
      if (measuredWidth > maxWidth) {
        maxWidth = measuredWidth;
      }
    }

    // Writes into the existing layout params objects from the inflated layout rather than
    // replacing them.
    statusSentContainer.getLayoutParams().width = maxWidth;
    statusAcceptedContainer.getLayoutParams().width = maxWidth;
    statusEnrouteContainer.getLayoutParams().width = maxWidth;
    statusDeliveredContainer.getLayoutParams().width = maxWidth;

    invalidate();
  }

  /**
   * Returns without changes for a null tab or a blank id. Branches are tested in order, so status
   * 2 with delivery status 3 is matched before plain status 2. Each matching branch writes every
   * colored view, so a new tab fully replaces an earlier coloring. A status that matches no branch
   * leaves the previous colors in place, but the two labels below are still updated.
   */
  public void setTab(ZTab tab) {
    // The cast selects the CharSequence overload of isBlank.
    if (tab == null || StringUtils.isBlank((CharSequence) tab.getId())) {
      return;
    }

    // Only the accepted step's icon turns green; all connectors, bars and the later icons take the
    // background color.
    if (tab.getStatus() == 1 && tab.getPaymentStatus() == 1) {

      statusAccepted.setTextColor(ResourceUtils.getColor(R.color.color_green));

      statusConfirmed.setTextColor(ResourceUtils.getColor(R.color.color_background));
      statusEnroute.setTextColor(ResourceUtils.getColor(R.color.color_background));
      statusDelivered.setTextColor(ResourceUtils.getColor(R.color.color_background));

      // acceptedRight is set through a drawable in every branch; in this branch the drawable comes
      // from the background color resource.
      acceptedRight.setBackgroundDrawable(ResourceUtils.getDrawable(R.color.color_background));
      confirmedLeft.setBackgroundColor(ResourceUtils.getColor(R.color.color_background));
      confirmedRight.setBackgroundColor(ResourceUtils.getColor(R.color.color_background));

      enrouteLeft.setBackgroundColor(ResourceUtils.getColor(R.color.color_background));
      enrouteRight.setBackgroundColor(ResourceUtils.getColor(R.color.color_background));

      deliveredLeft.setBackgroundColor(ResourceUtils.getColor(R.color.color_background));

      viewBetweenSentAndAccepted.setBackgroundColor(
          ResourceUtils.getColor(R.color.color_background));
      viewBetweenAcceptedAndEnroute.setBackgroundColor(
          ResourceUtils.getColor(R.color.color_background));
      viewBetweenEnrouteAndDelivered.setBackgroundColor(
          ResourceUtils.getColor(R.color.color_background));
    } else if (tab.getStatus() == 2 && tab.getDeliveryStatus() == 3) {
      statusAccepted.setTextColor(ResourceUtils.getColor(R.color.color_green));
      statusConfirmed.setTextColor(ResourceUtils.getColor(R.color.color_green));
      statusEnroute.setTextColor(ResourceUtils.getColor(R.color.color_green));
      statusDelivered.setTextColor(ResourceUtils.getColor(R.color.color_background));

      acceptedRight.setBackgroundDrawable(
          ResourceUtils.getDrawable(R.drawable.ordersdk_green_left_rounded));
      confirmedLeft.setBackgroundColor(ResourceUtils.getColor(R.color.color_green));
      confirmedRight.setBackgroundColor(ResourceUtils.getColor(R.color.color_green));

      enrouteLeft.setBackgroundColor(ResourceUtils.getColor(R.color.color_green));
      enrouteRight.setBackgroundColor(ResourceUtils.getColor(R.color.color_background));

      deliveredLeft.setBackgroundColor(ResourceUtils.getColor(R.color.color_background));
      statusDelivered.setTextColor(ResourceUtils.getColor(R.color.color_background));

      viewBetweenSentAndAccepted.setBackgroundColor(ResourceUtils.getColor(R.color.color_green));
      viewBetweenAcceptedAndEnroute.setBackgroundColor(ResourceUtils.getColor(R.color.color_green));
      viewBetweenEnrouteAndDelivered.setBackgroundColor(
          ResourceUtils.getColor(R.color.color_background));
    } else if (tab.getStatus() == 2) {
      statusAccepted.setTextColor(ResourceUtils.getColor(R.color.color_green));
      statusConfirmed.setTextColor(ResourceUtils.getColor(R.color.color_green));

      statusEnroute.setTextColor(ResourceUtils.getColor(R.color.color_background));
      statusDelivered.setTextColor(ResourceUtils.getColor(R.color.color_background));

      acceptedRight.setBackgroundDrawable(
          ResourceUtils.getDrawable(R.drawable.ordersdk_green_left_rounded));
      confirmedLeft.setBackgroundColor(ResourceUtils.getColor(R.color.color_green));
      confirmedRight.setBackgroundColor(ResourceUtils.getColor(R.color.color_background));

      enrouteLeft.setBackgroundColor(ResourceUtils.getColor(R.color.color_background));
      enrouteRight.setBackgroundColor(ResourceUtils.getColor(R.color.color_background));

      deliveredLeft.setBackgroundColor(ResourceUtils.getColor(R.color.color_background));

      viewBetweenSentAndAccepted.setBackgroundColor(ResourceUtils.getColor(R.color.color_green));
      viewBetweenAcceptedAndEnroute.setBackgroundColor(
          ResourceUtils.getColor(R.color.color_background));
      viewBetweenEnrouteAndDelivered.setBackgroundColor(
          ResourceUtils.getColor(R.color.color_background));
    } else if (tab.getStatus() == 6) {
      statusAccepted.setTextColor(ResourceUtils.getColor(R.color.color_green));
      statusConfirmed.setTextColor(ResourceUtils.getColor(R.color.color_green));
      statusEnroute.setTextColor(ResourceUtils.getColor(R.color.color_green));
      statusDelivered.setTextColor(ResourceUtils.getColor(R.color.color_green));

      acceptedRight.setBackgroundDrawable(
          ResourceUtils.getDrawable(R.drawable.ordersdk_green_left_rounded));
      confirmedLeft.setBackgroundColor(ResourceUtils.getColor(R.color.color_green));
      confirmedRight.setBackgroundColor(ResourceUtils.getColor(R.color.color_green));

      enrouteLeft.setBackgroundColor(ResourceUtils.getColor(R.color.color_green));
      enrouteRight.setBackgroundColor(ResourceUtils.getColor(R.color.color_green));

      deliveredLeft.setBackgroundColor(ResourceUtils.getColor(R.color.color_green));

      viewBetweenSentAndAccepted.setBackgroundColor(ResourceUtils.getColor(R.color.color_green));
      viewBetweenAcceptedAndEnroute.setBackgroundColor(ResourceUtils.getColor(R.color.color_green));
      viewBetweenEnrouteAndDelivered.setBackgroundColor(
          ResourceUtils.getColor(R.color.color_green));
    }

    // For a "pickup" delivery mode, compared ignoring case, the third and fourth labels read
    // prepared and picked up instead of enroute and delivered. Both pairs are in statusList, so
    // the measured width fits either pair.
    statusEnrouteIcon.setText(
        "pickup".equalsIgnoreCase(tab.getDeliveryMode())
            ? ResourceUtils.getString(R.string.prepared)
            : ResourceUtils.getString(R.string.enroute));

    statusDeliveredIcon.setText(
        "pickup".equalsIgnoreCase(tab.getDeliveryMode())
            ? ResourceUtils.getString(R.string.pickedup)
            : ResourceUtils.getString(R.string.delivered));
  }

  /**
   * Paints the fully reached state without a tab, using the same colors as the status 6 branch of
   * setTab. It leaves the third and fourth label texts as they were.
   */
  public void setDeliveredState() {

    statusAccepted.setTextColor(ResourceUtils.getColor(R.color.color_green));
    statusConfirmed.setTextColor(ResourceUtils.getColor(R.color.color_green));
    statusEnroute.setTextColor(ResourceUtils.getColor(R.color.color_green));
    statusDelivered.setTextColor(ResourceUtils.getColor(R.color.color_green));

    acceptedRight.setBackgroundDrawable(
        ResourceUtils.getDrawable(R.drawable.ordersdk_green_left_rounded));
    confirmedLeft.setBackgroundColor(ResourceUtils.getColor(R.color.color_green));
    confirmedRight.setBackgroundColor(ResourceUtils.getColor(R.color.color_green));

    enrouteLeft.setBackgroundColor(ResourceUtils.getColor(R.color.color_green));
    enrouteRight.setBackgroundColor(ResourceUtils.getColor(R.color.color_green));

    deliveredLeft.setBackgroundColor(ResourceUtils.getColor(R.color.color_green));

    viewBetweenSentAndAccepted.setBackgroundColor(ResourceUtils.getColor(R.color.color_green));
    viewBetweenAcceptedAndEnroute.setBackgroundColor(ResourceUtils.getColor(R.color.color_green));
    viewBetweenEnrouteAndDelivered.setBackgroundColor(ResourceUtils.getColor(R.color.color_green));
  }
}
