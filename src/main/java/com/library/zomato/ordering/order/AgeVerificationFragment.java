/*
 * Lays out the verification screen and shows the required age. On confirm it builds the date from
 * the picker and computes full years to today with ageOn. It then either shows an error or hands
 * the result to the calling activity and closes it.
 */
package com.library.zomato.ordering.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.ZMenuInfo;
import com.zomato.library.payments.common.ZomatoFragment;

import java.util.Calendar;

/**
 * Asks for the date of birth before an age-restricted dish ("item") goes into the cart. Old enough
 * for the menu's limit ("ageLimitData"): the menu gets "ageVerified", the "item" and the
 * "birthDate" back; too young: the dish is refused with a message.
 */
public class AgeVerificationFragment extends ZomatoFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ordering_age_verification, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ZMenuInfo.AgeLimitData limit = (ZMenuInfo.AgeLimitData) getArguments().getSerializable("ageLimitData");
        // A missing limit gives 0, so only a birth date after today, whose age comes out negative,
        // is refused.
        final int minimumAge = limit != null ? limit.getMinimumAge() : 0;
        final View view = getView();
        ((TextView) view.findViewById(R.id.age_verification_message)).setText(getString(R.string.checkout_age_limit, minimumAge));
        view.findViewById(R.id.age_verification_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePicker picker = (DatePicker) view.findViewById(R.id.age_verification_birth_date);
                Calendar birth = Calendar.getInstance();
                // clear drops the current time of day, so the date returned under "birthDate" is
                // midnight of the picked day.
                birth.clear();
                // DatePicker months are 0-based like Calendar's, so they pass through unchanged.
                birth.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                if (ageOn(birth, Calendar.getInstance()) < minimumAge) {
                    TextView error = (TextView) view.findViewById(R.id.age_verification_error);
                    error.setText(getString(R.string.checkout_age_refused, minimumAge));
                    // The screen stays open on refusal, so the user can pick another date and
                    // confirm again.
                    error.setVisibility(View.VISIBLE);
                    return;
                }
                Intent result = new Intent();
                result.putExtra("ageVerified", true);
                result.putExtra("item", getArguments().getSerializable("item"));
                result.putExtra("birthDate", birth.getTime());
                // The result must be set before finish for the caller to receive it in
                // onActivityResult.
                getActivity().setResult(Activity.RESULT_OK, result);
                getActivity().finish();
            }
        });
    }

    /** Full years from the birth date to the day. */
    private static int ageOn(Calendar birth, Calendar day) {
        int age = day.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Subtract one year when the birthday is still ahead this year. For example, born 15 Aug
        // 2006 and checked on 10 Aug 2024: 2024 − 2006 = 18, the month is the same and 10 < 15, so
        // the age is 17.
        if (day.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || day.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && day.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    @Override
    public boolean onFragmentResult(Bundle bundle) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
