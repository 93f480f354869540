/*
 * Keeps the user data of one activity: equations, estimates, number line items, point tuples
 * grouped by TupleGroup, and custom components. Every add or remove funnels through the
 * dataUpdated overloads, which wrap the change in an ActivityDataEvent and hand it to
 * fireActivityDataChanged for the registered ActivityDataListeners. Tuple groups are created
 * lazily by addUserDataSets, which gives each group key an identifier from counters that only
 * clearData resets. The adLock object serializes this class's own compound reads and searches over
 * the synchronized collections. As an ActivityListener it reacts to a stop by marking all data as
 * no longer current, which changes how later estimates are merged.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.education.nspirejdk.activity.model.IParticipant;
import com.ti.eps.calc.java.math.DoubleMathNumber;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.nav.host.gui.activities.UserTuple.Coordinate;
import com.ti.eps.nav.host.gui.activities.customComponent.CustomComponent;
import com.ti.eps.nav.host.gui.activities.estimation.EstimationUserData;
import com.ti.eps.nav.host.gui.activities.numberline.NumberlineModel;
import com.ti.eps.nav.host.gui.activities.numberline.NumberlineUserData;
import com.ti.eps.nav.host.gui.selection.SelectionManager;
import com.ti.eps.nav.host.model.roster.ClassPeriod;
import com.ti.eps.nav.host.util.ArrayComparator;
import com.ti.eps.nav.host.util.ListenerList;

import java.awt.Image;
import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Registered as an ActivityListener so that stopping an activity can reset per-run state; start,
 * pause and resume callbacks do nothing here.
 */
public class ActivityData implements ActivityListener {
   private static final Logger LOG = Logger.getLogger(ActivityData.class.getName());
   
   /**
    * Maximum number of tuple groups.
    */
   public static final int MAX_NUM_TUPLE_GROUPS = 20;
   
   
   public static final int ACTIVITY_STATE_STOPPED=1;
   public static final int ACTIVITY_STATE_PAUSED=2;
   public static final int ACTIVITY_STATE_RUNNING=3;
   
   /**
    * Synchronized wrappers only make single calls atomic, so iterations and search-then-act
    * sequences in this class take this lock instead.
    */
   private final Object adLock = new Object();
   
   /**
    * Listeners are called by method name through fire, for example "activityDataChanged" or
    * "activityTupleGroupsChanged", so those names must match methods of ActivityDataListener.
    */
   private final ListenerList activityDataListeners = new ListenerList(ActivityDataListener.class);
   
   private final SelectionManager activitySelectionManager;
   
   /**
    * Built with a back reference to this object during field initialization, before the
    * constructor body runs.
    */
   private final ActivityConfiguration activityConfiguration = new ActivityConfiguration(this);
   
   private final List<EstimationUserData> estimationData = Collections.synchronizedList(new ArrayList<EstimationUserData>());
   private final List<UserEquation> equations = Collections.synchronizedList(new ArrayList<UserEquation>());
   
   /**
    * LinkedHashMap keeps groups in insertion order, which getTupleGroups, next/previous navigation
    * and getUserData all expose to callers.
    */
   private final Map<TupleGroup, List<UserTuple>> userTuples = Collections.synchronizedMap( new LinkedHashMap<TupleGroup, List<UserTuple>>() );
   
   /**
    * Number line items are held in the model returned by NumberlineModel.getInstance(), not in a
    * list of this class; clear, size and getNumLineData delegate to it.
    */
   private final NumberlineModel numberlineData = NumberlineModel.getInstance();

   /**
    * Raw set of participants with a pending request to clear drop points; being a set, repeated
    * requests by the same participant collapse into one entry.
    */
   private final Set userClearDropRequests = Collections.synchronizedSet ( new HashSet() );
   
   private List<CustomComponent> customComponents = new ArrayList<CustomComponent>();
   
   /**
    * Stays -1 until setQueueElementID is called.
    */
   private int queueID = -1;
   
   /**
    * Counter for the keys of newly made collect groups ("0", "1", ...); it also advances for
    * groups that are built but never registered.
    */
   private int collectTupleKey = 0;
   /**
    * Next identifier to hand out in addUserDataSets, starting at 1;
    * collectTupleIndexToIdentifierMap remembers the identifier given to each group key so a
    * re-registered key gets the same one back.
    */
   private int collectTupleIdentifier = 1;
   private Map collectTupleIndexToIdentifierMap = new HashMap();
   
   /**
    * In getCollectTupleGroups, a compare result of 0 between two coordinate arrays counts as the
    * same group.
    */
   private Comparator arrayComparator = new ArrayComparator();
   
   /**
    * While true, fireActivityDataChanged returns at once, so a batch of changes in show or
    * removeUserData(UserData[]) ends in one event fired from their finally blocks.
    */
   private boolean isDataAdjusting = false;

   private GraphSpace myGraphSpace;
   
   private boolean bShowingCorrect = false;

   public boolean isShowingCorrect(){
       return bShowingCorrect;
   }

   public void setShowingCorrect(boolean show){
       bShowingCorrect = show;
   }
   
   ActivityData(GraphSpace graphSpace, SelectionManager activitySelectionManager) {
      this.activitySelectionManager = activitySelectionManager;
      this.myGraphSpace = graphSpace;
   }
   
   public GraphSpace getGraphSpace() {
     return this.myGraphSpace;
   }
   
   public ActivityConfiguration getActivityConfiguration() {
      return activityConfiguration;
   }
   
   public PlotConfiguration getPlotConfiguration() {
      return activityConfiguration.getPlotConfiguration();
   }
   
   /**
    * Called when the students class has changed.
    */
   ActivityConfigurationMarshallerStatus classChanged(ClassPeriod period) {
      return null;
   }
   
   /**
    * Removes every cursor point left from an earlier run; each removal goes through
    * removeUserTuple and fires its own DATA_REMOVED_CHANGE event.
    */
   public void startActivity() {
      synchronized(this.adLock) {
         List userCursorPoints =  getUserCursorPoints();
         if (userCursorPoints != null) {
            // Iterates a copy so the removals cannot disturb the list being walked.
            Iterator iter = (new ArrayList(userCursorPoints)).iterator();
            while (iter.hasNext()) {
               removeUserData((UserData)iter.next());
            }
         }
      }
   }

