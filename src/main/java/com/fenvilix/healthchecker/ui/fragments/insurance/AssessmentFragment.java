package com.fenvilix.healthchecker.ui.fragments.insurance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.insurance.retrofit.ByodWS;
import com.fenvilix.healthchecker.insurance.retrofit.dto.InsuranceValidationDTO;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.evaluation.tests.InsuranceTests;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.google.gson.Gson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The insurance assessment: the insurance tests' results, sent to the insurer to validate; its
 * verdict is shown above them and kept in the settings.
 */
public class AssessmentFragment extends TestSummaryFragment {

    private TextView stateText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DiagnosticsSession.get(context).setTestProvider(new InsuranceTests());
        View view = super.onCreateView(inflater, container, savedInstanceState);
        stateText = (TextView) view.findViewById(R.id.title_text);

        final DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);
        InsuranceValidationDTO stored = new Gson().fromJson(settings.getInsuranceResultsState(), InsuranceValidationDTO.class);
        if (stored != null && !TextUtils.isEmpty(stored.state)) {
            showState(stored.state);
        }

        new ByodWS(context).uploadTestResults2(settings.getTagCode(), new Callback<InsuranceValidationDTO>() {
            @Override
            public void success(InsuranceValidationDTO validation, Response response) {
                settings.setInsuranceResultsState(new Gson().toJson(validation));
                showState(validation.state);
            }

            @Override
            public void failure(RetrofitError error) {
                if (stateText != null) {
                    stateText.setText(R.string.health_checker__connection_failure);
                }
            }
        });
        return view;
    }

    private void showState(String state) {
        if (stateText != null) {
            stateText.setText(context.getString(R.string.health_checker__insurance_state, state));
        }
    }
}
