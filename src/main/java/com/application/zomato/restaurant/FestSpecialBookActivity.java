/*
 * Shows a restaurant's event or festival campaign page, fetched by the restaurant id passed in the
 * launching intent. onCreate binds the static views, reads the id and starts an EventCampaignTask;
 * its callback either shows an empty state with a retry action or stores the result and builds the
 * page. The page is built in a fixed order: toolbar titles, text sections, image sections with
 * menu thumbnails, banner, then the bottom action button. Thumbnail taps open a menu gallery and
 * button taps open a deep link, and both send an analytics event labelled with the same restaurant
 * id.
 */
package com.application.zomato.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.application.zomato.R;
import com.application.zomato.activities.DeepLinkRouter;
import com.application.zomato.app.AppUtils;
import com.application.zomato.gallery.ZMenuGallery;
import com.application.zomato.model.RestaurantSections;
import com.application.zomato.task.EventCampaignTask;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.ui.android.Buttons.ZButton;
import com.zomato.ui.android.EmptyStates.NoContentView;
import com.zomato.ui.android.SectionHeader.ZSectionHeader;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.analytics.AnalyticsEventBuilder;
import com.zomato.ui.android.analytics.AnalyticsTracker;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;
import com.zomato.ui.android.images.ImageLoader;
import com.zomato.ui.android.toolbar.ZToolBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FestSpecialBookActivity extends ZToolBarActivity {

  /**
   * Stays empty unless the intent carries a non-blank "res_id"; while empty, loadEventSpecial does
   * nothing, so the page shows neither progress nor an empty state.
   */
  String resId = "";
  private final String sourceTag = "EventSpecialActivity";
  ZButton actionButton;
  ZTextView bannerTitle, menuMoreText;
  ZSectionHeader offersHeader;
  /**
   * These thumbnail, container and progress fields are reassigned by bindMenuThumbs for every
   * image section, so after population they refer to the views of the last row bound.
   */
  ImageView menuThumb1, menuThumb2, menuThumb3, menuThumb4, menuThumb5;
  FrameLayout menuThumb1Container,
      menuThumb2Container,
      menuThumb3Container,
      menuThumb4Container,
      menuThumb5Container,
      progressView;
  ProgressBar menuThumb1Progress,
      menuThumb2Progress,
      menuThumb3Progress,
      menuThumb4Progress,
      menuThumb5Progress;
  LinearLayout imageSectionsRoot, textSectionsRoot;
  NoContentView noContentView;
  /**
   * Assigned only when a load succeeds, just before setUpToolbar reads it.
   */
  RestaurantSections eventSpecial;
  private ImageView bannerImage, bannerSubImage;
  private ZTextView bannerDescription;

  /**
   * bindViews must run before loadEventSpecial because the task callbacks use progressView and
   * noContentView. readIntentExtras must also run first, since the load is skipped while resId is
   * blank.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.festival_special_activity);
    setUpActionBar("", true, ZToolBar.TYPE_LEFT_ARROW);
    bindViews();
    readIntentExtras();
    loadEventSpecial();
  }

  /**
   * Each retry listener calls this method again, which starts a new task with the same resId. The
   * network check runs when the result arrives, so being offline wins over any returned result.
   * The offline branch passes 0 to setNoContentViewType and every other failure passes 1.
   */
  private void loadEventSpecial() {
    if (!StringUtils.isBlank((CharSequence) resId)) {
      new EventCampaignTask(resId) {
            @Override
            protected void onPrepare() {
              if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
              }
            }

            @Override
            protected void onCampaignLoaded(RestaurantSections result) {
              if (progressView != null) {
                progressView.setVisibility(View.GONE);
              }

              if (!ApiParams.isNetworkAvailable(FestSpecialBookActivity.this)) {
                noContentView.setNoContentViewType(0);
                noContentView.setOnRefreshClickListener(
                    new RefreshClickListener() {
                      @Override
                      public void onClick(@Nullable View v) {
                        loadEventSpecial();
                      }
                    });
                noContentView.setVisibility(View.VISIBLE);
              } else if (result != null && "success".equalsIgnoreCase(result.getStatus())) {
                noContentView.setVisibility(View.GONE);
                // Stored before setUpToolbar because that method reads the field rather than
                // taking the result as a parameter.
                eventSpecial = result;
                setUpToolbar();
                populateSections(result);
              } else {
                noContentView.setNoContentViewType(1);
                noContentView.setOnRefreshClickListener(
                    new RefreshClickListener() {
                      @Override
                      public void onClick(@Nullable View v) {
                        loadEventSpecial();
                      }
                    });
                noContentView.setVisibility(View.VISIBLE);
              }
            }
          }
          .start(this);
    }
  }

  /**
   * With a header, the title and restaurant name become the two toolbar titles, and null values
   * are replaced by empty strings. The dual-title icon is then hidden and its container made
   * non-clickable. Without a header, a single fallback string resource is used as the title.
   */
  private void setUpToolbar() {
    final RestaurantSections.HeaderSection headerSection = eventSpecial.getHeader();
    if (headerSection != null) {
      setUpActionBarWithStringMenu(
          headerSection.getTitle() == null ? "" : headerSection.getTitle(),
          headerSection.getRestaurantName() == null ? "" : headerSection.getRestaurantName(),
          "",
          null,
          ZToolBar.TYPE_LEFT_ARROW,
          null,
          null);
      ZToolBar toolbar = getCurrentToolBar();
      if (toolbar != null) {
        toolbar.hideDualTitleIcon();
        toolbar.setDualTitleContainerClickable(false);
      }
    } else {
      setUpActionBar(ResourceUtils.getString3(R.string.special_event));
    }
  }

  /**
   * Views are appended to the roots and nothing is cleared first, so each call adds another copy
   * of every section. Each block checks for null or empty on its own, so a missing part leaves
   * only that part of the page unfilled.
   */
  private void populateSections(RestaurantSections restaurantSections) {
    List<RestaurantSections.TextSection> textSections = restaurantSections.getTextSections();
    if (!CollectionUtils.isNullOrEmpty(textSections)) {
      for (RestaurantSections.TextSection section : textSections) {
        if (null != section) {
          View sectionLayout =
              LayoutInflater.from(FestSpecialBookActivity.this)
                  .inflate(R.layout.text_row_layout, null);
          if (null != sectionLayout) {
            ZSectionHeader zSectionHeader = sectionLayout.findViewById(R.id.offers_header);
            LinearLayout offersTextConatiner =
                sectionLayout.findViewById(R.id.offers_text_container);
            zSectionHeader.setZSectionHeaderTitleText(
                section.getTitle() == null ? "" : section.getTitle());
            zSectionHeader.setVisibility(View.VISIBLE);
            // A text section's layout is added to textSectionsRoot only when its details are
            // non-null, so a section with a title but no details never appears.
            if (section.getDetails() != null) {
              RestaurantSections.TextSection.TextDetails details = section.getDetails();
              final String textPrefix = details.getTextPrefix();
              final String subTextPrefix = details.getSubtextPrefix();
              if (!CollectionUtils.isNullOrEmpty(details.getTextDetails())) {
                for (RestaurantSections.TextSection.TextDetail textDetail : details.getTextDetails()) {
                  View row =
                      LayoutInflater.from(FestSpecialBookActivity.this)
                          .inflate(R.layout.offers_text_holder, null);
                  if (null != row) {
                    ZTextView offerTitle = row.findViewById(R.id.offers_title);
                    ZTextView offerSubTitle = row.findViewById(R.id.offers_subtext);
                    // The prefix and the text are joined with a single space, e.g. prefix "Get"
                    // and text "20% off" give "Get 20% off". A blank text leaves the title as the
                    // layout defines it.
                    if (!StringUtils.isBlank((CharSequence) textDetail.getText())) {
                      offerTitle.setText(textPrefix + " " + textDetail.getText());
                    }
                    if (!CollectionUtils.isNullOrEmpty(textDetail.getSubtext())) {
                      // Subtexts are appended one per line with no trailing newline. For prefix
                      // "*" and subtexts ["a","b","c"], the index test gives "* a\n* b\n* c".
                      // Because append is used, the lines follow whatever text the view already
                      // holds.
                      int index = 0;
                      for (String subText : textDetail.getSubtext()) {
                        offerSubTitle.append(subTextPrefix + " " + subText);
                        if (index != textDetail.getSubtext().size() - 1) {
                          offerSubTitle.append("\n");
                        }
                        index++;
                      }
                    }
                  }
                  offersTextConatiner.addView(row);
                }
              }
              textSectionsRoot.addView(sectionLayout);
            }
          }
        }
      }
    }

    List<RestaurantSections.ImageSection> imageSections = restaurantSections.getImageSections();
    if (!CollectionUtils.isNullOrEmpty(imageSections)) {
      // Each image section gets its own inflated menu row, and bindMenuThumbs looks up thumbnail
      // views inside that row rather than in the activity layout.
      for (RestaurantSections.ImageSection imageSection : imageSections) {
        View menuRow =
            LayoutInflater.from(FestSpecialBookActivity.this)
                .inflate(R.layout.menu_row_layout, null);
        if (null != menuRow) {
          ZSectionHeader menusHeader = menuRow.findViewById(R.id.menus_header);
          menusHeader.setZSectionHeaderTitleText(
              imageSection.getTitle() == null ? "" : imageSection.getTitle());
          menusHeader.setVisibility(View.VISIBLE);
          if (null != imageSection && null != imageSection.getDetails()) {
            bindMenuThumbs(imageSection.getDetails().getPages(), menuRow);
          }
          imageSectionsRoot.addView(menuRow);
        }
      }
    }

    // The background and sub-image are loaded only for non-blank URLs. The title and description
    // are hidden when blank. Otherwise their colours come from the hex strings, falling back to
    // red for the title and white for the description.
    RestaurantSections.BannerSection bannerSection = restaurantSections.getBanner();
    if (bannerSection != null) {
      if (!StringUtils.isBlank((CharSequence) bannerSection.getCampaignBackground())) {
        ImageLoader.loadImage(bannerImage, null, bannerSection.getCampaignBackground());
      }

      if (!StringUtils.isBlank((CharSequence) bannerSection.getCampaignImage())) {
        ImageLoader.loadImage(bannerSubImage, null, bannerSection.getCampaignImage());
      }

      if (!StringUtils.isBlank((CharSequence) bannerSection.getTitle())) {
        if (!StringUtils.isBlank((CharSequence) bannerSection.getTitleTextColor())) {
          bannerTitle.setTextColor(AppUtils.colorFromHex(bannerSection.getTitleTextColor()));
        } else {
          bannerTitle.setTextColor(ResourceUtils.getColor2(R.color.color_red));
        }
        bannerTitle.setText(bannerSection.getTitle());
        bannerTitle.setVisibility(View.VISIBLE);
      } else {
        bannerTitle.setVisibility(View.GONE);
      }

      if (!StringUtils.isBlank((CharSequence) bannerSection.getCampaignDescription())) {
        if (!StringUtils.isBlank((CharSequence) bannerSection.getDescriptionColor())) {
          bannerDescription.setTextColor(AppUtils.colorFromHex(bannerSection.getDescriptionColor()));
        } else {
          bannerDescription.setTextColor(ResourceUtils.getColor2(R.color.color_white));
        }
        bannerDescription.setText(bannerSection.getCampaignDescription());
        bannerDescription.setVisibility(View.VISIBLE);
      } else {
        bannerDescription.setVisibility(View.GONE);
      }
    }

    final RestaurantSections.ButtonSection buttonSection = restaurantSections.getButtonSection();
    if (buttonSection != null) {
      // The button is shown only when both the title and the colour are non-blank. The click
      // handling below is set independently of this, based only on the deeplink.
      if (!StringUtils.isBlank((CharSequence) buttonSection.getTitle())
          && !StringUtils.isBlank((CharSequence) buttonSection.getButtonColor())) {
        actionButton.setButtonCustomColor(AppUtils.colorFromHex(buttonSection.getButtonColor()));
        actionButton.setText(buttonSection.getTitle());
        actionButton.setVisibility(View.VISIBLE);
      } else {
        actionButton.setVisibility(View.GONE);
      }

      if (!StringUtils.isBlank((CharSequence) buttonSection.getDeeplink())) {
        actionButton.setClickable(true);
        // On a tap the deep link opens first and the analytics event is sent afterwards.
        actionButton.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                if (!StringUtils.isBlank((CharSequence) buttonSection.getDeeplink())) {
                  openDeepLink(buttonSection.getDeeplink());
                }
                trackBottomButtonClicked();
              }
            });
      } else {
        actionButton.setClickable(false);
      }
    }
  }

  /**
   * The link is sent to DeepLinkRouter as the "uri" extra, with "isSourceInApp" set to true.
   */
  private void openDeepLink(String deepLink) {
    Intent intent = new Intent(getApplicationContext(), DeepLinkRouter.class);
    intent.putExtra("isSourceInApp", true);
    intent.putExtra("uri", deepLink);
    startActivity(intent);
  }

  /**
   * A missing intent or a blank "res_id" extra leaves resId at its empty default.
   */
  private void readIntentExtras() {
    Intent intent = getIntent();
    if (intent != null && !StringUtils.isBlank((CharSequence) intent.getStringExtra("res_id"))) {
      resId = intent.getStringExtra("res_id");
    }
  }

  /**
   * At most five thumbnail slots are filled, from the first five items in list order. Later items
   * get no thumbnail and are only counted in the "more" label. Slots with no item are not touched
   * here, so they keep the visibility set in the layout.
   */
  private void bindMenuThumbs(
      ArrayList<RestaurantSections.PageSection.PageItem> pageItems, View menuRow) {
    if (!CollectionUtils.isNullOrEmpty(pageItems)) {
      int menuCount = pageItems.size();

      menuThumb1 = menuRow.findViewById(R.id.menu_thumb_1);
      menuThumb2 = menuRow.findViewById(R.id.menu_thumb_2);
      menuThumb3 = menuRow.findViewById(R.id.menu_thumb_3);
      menuThumb4 = menuRow.findViewById(R.id.menu_thumb_4);
      menuThumb5 = menuRow.findViewById(R.id.menu_thumb_5);
      menuThumb1Container = menuRow.findViewById(R.id.menu_thumb_1_container);
      menuThumb2Container = menuRow.findViewById(R.id.menu_thumb_2_container);
      menuThumb3Container = menuRow.findViewById(R.id.menu_thumb_3_container);
      menuThumb4Container = menuRow.findViewById(R.id.menu_thumb_4_container);
      menuThumb5Container = menuRow.findViewById(R.id.menu_thumb_5_container);
      menuThumb1Progress = menuRow.findViewById(R.id.menu_thumb_1_progress);
      menuThumb2Progress = menuRow.findViewById(R.id.menu_thumb_2_progress);
      menuThumb3Progress = menuRow.findViewById(R.id.menu_thumb_3_progress);
      menuThumb4Progress = menuRow.findViewById(R.id.menu_thumb_4_progress);
      menuThumb5Progress = menuRow.findViewById(R.id.menu_thumb_5_progress);

      menuMoreText = menuRow.findViewById(R.id.menu_thumb_more);

      for (int i = 0; i < menuCount; i++) {
        // The thumbnail URL is what gets loaded and passed on to setupMenuThumbClick; the gallery
        // itself uses each page's full URL.
        String url = pageItems.get(i).getPage().getThumbUrl();
        switch (i) {
          case 0:
            loadThumb(menuThumb1, url, menuThumb1Container);
            setupMenuThumbClick(menuThumb1Container, url, pageItems, i);
            break;
          case 1:
            loadThumb(menuThumb2, url, menuThumb2Container);
            setupMenuThumbClick(menuThumb2Container, url, pageItems, i);
            break;
          case 2:
            loadThumb(menuThumb3, url, menuThumb3Container);
            setupMenuThumbClick(menuThumb3Container, url, pageItems, i);
            break;
          case 3:
            loadThumb(menuThumb4, url, menuThumb4Container);
            setupMenuThumbClick(menuThumb4Container, url, pageItems, i);
            break;
          case 4:
            loadThumb(menuThumb5, url, menuThumb5Container);
            setupMenuThumbClick(menuThumb5Container, url, pageItems, i);
            break;
        }

        // The "more" label is filled once, on the fifth slot, and only when there are extra items.
        // For 8 items, countRemaining is 8 - 5 = 3. Its parent FrameLayout is made visible as
        // well, since the label alone would stay hidden.
        if (i == 4 && menuCount > 5) {
          ((FrameLayout) menuMoreText.getParent()).setVisibility(View.VISIBLE);
          menuMoreText.setVisibility(View.VISIBLE);
          int countRemaining = menuCount - 5;
          menuMoreText.setText(ResourceUtils.getFormattedString(R.string.more_menus, countRemaining));
        }
      }
    }
  }

  /**
   * Only views that exist once in the activity layout are bound here. The per-row menu views are
   * looked up later in bindMenuThumbs.
   */
  private void bindViews() {
    actionButton = findViewById(R.id.action_button);
    bannerTitle = findViewById(R.id.banner_title);
    bannerDescription = findViewById(R.id.banner_description);
    bannerImage = findViewById(R.id.banner_image);
    offersHeader = findViewById(R.id.offers_header);
    progressView = findViewById(R.id.progress_view);
    noContentView = findViewById(R.id.event_special_nocontent);
    imageSectionsRoot = findViewById(R.id.image_sections_root);
    textSectionsRoot = findViewById(R.id.text_sections_root);
    bannerSubImage = findViewById(R.id.banner_sub_image);
  }

  /**
   * The progressView parameter is the thumbnail's container, not the activity's progressView
   * field, and only its size and visibility are changed. The height uses a quarter of the padded
   * width while the width uses a fifth. For example, with a 1080px screen and 16px padding:
   * realWidth = 1009.8, and the inner width is 977.8. The height is (int) 244.45 + 7 = 251, and
   * the width is (int) 195.56 - 3 = 192.
   */
  private void loadThumb(ImageView imageView, String url, FrameLayout progressView) {
    final int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
    final int padding = ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_medium);
    // Thumbnails share the padded row width, five per row.
    double realWidth = screenWidth * 9.35 / 10;
    double realHeight = (realWidth - padding * 2) / 4;

    progressView.getLayoutParams().height = (int) realHeight + 7;
    progressView.getLayoutParams().width = ((int) ((realWidth - padding * 2) / 5)) - 3;

    progressView.setVisibility(View.VISIBLE);

    // The image loads with no placeholder; the container was made visible first so its size is in
    // place before the image arrives.
    ImageLoader.loadImage(imageView, null, url);
  }

  /**
   * Every thumbnail in a row gets the same ordered list of full-size page URLs, with null URLs
   * replaced by "" so that positions stay aligned. The gallery opens at position, which is the
   * slot index chosen in bindMenuThumbs.
   */
  private void setupMenuThumbClick(
      FrameLayout imageHolder,
      String thumbUrl,
      ArrayList<RestaurantSections.PageSection.PageItem> pageItems,
      final int position) {
    List<String> imageUrls = new ArrayList<>();
    List<String> imageCaptions = new ArrayList<>();
    int index = 0;
    boolean calculateIndex = false;

    for (RestaurantSections.PageSection.PageItem pItem : pageItems) {
      imageUrls.add(pItem.getPage().getUrl() == null ? "" : pItem.getPage().getUrl());
      if (pItem.getPage().getUrl() != null && pItem.getPage().getUrl().equals(thumbUrl)) {
        calculateIndex = true;
      } else if (!calculateIndex) {
        index++;
      }
    }

    // The lists are copied into String[] so they can be passed to the gallery as string-array
    // intent extras.
    final String[] photos =
        Arrays.copyOf(imageUrls.toArray(), imageUrls.toArray().length, String[].class);
    final String[] title =
        Arrays.copyOf(imageCaptions.toArray(), imageCaptions.toArray().length, String[].class);

    // The container becomes visible here, so a slot appears only once it has an item bound to it.
    imageHolder.setVisibility(View.VISIBLE);
    imageHolder.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            openMenuGallery(photos, position, title);
            trackMenuClicked(position);
          }
        });
  }

  /**
   * The event is labelled with the restaurant id and carries the tapped slot index as its value,
   * e.g. "0" for the first thumbnail.
   */
  private void trackMenuClicked(int position) {
    AnalyticsTracker.track(
        AnalyticsEventBuilder.builder()
            .setCategory("event_campaign_page")
            .setAction("eventPageMenuClicked")
            .setLabel(resId)
            .setValue(String.valueOf(position))
            .build());
  }

  /**
   * The event is labelled with the restaurant id and carries no value, unlike the menu-click
   * event.
   */
  private void trackBottomButtonClicked() {
    AnalyticsTracker.track(
        AnalyticsEventBuilder.builder()
            .setCategory("event_campaign_page")
            .setAction("eventPageBottomButtonClicked")
            .setLabel(resId)
            .build());
  }

  /**
   * Passes the photo URLs, the start position, the type "menu", the restaurant id, the titles and
   * this activity's source tag to ZMenuGallery as extras.
   */
  private void openMenuGallery(String[] photos, int openPosition, String[] title) {
    Intent intent = new Intent(this, ZMenuGallery.class);
    intent.putExtra("photos", photos);
    intent.putExtra("position", openPosition);
    intent.putExtra("type", "menu");
    intent.putExtra("res_id", resId);
    intent.putExtra("title", title);
    intent.putExtra("source", sourceTag);
    startActivity(intent);
  }


}