   @Override
   public void activityStarted(ActivityEvent activityEvent) {
   }

   /**
    * Marks every equation, estimate, number line item and tuple as not current, so
    * getEstimateForUpdate, which only matches current estimates, starts fresh estimates on the
    * next run; pending clear requests are dropped too.
    */
   @Override
   public void activityStopped(ActivityEvent activityEvent) {
      synchronized(this.adLock) {
         List list = getEquations();
         if(list != null) {
            for(UserData element : (List<UserData>) list) {
               element.setCurrent(false);
            }
         }
         list =  getEstimates();
         if(list != null) {
            for(UserData element : (List<UserData>) list) {
               element.setCurrent(false);
            }
         }
         list = this.numberlineData.getNumLineData();
         if(list != null) {
            for(UserData element : (List<UserData>) list) {
               element.setCurrent(false);
            }
         }
         List<List<UserTuple>> listTuple =  getUserTuples();
         if(listTuple != null) {
            for(List<UserTuple> list1 : listTuple) {
               if(list1 != null) {
                  for(UserData element : list1) {
                     element.setCurrent(false);
                  }
               }
            }
         }
         userClearDropRequests.clear();
      }
   }

   @Override
   public void activityPaused(ActivityEvent activityEvent) {}
   @Override
   public void activityResumed(ActivityEvent activityEvent) {}

   /**
    * Empties every collection and resets the key and identifier counters, so new groups get key
    * "0" and identifier "1" again; the events are fired after the lock is released.
    */
   public void clearData() {
      synchronized(this.adLock) {
         this.equations.clear();
         this.estimationData.clear();
         this.numberlineData.clear();
         this.userClearDropRequests.clear();
         this.userTuples.clear();
         this.customComponents.clear();
        collectTupleKey = 0;
        collectTupleIdentifier = 1;
        collectTupleIndexToIdentifierMap.clear();
      }
      // both a tupleGroupsUpdated and a dataUpdated call are needed
      // since this affects both the view and the data model
      dataUpdated(ActivityDataEvent.UNSPECIFIED_CHANGE);
      tupleGroupsUpdated();
      // Separate from the data-changed event and, unlike it, not held back by isDataAdjusting.
      fireActivityDataCleared();
   }

   /**
    * Empties the tuple lists of one group without removing the group and without firing any event.
    */
   public void clearData(TupleGroup tupleGroup) {
      synchronized(this.adLock) {
         // A container group has no list of its own; its tuples live in one single-coordinate
         // group per coordinate, found here by searching existing groups.
         if (tupleGroup.isContainerForIndividualLists()) {
            //  treat as separate individual lists
            for (int i = 0; i < tupleGroup.getCoords().length; i++) {
               String key = tupleGroup.getCoords()[i];
               // If no registered group matches, a new unregistered key is made and the following
               // lookup with false returns null, so that coordinate is skipped.
               TupleGroup collectTupleGroup = this.getCollectTupleGroup(new TupleGroup(new String[] {key}), true);
               List uList = getUserTuples(collectTupleGroup, false);
               if (uList != null) {
                  uList.clear();
               }
            }
         }
         else {
            List uList = getUserTuples(tupleGroup, false);
            if (uList != null) {
               uList.clear();
            }
         }
      }
   }
   
   /**
    * Counts groups rather than tuples, so a registered but empty tuple group still counts as data;
    * custom components are not checked.
    */
   public boolean containsData() {
      boolean containsData = false;
      if(equations.size() != 0 || estimationData.size() != 0 || userTuples.size() != 0 || this.numberlineData.size() != 0) {
         containsData = true;
      }
      return containsData;
   }

   /**
    * Always returns true; the request stays pending until isUserRequestingClearDropPoints is
    * called with clear set.
    */
   public boolean requestClearDropPoints( IParticipant user ) {
      userClearDropRequests.add(user);
      return true;
   }

   /**
    * Reports whether the participant has a pending clear request and, when clear is true, consumes
    * it; an exception is logged at FINER and the result stays false.
    */
   public boolean isUserRequestingClearDropPoints(IParticipant user,
         boolean clear) {
      boolean isRequestingClear = false;
      synchronized(this.adLock) {
         try {
            isRequestingClear = userClearDropRequests.contains(user);
            if (clear) {
               userClearDropRequests.remove(user);
            }
         }
         catch (Exception exception) {
            LOG.log(Level.FINER, exception.getMessage(), exception);
         }
      }
      return isRequestingClear;
   }

   /**
    * Builds a new list in a fixed order: equations, estimates, number line items, then tuples
    * group by group in insertion order; the elements themselves are shared, not copied.
    */
   public List<UserData> getUserData() {
      List<UserEquation> userEquationList = getEquations();
      List<EstimationUserData> userList = getEstimates();
      List<List<UserTuple>> userTupleList = getUserTuples();
      List<UserData> listOfUserData = new ArrayList<UserData>(userEquationList);
      listOfUserData.addAll(userList);
      listOfUserData.addAll(this.numberlineData.getNumLineData());
      if (userTupleList != null) {
         for (Collection tupleGroup : userTupleList) {
            listOfUserData.addAll(tupleGroup); 
         }
      }
      return listOfUserData;
   }

   /**
    * Returns the live synchronized list, not a copy.
    */
   public List<UserEquation> getEquations() {
      return equations;
   }

   public List<EstimationUserData> getEstimates() {
     return estimationData;
   }

   /**
    * Flattens every group's tuples into one validated list; returns null instead of an empty list
    * when there are no tuples.
    */
   List getUserPoints() {
      {
         List list = Collections.synchronizedList(new ValidatorList(new ArrayList()));
         synchronized(this.adLock) {
             for (TupleGroup tupleGroup : userTuples.keySet()) {
                 list.addAll(getUserTuples(tupleGroup, true));
             }
         }
         if (list.size() == 0) {
             list = null;
         }
         return list;
      }
   }

