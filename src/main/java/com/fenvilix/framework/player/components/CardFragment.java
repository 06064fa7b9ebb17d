package com.fenvilix.framework.player.components;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.fenvilix.R;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.components.recycler.CardAdapter;
import com.fenvilix.framework.player.components.recycler.CardProviderWrapper;
import com.fenvilix.framework.player.components.recycler.ItemDecoration;
import com.fenvilix.framework.player.components.recycler.RecyclerUtils;
import com.fenvilix.framework.player.components.recycler.TouchSupport;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.interfaces.ICardProvider;
import com.fenvilix.framework.player.interfaces.ICards;

/**
 * CardFragment is a PlayerBaseFragment which manages a collection
 * of Cards in a recycle or grid form.
 *
 *
 *
 * {@link GridType} - indicates the kind of Grid.
 *  - {@link GridType#GRID}
 *  - {@link GridType#STAGGERED_GRID}
 *
 *  {@link CardAdapter} - manages the collection of Cards for this fragment.
 */
public class CardFragment extends PlayerBaseFragment {

    public static final int DEFAULT_VALUE = -1;
    /**
     * Identifies that the Cards should be retained on a activity rotation.
     * <p/>
     * <p>
     * <b>NOTE:</b> {@link #RETAIN_INSTANCE} is NOT recommended, use only
     * when the Cards can not be easily re-created.
     * </p>
     */
    public static final String RETAIN_INSTANCE = "RETAIN_INSTANCE";
    /**
     * Identifies un array of {@link ICard}.
     */
    public static final String CARDS = "CARDS";
    /**
     * Indicates that the Cards are dragable.
     */
    public static final String DRAG = "DRAG";
    /**
     * Identifies the number of Grid columns.
     */
    public static final String MAX_COLUMNS = "COLUMNS";
    /**
     * Identifies the minimum number of Grid columns.
     */
    public static final String MIN_COLUMNS = "MIN_COLUMNS";
    /**
     * Identifies the initial zoom of the Grid
     * <p/>
     * <p>
     * <pre>
     *     Part.zoom(from, columns, value)
     *          value #- from - columns
     *              from = the minimum number of grid columns
     *              columns = the maximum number of grid colums
     *              value = the initial number of grid columns
     * </pre>
     * </p>
     */
    public static final String INIT_ZOOM = "INIT_ZOOM";
    /**
     * Identifies the layout resource to use.
     */
    public static final String LAYOUT = "LAYOUT";
    /**
     * Identifies the {@link GridType} of layout to use.
     */
    public static final String GRID_TYPE = "GRID_TYPE";
    /**
     * Identifies the background attribute for the RecyclerView
     */
    public static final String BACKGROUND = "BACKGROUND";
    public static final String TAG = "CardFragment";
    private static final String CURRENT_COLUMNS = "CURRENT_COLUMNS";
    private RecyclerView recyclerView;
    private int columnsPortrait;
    private int columnsLandscape;
    private CardAdapter adapter;
    private int orientation;

