/*
 * Describes a restaurant's sectioned page as parsed by Gson: text sections, image sections, a
 * banner, a header, a status and a button section. Text sections go from TextSection to
 * TextDetails to a list of TextDetail; image sections go from ImageSection to PageSection to
 * PageItem to PageLink, ending in a thumbnail URL and a full URL. No field has a default, so any
 * absent key leaves its field or list null, and readers must check each level.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RestaurantSections implements Serializable {
    @Expose
    @SerializedName("text_sections")
    private List<TextSection> textSections;

    @Expose
    @SerializedName("image_sections")
    private List<ImageSection> imageSections;

    @Expose
    @SerializedName("banner")
    private BannerSection banner;

    @Expose
    @SerializedName("header")
    private HeaderSection header;

    /**
     * Status string from the response; nothing in this class interprets it.
     */
    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("button_section")
    private ButtonSection buttonSection;

    public List<TextSection> getTextSections() {
        return textSections;
    }

    public List<ImageSection> getImageSections() {
        return imageSections;
    }

    public BannerSection getBanner() {
        return banner;
    }

    public HeaderSection getHeader() {
        return header;
    }

    public String getStatus() {
        return status;
    }

    /**
     * A non-static inner class, as are the other nested types here, so creating one in code needs
     * an enclosing instance (outer.new TextSection()). Its "details" key holds a single
     * TextDetails object, not a list.
     */
    public class TextSection implements Serializable {
        @Expose
        @SerializedName("title")
        private String title;

        @Expose
        @SerializedName("details")
        private TextDetails details;

        public String getTitle() {
            return title;
        }

        public TextDetails getDetails() {
            return details;
        }

        /**
         * One entry of a text section: a main text and an optional list of subtext lines, which is
         * null when "subtext" is absent.
         */
        public class TextDetail implements Serializable {
            @Expose
            @SerializedName("text")
            private String text;

            @Expose
            @SerializedName("subtext")
            private List<String> subtext;

            public String getText() {
                return text;
            }

            public List<String> getSubtext() {
                return subtext;
            }
        }

        /**
         * Holds the items plus one text prefix and one subtext prefix, shared by the whole list
         * rather than stored per item.
         */
        public class TextDetails implements Serializable {
            @Expose
            @SerializedName("text_prefix")
            private String textPrefix;

            @Expose
            @SerializedName("text_details")
            private List<TextDetail> textDetails;

            @Expose
            @SerializedName("subtext_prefix")
            private String subtextPrefix;

            public List<TextDetail> getTextDetails() {
                return textDetails;
            }

            public String getTextPrefix() {
                return textPrefix;
            }

            public String getSubtextPrefix() {
                return subtextPrefix;
            }
        }
    }

    /**
     * Uses the same "details" key as TextSection, but here it maps to a PageSection of pages.
     */
    public class ImageSection implements Serializable {
        @Expose
        @SerializedName("title")
        private String title;

        @Expose
        @SerializedName("details")
        private PageSection details;

        public PageSection getDetails() {
            return details;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Pages are kept in JSON order; the list is null, not empty, when "pages" is absent.
     */
    public class PageSection implements Serializable {
        @Expose
        @SerializedName("pages")
        private ArrayList<PageItem> pages;

        public ArrayList<PageItem> getPages() {
            return pages;
        }

        /**
         * Wraps each page under its own "page" key, so a page's links are read as
         * getPage().getUrl().
         */
        public class PageItem implements Serializable {
            @Expose
            @SerializedName("page")
            private PageLink page;

            public PageLink getPage() {
                return page;
            }

            /**
             * Holds the two links of one page: a thumbnail URL and a full URL.
             */
            public class PageLink implements Serializable {
                @Expose
                @SerializedName("thumb_url")
                private String thumbUrl;

                @Expose
                @SerializedName("url")
                private String url;

                public String getUrl() {
                    return url;
                }

                public String getThumbUrl() {
                    return thumbUrl;
                }
            }
        }
    }

    /**
     * Campaign text and images with their colours; the colour values are kept as raw strings, and
     * nothing here parses or checks them.
     */
    public class BannerSection implements Serializable {
        @Expose
        @SerializedName("campaign_image")
        private String campaignImage;

        @Expose
        @SerializedName("campaign_description")
        private String campaignDescription;

        @Expose
        @SerializedName("title")
        private String title;

        @Expose
        @SerializedName("description_color")
        private String descriptionColor;

        @Expose
        @SerializedName("title_bg_color")
        private String titleBgColor;

        @Expose
        @SerializedName("title_text_color")
        private String titleTextColor;

        @Expose
        @SerializedName("campaign_background")
        private String campaignBackground;

        public String getCampaignImage() {
            return campaignImage;
        }

        public String getCampaignDescription() {
            return campaignDescription;
        }

        public String getTitle() {
            return title;
        }

        public String getDescriptionColor() {
            return descriptionColor;
        }

        public String getTitleBgColor() {
            return titleBgColor;
        }

        public String getTitleTextColor() {
            return titleTextColor;
        }

        public String getCampaignBackground() {
            return campaignBackground;
        }
    }

    /**
     * Header text for the page: the restaurant name and a separate title.
     */
    public class HeaderSection implements Serializable {
        @Expose
        @SerializedName("restaurant_name")
        private String restaurantName;

        @Expose
        @SerializedName("title")
        private String title;

        public String getTitle() {
            return title;
        }

        public String getRestaurantName() {
            return restaurantName;
        }
    }

    /**
     * A call-to-action button: its title, its colour as a raw string and the deeplink it carries.
     */
    public class ButtonSection implements Serializable {
        @Expose
        @SerializedName("title")
        private String title;

        @Expose
        @SerializedName("button_color")
        private String buttonColor;

        @Expose
        @SerializedName("deeplink")
        private String deeplink;

        public String getDeeplink() {
            return deeplink;
        }

        public String getButtonColor() {
            return buttonColor;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Reader for the button section, declared after the nested types; it returns null when
     * "button_section" is absent.
     */
    public ButtonSection getButtonSection() {
        return buttonSection;
    }
}