   /**
    * Returns one entry per registered group, each the group's live list; the outer list is new and
    * is empty, never null, when there are no groups.
    */
   public List getUserTuples() {
      {
         List list = null;
         list = new LinkedList();
         synchronized (this.adLock) {
           Iterator i = this.userTuples.keySet().iterator();
           while (i.hasNext()) {
             TupleGroup tupleGroup = (TupleGroup)i.next();
             list.add(getUserTuples(tupleGroup, true));
           }
         }
         return list;
      }
   }

   /**
    * A null group yields a fresh, unregistered empty list; a missing group yields null unless
    * addTupleGroup is true, in which case it is registered and a tuple-groups event fires.
    */
   public List<UserTuple> getUserTuples(TupleGroup tupleGroup, boolean addTupleGroup) {
      if (tupleGroup == null) {
         return Collections.synchronizedList(new ValidatorList(new ArrayList()));
      }
      List tuple = this.userTuples.get(tupleGroup);
      if (tuple == null && addTupleGroup) {
         TupleGroup[] tupleGroups = { tupleGroup };
         tuple = addUserDataSets(tupleGroups)[0];
       }
       return tuple;
    }


   /**
    * Keeps only tuples of the given type and returns null, not an empty list, when none match or
    * the group is missing.
    */
   public List getUserTuples(TupleGroup tupleGroup, boolean addTupleGroup, int type) {
      List list = Collections.synchronizedList(new ValidatorList(new ArrayList()));
      List uuList = getUserTuples(tupleGroup, addTupleGroup);
      if (uuList != null) {
         for (Object element : uuList) {
            UserTuple ut = (UserTuple)element;
            if (ut.getType() == type) {
               list.add(ut);
            }
         }
      }
      if (list.size() == 0) {
         list = null;
      }
      return list;
   }


   /**
    * For each key, returns the existing list or registers a new validated list, setting the key's
    * identifier on the passed TupleGroup object itself.
    */
   private List[] addUserDataSets(TupleGroup[] key) {
      boolean fireChange = false;

      List[] values = new List[key.length];
      for (int i = 0; i < key.length; i++) {
         if (userTuples.containsKey(key[i])) {
            values[i] = userTuples.get(key[i]);
         }
         else {
        	 String index = key[i].getKey();
           // Identifiers are handed out per group key; for example, on fresh data, keys "0" and
           // "1" get identifiers "1" and "2", and a key seen before reuses its stored identifier.
           if (!collectTupleIndexToIdentifierMap.containsKey(index)) {
             String identifier = Integer.toString(collectTupleIdentifier++);
             collectTupleIndexToIdentifierMap.put(index, identifier);
           }
           key[i].setIdentifier((String)collectTupleIndexToIdentifierMap.get(index));
           values[i] = Collections.synchronizedList(new ValidatorList(new ArrayList()));
           userTuples.put(key[i], values[i]);
           fireChange = true;

         }
      }
      // One tuple-groups event covers the whole key array, and only when at least one group was
      // new.
      if (fireChange) {
        tupleGroupsUpdated(key);
      }
      return values;
   }

   TupleGroup getCollectTupleGroup(TupleGroup tupleGroup, boolean searchIfExists) {
      return getCollectTupleGroups(new TupleGroup[] { tupleGroup }, searchIfExists)[0];
   }

   /**
    * With searchIfExists, reuses the first registered group, in insertion order, whose coordinate
    * array matches; otherwise builds a new group with the same coordinates and the next counter
    * key, without registering it.
    */
   TupleGroup[] getCollectTupleGroups(TupleGroup[] tupleGroups, boolean searchIfExists) {
      TupleGroup[] keys = new TupleGroup[tupleGroups.length];
      for (int i = 0; i < tupleGroups.length; i++) {
         TupleGroup key = tupleGroups[i];
         if (searchIfExists) {
            synchronized (adLock) {
               Iterator iter = userTuples.keySet().iterator();
               while (iter.hasNext()) {
                  TupleGroup tuple = (TupleGroup)iter.next();
                  if (arrayComparator.compare(key.getCoords(), tuple
                     .getCoords()) == 0) {
                     keys[i] = tuple;
                     break;
                  }
               }
            }
         }
         if (keys[i] == null) {
            keys[i] = new TupleGroup(Integer.toString(collectTupleKey++),
               key.getCoords());
         }
      }
      return keys;
   }

   /**
    * Returns the tupleGroup that follows the given tupleGroup in iter,
    * wrapping around to the first one at the end.
    */
   public TupleGroup getNextTupleGroupFromIterator(TupleGroup tupleGroup,
      Iterator iter) {
      // Example with groups A, B, C: next(B) is C, next(C) wraps to A, next(null) and next of an
      // unknown group give A, and no groups gives null.
      TupleGroup nextTupleGroup = null;
      TupleGroup firstTupleGroup = null;
      synchronized (adLock) {
         while (iter.hasNext()) {
            TupleGroup curTupleGroup = (TupleGroup)iter.next();
            if (tupleGroup == null) {
               // tupleGroup is null so just return the first we get
               nextTupleGroup = curTupleGroup;
               break;
            }
            if (firstTupleGroup == null) {
               // cache the first tuple so in the case when we
               // get to the end of the list we can loop around to
               // the head
               firstTupleGroup = curTupleGroup;
            }

            if (curTupleGroup.equals(tupleGroup)) {
               if (iter.hasNext()) {
                  nextTupleGroup = (TupleGroup)iter.next();
               }
               else {
                  // for a 'next' function we loop around to first
                  // once we get to the end
                  // can just do this here because of our firstTupleGroup
                  // caching above before this check
                  nextTupleGroup = firstTupleGroup;
               }
               break;
            }
         }
      }
      if (nextTupleGroup == null && firstTupleGroup != null) {
         // if we could not find the specified tupleGroup
         // then this function will just return the first one
         // as a best guess
         nextTupleGroup = firstTupleGroup;
      }
      return nextTupleGroup;
   }

   /**
    * Walks the live key set in insertion order.
    */
   public TupleGroup getNextTupleGroup(TupleGroup tupleGroup) {
      return getNextTupleGroupFromIterator(tupleGroup, userTuples.keySet()
         .iterator());
   }

