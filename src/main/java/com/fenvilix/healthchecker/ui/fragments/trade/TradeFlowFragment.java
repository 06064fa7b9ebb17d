/*
 * Runs the trade-in screen of a player play. It picks one of the FlowState layouts from stored
 * trade outcomes, runtime permissions and device checks, and asks the server for an estimate when
 * nothing stored applies. onResume, also triggered by selected(), checks the phone permission and
 * then calls checkForStoredTradeInfo, which either renders a stored result or shows START and
 * calls getEstimation. Server results arrive through the TradeManager listener methods
 * (onTradeInfoReceived, onTradeQuoteFailed) or the estimate callback, and each of these picks a
 * state for setViews. The fragment registers as a listener in onCreateView and unregisters in
 * onDestroyView; tradeInfo and quoteFailed carry state between those callbacks and the retry
 * buttons.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsReporter;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.device.DeviceInfoCollector;
import com.fenvilix.healthchecker.feature.DeviceHealthFeature;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.stats.UsageSummaryManager;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.trade.outcome.TradeUtils;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;
import com.fenvilix.healthchecker.upload.dto.DeviceTradeInfo;
import com.fenvilix.healthchecker.upload.dto.Price;
import com.fenvilix.healthchecker.upload.dto.TradeInfo;
import com.fenvilix.healthchecker.upload.retrofit.TradeWS;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Screen whose only rendering path is setViews; every other method decides which FlowState to pass
 * to it and fills tradeInfo first when that state needs price data.
 */
public class TradeFlowFragment extends PlayerBaseFragment implements TradeManager.TradeInfoInterface {

    private TextView couldBeWorthText;
    private LinearLayout tradeInInstructionsLayout;
    /**
     * Slide-up animation for the instructions block; its listener chains into fadeIn, so the
     * action buttons appear only after the instructions have moved into place.
     */
    private AnimatorSet textPushUp;
    /**
     * Holds the action buttons; textPushUp hides it when the slide starts and shows it again when
     * the slide ends.
     */
    private LinearLayout tradeInActionFrame;
    /**
     * Fade-in for tradeInActionFrame, started only from the end of textPushUp and never on its
     * own.
     */
    private AnimatorSet fadeIn;
    private FrameLayout tradeInIneligibleFrame;
    private TextView tradeInIneligibleText;
    private Button tradeExitButton;
    private ProgressBar tradeInProgress;
    private TextView tradeInValue;
    private AppCompatButton tradeInContinueButton;
    private TextView tradeIdTitleText;
    private View tradeIdFrame;
    private TextView tradeExpiryText;
    private AppCompatButton viewDiagnosticsReportButton;
    private TextView tradeInNotInterested;
    /**
     * Keeps only the most recent permission or settings snackbar, so that unSelected can dismiss
     * it; showing a new one replaces the reference to the old one.
     */
    private Snackbar snackbar;
    private TextView tradeInstructionsTitleText;
    private TextView tradeMainInstructionsText;

    /**
     * Tells the retry buttons in the SERVERERROR and NOINTERNET states whether to repeat the
     * estimate (false) or the quote (true); onTradeQuoteFailed sets it to true and the estimate
     * failure handler sets it to false.
     */
    private boolean quoteFailed = false;

    private Thread timerThread;

    /**
     * Trade data that setViews reads for the ELIGIBLE, ZEROVALUE, LOCKPINENABLED and
     * GOOGLENOTSIGNEDOUT layouts; it must be assigned before any of those states is passed to
     * setViews.
     */
    private TradeInfo tradeInfo;

    /**
     * Selecting the page reruns the onResume checks. onResume acts only while isSelected() is
     * true, so a page that resumed while unselected shows nothing new until this call.
     */
    @Override
    public void selected() {
        super.selected();
        onResume();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_trade_flow, container, false);

        couldBeWorthText = (TextView) rootView.findViewById(R.id.could_be_worth_text);

