/*
 * Shows the results of a diagnostics session as an expandable list of subheadings beneath a header
 * pager, and keeps that list and header current while the fragment is resumed. onCreateView builds
 * one of two headers, a trade-value header or a tests-complete header, each with frames that flip
 * to show an explanation card, and it fills the list from getTestsForDisplay. Between onResume and
 * onPause the fragment listens on TestResultBus, whose results rebuild the list and the completion
 * circle, and on TradeManager, whose quote replies fill the value texts and the value circle. The
 * displayedresults list is shared with the recycler adapter, so the click handlers insert or
 * remove rows in it directly and then notify the adapter of the matching range.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilix.features.metrics.database.dao.OutcomeDao;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.session.types.EvaluationSubheading;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.trade.outcome.TradeConstants;
import com.fenvilix.healthchecker.ui.adapters.ResultsHeaderAdapter;
import com.fenvilix.healthchecker.ui.adapters.TestResultRecyclerAdapter;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;
import com.fenvilix.healthchecker.upload.dto.TradeInfo;

import java.util.ArrayList;

import retrofit.RetrofitError;

/**
 * Serves as the click listener for the result rows, as a TestResultBus subscriber and as a
 * TradeManager listener. The last two roles are registered only between onResume and onPause.
 */
public class DiagnosticsResultFragment extends PlayerBaseFragment implements ItemClickListener, TestResultBus.TestResultInterface, TradeManager.TradeInfoInterface {