   public TupleGroup getPreviousTupleGroup(TupleGroup tupleGroup) {
      // this is a bit of a cheat so we can make use of
      // getNextTupleGroup with those weird looping rules.
      // essentially we do an inverse sequence so that the
      // previous becomes next
      ArrayList<TupleGroup> list = new ArrayList<TupleGroup>();
      // Inserting each key at index 0 reverses the order; with A, B, C the list becomes C, B, A,
      // so previous(B) is A and previous(A) wraps to C.
      for (TupleGroup element : userTuples.keySet()) {
         list.add(0, element);
      }
      return getNextTupleGroupFromIterator(tupleGroup, list.iterator());
   }

   public TupleGroup[] getTupleGroups() {
      // Held on the map's own lock, which its puts take, so no group is added between size() and
      // the iteration.
      synchronized (userTuples) {
         // The result is a snapshot in insertion order; groups added later do not appear in it.
         TupleGroup[] tupleGroups = new TupleGroup[userTuples.size()];
         int i = 0;
         Iterator iter = userTuples.keySet().iterator();
         while (iter.hasNext()) {
            tupleGroups[i++] = (TupleGroup)iter.next();
         }
         return tupleGroups;
      }
   }

   /**
    * Groups that are not individual lists; getDataLists returns the complementary set.
    */
   public TupleGroup[] getDataSets() {
      return getTupleGroups(false);
   }

   public TupleGroup[] getDataLists() {
      return getTupleGroups(true);
   }
   
   /**
    * Two passes over one snapshot, a count and then a fill; for example, flags [true, false, true]
    * with areIndividualLists true give an array of two groups.
    */
   private TupleGroup[] getTupleGroups(boolean areIndividualLists) {
      TupleGroup[] tupleGroups = getTupleGroups();
      // Now loop through all our tuples and accumulate our TupleGroups which
      // are marked for individual list
      int size = 0;
      for (int i = 0; i < tupleGroups.length; i++) {
         if (tupleGroups[i].isIndividualList() == areIndividualLists) {
            size++;
         }
      }

      // now allocate and fill in with our items found
      // above
      TupleGroup[] retVal = new TupleGroup[size];
      int currentIndex = 0;
      for (int i = 0; i < tupleGroups.length; i++) {
         if (tupleGroups[i].isIndividualList() == areIndividualLists) {
            retVal[currentIndex] = tupleGroups[i];
            currentIndex++;
         }
      }
      return retVal;
   }

   /**
    * A CustomComponent reaches the dataUpdated overload that fires an event with only the change
    * type.
    */
   public void addCustomComponent(CustomComponent cc) {
      customComponents.add(cc);
      dataUpdated(ActivityDataEvent.DATA_ADDED_CHANGE, cc);
   }

   public void removeCustomComponent(CustomComponent cc) {
      customComponents.remove(cc);
      dataUpdated(ActivityDataEvent.DATA_REMOVED_CHANGE, cc);
   }

   public List<CustomComponent> getCustomComponents() {
      return customComponents;
   }

   /**
    * Returns true only when every tuple was added; a null list counts as size 0 on both sides, so
    * it gives true, and when nothing was added the list form of dataUpdated fires nothing.
    */
   public boolean addUserTuples(List list) {
      List added = doAddUserTuples(list);
      dataUpdated(ActivityDataEvent.DATA_ADDED_CHANGE, added);
      return ((list == null ? 0 : list.size()) == (added == null ? 0 : added
         .size()));
   }

   /**
    * The added event fires only when the add reports success.
    */
   public boolean addUserTuple(UserTuple userTuple) {
      boolean ret = doAddUserTuple(userTuple);
      if (ret) {
         dataUpdated(ActivityDataEvent.DATA_ADDED_CHANGE, userTuple);
      }
      return ret;
   }

   private List<UserTuple> doAddUserTuples(List<UserTuple> list) {
      List<UserTuple> added = new ArrayList<UserTuple>();
      if (list != null) {
         for (int i = 0; i < list.size(); i++) {
            UserTuple userTuple = list.get(i);
            if (doAddUserTuple(userTuple)) {
               added.add(userTuple);
            }            
         }
      }
      return added;
   }
   
   /**
    * A tuple of an ordinary group goes straight to its policy; a tuple of a container group is
    * split into one single-coordinate tuple per coordinate, each added to its own individual-list
    * group.
    */
   private boolean doAddUserTuple(UserTuple userTuple) {
      boolean ret = true;
      if (userTuple.getTupleGroup().isContainerForIndividualLists() == false) {
         ret = addUserTuple(userTuple, false);
      }
      else {
         boolean clear = false;
         // Read without consuming, so the request can be applied again for each split tuple.
         clear = isUserRequestingClearDropPoints(userTuple.getUser(), false);
         boolean clearAll = clear;
         for (int i = 0; i < userTuple.getTupleGroup().getCoords().length; i++) {
            TupleGroup tupleGroup = new TupleGroup(new String[] { userTuple
               .getTupleGroup().getCoords()[i] });
            // Creates the coordinate's individual-list group if no registered group has that exact
            // coordinate array.
            addUserDataSets(new TupleGroup[] { tupleGroup }, true);
            TupleGroup[] tupleGroups = getTupleGroups();
            TupleGroup t = null;
            // Takes the first individual-list group in the snapshot whose single coordinate name
            // equals this coordinate.
            for (int j = 0; j < tupleGroups.length; j++) {
               if (tupleGroups[j].isIndividualList()) {
                  if (tupleGroups[j].getCoords()[0].equals(userTuple
                     .getTupleGroup().getCoords()[i])) {
                     t = tupleGroups[j];
                     break;
                  }
               }
            }
            if (t != null) {
               Coordinate[] coordinates = { new Coordinate(userTuple
                  .getTupleGroup().getCoords()[i], userTuple.getValue((userTuple
                  .getTupleGroup().getCoords()[i]))) };
               UserTuple uTuple = new UserTuple(userTuple.getUser(), t, userTuple
                  .getType(), coordinates);
               if (clear) {
                  // re-apply the pending clear request for each individual list
                  requestClearDropPoints(userTuple.getUser());
               }
               boolean userTupleRet = addUserTuple(uTuple, false);
               if (!userTupleRet) {
                  ret = false;
               }
            }
            else {
                LOG.fine("Failed to find tuple group " + userTuple.getTupleGroup().getCoords()[i]);
            }
            // clearAll ends true only if the request was pending at the start and still pending
            // after every coordinate; in that case it is requested once more.
            clearAll &= isUserRequestingClearDropPoints(userTuple.getUser(), false);
         }
        if (clearAll) {
            requestClearDropPoints(userTuple.getUser());
        }
      }
      return ret;
   }
   
