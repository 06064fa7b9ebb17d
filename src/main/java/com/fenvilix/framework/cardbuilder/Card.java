/*
 * Builds one card view fluently: setters record a layout, an optional decor layout, size
 * percentages, theme, aspect, callbacks, click handlers, a repeating task and an optional saved
 * state, and each returns the card for chaining. getView inflates the layouts into a CardWrapper
 * and keeps only a weak reference to it. bind then makes a light copy of the card attached to that
 * view, wires the task executor and square sizing, and runs the bind, init and click callbacks
 * against the copy. The evaluate predicates are read by CardBuilder to decide whether the card is
 * shown.
 */
package com.fenvilix.framework.cardbuilder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fenvilix.R;
import com.fenvilix.common.cards.upsell.UpsellCards;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.StateAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.common.themes.ThemeManager;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.types.Inset;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Card<T> implements ICardView {

    private Context context;
    private int layoutId;
    private int decorLayoutId;
    private HashMap<Integer, ICallback> clickEvents;
    /**
     * Predicates added by enabled and is; CardBuilder keeps the card only if every one returns
     * true.
     */
    private List<IEvaluate> evaluate;
    private List<ICallback> init;
    private ICallback bind;
    private ICallback recycled;
    private ICardTask cardTask;
    private long repeat;

    private Integer heightPecent;
    private Integer widthPecent;

    /**
     * Weak references to the player and the view let the card outlive them without keeping them
     * alive; both getters return null once they are collected.
     */
    WeakReference<IPlayer> player;
    private WeakReference<View> view;
    private HashMap<String, Object> params;

    private Inset inset;
    private Theme theme;
    private Aspect aspect;
    private boolean singleRow;

    private StateAdapter<T> stateAdapter;

    // Minimal constructor used when binding a card to an existing view
    Card(Context context) {
        // Leaves the callback lists, click map, params, theme and inset unset; bind uses this form
        // for the copy, which receives only the view, player, params, row flag and aspect.
        this.context = context.getApplicationContext();
    }

    public Card(Context context, int layoutId){
        this.context = context.getApplicationContext();
        this.theme = Theme.THEME_NONE;
        this.layoutId = layoutId;
        this.aspect = context.getResources().getBoolean(R.bool.card_default_square) ? Aspect.Square : Aspect.None;
        this.inset = Inset.getDefault(context);
        this.clickEvents = new HashMap<>();
        this.evaluate = new ArrayList<>();
        this.init = new ArrayList<>();
        this.params = new HashMap<>();
    }

    public Card<T> state(Class<T> stateClass, String stateId) {
        this.stateAdapter = new StateAdapter<>(context, stateClass, stateId);
        return this;
    }

    /**
     * Seeds the stored state with initialState only when nothing is saved under this id yet, so an
     * existing saved state wins.
     */
    public Card<T> state(Class<T> stateClass, String stateId, T initialState) {
        this.stateAdapter = new StateAdapter<>(context, stateClass, stateId);

        if (this.stateAdapter.getState(context) == null && initialState != null) {
            this.stateAdapter.saveState(context, initialState);
        }

        return this;
    }

    public View view() {
        return this.view != null ? this.view.get() : null;
    }

    public View getParent() {
        View view = view();
        return view != null ? (View) view.getParent() : null;
    }

    @Override
    public View getView(ViewGroup parent) {
        CardWrapper wrapper;
        wrapper = new CardWrapper(context);

        // Inflating against the parent without attaching gives the root layout params generated by
        // that parent; the sizing below adjusts them before they move onto the wrapper.
        View content = LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false);

        View parentView;
        // With a decor layout, the decor's size becomes the wrapper's, and the content keeps its
        // own width and height inside the decor's main_content group.
        if(this.decorLayoutId > 0) {
            parentView = LayoutInflater.from(parent.getContext()).inflate(this.decorLayoutId, parent, false);
            ViewGroup.LayoutParams params = parentView.getLayoutParams();
            if (this.widthPecent != null && this.widthPecent > 0){
                // The product is taken before dividing by 100, so a 1080-pixel parent at 50 gives
                // 540. The parent must already be measured, or its measured size is 0.
                params.width = parent.getMeasuredWidth() * this.widthPecent / 100;
            }
            if (this.heightPecent != null && this.heightPecent > 0){
                // Same rule for height: 25 percent of a measured 800-pixel parent gives 200.
                params.height = parent.getMeasuredHeight() * this.heightPecent / 100;
            }
            wrapper.setLayoutParams(params);
            ViewGroup mainContent = (ViewGroup)parentView.findViewById(R.id.main_content);
            if (mainContent != null) {
                ViewGroup.LayoutParams contentParams = content.getLayoutParams();
                mainContent.addView(content, new FrameLayout.LayoutParams(contentParams.width, contentParams.height));
            }else{
                // the decor layout has no main_content ViewGroup; show a message
                // and fall back to the plain content view
                Toast.makeText(this.context, "main_content not found", Toast.LENGTH_LONG).show();
                parentView = content;
            }
        }else{
            parentView = content;
            ViewGroup.LayoutParams params = parentView.getLayoutParams();
            if (this.widthPecent != null && this.widthPecent > 0){
                params.width = parent.getMeasuredWidth() * this.widthPecent / 100;
            }
            if (this.heightPecent != null && this.heightPecent > 0){
                params.height = parent.getMeasuredHeight() * this.heightPecent / 100;
            }
            wrapper.setLayoutParams(params);
        }
        // Whichever view was chosen fills the wrapper, so only the wrapper's params decide the
        // card's outer size.
        wrapper.addView(parentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT) );

        getThemeManager().themeView(wrapper, this.theme);

        // This weak reference is how bind, startTask and stopTask reach the view.
        this.view = new WeakReference<View>(wrapper);

        return wrapper;
    }

    public Card<T> setView(View view) {
        this.view = new WeakReference<View>(view);
        return this;
    }

    /**
     * Requires a view set by getView or setView that is a CardWrapper, because it is cast without
     * a check. The copy gets a shallow clone of params, so callbacks can add keys without touching
     * this card, but the values themselves are the same objects.
     */
    public void bind() {
        // Set special properties for recycled view
        final Card<T> bound = new Card<>(this.context);
        bound.setView(view()); // View has already been recycled or created maybe should make sure view is same layout?
        bound.setPlayer(getPlayer());
        bound.params = (HashMap<String, Object>)this.params.clone();
        bound.singleRow(getSingleRow());
        bound.aspect(getAspect());
        CardWrapper wrapper = (CardWrapper) bound.view();
        // A fresh executor replaces any previous one, which is stopped first, and starts right
        // away if the wrapper is attached.
        wrapper.setExecutor(new CardTaskExecutor(cardTask, repeat));
        wrapper.setSquare(this.aspect == Aspect.Square);

        // Fire external bind event for display handling
        if(bind != null)
            bind.callback(bound.view(), bound);

        // Run internal callbacks for more logical event handling
        for (ICallback callback : init) {
            // Init callbacks run after the bind callback, in the order they were added, and each
            // acts on the bound copy rather than on this card.
            callback.callback(bound.view(), bound);
        }

        // Add click listeners for click events
        for (final int id : clickEvents.keySet()) {
            // Only ids found in the bound view get a listener; ids absent from the layout are
            // skipped.
            View view = bound.view().findViewById(id);

            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The handler is looked up when the click happens, so a later
                        // addClickEvent for the same id changes what an existing listener runs.
                        ICallback click = clickEvents.get(id);
                        click.callback(v, bound);
                    }
                });
            }
        }
    }

    public Card<T> addInit(ICallback init) {
        if(init != null)
            this.init.add(init);

        return this;
    }

    public Card<T> bind(ICallback bind) {
        this.bind = bind;
        return this;
    }

    public Card<T> recycled(ICallback recycled){
        this.recycled = recycled;
        return this;
    }

    /**
     * Called with the view being recycled; it runs the recycled callback, if any, against this
     * card rather than a bound copy.
     */
    public Card<T> recycled(View view) {
        if (recycled != null) {
            recycled.callback(view, this);
        }
        return this;
    }

    public Card<T> addClickEvent(int id, ICallback click) {
        // A second handler for the same id replaces the first, and a null handler is ignored.
        if(click != null)
            this.clickEvents.put(id, click);

        return this;
    }

    public Card<T> enabled(IEvaluate callback) {
        this.evaluate.add(callback);
        return this;
    }

    public Card<T> is(final ConfigFeature feature, final ConfigFeatureState state) {
        this.evaluate.add(new IEvaluate() {

            @Override
            public boolean evaluate(Card card) {

                ISettings settings = new SettingsAdapter(card.context);

                // Passes when the feature's stored state equals state. Asking for ENABLED also
                // needs a registered user or a feature that needs no account, so an enabled
                // account-only feature hides the card from an unregistered user.
                return (state != ConfigFeatureState.ENABLED || settings.getRegistered()
                        || !UpsellCards.featureNeedsAccount(Card.this.context, feature))
                        && settings.getFeatureState(feature) == state;
            }
        });

        return this;
    }

    public Card<T> theme(Theme theme) {
        this.theme = theme;
        return this;
    }

    public Card<T> aspect(Aspect aspect) {
        this.aspect = aspect;
        return this;
    }

    public Card<T> singleRow(boolean singleRow){
        this.singleRow = singleRow;
        return this;
    }

    public Card<T> inset(Inset inset) {
        if (inset != null) {
            this.inset = inset;
        }
        return this;
    }

    /**
     * Changes the current Inset object in place rather than replacing it.
     */
    public Card<T> inset(int left, int top, int right, int bottom) {
        this.inset.setLeft(left);
        this.inset.setTop(top);
        this.inset.setRight(right);
        this.inset.setBottom(bottom);
        return this;
    }

    public Card<T> widthPercentage(int widthPercentage) {
        this.widthPecent = widthPercentage;
        return this;
    }

    public Card<T> heightPercentage(int heightPercentage) {
        this.heightPecent = heightPercentage;
        return this;
    }

    public Card<T> task(ICardTask task, long repeat) {
        this.cardTask = task;
        this.repeat = repeat;
        return this;
    }

    public Card<T> startTask() {
        View view = view();
        if (view != null && view instanceof CardWrapper) {
            CardWrapper wrapper = (CardWrapper) view;
            // Loads the card's current task and repeat into the wrapper's executor before starting
            // it, so a task set after bind takes effect.
            wrapper.getTaskExecutor().setTask(cardTask, repeat);
            wrapper.start();
        }

        return this;
    }

    public Card<T> stopTask() {
        View view = view();
        if (view != null && view instanceof CardWrapper) {
            CardWrapper wrapper = (CardWrapper) view;
            wrapper.stop();
        }

        return this;
    }

    public List<IEvaluate> getEvaluate() {
        return this.evaluate;
    }

    /**
     * Returns null when no state was configured through state(...).
     */
    public T getState() {
        return stateAdapter == null ? null : stateAdapter.getState(context);
    }

    public void setState(T state) {
        if (stateAdapter != null) {
            stateAdapter.saveState(context, state);
        }
    }

    public ThemeManager getThemeManager() {
        return new ThemeManager(this.context);
    }

    public Card<T> param(String key, Object value) {
        this.params.put(key, value);
        return this;
    }

    /**
     * The method's T hides the class's T. The cast is unchecked, so a value of another type fails
     * where the caller uses it, and a missing key gives null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getParam(String key) {
        Object result = null;
        if (this.params != null && this.params.containsKey(key)) {
            try {
                result = this.params.get(key);
            } catch (ClassCastException exception) {
                return null;
            }
        }
        return (T) result;
    }

    @Override
    public boolean getSingleRow() {
        return this.singleRow;
    }

    @Override
    public Aspect getAspect() {
        return this.aspect;
    }

    @Override
    public Inset getInset() {
        return this.inset;
    }

    public Context getContext() {
        return this.context;
    }

    public IPlayer getPlayer() {

        IPlayer player;

        if (this.player != null) {

            player = this.player.get();
            if (player != null) {
                return player;
            }
        }

        return null;
    }

    public Card<T> setPlayer(IPlayer player) {
        this.player = new WeakReference<IPlayer>(player);

        return this;
    }

    public int getLayoutId() {
        return this.layoutId;
    }


    public Card<T> layout(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public Card<T> decor(int layoutId) {
        this.decorLayoutId = layoutId;
        return this;
    }

    public static class CardWrapper extends FrameLayout {

        CardTaskExecutor taskExecutor;
        boolean attached;
        boolean square;

        public CardWrapper(Context context) {
            super(context);
        }

        public void setSquare(boolean square) {
            this.square = square;
            requestLayout();
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            // Passing the width spec for both dimensions makes the height measure like the width,
            // which gives a square.
            if (this.square) {
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        @Override
        protected void onAttachedToWindow() {
            // The attached flag lets setExecutor decide whether a newly set executor starts now or
            // waits for attachment.
            this.attached = true;
            super.onAttachedToWindow();

            start();
        }

        @Override
        protected void onDetachedFromWindow() {
            // Leaving the window stops the task, and re-attaching starts the same executor again.
            this.attached = false;
            super.onDetachedFromWindow();

            stop();
        }

        public void setExecutor(CardTaskExecutor taskExecutor) {

            if (this.taskExecutor != null) {
                stop();
            }

            this.taskExecutor = taskExecutor;

            // start executor if the wrapper is currently attached
            if (attached) {
                start();
            }
        }

        public void start() {
            if(this.taskExecutor != null) {
                this.taskExecutor.start(this);
            }
        }

        public void stop() {
            if (this.taskExecutor != null) {
                this.taskExecutor.stop();
            }
        }

        public CardTaskExecutor getTaskExecutor(){
            return this.taskExecutor;
        }
    }
}
