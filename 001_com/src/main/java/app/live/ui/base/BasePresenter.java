/*
 * Maps each item to a leanback Presenter through a PresenterSelector that is built on the first
 * getItemViewType call. Each distinct presenter class becomes a view type, which is its index into
 * the presenters list. onCreateViewHolder wraps the presenter's holder in an ItemHolder and wires
 * click, long-click and key handlers that look up the holder's current position. onBindViewHolder
 * records live holders for getViewHolder and chains focus changes to the focus listener. Keys go
 * to the key listener first; unconsumed direction-key presses at the list's edge go to the
 * overstep listener.
 */
package app.live.ui.base;

import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.SinglePresenterSelector;
import androidx.recyclerview.widget.RecyclerView;

import app.leanback.listener.ItemClickListener;
import app.leanback.listener.ItemFocusListener;
import app.leanback.listener.ItemKeyListener;
import app.leanback.listener.KeyNavigationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView adapter over leanback Presenters for the grids of the panels and menus. It holds the
 * items, binds them through the presenter of each item and hands clicks, long clicks, focus, keys
 * and the direction keys that leave the list at its edge to the listeners.
 * A list with one kind of row overrides createPresenter; a list of mixed rows overrides
 * createPresenterSelector.
 */
public abstract class BasePresenter extends RecyclerView.Adapter<BasePresenter.ItemHolder> {

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(View parent, int position, Presenter.ViewHolder viewHolder, Object item);
    }

    private final List<Object> items = new ArrayList<>();
    private final List<ItemHolder> holders = new ArrayList<>();
    private final List<Presenter> presenters = new ArrayList<>();
    /**
     * Keyed by presenter class, so two presenter instances of one class share a view type, and the
     * first one registered creates every view of that type.
     */
    private final Map<Class<?>, Integer> viewTypes = new HashMap<>();
    private PresenterSelector presenterSelector;
    private ItemClickListener clickListener;
    private ItemFocusListener focusListener;
    private ItemKeyListener keyListener;
    private KeyNavigationListener overStepListener;
    private OnItemLongClickListener longClickListener;

    /**
     * A subclass must override this or createPresenterSelector; otherwise the selector hands back
     * no presenter and getItemViewType cannot read its class.
     */
    public Presenter createPresenter() {
        return null;
    }

    public PresenterSelector createPresenterSelector() {
        return new SinglePresenterSelector(createPresenter());
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list are
     * not seen until setItems runs again; null empties the adapter.
     */
    public void setItems(List<?> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        // An out-of-range position yields null instead of throwing, so the selector and listeners
        // may receive null.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public int indexOf(Object item) {
        return items.indexOf(item);
    }

    public void addItem(Object item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Removes only the first item equal to the argument; an absent item is ignored.
     */
    public void removeItem(Object item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The presenter's holder now bound at that position, or null when it is not on screen.
     */
    public Presenter.ViewHolder getViewHolder(int position) {
        // A holder whose position is pending or removed reports NO_POSITION and is skipped, as is
        // a NO_POSITION argument.
        for (ItemHolder holder : holders) {
            if (holder.getBindingAdapterPosition() == position && position != RecyclerView.NO_POSITION) {
                return holder.viewHolder;
            }
        }
        return null;
    }

    public void setOnItemViewClickedListener(ItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemViewFocusedListener(ItemFocusListener listener) {
        focusListener = listener;
    }

    public void setOnItemViewLongClickedListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void setItemKeyListener(ItemKeyListener listener) {
        keyListener = listener;
    }

    public void setOverStepListener(KeyNavigationListener listener) {
        overStepListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Built lazily on the first call, so createPresenterSelector runs after the subclass is
        // fully constructed.
        if (presenterSelector == null) {
            presenterSelector = createPresenterSelector();
        }
        Presenter presenter = presenterSelector.getPresenter(getItem(position));
        // Example: a selector returning presenters of classes A, B, A for three items gives types
        // 0, 1, 0, and type 0 later picks presenter A in onCreateViewHolder.
        Integer type = viewTypes.get(presenter.getClass());
        if (type == null) {
            type = presenters.size();
            presenters.add(presenter);
            viewTypes.put(presenter.getClass(), type);
        }
        return type;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is an index stored by getItemViewType; RecyclerView always asks the type before
        // creating a view, so the presenter is registered by now.
        Presenter presenter = presenters.get(viewType);
        ItemHolder holder = new ItemHolder(presenter, presenter.onCreateViewHolder(parent));
        View view = holder.itemView;
        // Made focusable so the row can take D-pad focus and receive the click and key listeners
        // set below.
        view.setFocusable(true);
        view.setOnClickListener(v -> {
            // The position is read at click time rather than captured, so it stays right after
            // inserts or removals; NO_POSITION during layout changes is ignored.
            int position = holder.getBindingAdapterPosition();
            if (clickListener != null && position != RecyclerView.NO_POSITION) {
                clickListener.onItemClicked(v, position, holder.viewHolder, getItem(position));
            }
        });
        view.setOnLongClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            // Returns false when no listener is set, so the view treats the long press as
            // unhandled.
            return longClickListener != null && position != RecyclerView.NO_POSITION
                    && longClickListener.onItemLongClicked(v, position, holder.viewHolder, getItem(position));
        });
        view.setOnKeyListener((v, keyCode, event) -> onItemKey(holder, v, keyCode, event));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // A holder can be bound again at a new position without being recycled, so it is added
        // only once.
        if (!holders.contains(holder)) {
            holders.add(holder);
        }
        holder.presenter.onBindViewHolder(holder.viewHolder, getItem(position));
        // The presenter may set its own focus listener while binding: it keeps running, then ours.
        View.OnFocusChangeListener own = holder.itemView.getOnFocusChangeListener();
        // The instanceof test stops a rebind from wrapping an earlier FocusRelay in a new one,
        // which would call the focus listener once per bind.
        if (!(own instanceof FocusRelay)) {
            holder.itemView.setOnFocusChangeListener(new FocusRelay(holder, own));
        }
    }

    @Override
    public void onViewRecycled(@NonNull ItemHolder holder) {
        // Removed before unbinding, so getViewHolder no longer returns a holder whose presenter
        // has released it.
        holders.remove(holder);
        holder.presenter.onUnbindViewHolder(holder.viewHolder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ItemHolder holder) {
        holder.presenter.onViewAttachedToWindow(holder.viewHolder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ItemHolder holder) {
        holder.presenter.onViewDetachedFromWindow(holder.viewHolder);
    }

    private boolean onItemKey(ItemHolder holder, View view, int keyCode, KeyEvent event) {
        int position = holder.getBindingAdapterPosition();
        // No position means the holder is being removed or not yet laid out, so the key falls to
        // default handling.
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        if (keyListener != null && keyListener.onItemKey(view, position, event, keyCode, holder.viewHolder, getItem(position))) {
            return true;
        }
        int direction = direction(keyCode);
        // Only the press (ACTION_DOWN) of a direction key at an edge is offered, so each press
        // reaches the overstep listener once and its release does not.
        if (overStepListener == null || direction < 0 || event.getAction() != KeyEvent.ACTION_DOWN
                || !isAtEdge(view, position, direction)) {
            return false;
        }
        return overStepListener.onKeyNavigate(view, holder.viewHolder, direction);
    }

    /**
     * Maps the D-pad keys to 0 left, 1 up, 2 right and 3 down; any other key gives -1 and never
     * reaches the overstep listener.
     */
    private static int direction(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return 0;
            case KeyEvent.KEYCODE_DPAD_UP:
                return 1;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return 2;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Along the list the first and last items are its edges; across it, an edge is where no other
     * item of the list can take the focus.
     */
    private boolean isAtEdge(View view, int position, int direction) {
        boolean horizontal = view.getParent() instanceof HorizontalGridView;
        // along is true for left or right in a HorizontalGridView and for up or down otherwise.
        // Example: RIGHT (2) on position 4 of a horizontal grid of 5 is along, and 4 equals 5 - 1,
        // so it is an edge.
        boolean along = horizontal == (direction == 0 || direction == 2);
        if (along) {
            // Directions 0 and 1 (left, up) point back toward position 0; directions 2 and 3 point
            // toward the last item.
            return direction <= 1 ? position == 0 : position == getItemCount() - 1;
        }
        // With no ViewGroup parent there is nothing to search, so the view counts as an edge.
        if (!(view.getParent() instanceof ViewGroup)) {
            return true;
        }
        int focusDirection = direction == 0 ? View.FOCUS_LEFT : direction == 1 ? View.FOCUS_UP
                : direction == 2 ? View.FOCUS_RIGHT : View.FOCUS_DOWN;
        // Searches only inside the parent grid, starting from the focused view within this item;
        // null means no other item of the grid lies that way.
        return FocusFinder.getInstance().findNextFocus((ViewGroup) view.getParent(), view.findFocus(), focusDirection) == null;
    }

    private class FocusRelay implements View.OnFocusChangeListener {
        private final ItemHolder holder;
        private final View.OnFocusChangeListener own;

        FocusRelay(ItemHolder holder, View.OnFocusChangeListener own) {
            this.holder = holder;
            this.own = own;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (own != null) {
                own.onFocusChange(v, hasFocus);
            }
            // The position is read at each change, so a reused view reports its current item.
            int position = holder.getBindingAdapterPosition();
            if (focusListener != null && position != RecyclerView.NO_POSITION) {
                focusListener.onItemFocused(v, holder.viewHolder, getItem(position), position, hasFocus);
            }
        }
    }

    /**
     * Pairs the RecyclerView holder with the presenter that created it and that presenter's
     * holder; itemView is the presenter holder's view, so both wrap the same view.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final Presenter presenter;
        public final Presenter.ViewHolder viewHolder;

        ItemHolder(Presenter presenter, Presenter.ViewHolder viewHolder) {
            super(viewHolder.view);
            this.presenter = presenter;
            this.viewHolder = viewHolder;
        }
    }
}
