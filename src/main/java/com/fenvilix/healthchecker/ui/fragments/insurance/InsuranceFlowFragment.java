package com.fenvilix.healthchecker.ui.fragments.insurance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.insurance.retrofit.ByodWS;
import com.fenvilix.healthchecker.insurance.retrofit.dto.InsuranceFlowDTO;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.plays.InsuranceFlow;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * First run of the insurance (BYOD) flow: the server says, for this device and IMEI, whether all
 * tests or only the glass test are needed, and that test play runs in this player. Its completion
 * (InsuranceFlow.InsuranceFlowCompleteEvent) opens the assessment.
 */
public class InsuranceFlowFragment extends PlayerBaseFragment {

    private TextView text;
    private View progress;
    private View startButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_insurance_flow, container, false);
        text = (TextView) view.findViewById(R.id.insurance_text);
        progress = view.findViewById(R.id.insurance_progress);
        startButton = view.findViewById(R.id.insurance_start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFlowType();
            }
        });
        return view;
    }

    /**
     * The IMEI names the insured device: the stored one, else the device's own when the phone
     * permission allows, else the permission is asked for first.
     */
    private void checkFlowType() {
        final DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);
        String imei = settings.getDeviceImei();
        if (TextUtils.isEmpty(imei) && PermissionHelper.hasPermission(context, UserPermission.PHONE)) {
            imei = DeviceUtils.getDeviceId(context);
            settings.setDeviceImei(imei);
        }
        if (TextUtils.isEmpty(imei)) {
            text.setText(R.string.health_checker__phone_permission);
            PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.PHONE});
            return;
        }

        startButton.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        new ByodWS(context).checkFlowType2(settings.getTagCode(), imei, new Callback<InsuranceFlowDTO>() {
            @Override
            public void success(InsuranceFlowDTO flow, Response response) {
                progress.setVisibility(View.GONE);
                startButton.setEnabled(true);
                settings.setInsuranceFlowType(flow.flowType);
                InsuranceFlow insuranceFlow = new InsuranceFlow();
                getPlayer().nav().launch("GLASSTESTONLY".equals(flow.flowType)
                        ? insuranceFlow.getGlassTestOnlyPlay(context) : insuranceFlow.getAllTestsPlay(context));
            }

            @Override
            public void failure(RetrofitError error) {
                progress.setVisibility(View.GONE);
                startButton.setEnabled(true);
                text.setText(error.getKind() == RetrofitError.Kind.NETWORK
                        ? R.string.health_checker__connection_failure : R.string.health_checker__something_went_wrong);
            }
        });
    }
}