   /**
    * Sets this object as owner before the tuple's policy stores it, passing this ActivityData so
    * the policy can reach the lists.
    */
   private boolean addUserTuple(UserTuple uTuple, boolean complainIfMissing) {
      boolean ret = true;
      uTuple.setOwner(this);
      uTuple.getPolicy().addUserTuple(this, uTuple);
      return ret;
   }

   /**
    * Returns the resolved keys, which may be already registered groups rather than the objects
    * passed in.
    */
   public TupleGroup[] addUserDataSets(TupleGroup[] tupleGroups,
      boolean searchIfExists) {
      TupleGroup[] keys = getCollectTupleGroups(tupleGroups, searchIfExists);
      addUserDataSets(keys);
      return keys;
   }

   /**
    * Each title is a column and valuesToAdd[i] its values; valuesToAdd needs at least
    * titles.length entries and its items must be MathNumber.
    */
   public boolean addUserDataSet(IParticipant user, String[] titles,
      List[] valuesToAdd) {
      int tLength = 0;
      int rLength = 0;
      for (int i = 0; i < titles.length; i++) {
         tLength = Math.max(tLength, valuesToAdd[i].size());
         rLength++;
      }
      // searchIfExists is false, so each call gets a new group key even when the titles match an
      // existing group.
      TupleGroup collectTupleGroup = getCollectTupleGroup(new TupleGroup(titles), false);
      // One tuple per row up to the longest column; for example, x with 3 values and y with 2 give
      // 3 tuples, the third with y = 0.0.
      for (int i = 0; i < tLength; i++) {
         Coordinate[] coordinates = new Coordinate[rLength];
         for (int j = 0; j < rLength; j++) {
            // shorter lists are padded with zero
            MathNumber value = valuesToAdd[j].size() > i ? (MathNumber) valuesToAdd[j]
               .get(i) : new DoubleMathNumber(0.0);
            coordinates[j] = new Coordinate(titles[j], value);
         }
         UserTuple uTuple = new UserTuple(user, collectTupleGroup, coordinates);
         // Each row is added separately, so each fires its own added event.
         addUserTuple(uTuple);
      }
      return true;
   }

   /**
    * Dispatches on the runtime type; it returns true for any supported type even if the inner
    * removal failed, and false, with a warning, for other types.
    */
   public boolean removeUserData(UserData userData) {
      if (userData instanceof UserTuple) {
         removeUserTuple((UserTuple)userData);
      }
      else if (userData instanceof UserEquation) {
         removeUserEquation((UserEquation)userData);
      }
      else if (userData instanceof EstimationUserData) {
        removeUserEstimation((EstimationUserData)userData);
      }
      else if(userData instanceof NumberlineUserData) {
         removeNumberlineData((NumberlineUserData)userData);
      }
      else {
         LOG.warning("Trying to remove unsupported data type " +userData.getClass());
         return false;
      }
      return true;
   }
   
   /**
    * Sets the isDataAdjusting value.
    */
   private void setDataIsAdjusting(boolean isAdjusting) {
      if (isAdjusting != isDataAdjusting) {
        isDataAdjusting = isAdjusting;
      }
   }
   
   /**
    * Sets the show state on all data contained in the passed in list
    */
   public void show(List data, boolean show) {
      if (data == null || data.size() < 1) {
         return ;
      }
      // The array takes the first element's class so dataUpdated can dispatch on the array type;
      // every element must be that class or a subclass, or storing it throws ArrayStoreException.
      UserData[] dataArray = (UserData[])Array.newInstance(data.get(0).getClass() , data.size());
      try {
         setDataIsAdjusting(true);
         if (getActivitySelectionManager() != null) {
            getActivitySelectionManager().setIgnoreSelection(true);
         }
         for (int i = 0; i < data.size(); i++) {
            UserData ud = (UserData)data.get(i);
            if(!(ud instanceof NumberlineUserData)) {
               ud.setShowing(show);
            }
            else {
               NumberlineUserData ndata = (NumberlineUserData)ud;
               NumberlineModel.getInstance().show(ndata, show);
            }
            dataArray[i] = ud;
         }
      }
      finally {
         setDataIsAdjusting(false);
         if (getActivitySelectionManager() != null) {
            getActivitySelectionManager().setIgnoreSelection(false);
         }
         // Runs even after a failure, so selection is re-enabled and one update event goes out;
         // for arrays of any type besides tuples, equations or estimates, dataUpdated fires
         // nothing.
         dataUpdated(ActivityDataEvent.DATA_UPDATED_CHANGE, dataArray);
      }
   }
   
   /**
    * The per-item remove events are suppressed by isDataAdjusting, and one DATA_REMOVED_CHANGE
    * carrying the whole copy fires at the end; an empty array returns true with no event.
    */
   public boolean removeUserData(UserData[] userData) {
      if (userData.length == 0) {
         //not removing anything so done with the remove
         return true;
      }
      // Same element-class rule as in show: all entries must be instances of the first entry's
      // class.
      UserData[] userDataCopy = (UserData[])Array.newInstance(userData[0].getClass() , userData.length);
      // work on a copy so removals cannot affect the iteration
      System.arraycopy(userData, 0, userDataCopy, 0, userData.length);
      try {
         setDataIsAdjusting(true);
         for (int i = 0; i < userDataCopy.length; i++) {
            UserData data = userDataCopy[i];
            removeUserData(data);
         }
      }
      finally {
         setDataIsAdjusting(false);
         dataUpdated(ActivityDataEvent.DATA_REMOVED_CHANGE, userDataCopy);
      }
      return true;
   }

