/*
 * Shows a title-less, full-width dialog with an optional title, message, two text buttons and a
 * single-choice list, built through the nested Builder. Builder only stores strings, colors and
 * listeners. Its show() creates and displays the dialog and then pushes each value into the views.
 * The protected setters need the ViewHolder that onCreate builds, so they fail with
 * NullPointerException if called before that. Blank text hides the matching view. A message hides
 * the list, and a non-null item list hides the message, so whichever call comes later wins.
 * Without a click listener, both buttons just dismiss the dialog.
 */
package com.zomato.ui.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.AppResources;

import java.util.ArrayList;

public class CustomDialog extends Dialog {

    /**
     * Null until onCreate runs; every protected setter dereferences it.
     */
    protected ViewHolder viewHolder;
    private DialogClickListener dialogClickListener;
    private OnSingleItemClickListener singleItemSelectDialogClickListener;
    /**
     * Stays null when the Context constructor receives a non-Activity, and the single-choice
     * adapter is then built with that null.
     */
    private Activity mActivity;

    protected CustomDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    /**
     * mActivity is set here only when the given context is an Activity.
     */
    protected CustomDialog(Context activity) {
        super(activity);
        if (activity instanceof Activity) {
            mActivity = (Activity) activity;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android throws if a window feature is requested after
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.LayoutRes.dialog_zcustom);
        // Width is forced to match the parent after the content is set, and height wraps the
        // content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Created last because its findViewById lookups need the content view set above.
        viewHolder = new ViewHolder(this);
    }

