/*
 * Collects a phone number and country, posts them to a verification endpoint and routes the user
 * by the XML reply. onActivityCreated reads the arguments bundle and any saved country id, then
 * setupViews wires the number field, the country picker and the verify button, so fragmentView and
 * activity must be set before any view work. CountryLoaderTask turns the chosen country id into an
 * ISD code and flag for the code label, and runs again whenever the picker changes countryId.
 * VerifyPhoneTask sends the request off the main thread and keeps the parsed reply in its own
 * fields. It then either completes verification in the host activity or passes the same arguments
 * bundle, extended with the request data, to CheckPhoneVerificationFragment. The host activity
 * must be a BookPhoneVerificationActivity, since several calls cast to it.
 */
package com.zomato.android.book.verification;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.FormBody;

import com.zomato.android.book.R;
import com.zomato.android.book.network.HttpFetcher;
import com.zomato.android.book.utils.AppUrlBuilder;
import com.zomato.android.book.utils.AppUtils;
import com.zomato.android.book.utils.TrackingUtils;
import com.zomato.logging.CrashReporter;
import com.zomato.network.ApiClient;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.util.ResourceUtils;
import com.zomato.resources.callbacks.ZDialog;
import com.zomato.resources.country.Country;
import com.application.zomato.model.Restaurant2;
import com.zomato.ui.android.Buttons.ZLoaderButton;
import com.zomato.ui.android.EditTexts.EditTextStandard;
import com.zomato.ui.android.Helpers.CountryHelper;
import com.zomato.ui.android.TextViews.ZTextView;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PhoneVerificationFragment extends VerificationBaseFragment {
    Restaurant2 restaurant;
    int countryIsdCode;
    /**
     * Put into the field only when display_phone_no is true.
     */
    String phoneNumber;
    private ZLoaderButton verifyButton;
    private boolean displayPhoneNumber;
    private EditText phoneNumberField;
    int countryId;
    private TextView isdCodeView;
    /**
     * Label passed to table-reservation tracking as the source page when verification succeeds.
     */
    private String pageSource = "phone verification";
    private View fragmentView;
    private AppCompatActivity activity;
    /**
     * Chooses the verify endpoint and the enabled button color, and is forwarded to the next
     * fragment.
     */
    private boolean redPhoneVerification = false;
    private Bundle arguments;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phone_verification, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving countryId lets a country picked in the dialog survive recreation, and
        // onActivityCreated prefers this over the argument value.
        outState.putInt("country_id", countryId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentView = getView();
        arguments = getArguments();
        activity = (AppCompatActivity) getActivity();
        if (arguments != null) {
            // A missing key yields 0, which the check below turns into 1.
            countryId = arguments.getInt("country_id");
            if (arguments.containsKey("res")) {
                restaurant = (Restaurant2) arguments.getSerializable("res");
            }
            countryIsdCode = arguments.getInt("country_isd_code");
            displayPhoneNumber = arguments.getBoolean("display_phone_no", false);
            phoneNumber = arguments.getString("phone_number", "");
            redPhoneVerification = arguments.getBoolean("RED_PHONE_VERIFICATION", false);
        }

        // Saved state overrides the argument, so after recreation the picked country wins over the
        // one the screen was opened with.
        if (savedInstanceState != null && savedInstanceState.containsKey("country_id")) {
            countryId = savedInstanceState.getInt("country_id", 1);
        }
        // Any id below 1, such as the 0 returned for a missing argument, falls back to country 1
        // so the lookup has an id to match.
        if (countryId < 1) {
            countryId = 1;
        }
        setupViews();
    }

    private void setupViews() {
        phoneNumberField = (EditText) fragmentView.findViewById(R.id.phone_number);
        // The field is filled only on request, and the cursor goes to the end so typing appends;
        // the button colors then match whether text came in.
        if (displayPhoneNumber) {
            phoneNumberField.setText(phoneNumber);
            phoneNumberField.setSelection(phoneNumber.length());
            if (phoneNumberField.getText() != null && phoneNumberField.getText().toString().length() > 0) {
                setVerifyEnabled(true);
            } else {
                setVerifyEnabled(false);
            }
        }
        // Recolors the button on every edit by trimmed length, so a number made only of spaces
        // shows the disabled look.
        phoneNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() > 0) {
                    setVerifyEnabled(true);
                } else {
                    setVerifyEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        isdCodeView = (ZTextView) fragmentView.findViewById(R.id.tv_isd_code);
        // Starts the background lookup that fills the code label; the label keeps its layout text
        // until it finishes.
        loadCountryInfo();
        isdCodeView.setEnabled(true);
        isdCodeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCountryPicker();
            }
        });

        verifyButton = ((ZLoaderButton) fragmentView.findViewById(R.id.btn_verify));
        verifyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setVerifyEnabled only recolors the button, so this check is what stops an empty
                // or blank number from being sent.
                if (phoneNumberField.getText() != null && phoneNumberField.getText().toString().trim().length() > 0) {
                    // The country id travels to the task as a string and is parsed back in
                    // fetchVerification.
                    String phone = phoneNumberField.getText().toString().trim();

                    // send request for verification
                    new VerifyPhoneTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{phone, String.valueOf(countryId)});
                    ((BookPhoneVerificationActivity) activity).hideKeyboard(fragmentView.getRootView().getWindowToken());
                }

            }
        });
        phoneNumberField.requestFocus();
        ((BookPhoneVerificationActivity) activity).showKeyboard(phoneNumberField);
    }

    /**
     * Opens a full-window searchable country list; picking a row updates the country and closes
     * the dialog.
     */
    private void showCountryPicker() {
        final Dialog dialog = new Dialog(activity);
        dialog.setTitle(getString(R.string.select_country_code));
        dialog.setContentView(R.layout.fragment_country_list);
        dialog.setCancelable(true);

        ListView listView = (ListView) dialog.findViewById(R.id.listview_country);
        // A null pick is ignored and the dialog stays open; otherwise the new id and ISD code are
        // stored and the label is reloaded from the id.
        final CountryListAdapter adapter = new CountryListAdapter(activity, new ZDialog() {

            @Override
            public void call(Object object) {
                Country country = (Country) object;
                if (country != null) {
                    countryId = country.getId();
                    countryIsdCode = country.getIsdCode();
                    loadCountryInfo();
                    dialog.dismiss();
                }
            }
        });
        listView.setAdapter(adapter);

        EditTextStandard searchField = (EditTextStandard) dialog.findViewById(R.id.et_search);
        searchField.clearFocus();
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence searchText, int start, int before, int count) {
                // Each keystroke refilters the adapter with the whole current search text.
                adapter.getFilter().filter(searchText);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dialog.show();

        // Let the dialog fill the whole window.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Wraps countryId in an array because CountryLoaderTask's raw doInBackground casts its params
     * to Integer[].
     */
    private void loadCountryInfo() {
        final Integer[] countryParam = new Integer[]{countryId};
        new CountryLoaderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, countryParam);
    }

    /**
     * Hides the keyboard before finishing so it does not stay open over the previous screen.
     */
    @Override
    public void goBack() {
        ((BookPhoneVerificationActivity) activity).hideKeyboard(fragmentView.getRootView().getWindowToken());
        activity.finish();
    }

    /**
     * Raw AsyncTask: doInBackground searches the country list off the main thread, and
     * onPostExecute updates the ISD label on the main thread.
     */
    private class CountryLoaderTask extends AsyncTask {

        int countryId;

        @Override
        protected Object doInBackground(Object[] params) {
            return findCountry((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showCountry((Country) result);
        }

        /**
         * Linear search for the first country with a matching id; no match, or any exception
         * (which is logged), gives null.
         */
        protected Country findCountry(Integer... countryId) {
            Country tempCountry = null;
            Country resultCountry = null;
            this.countryId = countryId[0];
            try {
                List<Country> countries = CountryHelper.getCountries(activity);
                for (Country country : countries) {
                    if (this.countryId == country.getId()) {
                        tempCountry = country;
                        break;
                    }
                }
            } catch (Exception ex) {
                CrashReporter.logException(ex);
            }

            if (tempCountry != null) {
                resultCountry = tempCountry;
            }
            return resultCountry;
        }

        protected void showCountry(Country result) {
            super.onPostExecute(result);
            // A null result leaves the label as it was.
            if (result != null) {
                isdCodeView.setText("+" + result.getIsdCode());
                Drawable flag = result.getFlag();
                if (flag != null) {
                    int dpToPx35 = AppUtils.dpToPx(activity, 35);
                    int dpToPx24 = AppUtils.dpToPx(activity, 24);
                    // The flag is scaled to two thirds of 35 by 24 dp with integer division; if
                    // dpToPx returns 70 and 48, the bounds are 46 by 32 px.
                    flag.setBounds(0, 0, (2 * dpToPx35) / 3, (2 * dpToPx24) / 3);
                    // setCompoundDrawables uses the bounds just set, unlike the intrinsic-bounds
                    // call in the else branch.
                    isdCodeView.setCompoundDrawables(flag, null, null, null);
                    isdCodeView.setCompoundDrawablePadding(ResourceUtils.getDimensionPixelOffset2(R.dimen.padding_medium));
                } else {
                    // Without a flag, both the drawable and its padding are cleared so the code
                    // text sits flush.
                    isdCodeView.setCompoundDrawablePadding(0);
                    isdCodeView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
        }
    }

    /**
     * for verifying user's mobile
     */
    public class VerifyPhoneTask extends AsyncTask<String, Void, String[]> {

        /**
         * These fields are written by fetchVerification on the worker thread and read by
         * handleResult on the main thread after it returns.
         */
        int requestId;
        String verificationCode;
        String phone = "";
        int statusCode;
        int countryId;

        @Override
        protected String[] doInBackground(String... params) {
            return fetchVerification(params);
        }

        @Override
        public void onPostExecute(String[] result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            // Shows the loader before the request; handleResult hides it once the reply is
            // handled.
            verifyButton.showLoader();
            super.onPreExecute();
        }

        protected String[] fetchVerification(String... phone) {
            // Starts as status failed with an empty message, so any exception before the status is
            // read ends in the failure toast.
            String[] resultInfo = {"failed", "", ""};
            try {
                // Both verify paths end in a question mark, so the app query string is appended as
                // URL parameters.
                String url = ApiClient.getBaseUrl() + getVerifyPath()
                        + AppUrlBuilder.buildAppQuery(activity.getApplicationContext());
                AppUrlBuilder.noOp("url", url);
                this.phone = phone[0];
                countryId = Integer.parseInt(phone[1]);
                FormBody.Builder formBuilder = new FormBody.Builder();
                formBuilder.add("phone", phone[0]);
                formBuilder.add("country_id", phone[1]);
                // res_id is sent only when the arguments held a restaurant.
                if (restaurant != null) {
                    formBuilder.add("res_id", String.valueOf(restaurant.getId()));
                }
                InputStream inputStream = ApiParams.unwrap(HttpFetcher.execute(url, formBuilder.build(), getActivity()));
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // refuse DOCTYPE declarations where the parser supports it
                try {
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                }
                Document dom;
                try {
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    dom = db.parse(inputStream);
                } finally {
                    if (inputStream != null)
                        inputStream.close();
                }
                Element docEle = dom.getDocumentElement();

                // Takes the text of the first status element; if the element is missing this
                // throws, the error is logged below, and the result stays failed.
                String status = ((Element) docEle.getElementsByTagName("status").item(0))
                        .getFirstChild().getNodeValue();
                // Status is stored before the optional fields are read, so a later parse error
                // still returns the status already read, with the remaining fields unset.
                resultInfo[0] = status;

                Element msgEle = (Element) docEle.getElementsByTagName("message").item(0);
                if (msgEle != null && msgEle.hasChildNodes()) {
                    String message = msgEle.getFirstChild().getNodeValue();
                    resultInfo[1] = message;
                }

                // request_id must be an integer; a non-numeric value throws NumberFormatException
                // and is logged by the outer catch.
                if (docEle.getElementsByTagName("request_id") != null) {
                    Element requestEle = (Element) docEle.getElementsByTagName("request_id").item(0);
                    if (requestEle != null && requestEle.hasChildNodes()) {
                        String requestIdStr = requestEle.getFirstChild().getNodeValue();
                        requestId = Integer.parseInt(requestIdStr);
                    }
                }

                if (docEle.getElementsByTagName("verification_code") != null) {
                    Element verCodeEle = (Element) docEle.getElementsByTagName("verification_code").item(0);
                    if (verCodeEle != null && verCodeEle.hasChildNodes()) {
                        verificationCode = verCodeEle.getFirstChild().getNodeValue();
                    }
                }

                // code feeds statusCode, which handleResult treats as already verified when it is
                // 1.
                if (docEle.getElementsByTagName("code") != null) {
                    Element statusCodeEle = (Element) docEle.getElementsByTagName("code").item(0);
                    if (statusCodeEle != null && statusCodeEle.hasChildNodes()) {
                        String statusCodeStr = statusCodeEle.getFirstChild().getNodeValue();
                        statusCode = Integer.parseInt(statusCodeStr);
                    }
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }

            return resultInfo;
        }

        /*
         * on response from server
         */
        public void handleResult(String[] resultInfo) {
            // Skips all UI work when the fragment is detached or the activity is closing; the
            // loader is left showing in that case.
            if (!isAdded() || activity.isFinishing()) {
                return;
            }
            try {
                if (resultInfo[0].equals("success")) {
                    // statusCode 1 means no code entry is needed, so the host activity completes
                    // verification directly with the phone and country id.
                    if (statusCode == 1) {
                        final BookPhoneVerificationActivity bookPhoneVerificationActivity = (BookPhoneVerificationActivity) activity;
                        bookPhoneVerificationActivity.completeVerification(phone, String.valueOf(countryId));
                    } else {
                        // save verification data in bundle
                        arguments.putInt("verification_request_id", requestId);
                        // The request data is added to the same arguments bundle this fragment
                        // received, so CheckPhoneVerificationFragment also sees the original keys
                        // such as restaurant and country.
                        arguments.putString("verification_code", verificationCode);
                        arguments.putString("verfication_phone", phone);
                        arguments.putString("verification_country_id", "" + countryId);
                        arguments.putBoolean("RED_PHONE_VERIFICATION", redPhoneVerification);
                        CheckPhoneVerificationFragment checkPhoneVerificationFragment = new CheckPhoneVerificationFragment();
                        checkPhoneVerificationFragment.setArguments(arguments);
                        // Replacing the fragment in R.id.fragment swaps this screen for code
                        // entry; tracking fires only when a restaurant was passed.
                        activity.getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.fragment, checkPhoneVerificationFragment, "CheckPhoneVerificationFragment")
                                .commit();
                        if (restaurant != null) {
                            TrackingUtils.trackTableResEvent(activity, restaurant, "phoneVerificationSuccess", pageSource);
                        }
                    }
                } else {
                    // A failure shows the server message when it has non-blank text, and a generic
                    // try-again string otherwise.
                    String failedMsg = activity.getResources().getString(R.string.dialog_try_again_later);
                    if (resultInfo[1] != null && resultInfo[1].trim().length() > 0) {
                        failedMsg = resultInfo[1];
                    }
                    Toast.makeText(activity, failedMsg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
            // Runs after success, failure or a caught exception, so the loader stops whenever the
            // guard above was passed.
            verifyButton.hideLoader();
        }
    }

    @NonNull
    private String getVerifyPath() {
        // The RED_PHONE_VERIFICATION argument selects which verification endpoint is posted to.
        return redPhoneVerification ? "red/number_verification/verify_phone.xml?" : "bookings/verifyphone.xml?";
    }

    /**
     * Changes only the button's colors, not whether it can be clicked. The button is looked up
     * each time because setupViews calls this before verifyButton is assigned.
     */
    private void setVerifyEnabled(boolean isEnabled) {
        ZLoaderButton btnVerify = ((ZLoaderButton) fragmentView.findViewById(R.id.btn_verify));
        if (isEnabled) {
            btnVerify.setButtonCustomColor(getVerifyButtonColor());
            btnVerify.setButtonTextColor(ResourceUtils.getColor2(R.color.color_white));
        } else {
            btnVerify.setButtonCustomColor(ResourceUtils.getColor2(R.color.color_separator_background_grey));
            btnVerify.setButtonTextColor(ResourceUtils.getColor2(R.color.color_darkest_grey));
        }
    }

    private int getVerifyButtonColor() {
        // The enabled color follows the flow: green for the RED flag, the booking primary color
        // otherwise.
        return redPhoneVerification ? ResourceUtils.getColor2(R.color.color_green) : ResourceUtils.getColor2(R.color.book_primary_color);
    }
}