   /**
    * These typed overloads are picked when the caller's static type is the specific subtype; a
    * UserData reference reaches the dispatching version instead.
    */
   boolean removeUserData(UserTuple userPoint) {
      return removeUserTuple(userPoint);
   }

   boolean removeUserData(UserEquation userEquation) {
      return removeUserEquation(userEquation);
   }

   boolean removeUserData(EstimationUserData userEstimation) {
     return removeUserEstimation(userEstimation);
   }
   

   /**
    * Removes by equals; if the group is not registered, the list is null, the resulting exception
    * is caught and false is returned, and the event fires even when the tuple was not in the list.
    */
   boolean removeUserTuple(UserTuple userPoint) {
      try {
        List tuples = getUserTuples(userPoint.getTupleGroup(), false);
        tuples.remove(userPoint);
        dataUpdated(ActivityDataEvent.DATA_REMOVED_CHANGE, userPoint);
      }
      catch (Exception ex) {
         return false;
      }
      return true;
   }

   /**
    * Removes by identity, not equals, and fires the removed event even when no element matched.
    */
   boolean removeUserEquation(UserEquation userEquation) {
      try {
         synchronized (adLock) {
            for(Iterator iter = this.equations.iterator(); iter.hasNext();) {
               Object element = iter.next();
               if(element == userEquation) {
                  iter.remove();
                  break;
               }
            }
         }
         dataUpdated(ActivityDataEvent.DATA_REMOVED_CHANGE, userEquation);
      }
      catch (Exception ex) {
         return false;
      }
      return true;
   }

   boolean removeUserEstimation(EstimationUserData userData) {
     try {
       //
       // Search for the estimate to remove using identity (==, not equals)
       // 
       
       synchronized(adLock)
       {
         for(Iterator iter = this.estimationData.iterator(); iter.hasNext();){ 
           Object element = iter.next();
           if(element == userData)
           {
             iter.remove();
             break;
           }          
         }
       }

      dataUpdated(ActivityDataEvent.DATA_REMOVED_CHANGE, userData);
     }
     catch (Exception ex) {
       return false;
     }
    return true;
   }
   
   /**
    * Delegates to the number line model and always returns true, firing no event here.
    */
   boolean removeNumberlineData(NumberlineUserData userData) {
      NumberlineModel.getInstance().remove(userData);
      return true;
   }
   

   /**
    * Returns null, not an empty list, when there are no drop points.
    */
   public List getUserDropPoints() {
      return getPoints(UserPoint.POINT_TYPE_DROP);
   }

   List getUserCursorPoints() {
      return getPoints(UserPoint.POINT_TYPE_CURSOR);
   }

   /**
    * Scans the flattened snapshot from getUserPoints and builds the result list only on the first
    * match, so a type with no matches gives null.
    */
   private List getPoints( int type ) {
      List list = null;
      List uuList = getUserPoints();
      if( uuList != null ) {
         synchronized( adLock ) {
            for( int i = 0; i < uuList.size(); i++ ) {
               UserTuple ut = (UserTuple)uuList.get( i );
               if( ut.getType() == type ) {
                  if( list == null ) {
                     list = Collections.synchronizedList(new ValidatorList(new ArrayList()));
                  }
                  list.add( ut );
               }
            }
         }
      }
      return list;
   }
   
   /**
    * List wrapper that accepts only UserTuple elements: a rejected add returns false, an indexed
    * add is silently ignored, set returns null without changing anything, and addAll checks every
    * element before adding any.
    */
   private final class ValidatorList implements List {
      AbstractList targetList = null;

      private ValidatorList(AbstractList n_targetList) {
         targetList = n_targetList;
      }

      boolean isValid(Object object) {
         boolean valid = false;
         if (object instanceof UserTuple) {
            valid = true;
         }
         return valid;
      }

      public boolean addAll(Collection c) {
         for (Object element : c) {
            if (isValid(element) == false) return false;
         }
         return targetList.addAll(c);
      }

      public boolean add(Object element) {
         if (!isValid(element)) return false;
         return targetList.add(element);
      }

      public void add(int index, Object element) {
         if (!isValid(element)) return ;
         targetList.add(index, element);
      }

      public Object set(int index, Object element) {
         if (!isValid(element)) return null;
         return targetList.set(index, element);
      }

      public int hashCode() {
         return targetList.hashCode();
      }

      public int size() {
         return targetList.size();
      }

      public void clear() {
         targetList.clear();
      }

      public boolean isEmpty() {
         return targetList.isEmpty();
      }

      public Object[] toArray() {
         return targetList.toArray();
      }

      public boolean contains(Object o) {
         return targetList.contains(o);
      }

      public boolean equals(Object obj) {
         return targetList.equals(obj);
      }

      public boolean remove(Object o) {
         return targetList.remove(o);
      }

      public boolean containsAll(Collection c) {
         return targetList.containsAll(c);
      }

      public boolean removeAll(Collection c) {
         return targetList.removeAll(c);
      }

      public boolean retainAll(Collection c) {
         return targetList.retainAll(c);
      }

      public Iterator iterator() {
         return targetList.iterator();
      }

      public Object[] toArray(Object[] a) {
         return targetList.toArray(a);
      }

      public Object get(int index) {
         return targetList.get(index);
      }

      public Object remove(int index) {
         return targetList.remove(index);
      }

      public int indexOf(Object o) {
         return targetList.indexOf(o);
      }

      public int lastIndexOf(Object o) {
         return targetList.lastIndexOf(o);
      }

      public boolean addAll(int index, Collection c) {
         return targetList.addAll(index, c);
      }

      public List subList(int fromIndex, int toIndex) {
         return targetList.subList(fromIndex, toIndex);
      }

      public ListIterator listIterator() {
         return targetList.listIterator();
      }

      public ListIterator listIterator(int index) {
         return targetList.listIterator(index);
      }
   }

   /**
    * Stored here with no other use in this class.
    */
   public void setQueueElementID( int id ) {
      this.queueID = id;
   }

   public int getQueueElementID() {
      return queueID;
   }

