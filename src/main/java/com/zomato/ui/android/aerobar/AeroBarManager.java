/*
 * Keeps one process-wide stack of aerobar cards and tells the most recently added observer when
 * that stack changes. attachContext must run first and casts its context to AeroBarHost; with no
 * host, the refresh, load, subscribe and selection calls do nothing. Adding the first observer
 * runs refreshAll once. That call refreshes the host, registers a list listener whose cards are
 * merged into the stack by key, and registers an item listener that adds single cards. Cards of
 * type 4 are dropped on every list or visibility callback, and cards of type 3 are dropped when an
 * item reports visible.
 */
package com.zomato.ui.android.aerobar;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zomato.logging.CrashReporter;
import com.zomato.util.CollectionUtils;
import com.zomato.util.ResourceUtils;
import com.zomato.util.StringUtils;
import com.zomato.ui.android.AppResources;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class AeroBarManager {
    /**
     * Eagerly created singleton, so every caller shares the same card stack, observers, host and
     * context.
     */
    private static final AeroBarManager INSTANCE = new AeroBarManager();
    /**
     * The newest card is on top; each card's position is set to the stack size at the moment it
     * was pushed.
     */
    private Stack<AeroCard> cards = new Stack<>();
    /**
     * Only the last element is notified by notifyObservers and returned by getTopActivity, so
     * registration order decides who receives updates.
     */
    private ArrayList<ChangeObserver> listeners = new ArrayList<>();
    private AeroBarHost host;
    /**
     * Set after the first refreshAll; if all observers are later removed and one is added again,
     * size is 1 but no reload happens.
     */
    private boolean initialized = false;
    private Context context;
    private int height;
    private boolean paused = false;

    private AeroBarManager() {
    }

    public int getHeight() {
        return height;
    }

    public static AeroBarManager getInstance() {
        return INSTANCE;
    }

    public void attachContext(Context context) {
        this.context = context;
        // Throws ClassCastException if the context does not implement AeroBarHost; each call
        // replaces the stored host.
        this.host = (AeroBarHost) context;
    }

    // This method will refresh AeroBar's state, which includes updating cards, listeners and other AeroBar host information
    void refreshAll() {
        // addObserver calls this at most once per manager because of the initialized flag; the
        // host is refreshed before the list and item listeners are installed.
        notifyHostUpdated();
        loadCards();
        subscribeToCards();
    }

    private void notifyHostUpdated() {
        if (host != null) {
            host.refresh();
        }
    }

    public boolean hasCards() {
        return cards != null && cards.size() > 0;
    }

    public View createView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with a null parent, so the layout's own root params are not applied and the
        // ones set below are used instead.
        View aeroView = inflater.inflate(AppResources.LayoutRes.layout_aerobar, null);
        // Height comes from the aerobar_height dimension resource, not from the height field that
        // setHeight stores, and the view is pinned to the bottom of its FrameLayout parent.
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getViewHeight());
        layoutParams.gravity = Gravity.BOTTOM;
        aeroView.setLayoutParams(layoutParams);
        return aeroView;
    }

    public int getViewHeight() {
        return ResourceUtils.getDimensionPixelOffset(AppResources.DimenIds.aerobar_height);
    }

    public ArrayList<AeroCard> getCards() {
        // Adding to or removing from the returned list leaves the stack unchanged; the card
        // objects themselves are shared, and the order runs bottom to top.
        ArrayList<AeroCard> copy = new ArrayList<>();
        copy.addAll(cards);
        return copy;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Merges cards by key. Null cards and cards with blank keys are skipped, and an existing card
     * with the same key is removed before the new one is pushed on top. Example: for stack [A(pos
     * 0), B(pos 1)], adding a new A removes the old A, sets the new A's position to 1 and pushes
     * it, giving [B(pos 1), A(pos 1)]; the remaining cards are not renumbered.
     */
    public void addCards(List<AeroCard> cardList) {
        ensureCardStack();
        if (!CollectionUtils.isNullOrEmpty(cardList)) {
            boolean contains;
            int position;
            for (AeroCard card : cardList) {
                if (card == null) {
                    continue;
                }
                if (StringUtils.isBlank(card.getKey())) {
                    continue;
                }
                contains = false;
                position = -1;
                for (AeroCard existingCard : cards) {
                    if (card.getKey().equals(existingCard.getKey())) {
                        contains = true;
                        // indexOf uses equals, which AeroCard does not override, so it finds this
                        // exact object.
                        position = cards.indexOf(existingCard);
                    }
                }
                if (contains) {
                    cards.remove(position);
                }
                card.setPosition(cards.size());
                cards.push(card);
            }
            // Observers are told once per call, after the whole list is merged, and only if the
            // stack ends up non-empty.
            if (!isCardStackEmpty()) {
                notifyObservers();
            }
        }
    }

    public void addCard(AeroCard card) {
        List<AeroCard> cardList = new ArrayList<>(1);
        cardList.add(card);
        addCards(cardList);
        // The analytics event is sent after the merge whether or not addCards accepted the card.
        AeroBarAnalytics.trackItemEvent("aerocard_added", card);
    }

    void ensureCardStack() {
        if (cards == null) {
            cards = new Stack<>();
        }
    }

    /**
     * Only the most recently added observer is told; earlier observers get nothing from this
     * method.
     */
    void notifyObservers() {
        if (!CollectionUtils.isNullOrEmpty(listeners)) {
            // Index exceptions are sent to CrashReporter and swallowed, so a failed notify never
            // propagates to the caller.
            try {
                if (listeners.get(listeners.size() - 1) != null) {
                    listeners.get(listeners.size() - 1).notifyObservable();
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                CrashReporter.logException(e);
            } catch (IndexOutOfBoundsException e) {
                CrashReporter.logException(e);
            }
        }
    }

    boolean isCardStackEmpty() {
        return cards == null || cards.isEmpty();
    }

    public void addObserver(ChangeObserver observer) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // Duplicates are ignored, so adding an existing observer again does not move it to the end
        // or make it the notified one.
        if (!listeners.contains(observer)) {
            listeners.add(observer);
            //If this is the first listener being added, we need to initialize the data.
            if (listeners.size() == 1 && !initialized) {
                //start refreshing cards if that's not already been done
                refreshAll();
                initialized = true;
            }
        }
    }

    public void removeObserver(ChangeObserver observer) {
        if (listeners != null && !listeners.isEmpty() && listeners.contains(observer)) {
            listeners.remove(observer);
        }
    }

    public int getCardCount() {
        return isCardStackEmpty() ? 0 : cards.size();
    }

    /**
     * Removes by object identity and notifies only if the card was present; positions of the other
     * cards stay as they were.
     */
    public void removeCard(AeroCard aeroCard) {
        if (cards.contains(aeroCard)) {
            cards.remove(aeroCard);
            notifyObservers();
        }
    }

    public void updateSelection(ArrayList<String> list) {
        if (host != null) {
            host.setSelection(list);
        }
    }

    public Activity getTopActivity() {
        // Casts the last observer to Activity, so any observer that can end up last must be an
        // Activity or this throws ClassCastException.
        return (listeners != null && listeners.size() > 0 ? (Activity) listeners.get(listeners.size() - 1) : null);
    }

    /**
     * Replaces the host's list listener. Each callback first removes type-4 cards and then either
     * only notifies or merges the list through addCards.
     */
    public void loadCards() {
        if (host != null) {
            host.setListListener(new AeroBarHelper.AeroBarListListener() {
                @Override
                public void onItemsChanged(ArrayList<AeroCard> cards) {
                    clearRefreshFlag();
                    // A null or empty list still notifies, so observers see any type-4 cards that
                    // were just removed.
                    if (CollectionUtils.isNullOrEmpty(cards)) {
                        notifyObservers();
                    } else {
                        addCards(cards);
                    }
                }

                @Override
                public void onVisibilityChanged(boolean visible) {
                    clearRefreshFlag();
                    notifyObservers();
                }
            });
        }
    }

    void clearRefreshFlag() {
        // Its boolean result is ignored here; both callers notify on their own afterwards.
        removeCardsOfType(4);
    }

    /**
     * Removing through the iterator avoids a ConcurrentModificationException while looping;
     * returns true if at least one card of the type was removed.
     */
    private boolean removeCardsOfType(int type) {
        Iterator<AeroCard> iterator = cards.iterator();
        boolean toNotify = false;
        while (iterator.hasNext()) {
            AeroCard card = iterator.next();
            if (card != null && card.getType() == type) {
                iterator.remove();
                toNotify = true;
            }
        }
        return toNotify;
    }

    protected void subscribeToCards() {
        if (host != null) {
            host.setItemListener(new AeroBarHelper.AeroBarItemListener() {
                @Override
                public void onItemUpdated(AeroCard item) {
                    // Each updated item goes through addCard, so it replaces any card with the
                    // same key and is tracked as aerocard_added.
                    AeroBarManager.this.addCard(item);
                }

                @Override
                public void onItemStateChanged(boolean visible) {
                    // Only visible == true acts; a false state change is ignored.
                    if (visible) {
                        removeAddedCards();
                    }
                }
            });
        }
    }

    protected void removeAddedCards() {
        // Notifies only when a type-3 card was actually removed.
        if (removeCardsOfType(3)) {
            notifyObservers();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
