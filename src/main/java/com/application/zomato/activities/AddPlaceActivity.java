/*
 * A form screen for suggesting a new place: the user types a name, picks a location with the Place
 * Picker, can mark themselves as the manager and then give their own phone, and submits. Text
 * changes, picker results and manager toggles all end in updateSubmitState, which shows the submit
 * button only once the required values are present. On submit, the form values go into an
 * eight-slot array that SubmitSuggestionTask posts in the background. On success it refreshes the
 * cached user data, shows the success panel, opens the restaurant page built from the response and
 * schedules the activity to finish.
 */
package com.application.zomato.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.FormBody;

import com.application.zomato.R;
import com.application.zomato.app.ApiResponseHandler;
import com.application.zomato.app.AppUtils;
import com.application.zomato.app.RequestCache;
import com.application.zomato.app.ZomatoApp;
import com.application.zomato.init.AppPreferences;
import com.application.zomato.model.UserData;
import com.application.zomato.restaurant.RestaurantPage;
import com.application.zomato.settings.state.UserProfileObservable;
import com.application.zomato.user.UserDetailsFetcher;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.ResourceUtils;
import com.zomato.ui.android.Buttons.ZButton;
import com.zomato.ui.android.EditTexts.ZEditText;
import com.zomato.ui.android.ScrollView.ObservableScrollView;
import com.zomato.ui.android.TextViews.ZTextView;
import com.zomato.ui.android.baseClasses.ZToolBarActivity;
import com.zomato.ui.android.util.UiUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AddPlaceActivity extends ZToolBarActivity {
    /**
     * Single-thread scheduler used only by finishAfterDelay; onDestroy calls shutdownNow on it, so
     * a pending delayed finish is dropped rather than run.
     */
    private final ScheduledExecutorService scheduler;
    private ZEditText requestEdit;
    /**
     * Tags the Place Picker launch so onActivityResult can tell its result apart from other
     * results.
     */
    int requestCode = 1;
    /**
     * A "lat,lng" string that only onActivityResult sets. It stays null until a place is picked,
     * which keeps the submit button hidden.
     */
    private String coordinates;
    /**
     * Used to pad the dialog subtitles by a twentieth of the width on each side, e.g. 1080 px wide
     * gives 54 px.
     */
    private int screenWidth;
    LinearLayout formContainer;
    private ZButton submitButton;
    private LinearLayout successLayout, failureLayout, loadingLayout;
    /**
     * Holds the loading, success and failure panels; onSubmitResult switches their visibility.
     */
    private Dialog resultDialog;
    private View rootView;
    private TextView successSubtitle;
    private View yesManagerOption, noManagerOption;
    private FormItemHolder ownerForm;
    /**
     * Mirrors the yes/no radio choice; it is sent as "1" or "0" and decides whether the owner
     * phone is required.
     */
    private boolean isManager = false;
    private ObservableScrollView scrollView;
    private SharedPreferences prefs;
    private SuggestFormViews formViews;
    /**
     * The fields copy the params so the task keeps its own values; response is kept so
     * onPostExecute can pass it to openRestaurantPage.
     */
    private class SubmitSuggestionTask extends AsyncTask<String, Void, Boolean> {
        Object[] response;
        String address;
        String additionalRequest;
        String phone;
        String ownerPhone;
        String isOwner;
        String coordinates;
        String emptyField;
        String restaurantName;

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs off the main thread, so the network post does not block the UI.
            return submitRequest(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, where the dialog panels can be changed.
            onSubmitResult(result);
        }

        /**
         * Slots follow the order submitSuggestion fills them: 0 name, 1 coordinates, 2 always
         * empty, 3 is_owner flag, 4 owner phone, 5 restaurant phone, 6 address, 7 additional
         * request.
         */
        protected Boolean submitRequest(String[] params) {
            restaurantName = params[0];
            coordinates = params[1];
            emptyField = params[2];
            isOwner = params[3];
            ownerPhone = params[4];
            phone = params[5];
            additionalRequest = params[7];
            address = params[6];

            try {
                FormBody.Builder formBuilder = new FormBody.Builder();
                // City id and name come from the app singleton's current city; email comes from
                // preferences and defaults to an empty string.
                formBuilder.add("city_id", Integer.toString(ZomatoApp.getInstance().cityId));
                formBuilder.add("city_name", ZomatoApp.getInstance().getCityName(ZomatoApp.getInstance().cityId));
                formBuilder.add("restaurant_name", restaurantName);
                formBuilder.add("coordinates", coordinates);
                formBuilder.add("is_owner", isOwner);
                formBuilder.add("owner_phone", ownerPhone);
                formBuilder.add("phone", phone);
                formBuilder.add("additional_request", additionalRequest);
                formBuilder.add("address",address);
                formBuilder.add("email", prefs.getString("email", ""));
                AppUtils.logDebug("post param", "userid = " + Integer.toString(prefs.getInt("uid", 0)));
                // The query string from ApiParams is appended to the suggest endpoint. The
                // returned array's first element is the status string.
                response = ApiResponseHandler.dispatchAction(ApiClient.getBaseUrl() + "suggest_restaurant_v2" +
                        ".json?" + ApiParams.getQueryString(), formBuilder.build(), "suggest restaurant", getApplicationContext());
                if (response != null && response.length > 0) {
                    // The status is compared case-insensitively with "success". Any exception
                    // here, including a failed cast of response[0], is caught below and the task
                    // returns false.
                    boolean success = ((String) response[0]).equalsIgnoreCase("success");

                    AppUtils.logDebug("FeedBack Result", "status : " + response[0]);
                    if (success) {
                        // Called on this background thread; refreshUserData posts its own profile
                        // publish to the UI thread.
                        refreshUserData();
                        return true;
                    }
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
            return false;
        }

        /**
         * Loading is hidden first. Success shows the success panel, schedules the finish 2000 ms
         * later and opens the restaurant page at once. Failure dismisses the dialog and shows a
         * toast chosen by network availability.
         */
        protected void onSubmitResult(Boolean result) {
            loadingLayout.setVisibility(View.GONE);
            if (result) {
                successLayout.setVisibility(View.VISIBLE);
                finishAfterDelay();
                openRestaurantPage(response);
            } else {
                resultDialog.dismiss();
                if (ApiParams.isNetworkUnavailable(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), ResourceUtils.getString(R.string.could_not_connect), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), ResourceUtils.getString(R.string.something_went_wrong_generic), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The scheduler is created per activity instance and lives until onDestroy.
     */
    public AddPlaceActivity() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated by hand so the same root can be kept for later view lookups; no parent is
        // passed.
        rootView = LayoutInflater.from(AddPlaceActivity.this).inflate(R.layout.layout_add_place, null);
        setContentView(rootView);
        scrollView = (ObservableScrollView) rootView.findViewById(R.id.ual_scroll_view);
        // The toolbar's up action goes through onBackPressed, so the keyboard is hidden there as
        // well.
        setUpActionBar(ResourceUtils.getString(R.string.add_a_place), false, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        prefs = AppPreferences.getPreferences();

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        formContainer = (LinearLayout) rootView.findViewById(R.id.page_form_container);
        resultDialog = new Dialog(this, R.style.Dialog);
        resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        resultDialog.setContentView(R.layout.resultdialog);
        // Non-cancelable, so back cannot close it. Only taps on the panels, the failure path or
        // the delayed finish dismiss it.
        resultDialog.setCancelable(false);
        successLayout = (LinearLayout) resultDialog.findViewById(R.id.Success);
        loadingLayout = (LinearLayout) resultDialog.findViewById(R.id.Loading);
        failureLayout = (LinearLayout) resultDialog.findViewById(R.id.Failure);
        successSubtitle = (TextView) resultDialog.findViewById(R.id.Success_Subtitle);

        // The failure panel starts hidden; onSubmitResult's failure branch dismisses the dialog
        // and shows a toast instead.
        failureLayout.setVisibility(View.GONE);
        successLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                resultDialog.dismiss();
            }
        });
        failureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                resultDialog.dismiss();
            }
        });

        submitButton = (ZButton) findViewById(R.id.submit_ual);
        // Hidden until updateSubmitState finds the required fields filled.
        submitButton.setVisibility(View.GONE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSuggestion();
            }
        });

        // setupViews must run before focusNameField, which reads formViews.suggestNameEdit.
        setupViews();
        focusNameField();
    }

    private void focusNameField() {
        successSubtitle.setPadding(screenWidth/20, 0, screenWidth/20, 0);
        failureLayout.findViewById(R.id.Failure_Subtitle).setPadding(screenWidth / 20, 0, screenWidth / 20, 0);
        final EditText textBox = formViews.suggestNameEdit;
        textBox.setFocusable(true);
        textBox.setFocusableInTouchMode(true);
        textBox.requestFocus();
        // The keyboard request is posted on the field with a 100 ms delay, after focus has been
        // requested.
        textBox.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(textBox, 0);
            }

        }, 100);
    }

    /**
     * Shows the loading panel, builds the array in the order submitRequest reads it, starts the
     * task and then shows the dialog. The owner phone is sent whenever ownerForm exists, even when
     * not a manager; the is_owner flag tells the two apart.
     */
    private void submitSuggestion() {
        loadingLayout.setVisibility(View.VISIBLE);
        String params[] = new String[8];
        params[0] = formViews.suggestNameEdit.getText().toString();
        params[1] = coordinates;
        params[2] = "";
        params[3] = isManager ? "1" : "0";
        params[4] = ownerForm != null ? ownerForm.inputField.getText().toString() : "";
        params[5] = formViews.restPhoneEdit.getText().toString();
        params[6] = formViews.suggestLocationEdit.getText().toString();
        params[7] = requestEdit.getText().toString();
        // THREAD_POOL_EXECUTOR lets the task run in parallel instead of queuing behind other
        // AsyncTasks on the serial default.
        new SubmitSuggestionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        resultDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        UiUtils.hideKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        // Shutting down before super drops any scheduled finishAfterDelay task.
        scheduler.shutdownNow();
        super.onDestroy();
    }

    /**
     * formViews must exist before bindFormText and setupManagerOptions, because updateSubmitState
     * dereferences formViews.suggestNameEdit.
     */
    private void setupViews() {
        View infoLayout = formContainer.findViewById(R.id.info_layout_container);
        formViews = new SuggestFormViews(infoLayout);

        bindFormText();

        yesManagerOption = formContainer.findViewById(R.id.rb_yes_manager);
        noManagerOption = formContainer.findViewById(R.id.rb_no_manager);
        setupManagerOptions();
        setupOwnerForm();

        // The null guard stops the request field from being configured again if setupViews runs
        // more than once.
        if (requestEdit == null) {
            requestEdit = (ZEditText) formContainer.findViewById(R.id.additional_request_et);
            configureRequestEdit(requestEdit);
        }
    }

    /**
     * The holder is created once, its phone field is set up, and it stays hidden until "yes" is
     * chosen.
     */
    private void setupOwnerForm() {
        if (ownerForm == null) {
            ownerForm = new FormItemHolder(formContainer.findViewById(R.id.form_item_container));
        }
        ownerForm.setupPhoneField();
        ownerForm.getContainer().setVisibility(View.GONE);
    }

    private void setupManagerOptions() {
        yesManagerOption.setBackgroundColor(ResourceUtils.getColor(R.color.color_white));
        noManagerOption.setBackgroundColor(ResourceUtils.getColor(R.color.color_white));
        ((ZTextView) yesManagerOption.findViewById(R.id.text_view)).setText(R.string.yes_manager_text);
        ((ZTextView) yesManagerOption.findViewById(R.id.text_view)).setTextViewType(ZTextView.TextViewType.BODY);
        ((ZTextView) noManagerOption.findViewById(R.id.text_view)).setText(R.string.not_manager_text);
        ((ZTextView) noManagerOption.findViewById(R.id.text_view)).setTextViewType(ZTextView.TextViewType.BODY);
        // Defaults to not manager, so the owner phone is not required until the user picks "yes".
        isManager = false;
        updateManagerSelection();

        yesManagerOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isManager = true;
                setOwnerFormVisible(true);
                updateManagerSelection();
            }
        });
        noManagerOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isManager = false;
                setOwnerFormVisible(false);
                updateManagerSelection();
            }
        });
    }

    /**
     * Keeps exactly one radio checked. It then re-checks submit, since switching to manager adds
     * the owner-phone requirement.
     */
    private void updateManagerSelection() {
        ((AppCompatRadioButton) noManagerOption.findViewById(R.id.radiobutton)).setChecked(!isManager);
        ((AppCompatRadioButton) yesManagerOption.findViewById(R.id.radiobutton)).setChecked(isManager);
        updateSubmitState();
    }

    private void setOwnerFormVisible(boolean visible) {
        if (ownerForm != null && ownerForm.getContainer() != null) {
            if (visible) {
                ownerForm.getContainer().setVisibility(View.VISIBLE);
            } else {
                ownerForm.getContainer().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both Play Services exceptions propagate to the location row's click listener, which reports
     * them.
     */
    private void launchPlacePicker() throws GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
        startActivityForResult(builder.build(this), requestCode);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Other request codes and cancelled picks leave coordinates and the address unchanged.
        if (reqCode == requestCode) {
            if (resultCode == RESULT_OK) {
                Place place = PlacePicker.getPlace(data, this);
                if (formViews != null && formViews.suggestLocationEdit != null) {
                    formViews.suggestLocationEdit.setText(place.getAddress());
                }
                // Doubles are concatenated with a comma, e.g. latitude 28.61 and longitude 77.21
                // give "28.61,77.21".
                coordinates = place.getLatLng().latitude + "," + place.getLatLng().longitude;
                updateSubmitState();
                // Moves focus to the restaurant phone only when it is still empty.
                if (formViews.restPhoneEdit.getText().toString().isEmpty()) {
                    formViews.restPhoneEdit.requestFocus();
                }
            }
        }
    }

    /**
     * The height is a quarter of the screen width, e.g. 1080 gives 270 px. New params are created
     * only when the view has none.
     */
    private void configureRequestEdit(ZEditText requestEditText) {
        if (requestEditText.getLayoutParams() != null) {
            requestEditText.getLayoutParams().height = UiUtils.getScreenWidth(this) / 4;
        } else {
            requestEditText.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (UiUtils.getScreenWidth(this) / 4)));
        }
        int padLeft = ResourceUtils.getDimensionPixelOffset(R.dimen.padding_side);
        int padTop = ResourceUtils.getDimensionPixelOffset(R.dimen.padding_medium);
        requestEditText.setPadding(padLeft, padTop, padLeft, padTop);
    }

    /**
     * The watchers on name and restaurant phone re-run updateSubmitState on each keystroke. Name
     * and location titles get a red asterisk, and tapping the location row opens the picker.
     */
    private void bindFormText() {
        if (formViews != null) {
            formViews.suggestNameEdit.addTextChangedListener(textWatcher);
            formViews.restPhoneEdit.addTextChangedListener(textWatcher);
            formViews.restPhoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

            SpannableString res_r_name = new SpannableString(ResourceUtils.getString(R.string.suggest_name_edit));
            Spannable restRed = new SpannableString("*");
            restRed.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.z_red_feedback)), 0, restRed
                    .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableString res_r_Location = new SpannableString(ResourceUtils.getString(R.string.consumer_locality));
            SpannableString res_r_phone = new SpannableString("Phone Number");

            formViews.suggestNameTitle.setText(TextUtils.concat(res_r_name, " ", restRed));
            formViews.suggestLocationTitle.setText(TextUtils.concat(res_r_Location, " ", restRed));

            // The restaurant phone title has no asterisk; updateSubmitState does not require it.
            formViews.restPhoneTitle.setText(res_r_phone);

            formViews.locationContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        launchPlacePicker();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        CrashReporter.logException(e);
                    } catch (GooglePlayServicesRepairableException e) {
                        CrashReporter.logException(e);
                    }
                }
            });
        }
    }

    /**
     * Only onTextChanged does work; each change to a watched field re-evaluates the submit button.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSubmitState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Submit is shown when the trimmed name is non-empty and coordinates are set; for a manager,
     * the trimmed owner phone must also be non-empty. E.g. a name of "  " keeps it hidden.
     */
    public void updateSubmitState() {
        if(formViews.suggestNameEdit.getText().toString().trim().length()>0 && coordinates!=null && !coordinates.isEmpty()){
            if(isManager && ownerForm!=null){
                String phone = ownerForm.inputField.getText().toString().trim();
                if(phone.length()>0){
                    setSubmitVisible(true);
                }
                else{
                    setSubmitVisible(false);
                }
            }
            else{
                setSubmitVisible(true);
            }
        }
        else{
            setSubmitVisible(false);
        }
    }

    private void setSubmitVisible(boolean show){
        if(show){
            submitButton.setVisibility(View.VISIBLE);
        }
        else{
            submitButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the scheduler thread 2000 ms after success; it dismisses the dialog and closes the
     * screen.
     */
    private void finishAfterDelay() {
        Runnable trigger = new Runnable() {
            @Override
            public void run() {
                resultDialog.dismiss();
                finish();
            }
        };
        scheduler.schedule(trigger, 2000, TimeUnit.MILLISECONDS);
    }

    /**
     * Does nothing unless the cache holds a UserData. Otherwise it sets state 1, re-caches it for
     * 86400 seconds (24*60*60) and publishes it to profile observers on the UI thread.
     */
    private void refreshUserData() {
        Object cached = RequestCache.getCachedObject(UserDetailsFetcher.getUrl(), "UserData");
        if (cached instanceof UserData) {
            final UserData user = (UserData) cached;
            user.setState(1);
            RequestCache.putInCache(UserDetailsFetcher.getUrl(), user, "UserData", 24 * 60 * 60);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UserProfileObservable.getInstance().publishUserProfile(user);
                }
            });
        }
    }

    /**
     * Wraps the owner-details section whose phone field becomes required when the user picks
     * "yes".
     */
    class FormItemHolder {
        View container;
        ZTextView titleView;
        ZEditText inputField;
        ZTextView headerView;

        public FormItemHolder(View container) {
            this.container = container;
            titleView = (ZTextView) container.findViewById(R.id.field_title);
            inputField = (ZEditText) container.findViewById(R.id.field_edit_text);
            headerView = (ZTextView) container.findViewById(R.id.owner_details_header);
        }

        /**
         * Shares the activity's textWatcher, so typing the owner phone also updates the submit
         * button; input is numeric.
         */
        void setupPhoneField() {
            SpannableString fieldName = new SpannableString("Your Phone Number");
            Spannable asterik = new SpannableString("*");
            asterik.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.z_red_feedback)), 0, asterik
                    .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(TextUtils.concat(fieldName, " ", asterik));
            inputField.addTextChangedListener(textWatcher);
            inputField.setInputType(InputType.TYPE_CLASS_NUMBER);

            headerView.setText("Owner Details");
        }

        View getContainer() {
            return container;
        }
    }

    /**
     * Caches the info-section views. locationContainer is looked up through the activity's
     * findViewById, not the passed root.
     */
    class SuggestFormViews {
        private ZTextView suggestNameTitle;
        private ZTextView suggestLocationTitle;
        private ZTextView restPhoneTitle;
        private ZEditText suggestNameEdit;
        private ZTextView suggestLocationEdit;
        private ZEditText restPhoneEdit;
        private View locationContainer;

        SuggestFormViews(View rootView) {
            suggestNameTitle = (ZTextView) rootView.findViewById(R.id.suggest_name_title);
            suggestLocationTitle = (ZTextView) rootView.findViewById(R.id.suggest_location_title);
            restPhoneTitle = (ZTextView) rootView.findViewById(R.id.rest_phone_title);
            suggestNameEdit = (ZEditText) rootView.findViewById(R.id.suggest_name);
            suggestLocationEdit = (ZTextView) rootView.findViewById(R.id.suggest_location);
            restPhoneEdit = (ZEditText) rootView.findViewById(R.id.rest_phone);
            locationContainer = findViewById(R.id.location_container);
        }
    }

    /**
     * Reads fixed response slots: 1 message (also shown as a toast), 2 restaurant id as Integer, 3
     * status text, 4 banner text, 5 colour code.
     */
    private void openRestaurantPage(Object[] response){
        Intent intent = new Intent(AddPlaceActivity.this, RestaurantPage.class);
        intent.putExtra("res_id", (Integer) response[2]);
        intent.putExtra("color_code", (String) response[5]);
        intent.putExtra("status_text", (String) response[3]);
        intent.putExtra("banner_text", (String) response[4]);
        intent.putExtra("message", (String) response[1]);
        intent.putExtra("Source", "UAL");

        Toast.makeText(this, (String) response[1], Toast.LENGTH_SHORT).show();
        startActivity(intent);
    }
}
