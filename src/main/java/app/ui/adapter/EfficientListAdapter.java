package app.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The generic efficient list adapter.
 * It is like to implement the view holder pattern with the {@link ArrayAdapter},
 * but allows to retain the references to inflated view between items
 * by the specific holder for the concrete content.
 * The amount of root inflated views correlates the count of visible items, then for
 * a large scrolling lists this adapter helps to minimaze the ratio of the {@code viewType-to-holder}.
 */
public class EfficientListAdapter<TBOItem> extends ArrayAdapter<TBOItem> {

    /**
     * Enabled flag per position from its last bind; entries are overwritten on rebind and never
     * removed.
     */
    private SparseBooleanArray enabledItems = new SparseBooleanArray();
    protected Class<? extends BaseHolder<TBOItem>> holderClass;
    protected int layoutId;

    /**
     * Default ctor.
     *
     * @param context     the context
     * @param layoutId    the layout id for the holder's root view.
     * @param holderClass the class for holder to be instantiated
     * @param items       the list of items. May be empty.
     */
    public EfficientListAdapter(Context context, int layoutId, Class<? extends BaseHolder<TBOItem>>
            holderClass, List<TBOItem> items) {
        // Resource ids are 0 because view creation is overridden below; ArrayAdapter uses the
        // given list as its backing list.
        super(context, 0, 0, items);
        this.layoutId = layoutId;
        this.holderClass = holderClass;
    }

    // **********************************************************

    /**
     * Gets the item view, called from {@link #getDropDownView(int, View, ViewGroup)} and
     * {@link #getView(int, View, ViewGroup)}.
     *
     * @param position        Position of the item
     * @param convertView     the view to reuse if possible
     * @param parent          The parent that this view will eventually be attached to
     * @param layoutId        Layout id used by inflating when {@code convertView} is not specified
     * @param holderViewClass the class of holder that be used for operating the current view
     * @return the drop down view
     */
    protected View getItemView(int position, View convertView, ViewGroup parent, int layoutId,
                               Class<? extends BaseHolder<TBOItem>> holderViewClass) {
        return bindView(position, convertView, parent, layoutId, holderViewClass, getItem(position));
    }

    // **********************************************************

    /**
     * Returns the inflated view by the layout id or re-used view.
     *
     * @param position        the position
     * @param convertView     the convert view
     * @param parent          the parent
     * @param layoutId        the layout id
     * @param holderViewClass the holder view class
     * @param boItem          the bo item to be bound
     * @return the drop down view
     */
    protected View bindView(int position, View convertView, ViewGroup parent, int layoutId,
                            Class<? extends BaseHolder<TBOItem>> holderViewClass, TBOItem boItem) {
        View view;

        // re-use the view
        BaseHolder<TBOItem> holderView = null;
        // instanceof is false for null, so a missing convertView leads to inflation; a recycled
        // view keeps the holder it was created with, even if another holder class is passed now.
        if (convertView instanceof View) {
            view = convertView;
        } else {
            view = null;
        }

        // create a new view and works with the tag
        if (view == null) {
            view = inflateView(parent, layoutId, holderViewClass);
            try {
                // The holder class needs an accessible no-argument constructor; otherwise the
                // failure is logged and rethrown unchecked, aborting the bind.
                holderView = (BaseHolder<TBOItem>) holderViewClass.newInstance();
            } catch (IllegalAccessException e) {
                Log.e("EfficientListAdapter", "Unable to instantiate the ViewHolder.", e);
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                Log.e("EfficientListAdapter", "Unable to instantiate the ViewHolder.", e);
                throw new RuntimeException(e);
            }
            // add the view to tag
            holderView.setRootView(view);
            holderView.setRootLayoutInflate(layoutId);
            // The holder travels with the view as its tag, so a recycled view brings back the
            // holder and its cached lookups.
            view.setTag(holderView);
        } else {
            // re-use the view and read tag
            holderView = (BaseHolder<TBOItem>) view.getTag();
        }

        // set list size to holder
        holderView.setSizeList(getCount());

        // call holder mapping
        applyContent(holderView, position, boItem, parent);

        // Size and content are applied on every call, recycled view or not, since count and item
        // may have changed.
        return view;
    }

    /**
     * Inflates view from given the layout. May be override for custom view instantiation.
     *
     * @param parent          the parent
     * @param layoutId        the layout id
     * @param holderViewClass the holder view class
     * @return the view
     */
    protected View inflateView(ViewGroup parent, int layoutId,
                               Class<? extends BaseHolder<TBOItem>> holderViewClass) {
        // create a new view
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so layout params on the layout's root element are ignored.
        return inflater.inflate(layoutId, null, false);
    }

    /**
     * Maps the result to item view content by callback
     * {@link BaseHolder#setContent(android.content.res.Resources, int,
     * Object)} or {@link ContentHolder#bindContent(android.content.res.Resources, int,
     * Object)} if the {@code holder} is a {@link ContentHolder}.
     *
     * @param holder   the view holder
     * @param position the position
     * @param boItem   the action
     * @param parent   the parent
     */
    protected void applyContent(BaseHolder<TBOItem> holder, int position, TBOItem boItem,
                                ViewGroup parent) {

        // Plain BaseHolder items are always enabled.
        boolean isEnable = true;

        // ContentHolder.setContent drops the flag, so bindContent is called directly to capture
        // it.
        if (holder instanceof ContentHolder) {
            // payload callback from the item
            isEnable =
                    ((ContentHolder<TBOItem>) holder).bindContent(getContext().getResources(), position,
                            boItem);
        } else {
            // payload callback from the item
            holder.setContent(getContext().getResources(), position, boItem);
        }

        // A position keeps this flag until it is bound again.
        enabledItems.put(position, isEnable);
    }

    // **********************************************************

    /*
     * (non-Javadoc)
     * @see android.widget.ArrayAdapter#getDropDownView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows use the same layout and holder class as the main rows.
        View view = getItemView(position, convertView, parent, layoutId, holderClass);
        onItemViewBound(position, view, parent);
        return view;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // get item view
        View view = getItemView(position, convertView, parent, layoutId, holderClass);
        onItemViewBound(position, view, parent);
        return view;
    }

    // **********************************************************

    @Override
    public boolean isEnabled(int position) {
        // Positions never bound yet report enabled.
        return enabledItems.get(position, true);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return holderClass != null ? !ContentHolder.class.isAssignableFrom(holderClass) : true;
    }

    // **********************************************************

    /**
     * Invoked after view was bound for current adapter. Does nothing by default.
     *
     * @param position the position
     * @param spinner  the view of spinner element inflated
     * @param parent   the parent
     */
    protected void onItemViewBound(int position, View spinner, final ViewGroup parent) {

    }
}
