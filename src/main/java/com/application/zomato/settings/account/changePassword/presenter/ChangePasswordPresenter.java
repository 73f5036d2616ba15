/*
 * Binds a change-password form's three masked fields and its submit button, and passes their
 * events on to a PasswordFormListener. The constructor wraps the views found under rootView.
 * bindFields then binds each field with this presenter as its listener, so typing comes back
 * through onTextChanged and taps come back through onItemClick. Those two methods turn item
 * weights and values into form callbacks. The old-password field can be hidden, but it is still
 * bound.
 */
package com.application.zomato.settings.account.changePassword.presenter;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.application.zomato.R;
import com.application.zomato.settings.account.changePassword.listeners.PasswordFormListener;
import com.application.zomato.settings.generic.listeners.ItemClickListener;
import com.application.zomato.settings.generic.listeners.TextChangeListener;
import com.application.zomato.settings.generic.model.EditTextTitleItem;
import com.application.zomato.settings.generic.model.IntSetting;
import com.application.zomato.settings.generic.model.MultiFieldSetting;
import com.application.zomato.settings.generic.model.RankSetting;
import com.application.zomato.settings.generic.viewholders.ButtonViewHolder;
import com.application.zomato.settings.generic.viewholders.EditTextTitleViewHolder;

public class ChangePasswordPresenter implements TextChangeListener, ItemClickListener {

    PasswordFormListener view;
    EditTextTitleViewHolder oldPasswordField;
    EditTextTitleViewHolder newPasswordField;
    EditTextTitleViewHolder confirmPasswordField;
    ButtonViewHolder submitButton;
    View rootView;
    boolean showOldPassword;

    /**
     * With a null rootView every field stays null, so the bind methods need a presenter built from
     * a real root view.
     */
    public ChangePasswordPresenter(View rootView, PasswordFormListener view, boolean showOldPassword) {
        if(rootView != null) {
            this.view = view;
            this.rootView = rootView;
            this.showOldPassword = showOldPassword;
            oldPasswordField = new EditTextTitleViewHolder(rootView, R.id.et_old_password);
            newPasswordField = new EditTextTitleViewHolder(rootView, R.id.et_new_password);
            confirmPasswordField = new EditTextTitleViewHolder(rootView, R.id.et_confirm_password);
            submitButton = new ButtonViewHolder(rootView);
        }
    }

    public void bindFields(EditTextTitleItem oldPassword, EditTextTitleItem newPassword, EditTextTitleItem confirmPassword, RankSetting submit) {
        // Hiding only takes the old-password view out of the layout; it is still bound below like
        // the other fields.
        if(!showOldPassword) {
            rootView.findViewById(R.id.et_old_password).setVisibility(View.GONE);
        }
        bindOldPassword(oldPassword);
        bindNewPassword(newPassword);
        bindConfirmPassword(confirmPassword);
        bindSubmitButton(submit);
    }

    public void bindOldPassword(EditTextTitleItem oldPassword) {
        // Each field gets its own PasswordTransformationMethod, so its text shows masked, and this
        // presenter is passed as the TextChangeListener.
        oldPasswordField.bind(oldPassword, this, new PasswordTransformationMethod());
    }

    public void bindNewPassword(EditTextTitleItem newPassword) {
        newPasswordField.bind(newPassword, this, new PasswordTransformationMethod());
    }

    public void bindConfirmPassword(EditTextTitleItem confirmPassword) {
        confirmPasswordField.bind(confirmPassword, this, new PasswordTransformationMethod());
    }

    public void bindSubmitButton(RankSetting submitButton) {
        // The field is reached through this because the parameter of the same name shadows it.
        this.submitButton.bind(submitButton, this);
    }

    @Override
    public void onTextChanged(MultiFieldSetting item, String text) {
        if(item != null && view != null) {
            // the weight tells which password field changed
            switch (item.getWeight()) {
                // Example: an item with weight 2 reaches onNewPasswordChanged; any weight other
                // than 1, 2 or 3 is ignored.
                case 1:
                    view.onOldPasswordChanged(text);
                    break;
                case 2:
                    view.onNewPasswordChanged(text);
                    break;
                case 3:
                    view.onConfirmPasswordChanged(text);
                    break;
            }
        }
    }

    @Override
    public void onItemClick(IntSetting item) {
        // Only a clicked item whose value is 4 submits the form; other values do nothing.
        if(item.getValue() == 4) {
            view.onSubmit();
        }
    }
}