    /**
     * Replaces any earlier handlers on both buttons. A null listener makes both buttons do nothing
     * instead of dismissing, because of the null checks inside.
     */
    protected void setDialogClickListener(final DialogClickListener listener) {
        dialogClickListener = listener;
        viewHolder.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositiveButtonClicked(CustomDialog.this);
                }
            }
        });
        viewHolder.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNegativeButtonClicked(CustomDialog.this);
                }
            }
        });
    }

    /**
     * Because OnSingleItemClickListener extends DialogClickListener, the same object also receives
     * the positive and negative button clicks.
     */
    protected void setSingleItemSelectDialogClickListener(final OnSingleItemClickListener listener) {
        singleItemSelectDialogClickListener = listener;
        setDialogClickListener(listener);
    }

    /**
     * A non-null list shows the list view and hides the message. A null list hides only the list
     * and leaves the message as it was. checkedItem is passed through to the adapter unchanged.
     */
    protected void setSingleChoiceItemsList(final ArrayList<String> list, int checkedItem, final OnSingleItemClickListener listener) {
        if (list != null) {
            viewHolder.listView.setVisibility(View.VISIBLE);
            viewHolder.messageView.setVisibility(View.GONE);
            SingleChoiceAdapter adapter = new SingleChoiceAdapter(mActivity, AppResources.LayoutRes.single_choice_radio_button, list, checkedItem);
            setSingleChoiceAdapter(adapter, listener);
        } else {
            viewHolder.listView.setVisibility(View.GONE);
        }
    }

    private void setSingleChoiceAdapter(SingleChoiceAdapter adapter, final OnSingleItemClickListener listener) {
        if (adapter != null) {
            viewHolder.listView.setAdapter(adapter);
            if (listener != null) {
                adapter.setOnChoiceSelectedListener(new SingleChoiceAdapter.OnChoiceSelectedListener() {
                    @Override
                    public void onChoiceSelected(View view, int position) {
                        listener.onItemSelected(CustomDialog.this, position);
                    }
                });
            }
            // Runs even when listener is null, so the button handlers are always replaced here,
            // including any set earlier in Builder.show().
            setSingleItemSelectDialogClickListener(listener);
        }
    }

    /**
     * Blank text, as judged by StringUtils.isBlank, hides the button instead of showing it empty.
     */
    protected void setPositiveButtonText(String positiveButtonText) {
        if (!StringUtils.isBlank(positiveButtonText)) {
            viewHolder.positiveButton.setText(positiveButtonText);
            viewHolder.positiveButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.positiveButton.setVisibility(View.GONE);
        }
    }

    protected void setPositiveTextColor(int textColor) {
        viewHolder.positiveButton.setTextColor(textColor);
    }

    protected void setNegativeTextColor(int textColor) {
        viewHolder.negativeButton.setTextColor(textColor);
    }

    protected void setNegativeButtonText(String negativeButtonText) {
        if (!StringUtils.isBlank(negativeButtonText)) {
            viewHolder.negativeButton.setText(negativeButtonText);
            viewHolder.negativeButton.setVisibility(View.VISIBLE);

        } else {
            viewHolder.negativeButton.setVisibility(View.GONE);
        }
    }

    private String getPositiveButtonText(String string) {
        return viewHolder.positiveButton.getText().toString();
    }

    private String getNegativeButtonText(String negativeButtonText) {
        return viewHolder.negativeButton.getText().toString();
    }

    private String getTitleText() {
        return viewHolder.titleView.getText().toString();
    }

    /**
     * Same rule as the buttons: blank text hides the title view.
     */
    protected void setTitleText(String title) {
        if (!StringUtils.isBlank(title)) {
            viewHolder.titleView.setText(title);
            viewHolder.titleView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.titleView.setVisibility(View.GONE);
        }
    }

    private String getMessageText() {
        return viewHolder.messageView.getText().toString();
    }

    /**
     * A non-blank message also hides the list view, so only a later setSingleChoiceItemsList call
     * brings a list back.
     */
    protected void setMessageText(String message) {
        if (!StringUtils.isBlank(message)) {
            viewHolder.messageView.setText(message);
            viewHolder.messageView.setVisibility(View.VISIBLE);
            viewHolder.listView.setVisibility(View.GONE);
        } else {
            viewHolder.messageView.setVisibility(View.GONE);
        }
    }

    /**
     * Both callbacks receive the dialog itself. When a listener is supplied, nothing dismisses the
     * dialog automatically, so the handler must call dismiss.
     */
    public interface DialogClickListener {
        void onPositiveButtonClicked(CustomDialog dialog);

        void onNegativeButtonClicked(CustomDialog dialog);
    }


    public interface OnSingleItemClickListener extends DialogClickListener {
        void onItemSelected(CustomDialog dialog, int pos);
    }

    /**
     * Every setter only stores a value and returns this for chaining; no view is touched until
     * show(). Both button colors default to the material green color resource, looked up when the
     * Builder is constructed.
     */
    public static class Builder implements DialogBuilderWithNegative {
        protected String title;
        protected String message;
        protected String positiveButtonText;
        protected String negativeButtonText;
        protected DialogClickListener dialogClickListener;
        protected int positiveTextColor;
        protected int negativeTextColor;
        protected DialogInterface.OnCancelListener onCancelListener;
        protected ArrayList<String> callList;
        protected OnSingleItemClickListener singleItemSelectDialogClickListener;
        protected int checkedItem;
        protected Context context;
        protected Activity mActivity;

        /**
         * Leaves context null, so show() uses the Activity constructor of CustomDialog.
         */
        public Builder(Activity activity) {
            title = "";
            message = "";
            positiveButtonText = "";
            negativeButtonText = "";
            positiveTextColor = ResourceUtils.getColor(AppResources.ColorRes.color_material_green);
            negativeTextColor = ResourceUtils.getColor(AppResources.ColorRes.color_material_green);
            callList = null;
            checkedItem = -1;
            context = null;
            mActivity = null;
            this.mActivity = activity;
        }

        /**
         * Leaves mActivity null, so show() uses the Context constructor of CustomDialog.
         */
        public Builder(Context ctx) {
            title = "";
            message = "";
            positiveButtonText = "";
            negativeButtonText = "";
            positiveTextColor = ResourceUtils.getColor(AppResources.ColorRes.color_material_green);
            negativeTextColor = ResourceUtils.getColor(AppResources.ColorRes.color_material_green);
            callList = null;
            checkedItem = -1;
            context = null;
            mActivity = null;
            context = ctx;
        }

        @Override
        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setTitle(int resourceId) {
            title = ResourceUtils.getString(resourceId);
            return this;
        }

        @Override
        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        @Override
        public DialogBuilder setMessage(int resourceId) {
            message = ResourceUtils.getString(resourceId);
            return this;
        }

        @Override
        public DialogBuilderWithNegative setPositiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        @Override
        public DialogBuilderWithNegative setPositiveButtonText(int resourceId) {
            positiveButtonText = ResourceUtils.getString(resourceId);
            return this;
        }

        @Override
        public DialogBuilderWithNegative setPositiveButtonProperties(String text, int textColor) {
            positiveButtonText = text;
            this.positiveTextColor = textColor;
            return this;
        }

        public DialogBuilderWithNegative setPositiveButtonProperties(int resourceId, int textColorId) {
            positiveButtonText = ResourceUtils.getString(resourceId);
            this.positiveTextColor = textColorId;
            return this;
        }

        @Override
        public DialogBuilder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        @Override
        public DialogBuilder setNegativeButtonText(int resourceId) {
            negativeButtonText = ResourceUtils.getString(resourceId);
            return this;
        }

        @Override
        public DialogBuilder setNegativeButtonProperties(String text, int textColor) {
            negativeButtonText = text;
            this.negativeTextColor = textColor;
            return this;
        }

        public DialogBuilder setNegativeButtonProperties(int resourceId, int textColor) {
            negativeButtonText = ResourceUtils.getString(resourceId);
            this.negativeTextColor = textColor;
            return this;
        }

        @Override
        public DialogBuilder setDialogClickListener(final DialogClickListener listener) {
            dialogClickListener = listener;
            return this;
        }

        /**
         * Kept apart from dialogClickListener. When items are non-null, show() applies this
         * listener after the buttons are wired, so it ends up handling the button clicks.
         */
        @Override
        public DialogBuilder setSingleChoiceItems(final ArrayList<String> items, int checkedItem, final OnSingleItemClickListener listener) {
            this.singleItemSelectDialogClickListener = listener;
            this.callList = items;
            this.checkedItem = checkedItem;
            return this;
        }

        @Override
        public DialogBuilder setOnCancelListener(final DialogInterface.OnCancelListener listener) {
            this.onCancelListener = listener;
            return this;
        }

        @Override
        public CustomDialog show() {
            CustomDialog dialog;
            // Picks the CustomDialog constructor that matches the Builder constructor that was
            // used.
            if (mActivity != null) {
                dialog = new CustomDialog(mActivity);
            } else {
                dialog = new CustomDialog(context);
            }
            // show() runs onCreate, which creates the views filled in below.
            dialog.show();
            dialog.setPositiveButtonText(positiveButtonText);
            dialog.setPositiveTextColor(positiveTextColor);
            dialog.setNegativeButtonText(negativeButtonText);
            dialog.setNegativeTextColor(negativeTextColor);
            dialog.setTitleText(title);
            dialog.setMessageText(message);

            if (dialogClickListener != null) {
                dialog.setDialogClickListener(dialogClickListener);
            } else {
                setDefaultClickListener(dialog);
            }
            if (onCancelListener != null) {
                dialog.setOnCancelListener(onCancelListener);
            }
            if (callList != null) {
                dialog.setSingleChoiceItemsList(callList, checkedItem, singleItemSelectDialogClickListener);
            }
            return dialog;
        }

        /**
         * Also stores the default in the Builder's dialogClickListener field, so a second show()
         * from the same Builder takes the non-null branch and reuses it.
         */
        protected void setDefaultClickListener(CustomDialog dialog) {
            dialogClickListener = new DialogClickListener() {
                @Override
                public void onPositiveButtonClicked(CustomDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onNegativeButtonClicked(CustomDialog dialog) {
                    dialog.dismiss();
                }
            };
            dialog.setDialogClickListener(dialogClickListener);
        }
    }

    /**
     * Each field is filled by findViewById on the dialog's content. If an id is missing from the
     * dialog_zcustom layout, that field is null and the setters using it fail.
     */
    public class ViewHolder {
        public TextView titleView;
        public TextView messageView;
        public TextView positiveButton;
        public TextView negativeButton;
        public ListView listView;
        public CustomDialog dialog;

        ViewHolder(CustomDialog dialog) {
            this.dialog = dialog;
            this.titleView = (TextView) dialog.findViewById(AppResources.IdRes.zcustomdialog_title);
            this.messageView = (TextView) dialog.findViewById(AppResources.IdRes.zcustomdialog_message);
            this.positiveButton = (TextView) dialog.findViewById(AppResources.IdRes.zcustomdialog_positive_button);
            this.negativeButton = (TextView) dialog.findViewById(AppResources.IdRes.zcustomdialog_negative_button);
            this.listView = (ListView) dialog.findViewById(AppResources.IdRes.listViewContainer);
        }
    }
}
