/*
 * Opens a support chat conversation, making sure the user is signed in first. When the host
 * activity is created, the chat type is read from the fragment arguments. startChat then either
 * asks ChatConfigLoader to fetch config, passing this fragment as the callback, or starts a login
 * for result. A successful login re-reads the chat type from the returned extras and retries.
 * onAPICallStarted sets the getKonotorChatSettingsRunning flag and onAPICallFinished clears it, so
 * no second fetch starts while one is running. onAPICallFinished also opens Hotline conversations
 * for the chosen type and finishes the host activity.
 */
package com.library.zomato.ordering.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.freshdesk.hotline.Hotline;
import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.utils.ZTracker;
import com.library.zomato.ordering.utils.ZUtil;
import com.zomato.logging.CrashReporter;
import com.zomato.util.StringUtils;
import com.zomato.library.payments.common.ZomatoFragment;
import com.zomato.ui.android.e.ChatConfigCallback;
import com.zomato.ui.android.e.ChatConfigLoader;
import com.zomato.ui.android.e.ChatType;

public class ChatInitiationFragment extends ZomatoFragment implements ChatConfigCallback {

    private Activity mActivity;
    View mGetView;
    boolean getKonotorChatSettingsRunning = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated with no parent, so the root's XML layout attributes are ignored;
        // the explicit MATCH_PARENT params below make it fill the container instead.
        View rootView = inflater.inflate(
                R.layout.ordering_chat_intiation_fragment, null);

        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cached here because startChat and both callbacks use mActivity, and startChat must not
        // run before the activity exists.
        mActivity = getActivity();
        mGetView = getView();

        startChat(getChatTypeFromBundle(getArguments()));
    }

    /**
     * Defaults to ORDER, and only the string "CHAT_TYPE_RED" in any letter case selects RED; for
     * example a null bundle, a missing key, a blank value or "CHAT_TYPE_OTHER" all give ORDER.
     */
    ChatType getChatTypeFromBundle(Bundle bundle) {
        ChatType chatType = ChatType.ORDER;

        if (bundle != null && bundle.containsKey("CHAT_TYPE")) {
            String chatTypeStr = bundle.getString("CHAT_TYPE");
            if (!StringUtils.isBlank(chatTypeStr) && "CHAT_TYPE_RED".equalsIgnoreCase(chatTypeStr)) {
                chatType = ChatType.RED;
            }
        }

        return chatType;
    }

    private void startChat(ChatType chatType) {
        if (ZUtil.isUserLoggedIn(mActivity)) {
            // The flag is set only through the callbacks, so a repeat call while a fetch is in
            // flight does nothing.
            if (!getKonotorChatSettingsRunning) {
                ChatConfigLoader.fetchChatConfig(mActivity, this, chatType);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("source", "ChatInitiation");
            // request code 9: login before starting the chat
            OrderSDK.getInstance().initiateLoginForResult(this, 9, bundle);
        }
    }

    @Override
    public void onAPICallStarted(ChatType chatType) {
        getKonotorChatSettingsRunning = true;
    }

    @Override
    public void onAPICallFinished(ChatType chatType) {
        getKonotorChatSettingsRunning = false;
        // If tracking or opening the conversation throws, the exception is logged and the activity
        // stays open.
        try {
            ZTracker.logGAEvent(mActivity, "O2_CHAT", "Start", "DeepLink");
            if(chatType == ChatType.RED) {
                Hotline.showConversations(mActivity.getApplicationContext(), OrderSDK.getInstance().getRedConversationOptions());
            } else {
                Hotline.showConversations(mActivity.getApplicationContext(), ZUtil.getOrderConversationOptions());
            }
            mActivity.finish();
        } catch (Exception exception) {
            CrashReporter.logException(exception);
        }
    }

    @Override
    public boolean onFragmentResult(Bundle bundle) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The chat type comes from the login result's extras, not the original arguments, so a
        // result without CHAT_TYPE falls back to ORDER; any other request code or a cancelled
        // login closes the host activity.
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data != null ? data.getExtras() : null;
            ChatType chatType = getChatTypeFromBundle(bundle);
            startChat(chatType);
        } else {
            mActivity.finish();
        }
    }
}