    /**
     * Its tradeEnabled answer decides which header is built in onCreateView, and whether trade
     * replies touch any views in onTradeInfoReceived.
     */
    private DiagnosticsSettingsAdapter settingsAdapter;
    private ViewPager headerViewPager;
    private RecyclerView resultRecycler;
    /**
     * The value circle. It is assigned only when trading is enabled, because it lives in the
     * trade-value header.
     */
    private AppCompatImageView progressCircle;
    private AppCompatImageView testsCompleteProgressCircle;
    /**
     * Taken from the value circle's drawable only when trade info arrives, so
     * startTradeValueProgress needs onTradeInfoReceived to have run first.
     */
    private Animatable progressAnimation;
    private Animatable testsCompleteAnimation;
    /**
     * The value texts are assigned only in the trade-enabled branch, and onTradeInfoReceived
     * writes to them only under the same check.
     */
    private TextView quotedValue;
    private TextView estimatedValue;
    private TextView testsComplete;
    private TextView testsAvailable;
    private TestResultRecyclerAdapter resultAdapter;
    /**
     * A flat mix of EvaluationSubheading and EvaluationItem rows, in which an expanded subheading
     * is followed directly by its items. The adapter reads this same list object, so each change
     * to it must be paired with a notify call.
     */
    private ArrayList<Object> displayedresults;
    private Snackbar snackbar;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment framework attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_diagnostics_result, container, false);
        // The list starts with the session's tests followed by the next-steps subheading. No child
        // items are inserted yet, so every subheading starts collapsed.
        displayedresults = new ArrayList<Object>();
        displayedresults.addAll(getTestsForDisplay());
        settingsAdapter = new DiagnosticsSettingsAdapter(getContext());
        // Create the header pager. This shows the trade value header if trading is enabled, and the tests complete header if not.
        ArrayList<View> headerViews = new ArrayList<>();
        // Instantiate all possible views for pager.
        View headerView1 = inflater.inflate(R.layout.results_header_1, null);
        // Inflated and kept even when trading is enabled, because the test-count texts and the
        // completion circle are always looked up from this view further down.
        // setPercentageComplete therefore always has views to write to, even when this header is
        // not in the pager.
        final View headerView2 = inflater.inflate(R.layout.results_header_2, null);
        // The view shown depends on whether trading is enabled or not.
        if (settingsAdapter.tradeEnabled()) {
            // Only one view is added in either branch, so the pager holds a single page.
            headerViews.add(headerView1);
            quotedValue = (TextView) headerView1.findViewById(R.id.result_current_value);
            estimatedValue = (TextView) headerView1.findViewById(R.id.result_estimated_value);
            // Underline the "find out more" text views.
            TextView estimateFindOutMore = (TextView) headerView1.findViewById(R.id.estimate_find_out_more);
            // OR-ing in the underline flag keeps the paint's existing flags, such as
            // anti-aliasing, and adds the underline to them.
            estimateFindOutMore.setPaintFlags(estimateFindOutMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            TextView currentFindOutMore = (TextView) headerView1.findViewById(R.id.current_find_out_more);
            currentFindOutMore.setPaintFlags(currentFindOutMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            final FrameLayout estimateFrame = (FrameLayout) headerView1.findViewById(R.id.estimate_frame);
            // The explanation card view is shown or hidden as the frame flips.
            final CardView estimateCard = (CardView) headerView1.findViewById(R.id.estimate_explanation_cardview);
            // The animations manage the transition between the value and its explanation.
            final AnimatorSet estimateFlipOut1 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_out_1);
            // Each flip direction is split into two animator sets that target the same frame. This
            // lets the explanation card's visibility be switched after the first half ends and
            // before the second half begins.
            estimateFlipOut1.setTarget(estimateFrame);
            final AnimatorSet estimateFlipOut2 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_out_2);
            estimateFlipOut2.setTarget(estimateFrame);
            final AnimatorSet estimateFlipIn1 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_in_1);
            estimateFlipIn1.setTarget(estimateFrame);
            final AnimatorSet estimateFlipIn2 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_in_2);
            estimateFlipIn2.setTarget(estimateFrame);
            // When the first half of the flip out has completed, the explanation cardview is made visible and the flip out is finished.
            estimateFlipOut1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The card is made visible before the second half starts, so the second half
                    // animates a frame that already shows the explanation.
                    estimateCard.setVisibility(View.VISIBLE);
                    estimateFlipOut2.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // When the first half of the flip in has completed, the explanation cardview is hidden and the flip in2 animation is performed.
            estimateFlipIn1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hiding the card with GONE also takes it out of layout, so the second half
                    // animates the frame with only the value showing.
                    estimateCard.setVisibility(View.GONE);
                    estimateFlipIn2.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // When each value header view is selected, the corresponding in and out flips are performed.
            estimateFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The card's visibility is the only record of which side is showing. Any
                    // visibility other than VISIBLE starts the flip out, and VISIBLE starts the
                    // flip in.
                    if (estimateCard.getVisibility() != View.VISIBLE) {
                        estimateFlipOut1.start();
                    } else {
                        estimateFlipIn1.start();
                    }
                }
            });
            // Repeat the animation process detailed above for the current actual value text view and corresponding explanation view.
            final FrameLayout actualValueFrame = (FrameLayout) headerView1.findViewById(R.id.actual_value_frame);
            // This frame has its own card and its own four animator instances, so its flips run
            // independently of the estimate frame's flips.
            final CardView actualValueCard = (CardView) headerView1.findViewById(R.id.actual_value__explanation_cardview);
            final AnimatorSet actualValueFlipOut1 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_out_1);
            actualValueFlipOut1.setTarget(actualValueFrame);
            final AnimatorSet actualValueFlipOut2 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_out_2);
            actualValueFlipOut2.setTarget(actualValueFrame);
            final AnimatorSet actualValueFlipIn1 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_in_1);
            actualValueFlipIn1.setTarget(actualValueFrame);
            final AnimatorSet actualValueFlipIn2 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_in_2);
            actualValueFlipIn2.setTarget(actualValueFrame);
            actualValueFlipOut1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onAnimationEnd(Animator animation) {
                    actualValueCard.setVisibility(View.VISIBLE);
                    actualValueFlipOut2.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            actualValueFlipIn1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onAnimationEnd(Animator animation) {
                    actualValueCard.setVisibility(View.GONE);
                    actualValueFlipIn2.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            actualValueFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actualValueCard.getVisibility() != View.VISIBLE) {
                        actualValueFlipOut1.start();
                    } else {
                        actualValueFlipIn1.start();
                    }
                }
            });

            // This circle exists only in the trade-value header. It is later filled with one of
            // the percentage drawables in onTradeInfoReceived.
            progressCircle = (AppCompatImageView) headerView1.findViewById(R.id.test_result_icon);

        } else {
            // When trading is disabled, the pager shows only the tests header. Its two frames use
            // the same two-half flip pattern as the value header.
            headerViews.add(headerView2);
            // Tests Available Flip In Out.
            final FrameLayout totalTestsFrame = (FrameLayout) headerView2.findViewById(R.id.total_tests_frame);
            TextView testsAvailableFindOutMore = (TextView) headerView2.findViewById(R.id.tests_available_find_out_more);
            testsAvailableFindOutMore.setPaintFlags(testsAvailableFindOutMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            TextView testsCompleteFindOutMore = (TextView) headerView2.findViewById(R.id.tests_complete_find_out_more);
            testsCompleteFindOutMore.setPaintFlags(testsCompleteFindOutMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            final CardView totalTestsCard = (CardView) headerView2.findViewById(R.id.total_tests_explanation_cardview);
            final AnimatorSet totalTestsFlipOut1 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_out_1);
            totalTestsFlipOut1.setTarget(totalTestsFrame);
            final AnimatorSet totalTestsFlipOut2 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_out_2);
            totalTestsFlipOut2.setTarget(totalTestsFrame);
            final AnimatorSet totalTestsFlipIn1 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_in_1);
            totalTestsFlipIn1.setTarget(totalTestsFrame);
            final AnimatorSet totalTestsFlipIn2 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_in_2);
            totalTestsFlipIn2.setTarget(totalTestsFrame);
            totalTestsFlipOut1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onAnimationEnd(Animator animation) {
                    totalTestsCard.setVisibility(View.VISIBLE);
                    totalTestsFlipOut2.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            totalTestsFlipIn1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onAnimationEnd(Animator animation) {
                    totalTestsCard.setVisibility(View.GONE);
                    totalTestsFlipIn2.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            totalTestsFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (totalTestsCard.getVisibility() != View.VISIBLE) {
                        totalTestsFlipOut1.start();
                    } else {
                        totalTestsFlipIn1.start();
                    }
                }
            });

            // Tests Complete Flip In Out.
            final FrameLayout currentTestsFrame = (FrameLayout) headerView2.findViewById(R.id.current_tests_frame);
            // These steps repeat the total-tests flip for the tests-complete frame and its
            // explanation card.
            final CardView currentTestsCard = (CardView) headerView2.findViewById(R.id.current_tests_explanation_cardview);
            final AnimatorSet currentTestsFlipOut1 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_out_1);
            currentTestsFlipOut1.setTarget(currentTestsFrame);
            final AnimatorSet currentTestsFlipOut2 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_out_2);
            currentTestsFlipOut2.setTarget(currentTestsFrame);
            final AnimatorSet currentTestsFlipIn1 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_in_1);
            currentTestsFlipIn1.setTarget(currentTestsFrame);
            final AnimatorSet currentTestsFlipIn2 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_in_2);
            currentTestsFlipIn2.setTarget(currentTestsFrame);
            currentTestsFlipOut1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onAnimationEnd(Animator animation) {
                    currentTestsCard.setVisibility(View.VISIBLE);
                    currentTestsFlipOut2.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            currentTestsFlipIn1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onAnimationEnd(Animator animation) {
                    currentTestsCard.setVisibility(View.GONE);
                    currentTestsFlipIn2.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            currentTestsFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (currentTestsCard.getVisibility() != View.VISIBLE) {
                        currentTestsFlipOut1.start();
                    } else {
                        currentTestsFlipIn1.start();
                    }
                }
            });
        }

        // Now assign the pager and its adapter to the view hierarchy.
        headerViewPager = (ViewPager) view.findViewById(R.id.header_view_pager);
        // The adapter receives the single-view list that was built in whichever branch ran.
        headerViewPager.setAdapter(new ResultsHeaderAdapter(headerViews));

        // These lookups run whatever the trade setting, because headerView2 was inflated in both
        // cases. setPercentageComplete writes to these views from onResume and onTestResult.
        testsAvailable = (TextView) headerView2.findViewById(R.id.result_tests_available_text);
        testsComplete = (TextView) headerView2.findViewById(R.id.result_tests_complete_text);
        testsCompleteProgressCircle = (AppCompatImageView) headerView2.findViewById(R.id.result_tests_complete_icon);

        resultRecycler = (RecyclerView) view.findViewById(R.id.test_results_recycler);
        // A vertical linear layout lists the subheadings and any inserted items one under another.
        resultRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the same list object. The in-place edits made by onItemClicked and
        // refreshResults then appear once the matching notify call runs.
        resultAdapter = new TestResultRecyclerAdapter(getContext(), displayedresults);
        resultAdapter.setItemClickListener(this);
        resultRecycler.setAdapter(resultAdapter);

        final AppCompatButton runAllTestsButton = (AppCompatButton) view.findViewById(R.id.run_all_tests_button);
        runAllTestsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the whole test suite from its intro screen.
                runAllTests();
            }
        });


        return view;
    }

    /**
     * Invalidates the session's stored state results, then launches the all-tests intro. If the
     * launch throws NotAvailableException, the results have already been invalidated and a long
     * toast naming TestType.ALL is shown.
     */
    private void runAllTests() {
        try {
            DiagnosticsSession.get(context).invalidateStateResults();
            IntroLauncher.launch(context, IntroType.ALL);
        } catch (NotAvailableException ex) {
            Toast.makeText(context, TestType.ALL + " not available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the available and completed test counts, chooses a circle drawable from the session's
     * completion percentage, and starts that drawable animating. A null percentage, or one that is
     * 0 or below, or above 100, matches no band, so the circle keeps its current drawable, which
     * is still cast and started.
     */
    public void setPercentageComplete() {
        int numberAvailableTests = DiagnosticsSession.get(getContext()).getNumberTestsAvailable();
        int numberCompleteTests = DiagnosticsSession.get(getContext()).getNumberTestsComplete();
        testsAvailable.setText(String.valueOf(numberAvailableTests));
        testsComplete.setText(String.valueOf(numberCompleteTests));
        Long evaluationPecentageComplete = DiagnosticsSession.get(getContext()).getPercentageTestsComplete();
        Log.d("TESTPERCENTAGE", String.valueOf(evaluationPecentageComplete));
        if (evaluationPecentageComplete != null) {
            // The bands are (0,40] for the 30 image, (40,60] for the 50 image, (60,80] for the 70
            // image, (80,100) for the 85 image, and exactly 100 for the 100 image. For example, 41
            // gives the 50 image and 99 gives the 85 image.
            if (evaluationPecentageComplete > 0 && evaluationPecentageComplete <= 40) {
                testsCompleteProgressCircle.setImageResource(R.drawable.circle_value_primary_animated_30);
            } else if (evaluationPecentageComplete > 40 && evaluationPecentageComplete <= 60) {
                testsCompleteProgressCircle.setImageResource(R.drawable.circle_value_primary_animated_50);
            } else if (evaluationPecentageComplete > 60 && evaluationPecentageComplete <= 80) {
                testsCompleteProgressCircle.setImageResource(R.drawable.circle_value_primary_animated_70);
            } else if (evaluationPecentageComplete > 80 && evaluationPecentageComplete < 100) {
                testsCompleteProgressCircle.setImageResource(R.drawable.circle_value_primary_animated_85);
            } else if (evaluationPecentageComplete == 100) {
                testsCompleteProgressCircle.setImageResource(R.drawable.circle_value_primary_animated_100);
            }
        }
        // Casts whatever drawable the view now holds, which is the layout's initial drawable when
        // no band matched. That drawable must implement Animatable for the cast to succeed.
        testsCompleteAnimation = (Animatable) testsCompleteProgressCircle.getDrawable();
        // Checking isRunning first means an animation already in progress, from an earlier call,
        // is left to continue instead of being started again.
        if (!testsCompleteAnimation.isRunning()) {
            testsCompleteAnimation.start();
        }
    }

    /**
     * Starts the value circle's animation unless it is already running. progressAnimation must
     * already have been set from the circle's drawable.
     */
    public void startTradeValueProgress() {
        if (!progressAnimation.isRunning()) {
            progressAnimation.start();
        }
    }


    @Override
    public void onTestResult(TestResult tr) {
        // Replaces both the list and the adapter with fresh ones built from getTestsForDisplay,
        // rather than patching them. Any rows that onItemClicked inserted are therefore dropped
        // from what is shown.
        displayedresults = new ArrayList<Object>();
        displayedresults.addAll(getTestsForDisplay());
        resultAdapter = new TestResultRecyclerAdapter(getContext(), displayedresults);
        resultAdapter.setItemClickListener(this);
        resultRecycler.setAdapter(resultAdapter);
        TradeManager.getInstance(getContext()).getWorthDescription();
        // Brings the completed and available counts and the completion circle up to date with the
        // new result.
        setPercentageComplete();
    }

    /**
     * Calls super.selected first. If either PHONE or ACCOUNTS is missing, both permissions are
     * requested together in a single request.
     */
    @Override
    public void selected() {
        super.selected();
        if (!PermissionHelper.hasPermission(context, UserPermission.PHONE) || !PermissionHelper.hasPermission(context, UserPermission.ACCOUNTS)) {
            PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.PHONE, UserPermission.ACCOUNTS});
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is refreshed before subscribing, so any results that arrive later are handled
        // by onTestResult instead.
        refreshResults();
        TestResultBus.subscribeToTestResults(this);
        TradeManager.getInstance(getContext()).registerListener(this);
        // The listener is registered before the quote is requested, because the quote's answer
        // reports back through that listener.
        TradeManager.getInstance(getContext()).requestQuote(DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo());
        // Also fills the test counts and the completion circle each time the fragment resumes,
        // even when no new result has arrived.
        setPercentageComplete();
    }

    /**
     * Removes the same two listeners that onResume added, so neither the bus nor the trade manager
     * calls into the fragment while it is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        TestResultBus.unsubscribeFromTestResults(this);
        TradeManager.getInstance(getContext()).unregisterListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionHelper.hasPermission(context, UserPermission.PHONE) && PermissionHelper.hasPermission(context, UserPermission.ACCOUNTS)) {
            DiagnosticsSession.get(context).invalidateStateResults();
            refreshResults();
        }
    }

    /**
     * Updates only the first subheading in place. It copies the fresh items onto the displayed
     * subheading and, if that subheading is expanded, overwrites the rows after it. For example,
     * three shown items at positions 1 to 3, refreshed with three fresh items, replace positions 1
     * to 3 and notify range (1, 3). set cannot grow the list, so the displayed rows must number at
     * least as many as the fresh items.
     */
    private void refreshResults() {
        // Nothing is displayed when the session has no tests.
        if (displayedresults.isEmpty()) {
            return;
        }
        // Position 0 is cast to a subheading, so the session's test list must put a subheading
        // first.
        EvaluationSubheading newestSubheading = (EvaluationSubheading) displayedresults.get(0);
        ArrayList<Object> freshestList = getTestsForDisplay();
        if (!freshestList.isEmpty()) {
            EvaluationSubheading freshestSubheading = (EvaluationSubheading) freshestList.get(0);
            // The displayed subheading object, along with its itemsShown flag, is kept while its
            // contents are swapped. A later collapse in onItemClicked then removes the fresh
            // items.
            newestSubheading.items = freshestSubheading.items;
            if (newestSubheading.itemsShown) {
                for (int i = 0; i < newestSubheading.items.size(); i++) {
                    // The offset of one skips the subheading itself at position 0.
                    displayedresults.set(i + 1, newestSubheading.items.get(i));
                }
                resultAdapter.notifyItemRangeChanged(1, freshestSubheading.items.size());
            }
        }
    }

    /**
     * Returns the session's test list with a one-item next-steps subheading appended after it. An
     * empty session list gives an empty result with no next-steps subheading.
     */
    private ArrayList<Object> getTestsForDisplay() {
        ArrayList<Object> displayableTestList = DiagnosticsSession.get(getContext()).getTestList();
        // Append a "next steps" subheading after the observed tests.
        if (displayableTestList.isEmpty()) {
            displayableTestList = new ArrayList<>();
        } else {
            EvaluationSubheading evaluationSubheading = new EvaluationSubheading();
            ArrayList<EvaluationItem> nextStepsList = new ArrayList<>();
            // The next-steps subheading always holds exactly one item, whose text depends on the
            // trade setting.
            evaluationSubheading.title = context.getString(R.string.health_checker__next_steps);
            EvaluationItem enjoyYourDeviceItemView = new EvaluationItem();

            // The instructions text includes the stored quote id, if there is one.
            Outcome healthCheckerOutcome = new OutcomeDao(context).getItem(TradeConstants.TRADE_IN_STORED_UP_TO_VALUE);
            String healthCheckerString = "";
            if (healthCheckerOutcome != null) {
                // The QUOTEID value is passed to String.format as an Object, so its string form
                // fills the placeholder in the instructions resource.
                Object quoteId = healthCheckerOutcome.getValue("QUOTEID");
                // When no stored outcome exists, this format step is skipped, and the instructions
                // text stays as initialised.
                healthCheckerString = String.format(context.getString(R.string.health_checker__next_steps_instructions), quoteId);
            }

            // The generic text is used when trading is disabled, the instructions text otherwise.
            String nextStepsTestString = context.getString(R.string.health_checker__next_steps_generic);
            // A new settings adapter is created here because the first call, from onCreateView,
            // runs before the settingsAdapter field is assigned. Reading the field would fail on
            // that call.
            enjoyYourDeviceItemView.text = !(new DiagnosticsSettingsAdapter(context).tradeEnabled()) ? nextStepsTestString : healthCheckerString;
            enjoyYourDeviceItemView.type = "EPIC";
            nextStepsList.add(enjoyYourDeviceItemView);
            evaluationSubheading.items = nextStepsList;
            // Appended last, so the next-steps subheading always follows every session subheading.
            displayableTestList.add(evaluationSubheading);
        }
        return displayableTestList;
    }

    // The result recycler allows the results items of a given subheading to be expanded within the result fragment.
    // This requires that the user tapping a subheading results in the addition of the given drop down items.
    // The position parameter is used to get the index position at which these items should be added/removed.
    @Override
    public void onItemClicked(int position) {
        Log.d("ITEMCLICKLISTENER", "Item clicked... " + position);
        // Taps on item rows fall through with no effect. Only subheadings expand or collapse.
        if (displayedresults.get(position) instanceof EvaluationSubheading) {
            // Get as a subheading item in order to access its results list variable.
            EvaluationSubheading evaluationSubheading = (EvaluationSubheading) displayedresults.get(position);
            // A subheading with null or empty items ignores taps, so its itemsShown flag never
            // changes.
            if (evaluationSubheading.items != null && evaluationSubheading.items.size() > 0) {
                // The items are hidden on tap, so add this subheading's associated test items to the visible tests list.
                if (!evaluationSubheading.itemsShown) {
                    // For a subheading at position 2 with three items, the items go in at
                    // positions 3 to 5, and the adapter is told that three rows were inserted from
                    // position 3.
                    displayedresults.addAll(position + 1, evaluationSubheading.items);
                    resultAdapter.notifyItemRangeInserted(position + 1, evaluationSubheading.items.size());
                    evaluationSubheading.itemsShown = true;
                    // The items are shown on tap, so remove them and notify
                } else {
                    // Removal matches the item objects anywhere in the list, while the adapter is
                    // told that the rows starting at position + 1 went away. The two agree as long
                    // as the items sit directly after their subheading.
                    displayedresults.removeAll(evaluationSubheading.items);
                    resultAdapter.notifyItemRangeRemoved(position + 1, evaluationSubheading.items.size());
                    evaluationSubheading.itemsShown = false;
                }
            }
        }
    }

    /**
     * Only EvaluationItem rows respond. The button ids launch their tests directly, the glass and
     * touch ids open intro screens instead, and any other id does nothing.
     */
    @Override
    public void onChevronClicked(int position) {
        Object result = displayedresults.get(position);
        if (result instanceof EvaluationItem) {
            EvaluationItem evaluationItem = ((EvaluationItem) result);
            Log.d("CHEVRONCLICKED", evaluationItem.id);
            try {
                switch (evaluationItem.id) {
                    case "DEVICE_BUTTON_POWER":
                        TestLauncher.launchTest(context, TestType.DEVICE_BUTTON_POWER);
                        break;
                    case "DEVICE_BUTTON_VOLUME_UP":
                        TestLauncher.launchTest(context, TestType.DEVICE_BUTTON_VOLUME_UP);
                        break;
                    case "DEVICE_BUTTON_VOLUME_DOWN":
                        TestLauncher.launchTest(context, TestType.DEVICE_BUTTON_VOLUME_DOWN);
                        break;
                    case "DEVICE_BUTTON_HOME":
                        TestLauncher.launchTest(context, TestType.DEVICE_BUTTON_HOME);
                        break;
                    case "DEVICE_GLASS":
                        IntroLauncher.launch(context, IntroType.DEVICE_GLASS_SELECTOR);
                        break;
                    case "DEVICE_TOUCH":
                        IntroLauncher.launch(context, IntroType.DEVICE_TOUCH);
                        break;
                }
            } catch (NotAvailableException ex) {
                // The toast names the item's id, so one catch block serves all six launch cases.
                Toast.makeText(context, evaluationItem.id + " not available", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reads the value texts and the percentage from the TradeManager instance, not from the
     * argument, and does nothing when trading is disabled, since the value views exist only in
     * that case.
     */
    @Override
    public void onTradeInfoReceived(TradeInfo tradeInfo) {
        if (settingsAdapter.tradeEnabled()) {
            quotedValue.setText(TradeManager.getInstance(getContext()).getCurrentValueText());
            String upToValueText = TradeManager.getInstance(getContext()).getUpToValueText();
            estimatedValue.setText(upToValueText);
            Double continuousPercentage = TradeManager.getInstance(getContext()).getPercentage();
            Log.d("TRADEPERCENTAGE", String.valueOf(continuousPercentage));
            if (continuousPercentage != null) {
                // These are the same bands as in setPercentageComplete, applied to a Double. For
                // example, 40.5 gives the 50 image, 99.9 gives the 85 image, and only exactly
                // 100.0 gives the 100 image.
                if (continuousPercentage > 0 && continuousPercentage <= 40) {
                    progressCircle.setImageResource(R.drawable.circle_value_primary_animated_30);
                } else if (continuousPercentage > 40 && continuousPercentage <= 60) {
                    progressCircle.setImageResource(R.drawable.circle_value_primary_animated_50);
                } else if (continuousPercentage > 60 && continuousPercentage <= 80) {
                    progressCircle.setImageResource(R.drawable.circle_value_primary_animated_70);
                } else if (continuousPercentage > 80 && continuousPercentage < 100) {
                    progressCircle.setImageResource(R.drawable.circle_value_primary_animated_85);
                } else if (continuousPercentage == 100) {
                    progressCircle.setImageResource(R.drawable.circle_value_primary_animated_100);
                }
            }
            // The drawable is taken after setImageResource, so the animation started below belongs
            // to the image chosen above.
            progressAnimation = (Animatable) progressCircle.getDrawable();
            startTradeValueProgress();
        }
    }

    /**
     * A failed quote leaves the header texts and the circle as they were.
     */
    @Override
    public void onTradeQuoteFailed(RetrofitError e) {

    }

    /**
     * A failed estimation likewise changes no views.
     */
    @Override
    public void onTradeEstimationFailed(RetrofitError e) {

    }

}