   /**
    * Checks to see if the equation can be merged in with an equation already
    * contained in the data. If it can be then it will do so, otherwise it will
    * add this equation as a new equation using its policy. In both cases an
    * UNSPECIFIED_CHANGE data event is fired.
    * 
    * @param userEquation
    */
   public void addOrUpdateEquation(UserEquation userEquation) {
      // A merge replaces the argument with the result of update, and that result is what the
      // UNSPECIFIED_CHANGE event carries.
      UserEquation toUpdate = this.getEquationForUpdate(userEquation);
      if (toUpdate == null) {
         userEquation.setOwner(this);
         userEquation.getPolicy().addEquation(this.getGraphSpace(), this.equations, userEquation);
      } else {
         userEquation = toUpdate.update(userEquation);
      }
      this.dataUpdated(ActivityDataEvent.UNSPECIFIED_CHANGE, userEquation);
   }

   /**
    * The policy receives the graph space passed in, not this object's own, and the method always
    * returns true.
    */
   public boolean addEquation(GraphSpace graphSpace,UserEquation userEquation) {
      boolean rc = true;
      userEquation.setOwner(this);
      userEquation.getPolicy().addEquation(graphSpace, this.equations, userEquation);
      dataUpdated(ActivityDataEvent.DATA_ADDED_CHANGE, userEquation);
      return rc;
   }
   
   /**
    * A new estimate fires two events, DATA_ADDED_CHANGE from addEstimate and then
    * UNSPECIFIED_CHANGE; a merge fires only the second.
    */
   public void addOrUpdateEstimate(EstimationUserData userEstimate) {
     EstimationUserData toUpdate = this.getEstimateForUpdate(userEstimate);
     if (toUpdate == null) {
       userEstimate.setOwner(this);
       this.addEstimate(userEstimate);
     } else {
       userEstimate = toUpdate.update(userEstimate);
     }
     this.dataUpdated(ActivityDataEvent.UNSPECIFIED_CHANGE, userEstimate);
   }
  
  /**
   * Adds a new estimate to the current data.
   */
  public boolean addEstimate(EstimationUserData estimate) {
    boolean rc = true;
    estimate.setOwner(this);
    // Inserted at the front, so the newest estimate comes first and getEstimateForUpdate meets the
    // most recent matching estimate first.
    this.estimationData.add(0, estimate);
    this.dataUpdated(ActivityDataEvent.DATA_ADDED_CHANGE, estimate);
    return rc;
  }

   /**
    * UserPoint is handled as a UserTuple, so it follows the same group and policy path.
    */
   public boolean addUserPoint( UserPoint userPoint ) {
      return addUserTuple( userPoint );
   }
   
   /**
    * Updates an existing equation.
    * @param update
    * @return true for successfully updated and false otherwise.
    */
   boolean updateEquation(UserEquation update) {
      UserEquation toUpdate = this.getEquationForUpdate(update);
      if (toUpdate == null) {
         return false;
      } else {
         UserEquation result = toUpdate.update(update);
         this.dataUpdated(ActivityDataEvent.UNSPECIFIED_CHANGE, result);
         return true;
      }
   }
   
   /**
    * Finds an equation which is mergable with the passed in equation. Use this
    * for determining if something that is being added can be merged in with an
    * existing equation.
    * 
    * @param update
    * @return Returns null if a satisfactory equation could not be found
    */
   private UserEquation getEquationForUpdate(UserEquation update) {
      synchronized (adLock) {
         // The incoming equation's policy decides merging; the first stored equation it accepts,
         // in list order, wins.
         for (Object element : equations) {
            UserEquation ue = (UserEquation)element;
            if (update.getPolicy().canMerge(ue, update)) {
               return ue;
            }
         }
      }
      return null;
   }
   
   private EstimationUserData getEstimateForUpdate(EstimationUserData update) {
     synchronized (adLock) {
       for (Object element : estimationData) {
         EstimationUserData ue = (EstimationUserData)element;
         // Only current estimates by the same user are merge targets, so after activityStopped
         // every new estimate is added as new.
         if (ue.isCurrent() && ue.getUser().equals(update.getUser())) { 
           return ue;
         }
       }
     }
     return null;
   }
   
   /**
    * These display settings live in the activity space configuration; this class only forwards the
    * calls.
    */
   public boolean isMaskingTeacherInput() {
      return getActivityConfiguration().getActivitySpaceConfiguration().isMaskingTeacherInput(); 
   }
   
   public void setMaskingTeacherInput(boolean maskTeacherInput) {
      getActivityConfiguration().getActivitySpaceConfiguration().setMaskingTeacherInput(maskTeacherInput);
   }
   
   public boolean isXEntryVisible() {
      return getActivityConfiguration().getActivitySpaceConfiguration().isXEntryVisible();
   }
   
   public void setXEntryVisible(boolean visible) {
     getActivityConfiguration().getActivitySpaceConfiguration().setXEntryVisible(visible);
   }
   
   public boolean isStudentIndividualized() {
      return getActivityConfiguration().getActivitySpaceConfiguration().isStudentIndividualized();
   }
   
   public void setStudentIndividualized(boolean studentIndividualized) {
      getActivityConfiguration().getActivitySpaceConfiguration().setStudentIndividualized(studentIndividualized);
   }
   
   public Image getBackgroundImage() {
      return getActivityConfiguration().getActivitySpaceConfiguration().getBackgroundImage();
   }
   
   public void setBackgroundImage(Image backgroundImage) {
      getActivityConfiguration().getActivitySpaceConfiguration().setBackgroundImage(backgroundImage);
   }

   public void addActivityDataListener(ActivityDataListener listener) {
      activityDataListeners.add(listener);
   }

   public void removeActivityDataListener(ActivityDataListener listener) {
      activityDataListeners.remove(listener);
   }

   /**
    * Fires directly, so unlike fireActivityDataChanged it neither waits for isDataAdjusting to
    * clear nor suspends selection handling.
    */
   void fireTeacherMaskingChanged() {
	    ActivityDataEvent event = new ActivityDataEvent(ActivityDataEvent.UNSPECIFIED_CHANGE, this, this);
	    activityDataListeners.fire("teacherMaskingChanged", event);
	 }
   
