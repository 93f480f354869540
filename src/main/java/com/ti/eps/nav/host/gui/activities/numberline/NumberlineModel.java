package com.ti.eps.nav.host.gui.activities.numberline;

import com.ti.eps.nav.host.util.ListenerList;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A DataModel class for manipulating user data model
 * 
 */
public final class NumberlineModel {
	/**
	 * Single shared model; all callers see and change the same list.
	 */
	private static final NumberlineModel instance = new NumberlineModel();

	private final List<NumberlineUserData> data; 
	private final ListenerList listeners = new ListenerList(Listener.class);
	private boolean activityListenerAdded = false; 

	/**
	 * A Listener interface for upstream registration
	 *
	 */
	public interface Listener extends EventListener {
		void numberlineModelChanged(Event e);
	}

	/**
	 * Change in data event
	 *
	 */
	public static class Event extends EventObject {
		public static enum Type {
			INSERT, UPDATE, REMOVE, REMOVE_ALL
		};

		final NumberlineModel model;
		final Type type;
		final int row;
		final NumberlineUserData data;

		Event(final NumberlineModel model, final Type type, final int row, final NumberlineUserData data) {
			super(model);
			this.model = model;
			this.type = type;
			this.row = row;
			this.data = data;
		}
	}

	private NumberlineModel() {
		this.data = new ArrayList<NumberlineUserData>();
	}

	public static NumberlineModel getInstance() {
		return instance;
	}

	/**
	 * Returns the live list, not a copy, so changes made through it fire no events.
	 */
	public List<NumberlineUserData> getNumLineData(){
		return this.data;
	}
	
	/**
	 * returns the data associated w/ the given index
	 * 
	 * @param index
	 * @return the data at the given index
	 */
	public NumberlineUserData get(int index) {
		return this.data.get(index);
	}

	/**
	 * returns the index associated w/ the given data
	 * 
	 * @param obj
	 * @return the index associated w/ the given data
	 */
	public int indexOf(final NumberlineUserData obj) {
		// Matches by identity, not equals, so an equal but distinct entry is not found.
		for (int i = 0; i < this.data.size(); i++) {
			if (this.data.get(i) == obj) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * adds the given data to the model
	 * 
	 * @param obj
	 */
	public void add(final NumberlineUserData obj) {
		int idx;
		synchronized (this.data) {
			this.data.add(obj);
			idx = this.data.size()-1;
		}
		// Events are fired outside the lock, with the index read while it was held.
		this.fireInsert(idx);
	}

	/**
	 * removes the given data from the model
	 * 
	 * @param obj
	 */
	public void remove(final NumberlineUserData obj) {
		int idx = -1;
		synchronized (this.data) {
			// List.indexOf uses equals, unlike indexOf in this class.
			idx = this.data.indexOf(obj);
			if (idx != -1) {
				this.data.remove(idx);
			}
		}
		if (idx != -1) {//only fire event if obj was found in data
			this.fireRemove(idx, obj);
		}
	}
	/**
	 * toggles the presence of this data association on the display
	 * 
	 * @param obj
	 * @param show
	 */
	public void show(final NumberlineUserData obj, final boolean show) {
		// Replaces the entry with a copy rather than mutating it, since show is final.
		this.update(obj, NumberlineUserData.createCopy(obj, show, obj.current));
	}
	
	/**
	 * Take all currently current user datas and make them non-current.
	 */
	public void makeAllHistorical() {
		// Sorted by index so update events fire in ascending list order.
		final SortedMap<Integer, NumberlineUserData> oldones = new TreeMap<Integer, NumberlineUserData>();
		synchronized (this.data) {
			for (int i = 0; i < this.data.size(); i++) {
				final NumberlineUserData nu = this.data.get(i);
				if (!nu.current) {
					continue;
				}
				// Removing and reinserting at i keeps positions unchanged, so index i stays
				// correct for the loop.
				this.data.remove(i);
				oldones.put(i, nu);
				this.data.add(i, NumberlineUserData.createCopy(nu, nu.show, false));
			}
		}
		for (final Integer k : oldones.keySet()) {
			this.fireUpdate(k, oldones.get(k));
		}
	}
	
	public void update(final NumberlineUserData old, final NumberlineUserData replacement) {
		int idx = -1;
		synchronized(this.data) {
			// The update event carries the old object so listeners can identify what was replaced.
			idx = indexOf(old);
			if (idx >= 0) {
				this.data.set(idx, replacement);
			}
		}
		if (idx >= 0) {
			this.fireUpdate(idx, old);
		}
	}
	
	/**
	 * Removes all of the elements from this list. The list will be empty after this call returns.
	 */
	public void clear() {
		// An empty model fires no REMOVE_ALL event.
		if (this.data.size() == 0) {
			return;
		}
		synchronized (this.data) {
			this.data.clear();
		}
		fireChanged(new Event(this, Event.Type.REMOVE_ALL, -1, null));
	}

	/**
	 * adds a listener for column and data changes
	 */
	public void addListener(final Listener l) {
		this.listeners.add(l);
	}

	/**
	 * removes a listener for column and data changes
	 */
	public void removeListener(final Listener l) {
		this.listeners.remove(l);
	}

	/**
	 * @return the number of entries in the model
	 */
	public int size() {
		return this.data.size();
	}

	protected void fireInsert(final int row) {
		fireChanged(new Event(this, Event.Type.INSERT, row, null));
	}

	protected void fireUpdate(final int row, final NumberlineUserData obj) {
		fireChanged(new Event(this, Event.Type.UPDATE, row, obj));
	}

	protected void fireRemove(final int row, final NumberlineUserData obj) {
		fireChanged(new Event(this, Event.Type.REMOVE, row, obj));
	}

	protected void fireChanged(final Event e) {
		this.listeners.fire("numberlineModelChanged", e);
	}
}