    /**
     * Creates a Part (Builder) to construct a Card Fragment.
     *
     * @return A Builder to create a Card Fragment.
     */
    public static Builder Builder() {
        return new Builder();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a retained instance onCreate is not called again on rotation, so the adapter kept
        // below survives and is reattached in onCreateView rather than rebuilt.
        if (this.getArguments().containsKey(RETAIN_INSTANCE)) {
            this.setRetainInstance(this.getArguments().getBoolean(RETAIN_INSTANCE));
        }

        this.adapter = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Arguments are required here; every option is read from them.
        View view = inflater.inflate(this.getArguments().getInt(LAYOUT, R.layout.fragment_recycler_view),
                container, false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        if (this.getArguments().containsKey(BACKGROUND)) {
            this.recyclerView.setBackgroundColor(this.getArguments().getInt(BACKGROUND));
        }

        this.orientation = this.readOrientation(this.context);

        int columns;
        if (this.getArguments().containsKey(INIT_ZOOM)) {
            columns = this.getArguments().getInt(INIT_ZOOM);
            // An initial zoom of -1 falls back to the items_per_row resource.
            if (columns == DEFAULT_VALUE) {
                columns = this.context.getResources().getInteger(R.integer.items_per_row);
            }
        } else {
            columns = this.getArguments().getInt(MAX_COLUMNS, this.context.getResources().getInteger(R.integer.items_per_row));
        }

        //Honor changes in grid column zoom, but only if they
        //exist and match this orientation.

        if (savedInstanceState != null) {
            // Keys end in the orientation constant: _1 portrait, _2 landscape. A missing key reads
            // 0, which means keep the argument value.
            this.columnsPortrait = savedInstanceState.getInt(CURRENT_COLUMNS + "_1");
            this.columnsLandscape = savedInstanceState.getInt(CURRENT_COLUMNS + "_2");

            if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
                columns = (this.columnsPortrait > 0) ? this.columnsPortrait : columns;
                this.columnsPortrait = columns;

            } else {
                columns = (this.columnsLandscape > 0) ? this.columnsLandscape : columns;
                this.columnsLandscape = columns;
            }
        }

        Object obj = this.getArguments().get(CARDS);
        if (obj != null) {

            if (this.adapter != null) {
                this.adapter.attach(this.getPlayer());
            } else {
                if (obj instanceof ICardProvider) {
                    this.adapter = this.getCardAdapter((ICardProvider) obj);
                } else if (obj instanceof ICards) {
                    //Wrap ICards in a provider
                    this.adapter = this.getCardAdapter(new CardProviderWrapper((ICards) obj));
                }
            }
            this.recyclerView.setAdapter(this.adapter);
        }

        // The span count chosen above, whether from arguments or saved state, decides the starting
        // column count.
        RecyclerView.LayoutManager layout = this.getLayoutManager(columns);
        if (layout instanceof GridLayoutManager) {
            ((GridLayoutManager) layout).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(final int position) {
                    CardAdapter adapter = (CardAdapter) CardFragment.this.recyclerView.getAdapter();
                    // Cards that ask for a single row take the whole span count; all others take
                    // one column.
                    return ((adapter != null) && (adapter.getItemCount() >= position) && (adapter.getCardView(position).getSingleRow())) ? ((GridLayoutManager) CardFragment.this.recyclerView.getLayoutManager()).getSpanCount() : 1;
                }
            });
            ((GridLayoutManager) layout).getSpanSizeLookup().setSpanIndexCacheEnabled(true);
        }


        this.recyclerView.setLayoutManager(layout);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.addItemDecoration(new ItemDecoration(this.context));
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setItemViewCacheSize(10);
        // Null when no zoom range is set, which leaves the list without a pinch listener.
        this.recyclerView.setOnTouchListener(this.createZoomListener());

        // Width is known only at the first draw; the provider then gets the span and the column
        // width, e.g. 1080 px over 3 spans gives 360, and the listener removes itself so it runs
        // once.
        this.recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                RecyclerView.LayoutManager manager = CardFragment.this.recyclerView.getLayoutManager();
                int span = RecyclerUtils.getSpanCount(manager);
                if (CardFragment.this.adapter != null) {
                    CardFragment.this.adapter.getProvider().change(span, manager.getWidth() / span);
                }

                CardFragment.this.recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        if (this.getArguments().containsKey(DRAG) && this.getArguments().getBoolean(DRAG)) {
            TouchSupport.setDragSupport(this.recyclerView);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The player is attached again on every resume and the cards refreshed.
        if (this.adapter != null) {
            this.adapter.attach(this.getPlayer());
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.adapter != null) {
            this.adapter.stopTasks();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Both orientations are written, then the current one is overwritten with the live span,
        // e.g. portrait showing 3 columns stores CURRENT_COLUMNS_1 = 3.
        if (this.hasZoomColumns()) {
            outState.putInt(CURRENT_COLUMNS + "_1", this.columnsPortrait);
            outState.putInt(CURRENT_COLUMNS + "_2", this.columnsLandscape);
            outState.putInt(CURRENT_COLUMNS + "_" + this.orientation, RecyclerUtils.getSpanCount(this.recyclerView.getLayoutManager()));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter from the destroyed view; a retained fragment keeps the adapter for
        // its next view.
        this.recyclerView.setAdapter(null);

    }

    /**
     * Instantiates the Adapter for this fragment. User should override this method
     * to provide any custom Adapter.
     *
     * @param provider cards to exist in the Adapter.
     * @return The instantiated Adapter.
     */
    public CardAdapter getCardAdapter(final ICardProvider provider) {
        return new CardAdapter(this.getPlayer(), provider);
    }

    public RecyclerView.LayoutManager getLayoutManager(final int columns) {

        GridType type = GridType.STAGGERED_GRID;
        if (this.getArguments().containsKey(GRID_TYPE)) {
            // GRID_TYPE holds an enum ordinal, so it must lie within GridType and reordering the
            // enum changes the meaning of stored arguments.
            type = GridType.values()[this.getArguments().getInt(GRID_TYPE)];
        }

        RecyclerView.LayoutManager layout;
        switch (type) {
            case GRID:
                layout = new GridLayoutManager(this.context, columns);
                break;
            case STAGGERED_GRID:
            default:
                layout = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
                break;
        }

        return layout;
    }

    /**
     * Also stores the orientation in the field, not only returns it.
     */
    private int readOrientation(final Context context) {
        this.orientation = context.getResources().getConfiguration().orientation;
        return this.orientation;
    }

    /**
     * Only zoom() sets both bounds; columns() alone sets MAX_COLUMNS, so zoom stays disabled and
     * no column counts are saved.
     */
    private boolean hasZoomColumns() {
        int minColumns = this.getArguments().getInt(MIN_COLUMNS, -1);
        int maxColumns = this.getArguments().getInt(MAX_COLUMNS, -1);

        return ((minColumns != -1) && (maxColumns != -1));
    }

    private View.OnTouchListener createZoomListener() {
        if (!this.hasZoomColumns()) {
            return null;
        }

        return new View.OnTouchListener() {

            ScaleGestureDetector detector = new ScaleGestureDetector(CardFragment.this.context, new ScaleGestureDetector.OnScaleGestureListener() {

                int minColumns = CardFragment.this.getArguments().getInt(MIN_COLUMNS);
                int columns = CardFragment.this.getArguments().getInt(MAX_COLUMNS);
                float startScale;

                // Returning false keeps the detector accumulating, so getScaleFactor at the end
                // spans the whole gesture.
                @Override
                public boolean onScale(final ScaleGestureDetector detector) {
                    return false;
                }

                @Override
                public boolean onScaleBegin(final ScaleGestureDetector detector) {
                    this.startScale = detector.getScaleFactor();
                    return true;
                }

                @Override
                public void onScaleEnd(final ScaleGestureDetector detector) {

                    RecyclerView.LayoutManager layout = CardFragment.this.recyclerView.getLayoutManager();

                    float end = detector.getScaleFactor();
                    int span = RecyclerUtils.getSpanCount(layout);
                    if (span != -1) {

                        // Pinching in adds a column up to the maximum; pinching out removes one
                        // down to the minimum, one step per gesture.
                        if ((end - this.startScale) < 0) {
                            if (span < this.columns) {
                                span++;
                                RecyclerUtils.setSpanCount(layout, span);
                            }
                        } else {
                            if (span > this.minColumns) {
                                span--;
                                RecyclerUtils.setSpanCount(layout, span);
                            }
                        }

                        layout.requestLayout();

                        CardAdapter ad = (CardAdapter) CardFragment.this.recyclerView.getAdapter();
                        // The provider gets the new span and column width, as on the first draw.
                        ad.getProvider().change(span, layout.getWidth() / span);
                    }
                }
            });

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                this.detector.onTouchEvent(motionEvent);
                // Touches are consumed only during a pinch, so ordinary scrolling still reaches
                // the list.
                return this.detector.isInProgress();
            }
        };
    }

    public enum GridType {
        GRID,
        STAGGERED_GRID
    }

    public static class Builder extends PartBuilder {

        public Builder() {
            super();
            this.add(CardFragment.class);
        }

        /**
         * Add a cards array.
         *
         * @param cards array.
         * @return Self.
         * @see ICard
         */
        public Builder cards(final ICards cards) {
            this.param(CARDS, cards);
            return this;
        }

        /**
         * Add a provider of cards
         *
         * @param provider of cards
         * @return Self.
         */
        public Builder cards(final ICardProvider provider) {
            this.param(CARDS, provider);
            return this;
        }

        /**
         * Add the number of columns for the fragment
         * <p>
         * <p>
         * <pre>
         *     <b>Usage:</b>
         *
         *     - 1 column - entire screen will be 1 column.
         *     - 2 columns - screen will be split into 2 columns, each card will take up
         *                   half the screen width.
         *                   <b>NOTE:</b> prefer a single column if some of the cards are
         *                   going to be multiple columns and some will want a single row.
         *
         * </pre>
         * </p>
         *
         * @param columns number of columns.
         * @return Self
         */
        public Builder columns(final int columns) {
            // Shares its key with zoom(); whichever is called last sets the maximum.
            this.param(MAX_COLUMNS, columns);
            return this;
        }

        /**
         * Add the zoom levels for the fragment
         *
         * @param from    number of columns
         * @param to      number of columns
         * @param initial number of columns
         * @return Self
         */
        public Builder zoom(final int from, final int to, final int initial) {
            this.param(MIN_COLUMNS, from);
            this.param(MAX_COLUMNS, to);
            this.param(INIT_ZOOM, initial);
            return this;
        }

        /**
         * Add a background color for the fragment
         *
         * @param color for the background
         * @return Self
         */
        public Builder background(final int color) {
            this.param(BACKGROUND, color);
            return this;
        }

        /**
         * Indicate that the fragment must retain
         * the cards on activity rotation.
         * <p>
         * <p>
         * <b>NOTE:</b> {@link #retainInstance(boolean)} is NOT recommended,
         * use only when the Cards can not be easily re-created.
         * <p>
         *
         * @param retain instance indicator
         * @return Self
         */
        public Builder retainInstance(final boolean retain) {
            this.param(RETAIN_INSTANCE, retain);
            return this;
        }

        /**
         * Indicate the type of grid to use for the fragment
         *
         * @param gridType to use
         * @return Self
         */
        public Builder gridType(final GridType gridType) {
            this.param(GRID_TYPE, gridType.ordinal());
            return this;
        }

        /**
         * Add a layout for the fragment
         *
         * @param layout resource to use.
         * @return Self
         */
        public Builder layout(final int layout) {
            this.param(LAYOUT, layout);
            return this;
        }

        /**
         * Indicate that the cards may be dragged
         *
         * @param drag Indicator
         * @return Self
         */
        public Builder drag(final boolean drag) {
            this.param(DRAG, drag);
            return this;
        }

        @Override
        public Builder title(final String title) {
            return (Builder) super.title(title);
        }
    }
}
