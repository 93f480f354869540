package com.ti.eps.nav.host.gui.activities.customComponent;

import com.ti.eps.nav.host.gui.activities.GraphSpace;
import com.ti.eps.nav.host.gui.activities.TupleGroup;
import com.ti.eps.nav.host.gui.activities.UserData;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to gather a set of points given a TupleGroup key.
 * 
 * 
 */
public class TupleGroupSelector implements CustomComponentDataSelector {

	private static final Logger LOG = Logger.getLogger(TupleGroupSelector.class.getName());
	
	/**
	 * Which Tuple Group to grab data from.
	 */
	private String tupleKey;
	
	/** The graph space */
	private GraphSpace graphSpace;
	
	/**
	 * The tuple group
	 */
	private TupleGroup tupleGroup;

	/**
	 * For the regression displayer.
	 * 	
	 */
	public TupleGroupSelector(GraphSpace graphSpace, String tupleKey) {
		super();
		this.graphSpace = graphSpace;

		setTupleKey(tupleKey);
		
	}

	public void setTupleKey(final String tupleKey) {
		this.tupleKey = tupleKey;
		
	    // Looks up the group once when the key is set, so groups added to the activity data later
	    // are not seen until the key is set again.
	    TupleGroup[] dataSets = graphSpace.getActivityData().getDataSets();
	    
	    tupleGroup = null;
	    for (TupleGroup group : dataSets) {
	    	// With duplicate keys the last matching group wins. A null group key would throw here.
	    	if (group.getKey().equals(this.tupleKey)) {
	    		tupleGroup = group;
	    	}	    	
	    }
	                
		if (tupleGroup == null)
			LOG.log(Level.FINER, "!!!There was no key match with " + this.tupleKey);
		
	}

	public String getTupleKey() {
		return tupleKey;
	}

	/**
	 * @return a list of the user-data as retrieved from an {@link GraphSpace}
	 */
	@Override
	public List<UserData> getUserData() {
				
		// Returns null rather than an empty list when the key matched no group, so callers must
		// check for null.
		if (tupleGroup == null) {
			return null;
		}

		return graphSpace.getActivityData().getUserTuples(tupleGroup, false, 0);		
	}

}
