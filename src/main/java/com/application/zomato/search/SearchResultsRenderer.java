/*
 * Base for views that display one page of restaurant search results. A subclass receives
 * everything in a single render call: the restaurants, ad source, title and description, an inline
 * insert index, page info, spotlight deals, inline items, brand url and icon, visual groups, a
 * promo banner, header tags and overlay text. clear is the separate entry point for emptying that
 * display.
 */
package com.application.zomato.search;

import com.application.zomato.model.AdSource;
import com.application.zomato.model.InlineItem;
import com.application.zomato.model.PromoBanner;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.spotlight.SpotlightAd;
import com.application.zomato.search.tags.model.HeaderTagsData;
import com.application.zomato.search2.VisualGroup;
import com.zomato.model.ResultsPage;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchResultsRenderer {

    private boolean active = true;

    public abstract void render(ArrayList<Restaurant2> restaurants,
                                AdSource adSource,
                                String title, String description,
                                int insertInline, ResultsPage resultsPage,
                                List<SpotlightAd> deals,
                                ArrayList<InlineItem> inlineItems,
                                String brandUrl, String brandIconStr,
                                ArrayList<VisualGroup> visualGroups,
                                PromoBanner promoBanner,
                                HeaderTagsData headerTagsEntityData,
                                String imgOverlayText);

    public abstract void clear();
}
