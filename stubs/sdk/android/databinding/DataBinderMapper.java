// Stand-in for the data-binding compiler's generated mapper (which names, per layout, the binding
// class the compiler wrote for it): the layouts that have a binding class under <app package>.databinding.
package android.databinding;

import java.util.HashMap;
import java.util.Map;

final class DataBinderMapper {

    private static final Map<String, String> bindingByLayout = new HashMap<>();

    static {
        bindingByLayout.put("activity_collection_details", "CollectionDetailsBinding");
        bindingByLayout.put("activity_review_restaurant", "ReviewRestaurantBinding");
        bindingByLayout.put("list_header_layout", "ListHeaderLayoutBinding");
        bindingByLayout.put("trending_search_layout", "TrendingSearchLayoutBinding");
    }

    private DataBinderMapper() {
    }

    static String bindingClassFor(String appPackage, String layoutName) {
        String simpleName = bindingByLayout.get(layoutName);
        return simpleName == null ? null : appPackage + ".databinding." + simpleName;
    }
}
