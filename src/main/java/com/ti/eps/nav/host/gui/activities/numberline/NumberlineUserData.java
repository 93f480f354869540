/*
 * Holds one participant's number-line response: the plotted data, the answer equation, a timestamp
 * and a show flag, all fixed at construction. A current flag is the only field that changes in
 * place. Code that changes show or current for an entry builds a replacement with createCopy,
 * which keeps user, data, answer and timestamp. Ordering runs by timestamp, then the user's
 * display ID, then the data. The setters for owner, showing and line weight, and setColor, throw
 * UnsupportedOperationException.
 */
package com.ti.eps.nav.host.gui.activities.numberline;

import com.ti.education.nspirejdk.activity.model.IParticipant;
import com.ti.eps.calc.java.math.equation.Equation;
import com.ti.eps.nav.host.gui.activities.ActivityData;
import com.ti.eps.nav.host.gui.activities.UserData;
import com.ti.eps.nav.host.model.roster.Person;

public class NumberlineUserData extends UserData implements Comparable<NumberlineUserData> {
	public final IParticipant user;
	public final NumberlineData data;
	public final Equation answer;
	public final long timestamp;
	public final boolean show;

	public boolean current;
	private String toString;
	
	public NumberlineUserData(final IParticipant user, final NumberlineData data, final Equation answer, final long time) {
		// New responses start shown and current.
		this(user, data, answer, time, true, true);
	}

	public NumberlineUserData(final IParticipant user, final NumberlineData data, final Equation answer, final long time, boolean show, boolean current) {
		super(user);
		// User and data are required because equals and compareTo dereference them; answer may be
		// null.
		if (user == null) {
			throw new IllegalArgumentException("null user not allowed");
		}
		if (data == null) {
			throw new IllegalArgumentException("null data not allowed");
		}

		this.user = user;
		this.data = data;
		this.answer = answer;
		this.timestamp = time;
		this.show = show;
		this.current = current;
	}

	public static NumberlineUserData createCopy(final NumberlineUserData old, final boolean show, final boolean current) {
		return new NumberlineUserData(old.user, old.data, old.answer, old.timestamp, show, current);
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof NumberlineUserData)) {
			return false;
		}
		final NumberlineUserData other = (NumberlineUserData) obj;
		// Answer, show and current are left out, so a createCopy result equals its source, and a
		// lookup through List.indexOf can match either one.
		return this.user.equals(other.user) && this.data.equals(other.data) && this.timestamp == other.timestamp;
	}

	@Override
	public int compareTo(NumberlineUserData o) {
		// Orders by timestamp, then display ID, then data.
		long rc = Long.compare(this.timestamp, o.timestamp);
		if (rc == 0) {
			rc = user.getDisplayID().compareTo(o.user.getDisplayID());
		}
		if (rc == 0) {
			rc = this.data.compareTo(o.data);
		}
		return (int)rc;
	}

	@Override
	public void setOwner(ActivityData owner) {
		throw new UnsupportedOperationException("not supported");
	}

	@Override
	public void setShowing(boolean showing) {
		throw new UnsupportedOperationException("not supported");
	}

	protected void setUser(Person user) {
	}
	
	@Override
	public void setLineWeight(float weight) {
		throw new UnsupportedOperationException("not supported");
	}
	
	@Override
	public void setCurrent(boolean current) {
		this.current = current;
	}
	
	public void setColor(boolean color) {
		throw new UnsupportedOperationException("not supported");
	}

	@Override
	public boolean isCurrent() {
		return this.current;
	}

	@Override
	public IParticipant getUser() {
		return user;
	}
	
	@Override
	public String toString() {
		if (this.toString == null) {
			// Built once, on the first call; user, data and answer are final, so the cached text
			// stays accurate.
			this.toString = String.format("Nud: %s, data=%s, ans=%s", this.user, this.data, this.answer);
		}
		return this.toString;
	}
}