   void fireXEntryVisibleStatusChanged() {
	   ActivityDataEvent event = new ActivityDataEvent(ActivityDataEvent.UNSPECIFIED_CHANGE, this, this);
	   activityDataListeners.fire("xEntryVisibleChanged", event);
   }
   
   /**
    * This is the forwarding method which delivers the ActivityDataChange to all
    * of our listeners.
    * 
    * @param event
    */
   private void fireActivityDataChanged(ActivityDataEvent event) {
      if (isDataAdjusting) {
         // do not fire change events until the data adjustment
         // has been completed
         return ;
      }

	  // Selection handling is suspended for every event type except ATTRIBUTE_CHANGE while
	  // listeners run, and is restored in finally.
	  boolean shouldIgnoreChanges = (event.getType() != ActivityDataEvent.ATTRIBUTE_CHANGE);
	  try {
         if (shouldIgnoreChanges && getActivitySelectionManager() != null) {
            getActivitySelectionManager().setIgnoreSelection(true);
         }
         activityDataListeners.fire("activityDataChanged", event);
		
	  }
	  catch (Exception ex) {
		  // A listener exception is logged and not passed to the caller, so a failing listener
		  // cannot undo the data change that was already made.
		  LOG.log(Level.WARNING, "Exception firing activityDataChanged " + ex.getMessage(), ex);
	  }
	  finally {
         if (shouldIgnoreChanges && getActivitySelectionManager() != null) {
            getActivitySelectionManager().setIgnoreSelection(false);
         }
	  }
   }
   
   private void fireActivityDataCleared() {
      ActivityDataEvent event = new ActivityDataEvent(ActivityDataEvent.UNSPECIFIED_CHANGE, this, this);
      activityDataListeners.fire("activityDataCleared", event);
   }

   /**
    * When the TupleGroups have changed, this method can be called to forward
    * the change to all the listeners.
    */
   private void fireActivityTupleGroupsChanged(TupleGroup[] tGroups) {
      // A null group array means the event names no particular groups; unlike data events,
      // listener exceptions propagate here after selection handling is restored.
      ActivityDataEvent event = new ActivityDataEvent(ActivityDataEvent.UNSPECIFIED_CHANGE, this, this, tGroups);
      try {
	  if (getActivitySelectionManager() != null) {
             getActivitySelectionManager().setIgnoreSelection(true);
	  }
	  activityDataListeners.fire("activityTupleGroupsChanged", event);
      }
      finally {
         if (getActivitySelectionManager() != null) {
            getActivitySelectionManager().setIgnoreSelection(false);
	 }
      }
   }
   
   private void fireActivityTupleGroupsChanged() {
	   fireActivityTupleGroupsChanged(null);
   }

   void dataUpdated(ActivityDataEvent.Type type) {
     // Names no data items, only the change type.
     this.fireActivityDataChanged(new ActivityDataEvent(type, this, this));
   }
   /**
    * Fires the data changed event.
    * 
    * @param type
    * @param data
    */
   void dataUpdated(ActivityDataEvent.Type type, AbstractData data) {
     // A custom component fires the event that names no data; data of any other type fires none.
     if ( data instanceof UserTuple ) {
       this.fireActivityDataChanged(new ActivityDataEvent(type, this, this, new UserTuple[]{ (UserTuple)data }));
     }
     else if(data instanceof UserEquation) {
    	 this.fireActivityDataChanged(new ActivityDataEvent(type, this, this, new UserEquation[]{ (UserEquation)data }));
     }
     else if(data instanceof EstimationUserData) {
    	 this.fireActivityDataChanged(new ActivityDataEvent(type, this, this, new EstimationUserData[]{ (EstimationUserData)data }));
     }
     else if(data instanceof CustomComponent) {
    	 dataUpdated(type);
     }
   }
   
   void dataUpdated(ActivityDataEvent.Type type, UserData[] data) {
	   // Dispatches on the array's runtime type, so an array made with Array.newInstance from a
	   // tuple's class matches the UserTuple[] branch; other element types fire nothing.
	   if(data instanceof UserTuple[]) {
		   this.fireActivityDataChanged(new ActivityDataEvent(type, this, this, (UserTuple[])data));
	   }
	   else if(data instanceof UserEquation[]) {
		   this.fireActivityDataChanged(new ActivityDataEvent(type, this, this, (UserEquation[])data));
	   }
	   else if(data instanceof EstimationUserData[]) {
		   this.fireActivityDataChanged(new ActivityDataEvent(type, this, this, (EstimationUserData[])data));
	   }
   }
   
   void dataUpdated(ActivityDataEvent.Type type, List data) {
	   if(data != null && data.size() > 0) {
		   // Null or empty lists fire nothing; the array takes the first element's class, so the
		   // list must be of one class for toArray to succeed.
		   UserData[] dataArray = (UserData[])Array.newInstance(data.get(0).getClass() , data.size());
		   data.toArray(dataArray);
		   dataUpdated(type,  dataArray);
	   }
   }
   
   void dataUpdated(ActivityDataEvent.Type type, UserTuple[] userTuples) {
       this.fireActivityDataChanged(new ActivityDataEvent(type, this, this, userTuples));
   }
   
   void dataUpdated(ActivityDataEvent.Type type, UserEquation[] userEquations) {
	   this.fireActivityDataChanged(new ActivityDataEvent(type, this, this, userEquations));
  }
   
   /**
    * Fires the teacher masking event whatever value is passed.
    */
   void dataUpdated(boolean maskingChanged) {
      fireTeacherMaskingChanged();
   }
   
   /**
    * Fires the tupleGroupsUpdated methods for all the listeners
    */
   private void tupleGroupsUpdated() {
      fireActivityTupleGroupsChanged();
   }
   
   private void tupleGroupsUpdated(TupleGroup[] tGroups) {
      fireActivityTupleGroupsChanged(tGroups);
   }

   /**
    * May be null; every use in this class checks for null first.
    */
   public SelectionManager getActivitySelectionManager() {
     return activitySelectionManager;
  }
}