        tradeInInstructionsLayout = (LinearLayout) rootView.findViewById(R.id.tradein_instructions_linear);
        textPushUp = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.push_up);
        textPushUp.setTarget(tradeInInstructionsLayout);

        // The listener reads tradeInActionFrame and fadeIn, which are only assigned further down.
        // This works because textPushUp is started only from setViews, after this method has
        // returned.
        textPushUp.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Hidden at the start so the buttons do not show under the moving instructions;
                // onAnimationEnd makes them visible again and starts the fade.
                tradeInActionFrame.setVisibility(View.INVISIBLE);
                tradeInInstructionsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tradeInActionFrame.setVisibility(View.VISIBLE);
                fadeIn.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        tradeInIneligibleFrame = (FrameLayout) rootView.findViewById(R.id.tradein_ineligible_frame);
        tradeInIneligibleText = (TextView) rootView.findViewById(R.id.tradein_ineligible_text);

        tradeExitButton = (Button) rootView.findViewById(R.id.tradein_exit_button);

        tradeInstructionsTitleText = (TextView) rootView.findViewById(R.id.tradein_instructions_title);
        tradeMainInstructionsText = (TextView) rootView.findViewById(R.id.tradein_instructions_text);

        tradeInProgress = (ProgressBar) rootView.findViewById(R.id.tradein_progress);
        tradeInValue = (TextView) rootView.findViewById(R.id.tradein_value);

        tradeIdFrame = rootView.findViewById(R.id.tradein_trade_id_frame);
        tradeIdTitleText = (TextView) rootView.findViewById(R.id.tradein_trade_id_title);
        tradeExpiryText = (TextView) rootView.findViewById(R.id.tradein_valid_until_text);

        tradeInActionFrame = (LinearLayout) rootView.findViewById(R.id.tradein_action_frame);
        fadeIn = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.fade_in);
        fadeIn.setTarget(tradeInActionFrame);

        tradeInNotInterested = (TextView) rootView.findViewById(R.id.tradein_not_interested);
        // Default action: finish the player. The firm-quote branch of ELIGIBLE replaces this
        // handler with the store locator, and no later state puts the finish handler back on this
        // view.
        tradeInNotInterested.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPlayer().finish(true);
            }
        });

        tradeInContinueButton = (AppCompatButton) rootView.findViewById(R.id.tradein_continue_button);
        // Starts the tests play from the estimate layout. The subscription must happen before the
        // play runs so that the session receives the results that the later quote is built from.
        tradeInContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The session takes the results of the tests play, so the quote carries them.
                TestResultBus.subscribeToTestResults(DiagnosticsSession.get(context));
                PlayerActivity.run(context, new TradeFlow().getTestsPlay(TradeFlowFragment.this.context));
            }
        });

        viewDiagnosticsReportButton = (AppCompatButton) rootView.findViewById(R.id.tradein_view_report_button);
        // Opens a one-part play that shows TradeResultFragment in portrait with a back arrow, then
        // logs that the summary button was pressed.
        viewDiagnosticsReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayBuilder playBuilder = new PlayBuilder()
                        .addPart(PartBuilder.Builder().fragment(TradeResultFragment.class, DeviceHealthFeature.ID + "/TradeResult")
                                .title(context.getString(R.string.health_checker__diagnostics_summary))
                                .actionBarBack(true)
                                .orientation(Orientation.Portrait)
                                .transition(PagerTransition.Standard)
                                .build());
                PlayerActivity.run(context, playBuilder.build());
                AnalyticsReporter.sendEvent(context, HealthAnalyticsEvent.SUMMARY_BUTTON_PRESSED);
            }
        });

        // Paired with unregisterListener in onDestroyView, so each created view registers this
        // fragment exactly once.
        TradeManager.getInstance(context).registerListener(this);

        return rootView;
    }

    /**
     * Shows an indefinite snackbar that stays until it is dismissed or replaced. Its OK action
     * asks for the given permissions, and the answer returns through onRequestPermissionsResult.
     */
    private void showPermissionSnackbar(final Activity activity, String message, final UserPermission[] permissions) {
        snackbar = SnackBarProvider.createSnackBar(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
        TextView snackbarText = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        // The snackbar text view may not be found, so the line limit is raised to five only when
        // it exists; longer permission messages would otherwise be cut off.
        if (snackbarText != null)
            snackbarText.setMaxLines(5);

        snackbar.setAction(activity.getString(com.fenvilix.R.string.common__ok_upper), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PermissionHelper.requestPermissions(activity, permissions);
                    }
                })
                .show();
    }

    /**
     * Shown after the user has refused a permission and the system will no longer show the request
     * dialog. OK opens this app's details page in system Settings, where the permission has to be
     * enabled by hand.
     */
    private void showSettingsSnackbar(final Activity activity, String message) {
        snackbar = SnackBarProvider.createSnackBar(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
        TextView snackbarText = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        if (snackbarText != null)
            snackbarText.setMaxLines(5);

        snackbar.setAction(activity.getString(com.fenvilix.R.string.common__ok_upper), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The "package" scheme with this app's package name points
                        // ACTION_APPLICATION_DETAILS_SETTINGS at this app's own settings page.
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * Only the first permission in the result is looked at, which matches the single-permission
     * arrays built by checkPermissionGranted. Any permission other than phone or accounts is
     * ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty arrays occur when the request was interrupted; no state changes in that case.
        if (permissions.length == 0 || grantResults.length == 0)
            return;
        if (permissions[0].equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
            // A grant goes back through checkPermissionGranted, which checks again and then reruns
            // checkForStoredTradeInfo to pick the layout.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPermissionGranted(UserPermission.PHONE);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                showSettingsSnackbar(getActivity(), "In order to proceed, you must enable the phone permission in Settings");
            }
        } else if (permissions[0].equalsIgnoreCase(Manifest.permission.GET_ACCOUNTS)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPermissionGranted(UserPermission.ACCOUNTS);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.GET_ACCOUNTS)) {
                showSettingsSnackbar(getActivity(), "In order to proceed, you must enable the accounts permission in Settings");
            }
        }
    }

    /**
     * Called from the OK buttons of the NOPHONEPERMISSION and NOACCOUNTSPERMISSION layouts and
     * after a grant. If the permission is held, the state choice reruns. Otherwise the user either
     * gets an explaining snackbar whose OK button requests it, or a direct system request when no
     * rationale is due.
     */
    private void checkPermissionGranted(UserPermission permission) {
        if (PermissionHelper.hasPermission(context, permission)) {
            checkForStoredTradeInfo();
        } else {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission.getManifestPermission())) {
                showPermissionSnackbar(getActivity(), context.getString(R.string.health_checker__identify_device_permission), new UserPermission[]{permission});
            } else {
                PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{permission});
            }
        }

    }

    /**
     * A null answer from UsageSummaryManager counts as still signed in. For a valid quote this
     * leads to GOOGLENOTSIGNEDOUT or NOACCOUNTSPERMISSION instead of ELIGIBLE.
     */
    private boolean isGoogleSignedOut() {
        Boolean signedOut = new UsageSummaryManager().isGoogleAccountSignedOut(context);
        if (signedOut != null) {
            return signedOut;
        } else {
            return false;
        }
    }

    /**
     * The permission snackbars are indefinite, so they are dismissed here; otherwise they would
     * stay on screen after the user moves to another page.
     */
    @Override
    public void unSelected() {
        super.unSelected();
        if (snackbar != null)
            snackbar.dismiss();
    }

    /**
     * Without the phone permission, the NOPHONEPERMISSION layout is shown and no stored data is
     * read and no estimate is requested until the permission check passes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isSelected()) {
            if (!PermissionHelper.hasPermission(context, UserPermission.PHONE)) {
                setViews(FlowState.NOPHONEPERMISSION);
            } else {
                checkForStoredTradeInfo();
            }
        }
    }

    /**
     * Chooses the layout from stored outcomes in this order. First comes a current-value outcome
     * marked SUCCESS, then one marked FAIL, then a valid up-to quote. If none applies, it shows
     * START and requests a new estimate. Each branch that needs price data builds a fresh
     * tradeInfo before it calls setViews.
     */
    private void checkForStoredTradeInfo() {

        DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);

        Outcome currentValueOutcome = TradeManager.getInstance(context).getCurrentValueOutcome();
        Outcome upToValueOutcome = TradeManager.getInstance(context).getUpToValueOutcome();

        // If a SUCCESS outcome has no PRICE value, none of the branches below runs and the views
        // keep what they already showed.
        if (currentValueOutcome != null && currentValueOutcome.state == Outcome.State.SUCCESS) {

            if (currentValueOutcome.getValue("PRICE") != null) {
                if (!TradeUtils.isExpired(currentValueOutcome)) {
                    // Rebuilds a TradeInfo from the outcome's stored values so that setViews can
                    // format them the same way as a quote received from the server.
                    tradeInfo = new TradeInfo();
                    tradeInfo.price = new Price();

                    tradeInfo.getPrice().setCurrencyCode((String) currentValueOutcome.getValue("CURRENCY_CODE"));

                    if (currentValueOutcome.getValue("EXPIRY") != null)
                        tradeInfo.getPrice().setExpiryDate((Date) currentValueOutcome.getValue("EXPIRY"));

                    tradeInfo.getPrice().setQuotedValue((String) currentValueOutcome.getValue("PRICE"));
                    tradeInfo.eligible = "TRUE";
                    // A non-empty quoteId is what makes ELIGIBLE show the firm quote with its
                    // trade ID and expiry rather than the estimate layout.
                    tradeInfo.quoteId = currentValueOutcome.getValue("QUOTEID");

                    // Exact string match: a stored price of "0" gives ZEROVALUE, while "0.00" is
                    // not equal to "0" and goes on to the checks below.
                    if (tradeInfo.getPrice().getQuotedValue().equals("0")) {
                        setViews(FlowState.ZEROVALUE);
                    } else if (new DeviceInfoCollector(context).isDeviceSecure() && settings.isPinCheckEnabled()) {
                        setViews(FlowState.LOCKPINENABLED);
                    } else if (!isGoogleSignedOut()) {
                        if (PermissionHelper.hasPermission(context, UserPermission.ACCOUNTS)) {
                            setViews(FlowState.GOOGLENOTSIGNEDOUT);
                        } else {
                            setViews(FlowState.NOACCOUNTSPERMISSION);
                        }
                    } else {
                        setViews(FlowState.ELIGIBLE);
                    }
                } else {
                    // An expired stored quote gives EXPIRED, whose Start again button requests a
                    // new estimate.
                    setViews(FlowState.EXPIRED);
                }
            }

        } else if (currentValueOutcome != null && currentValueOutcome.state == Outcome.State.FAIL) {
            // A failed quote needs no price; eligible "FALSE" is stored so that tradeInfo still
            // reflects the outcome.
            tradeInfo = new TradeInfo();
            tradeInfo.eligible = "FALSE";
            setViews(FlowState.INELIGIBLE_QUOTE);
        } else if (TradeManager.getInstance(context).hasValidQuote()) {
            tradeInfo = new TradeInfo();
            tradeInfo.price = new Price();

            tradeInfo.getPrice().setCurrencyCode((String) upToValueOutcome.getValue("CURRENCY_CODE"));
            if (upToValueOutcome.getValue("EXPIRY") != null)
                tradeInfo.getPrice().setExpiryDate((Date) upToValueOutcome.getValue("EXPIRY"));

            tradeInfo.getPrice().setUpToValue((String) upToValueOutcome.getValue("PRICE"));
            tradeInfo.eligible = "TRUE";

            setViews(FlowState.ELIGIBLE);
        } else {
            // START shows the spinner before the asynchronous request is sent; the response or the
            // failure handler moves the screen on to the next state.
            setViews(FlowState.START);
            getEstimation(settings);
        }

    }


    /**
     * Sends an estimate request. For the IMEI it uses the stored value first, then reads the
     * device ID if the phone permission is held and saves it. Without either, the request goes out
     * with no IMEI. The response is passed on to TradeManager, and failures are shown directly by
     * this callback.
     */
    private void getEstimation(DiagnosticsSettingsAdapter settings) {

        DeviceTradeInfo deviceTradeInfo = new DeviceTradeInfo();
        String imei = settings.getDeviceImei();
        if (!TextUtils.isEmpty(imei)) {
            deviceTradeInfo.imei = imei;
        } else if (PermissionHelper.hasPermission(context, UserPermission.PHONE)) {
            deviceTradeInfo.imei = DeviceUtils.getDeviceId(context);
            // The value read from the device is saved even if it is empty. Because the check above
            // uses isEmpty, the next call tries the device again instead of using an empty stored
            // value.
            settings.setDeviceImei(deviceTradeInfo.imei);
            if (!TextUtils.isEmpty(deviceTradeInfo.imei)) {
                AnalyticsReporter.sendEvent(context, HealthAnalyticsEvent.IMEI_TEST_COMPLETE);
            }
        }

        // The shown TradeWS call sends the tag code from settings together with the device info;
        // the callback below receives either the estimate or the error.
        new TradeWS(context).postEstimation(settings.getTagCode(), deviceTradeInfo, new Callback() {
            @Override
            public void success(Object o, Response response) {
                handleEstimate((TradeInfo) o, response);
            }

            // Besides hiding the spinner, this handler does not change the views itself. It marks
            // the result as an estimate so that onTradeInfoReceived takes its estimate branch, and
            // passes it to the shared TradeManager with which this fragment is registered.
            public void handleEstimate(TradeInfo result, Response response) {
                // Skips hiding the spinner if it was never bound by onCreateView.
                if (tradeInProgress != null) {
                    tradeInProgress.setVisibility(View.GONE);
                }

                if (result != null) {
                    result.isEstimate = true;
                    TradeManager.getInstance(context.getApplicationContext()).notifyTradeInfoReceived(result);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Resets the retry target to the estimate, so that Start again after this error
                // calls getEstimation rather than requestQuote.
                quoteFailed = false;
                Log.d("TradeWS", error.toString());
                // Only the NETWORK error kind counts as a connection problem; every other kind,
                // such as an HTTP error status or a conversion error, shows the server error and
                // is reported as an exception.
                if (error.getKind().equals(RetrofitError.Kind.NETWORK)) {
                    setViews(FlowState.NOINTERNET);
                } else {
                    setViews(FlowState.SERVERERROR);
                    AnalyticsTracker.sendException(context, "Estimation Failure", "", error);
                }
            }
        });
    }

    /**
     * Each value selects one layout in setViews. NOPHONEPERMISSION and NOACCOUNTSPERMISSION first
     * apply INELIGIBLE and then change its message and button.
     */
    private enum FlowState {
        START,
        ELIGIBLE,
        INELIGIBLE,
        INELIGIBLE_QUOTE,
        ZEROVALUE,
        LOCKPINENABLED,
        GOOGLENOTSIGNEDOUT,
        EXPIRED,
        SERVERERROR,
        NOINTERNET,
        NOPHONEPERMISSION,
        NOACCOUNTSPERMISSION
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setViews(FlowState state) {

        if (isAdded()) {
            // hh is a 12-hour clock and "a" adds the AM/PM marker, so an expiry at 14:05 in the
            // default time zone prints as 02:05PM, after month/day/two-digit year.
            SimpleDateFormat expiryDateFormat = new SimpleDateFormat("MM/dd/yy hh:mma", Locale.ENGLISH);
            expiryDateFormat.setTimeZone(TimeZone.getDefault());

            // TODO: clean up/refactor how we get resources
            String marketingName = Hub.getSettings(context).getMarketingName();
            String couldBeWorthMessage = String.format(context.getString(R.string.health_checker__device_worth_up_to), marketingName);
            Spannable wordToSpan = new SpannableString(couldBeWorthMessage);
            // Colors the marketing name inside the formatted sentence. The range starts at the
            // first match of the name and spans its length: for a name "Nova" at index 9,
            // characters 9 through 12 are colored.
            wordToSpan.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.default_theme_color_accent, null)), couldBeWorthMessage.indexOf(marketingName), couldBeWorthMessage.indexOf(marketingName) + marketingName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            switch (state) {
                case START:
                    // START keeps the value, instructions and buttons INVISIBLE, which holds their
                    // space in the layout, while GONE removes the error frame, the link and the
                    // exit button entirely.
                    tradeInProgress.setVisibility(View.VISIBLE);
                    tradeInIneligibleFrame.setVisibility(View.GONE);
                    tradeInNotInterested.setVisibility(View.GONE);
                    tradeExitButton.setVisibility(View.GONE);
                    tradeInValue.setVisibility(View.INVISIBLE);
                    tradeInInstructionsLayout.setVisibility(View.INVISIBLE);
                    tradeInContinueButton.setVisibility(View.INVISIBLE);
                    viewDiagnosticsReportButton.setVisibility(View.INVISIBLE);
                    couldBeWorthText.setText(wordToSpan);
                    break;
                // ELIGIBLE has two forms, chosen by quoteId. With an id it shows the firm quote,
                // trade ID, expiry and store link; without one it shows the up-to estimate and the
                // Continue button. Both end by running the slide-up animation.
                case ELIGIBLE:

                    couldBeWorthText.setVisibility(View.VISIBLE);
                    tradeInInstructionsLayout.setVisibility(View.VISIBLE);
                    tradeInActionFrame.setVisibility(View.VISIBLE);
                    tradeInProgress.setVisibility(View.GONE);
                    tradeInIneligibleFrame.setVisibility(View.GONE);
                    tradeInValue.setVisibility(View.VISIBLE);
                    couldBeWorthText.setVisibility(View.VISIBLE);

                    couldBeWorthText.setText(wordToSpan);

                    String text;
                    if (tradeInfo.quoteId != null && !tradeInfo.quoteId.equals("")) {

                        // The padding reset undoes the side padding that ZEROVALUE applies to the
                        // same view.
                        tradeInValue.setText(TradeUtils.formatQuotedValue(context, tradeInfo));
                        tradeInValue.setPadding(0, 0, 0, 0);
                        tradeInValue.setVisibility(View.VISIBLE);
                        couldBeWorthText.setText(HtmlUtils.fromHtml(context, context.getString(R.string.health_checker__tradein_value)));
                        couldBeWorthText.setVisibility(View.VISIBLE);

                        tradeInstructionsTitleText.setText(context.getString(R.string.health_checker__finalise_trade));
                        tradeInstructionsTitleText.setVisibility(View.VISIBLE);

                        tradeMainInstructionsText.setText(context.getString(R.string.health_checker__bring_id_to_store));
                        tradeMainInstructionsText.setVisibility(View.VISIBLE);

                        text = String.format(context.getString(R.string.health_checker__tradein_id), tradeInfo.quoteId);
                        wordToSpan = new SpannableString(text);

                        // The color and bold span cover the first match of the id in the formatted
                        // text: for a text like "Trade-in ID: AB12", the id runs from index 13 to
                        // 17.
                        wordToSpan.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.default_theme_color_accent, null)), text.indexOf(tradeInfo.quoteId), text.indexOf(tradeInfo.quoteId) + tradeInfo.quoteId.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        wordToSpan.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf(tradeInfo.quoteId), text.indexOf(tradeInfo.quoteId) + tradeInfo.quoteId.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                        tradeIdTitleText.setText(wordToSpan);

                        tradeInNotInterested.setText(context.getString(R.string.health_checker__find_a_store));
                        tradeInNotInterested.setTextColor(context.getResources().getColor(R.color.default_theme_color));
                        tradeInNotInterested.setVisibility(View.VISIBLE);
                        // From here on, this link opens the store locator web page instead of
                        // finishing the player, for as long as this view exists.
                        tradeInNotInterested.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PlayerActivity.run(v.getContext().getApplicationContext(), PlayBuilder.Builder()
                                        .addPart(PartBuilder.Builder()
                                                .fragment(WebViewFragment.class, "HealthChecker/FindAStore")
                                                .title(context.getString(R.string.health_checker__find_a_store_title))
                                                .param("URL", TradeUtils.getStoreLocatorUrl(context))
                                                .actionBarClose(true)
                                                .transition(PagerTransition.None)
                                                .build())
                                        .build());
                            }
                        });

                        String expiryText = "";

                        // If formatting throws, the stack trace is printed and expiryText stays
                        // "", so the valid-until line is still shown, with no date.
                        if (tradeInfo.getPrice().getExpiryDate() != null) {
                            try {
                                expiryText = expiryDateFormat.format(tradeInfo.getPrice().getExpiryDate());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            tradeExpiryText.setText(String.format(context.getString(R.string.health_checker__valid_until), expiryText));
                            tradeExpiryText.setVisibility(View.VISIBLE);
                        } else {
                            tradeExpiryText.setVisibility(View.INVISIBLE);
                        }

                        viewDiagnosticsReportButton.setVisibility(View.VISIBLE);
                        tradeInContinueButton.setVisibility(View.GONE);
                        tradeExitButton.setVisibility(View.GONE);
                        tradeIdFrame.setVisibility(View.VISIBLE);
                        AnalyticsReporter.sendEvent(context, HealthAnalyticsEvent.VALID_TRADE_QUOTE);
                    } else {
                        tradeInContinueButton.setVisibility(View.VISIBLE);
                        tradeInValue.setText(TradeUtils.formatUpToValue(context, tradeInfo));
                        tradeInValue.setPadding(0, 0, 0, 0);

                        tradeInstructionsTitleText.setText(context.getString(R.string.health_checker__a_few_questions));
                        tradeInstructionsTitleText.setVisibility(View.VISIBLE);

                        tradeMainInstructionsText.setText(context.getString(R.string.health_checker__advice_to_get_actual_quote));
                        tradeMainInstructionsText.setVisibility(View.VISIBLE);

                        tradeInValue.setVisibility(View.VISIBLE);
                        tradeIdFrame.setVisibility(View.GONE);
                        tradeInNotInterested.setVisibility(View.GONE);
                        tradeExitButton.setVisibility(View.GONE);
                        viewDiagnosticsReportButton.setVisibility(View.GONE);

                        AnalyticsReporter.sendEvent(context, HealthAnalyticsEvent.VALID_ESTIMATE);
                    }

                    // Runs the push-up animation, whose listener then shows tradeInActionFrame and
                    // fades it in.
                    textPushUp.start();
                    break;
                // The exit button completes the player's navigation. The lowercased ineligible
                // word is colored only if the message contains it; otherwise the text view keeps
                // its earlier content.
                case INELIGIBLE:

                    tradeInNotInterested.setVisibility(View.GONE);

                    tradeInContinueButton.setVisibility(View.GONE);
                    viewDiagnosticsReportButton.setVisibility(View.GONE);

                    tradeExitButton.setVisibility(View.VISIBLE);
                    tradeExitButton.setText(context.getString(R.string.health_checker__exit_upper));
                    tradeExitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getPlayer().nav().complete();
                        }
                    });

                    String ineligibleMessage = context.getString(R.string.health_checker__tradein_ineligible);
                    String wordToFind = context.getString(R.string.health_checker__ineligible).toLowerCase();

                    if (ineligibleMessage.contains(wordToFind)) {
                        wordToSpan = new SpannableString(ineligibleMessage);
                        wordToSpan.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.default_theme_color_accent, null)),
                                ineligibleMessage.indexOf(wordToFind),
                                ineligibleMessage.indexOf(wordToFind) + wordToFind.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                        tradeInIneligibleText.setText(wordToSpan);
                    }
                    tradeInIneligibleFrame.setVisibility(View.VISIBLE);
                    break;
                // Built like INELIGIBLE, but at the end it shows the report button and hides the
                // exit button, so the text and handler set on the exit button here stay out of
                // sight.
                case INELIGIBLE_QUOTE:

                    tradeInNotInterested.setVisibility(View.GONE);

                    tradeInContinueButton.setVisibility(View.GONE);
                    viewDiagnosticsReportButton.setVisibility(View.GONE);

                    tradeExitButton.setVisibility(View.VISIBLE);
                    tradeExitButton.setText(context.getString(R.string.health_checker__exit_upper));
                    tradeExitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getPlayer().nav().complete();
                        }
                    });

                    ineligibleMessage = context.getString(R.string.health_checker__tradein_ineligible);
                    wordToFind = context.getString(R.string.health_checker__ineligible).toLowerCase();

                    if (ineligibleMessage.contains(wordToFind)) {
                        wordToSpan = new SpannableString(ineligibleMessage);
                        wordToSpan.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.default_theme_color_accent, null)),
                                ineligibleMessage.indexOf(wordToFind),
                                ineligibleMessage.indexOf(wordToFind) + wordToFind.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                        tradeInIneligibleText.setText(wordToSpan);
                    }

                    tradeInIneligibleFrame.setVisibility(View.VISIBLE);
                    viewDiagnosticsReportButton.setVisibility(View.VISIBLE);
                    tradeExitButton.setVisibility(View.GONE);

                    AnalyticsReporter.sendEvent(context, HealthAnalyticsEvent.INELIGIBLE_QUOTE);

                    break;
                // The INELIGIBLE layout has to be applied first, because the text and button set
                // afterwards replace what it set; doing them in the other order would leave the
                // generic ineligible message and exit action.
                case NOPHONEPERMISSION:
                    setViews(FlowState.INELIGIBLE);
                    AnalyticsReporter.sendEvent(context, HealthAnalyticsEvent.IMEI_NOT_CAPTURED_ESTIMATE);

                    ineligibleMessage = context.getString(R.string.health_checker__phone_permission);

                    tradeInIneligibleText.setText(ineligibleMessage);
                    tradeExitButton.setText(context.getString(R.string.common__ok));
                    tradeExitButton.setVisibility(View.VISIBLE);
                    tradeExitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // OK either shows the system permission dialog, an explaining
                            // snackbar, or, if the permission is already held, moves on to the
                            // stored-info check.
                            checkPermissionGranted(UserPermission.PHONE);
                        }
                    });
                    break;
                // Same layering as NOPHONEPERMISSION. The message is parsed as HTML, and OK asks
                // for the accounts permission; once it is granted, the state choice runs again.
                case NOACCOUNTSPERMISSION:
                    setViews(FlowState.INELIGIBLE);

                    ineligibleMessage = context.getString(R.string.health_checker__no_accounts_permission_text);

                    tradeInIneligibleText.setText(HtmlUtils.fromHtml(context, ineligibleMessage));
                    tradeExitButton.setText(context.getString(R.string.common__ok));
                    tradeExitButton.setVisibility(View.VISIBLE);
                    tradeExitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkPermissionGranted(UserPermission.ACCOUNTS);
                        }
                    });
                    break;
                // Keeps the instructions and action frame visible but hides the worth text. The
                // expired word is colored only when the message contains it.
                case EXPIRED:

                    couldBeWorthText.setVisibility(View.INVISIBLE);
                    tradeInInstructionsLayout.setVisibility(View.VISIBLE);
                    tradeInActionFrame.setVisibility(View.VISIBLE);

                    ineligibleMessage = context.getString(R.string.health_checker__tradein_quote_expired);
                    wordToFind = context.getString(R.string.common__expired).toLowerCase();

                    if (ineligibleMessage.contains(wordToFind)) {
                        wordToSpan = new SpannableString(ineligibleMessage);
                        wordToSpan.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.default_theme_color_accent, null)),
                                ineligibleMessage.indexOf(wordToFind),
                                ineligibleMessage.indexOf(wordToFind) + wordToFind.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                        tradeInIneligibleText.setText(wordToSpan);
                    }

                    tradeExitButton.setText(context.getString(R.string.health_checker__start_again_upper));
                    tradeInContinueButton.setVisibility(View.GONE);
                    viewDiagnosticsReportButton.setVisibility(View.GONE);
                    tradeExitButton.setVisibility(View.VISIBLE);
                    tradeExitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The new estimate request is sent before the switch to START, which
                            // shows the spinner while the request is pending.
                            getEstimation(new DiagnosticsSettingsAdapter(v.getContext()));
                            setViews(FlowState.START);
                        }
                    });
                    tradeInIneligibleFrame.setVisibility(View.VISIBLE);
                    tradeInNotInterested.setVisibility(View.GONE);
                    break;
                // Start again uses quoteFailed to decide what to repeat, as the comment inside the
                // handler explains.
                case SERVERERROR:
                    tradeInProgress.setVisibility(View.GONE);
                    tradeInNotInterested.setVisibility(View.GONE);
                    tradeInContinueButton.setVisibility(View.GONE);
                    viewDiagnosticsReportButton.setVisibility(View.GONE);
                    tradeInIneligibleText.setText(context.getString(R.string.health_checker__estimate_failure));
                    tradeExitButton.setText(context.getString(R.string.health_checker__start_again_upper));
                    tradeExitButton.setVisibility(View.VISIBLE);
                    tradeExitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setViews(FlowState.START);
                            // quoteFailed selects what to retry. It is false after an estimate
                            // failure and true after a quote failure, which requests the quote
                            // again with the session's current or stored trade info.
                            if (!quoteFailed) {
                                getEstimation(new DiagnosticsSettingsAdapter(context));
                            } else {
                                TradeManager.getInstance(context).requestQuote(DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo());
                            }
                        }
                    });
                    tradeInIneligibleFrame.setVisibility(View.VISIBLE);
                    break;
                // Same layout and retry rule as SERVERERROR; only the message differs.
                case NOINTERNET:

                    tradeInProgress.setVisibility(View.GONE);
                    tradeInNotInterested.setVisibility(View.GONE);
                    tradeInContinueButton.setVisibility(View.GONE);
                    viewDiagnosticsReportButton.setVisibility(View.GONE);

                    tradeInIneligibleText.setText(context.getString(R.string.health_checker__connection_failure));

                    tradeExitButton.setText(context.getString(R.string.health_checker__start_again_upper));
                    tradeExitButton.setVisibility(View.VISIBLE);
                    tradeExitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setViews(FlowState.START);
                            if (!quoteFailed) {
                                getEstimation(new DiagnosticsSettingsAdapter(context));
                            } else {
                                TradeManager.getInstance(context).requestQuote(DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo());
                            }
                        }
                    });
                    tradeInIneligibleFrame.setVisibility(View.VISIBLE);
                    break;
                // Shown for a quoted value of exactly "0". It adds side padding to the value, says
                // no quote is available, and keeps only the report button.
                case ZEROVALUE:

                    Resources res = getResources();
                    int padding = res.getDimensionPixelOffset(R.dimen.padding_for_trade_value);

                    tradeInProgress.setVisibility(View.GONE);
                    tradeInValue.setPadding(padding, 0, padding, 0);
                    tradeInValue.setText(TradeUtils.formatQuotedValue(context, tradeInfo));
                    tradeInValue.setVisibility(View.VISIBLE);
                    couldBeWorthText.setText(context.getString(R.string.health_checker__your_device_is_worth));
                    couldBeWorthText.setVisibility(View.VISIBLE);
                    tradeMainInstructionsText.setVisibility(View.GONE);

                    tradeInstructionsTitleText.setText(context.getString(R.string.health_checker__tradein_quote_not_available));
                    tradeInstructionsTitleText.setVisibility(View.VISIBLE);

                    viewDiagnosticsReportButton.setVisibility(View.VISIBLE);
                    tradeInContinueButton.setVisibility(View.GONE);
                    tradeExitButton.setVisibility(View.GONE);
                    tradeInNotInterested.setVisibility(View.GONE);
                    tradeIdFrame.setVisibility(View.GONE);
                    tradeInIneligibleFrame.setVisibility(View.GONE);

                    textPushUp.start();
                    break;
                // Shows the quoted value but keeps the trade ID frame INVISIBLE and explains that
                // the lock screen has to be removed. The instruction texts are replaced, but their
                // visibility is left as it was before.
                case LOCKPINENABLED:

                    tradeInProgress.setVisibility(View.GONE);
                    tradeInIneligibleFrame.setVisibility(View.GONE);
                    tradeInValue.setText(TradeUtils.formatQuotedValue(context, tradeInfo));
                    tradeInValue.setVisibility(View.VISIBLE);
                    couldBeWorthText.setText(context.getString(R.string.health_checker__your_device_is_worth));
                    couldBeWorthText.setVisibility(View.VISIBLE);
                    tradeIdFrame.setVisibility(View.INVISIBLE);

                    tradeInstructionsTitleText.setText(context.getString(R.string.health_checker__device_locked_title));
                    tradeMainInstructionsText.setText(context.getString(R.string.health_checker__device_locked_advice));

                    viewDiagnosticsReportButton.setVisibility(View.VISIBLE);
                    tradeExitButton.setVisibility(View.GONE);
                    tradeInContinueButton.setVisibility(View.GONE);
                    tradeInNotInterested.setVisibility(View.GONE);

                    textPushUp.start();
                    AnalyticsReporter.sendEvent(context, HealthAnalyticsEvent.PIN_PATTERN_ENABLED);
                    break;
                // Same layout as LOCKPINENABLED, but with the Google sign-out instructions. The
                // analytics event records that the account was found still signed in.
                case GOOGLENOTSIGNEDOUT:

                    tradeInProgress.setVisibility(View.GONE);
                    tradeInIneligibleFrame.setVisibility(View.GONE);
                    tradeInValue.setText(TradeUtils.formatQuotedValue(context, tradeInfo));
                    tradeInValue.setVisibility(View.VISIBLE);
                    couldBeWorthText.setText(context.getString(R.string.health_checker__your_device_is_worth));
                    couldBeWorthText.setVisibility(View.VISIBLE);
                    tradeIdFrame.setVisibility(View.INVISIBLE);

                    tradeInstructionsTitleText.setText(context.getString(R.string.health_checker__google_sign_out));
                    tradeMainInstructionsText.setText(context.getString(R.string.health_checker__google_sign_out_explanation));

                    viewDiagnosticsReportButton.setVisibility(View.VISIBLE);
                    tradeExitButton.setVisibility(View.GONE);
                    tradeInContinueButton.setVisibility(View.GONE);
                    tradeInNotInterested.setVisibility(View.GONE);

                    textPushUp.start();
                    AnalyticsReporter.sendEvent(context, HealthAnalyticsEvent.GOOGLE_SIGNED_IN);
                    break;
            }
        }
    }

    /**
     * Stops TradeManager callbacks for this view; later calls would reach setViews, whose isAdded
     * check is then the only guard.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TradeManager.getInstance(context).unregisterListener(this);
    }

    /**
     * Stores the received info first, because setViews reads it. Estimates choose only between
     * ELIGIBLE and INELIGIBLE; quotes go through the same decision order as
     * checkForStoredTradeInfo.
     */
    @TargetApi(11)
    @Override
    public void onTradeInfoReceived(TradeInfo tradeInfo) {
        this.tradeInfo = tradeInfo;
        tradeInProgress.setVisibility(View.INVISIBLE);

        DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);

        if (tradeInfo.isEstimate) {
            if (tradeInfo.eligible.equalsIgnoreCase("TRUE")) {
                setViews(FlowState.ELIGIBLE);
            } else {
                setViews(FlowState.INELIGIBLE);
                AnalyticsReporter.sendEvent(context, HealthAnalyticsEvent.INELIGIBLE_ESTIMATE);
            }

            // An expired stored current-value outcome is handed to clearOutcome. If kept,
            // checkForStoredTradeInfo would show EXPIRED for it on the next resume.
            Outcome currentValueOutcome = TradeManager.getInstance(context).getCurrentValueOutcome();
            if (currentValueOutcome != null) {
                if (TradeUtils.isExpired(currentValueOutcome)) {
                    TradeManager.getInstance(context).clearOutcome(currentValueOutcome);
                }
            }

        } else {

            // eligible is compared to "TRUE" ignoring case, so "true" also counts. The price check
            // runs only on that path, and it needs getPrice() to be present for a quote that is
            // eligible.
            if (tradeInfo.eligible.equalsIgnoreCase("TRUE")) {

                if (tradeInfo.getPrice().getQuotedValue().equals("0")) {
                    setViews(FlowState.ZEROVALUE);
                } else if (new DeviceInfoCollector(context).isDeviceSecure() && settingsAdapter.isPinCheckEnabled()) {
                    setViews(FlowState.LOCKPINENABLED);
                } else if (!isGoogleSignedOut()) {
                    if (PermissionHelper.hasPermission(context, UserPermission.ACCOUNTS)) {
                        setViews(FlowState.GOOGLENOTSIGNEDOUT);
                    } else {
                        setViews(FlowState.NOACCOUNTSPERMISSION);
                    }
                } else {
                    setViews(FlowState.ELIGIBLE);
                }
            } else {
                setViews(FlowState.INELIGIBLE_QUOTE);
            }
        }

    }

    /**
     * Sets the flag before drawing the error, so that a later Start again tap asks for the quote
     * again rather than an estimate.
     */
    @Override
    public void onTradeQuoteFailed(RetrofitError error) {
        quoteFailed = true;
        if (error.getKind().equals(RetrofitError.Kind.NETWORK)) {
            setViews(FlowState.NOINTERNET);
        } else {
            setViews(FlowState.SERVERERROR);
            AnalyticsTracker.sendException(context, "TradeInfo Failure", "", error);
        }
    }

    /**
     * Left empty; estimate errors are shown by the failure handler of the callback that
     * getEstimation sends with each request.
     */
    @Override
    public void onTradeEstimationFailed(RetrofitError error) {
    }

    /**
     * Completion event that asks TradeManager for a quote with the session's current or stored
     * device trade info and then shuts down the player. This fragment receives the result only
     * while it is registered as TradeManager's listener.
     */
    public static class ResultsFragmentComplete implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean wasFinish) {
            TradeManager.getInstance(context).requestQuote(DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo());
            player.nav().shutDown();
        }
    }

}
