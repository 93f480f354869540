/*
 * Holds one participant's ordered, labeled coordinate values, with an optional TupleGroup that
 * names them, a transient or permanent type, and a policy that supplies the default color and line
 * weight. The factories build the coordinate array in three ways: from a coordinate-well map at a
 * row index with NaN fallbacks, by copying another tuple, or as all-NaN values from a group.
 * Values are read by position or by label. setCoordValue writes in place, calls dataUpdated and
 * notifies the owner. A separate string map gives display labels, with "_" when none is set.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.education.nspirejdk.activity.model.IParticipant;
import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.java.math.DoubleMathNumber;
import com.ti.eps.calc.math.MathNumber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * User tuple implementation.
 */
public class UserTuple extends UserData
{

  /**
   * A label-value pair whose fields are read and written directly by UserTuple.
   */
  public static class Coordinate implements Cloneable
  {
    private String label;
    private MathNumber value;
   
    public Coordinate(String label, MathNumber value)
    {
     this.label = label;
     this.value = value;
    }
   
    /**
     * A shallow copy: label and value refer to the same objects as in the source. On
     * CloneNotSupportedException it logs and returns null.
     */
    public Object clone(){
     Coordinate o = null;
     try
     {
       o = (Coordinate)super.clone();
       o.label = this.label;
       o.value = this.value;
     }
     catch(CloneNotSupportedException cnse)
     {
       LOG.log(Level.SEVERE, cnse.getMessage(), cnse);
     }
    
     return o;
    }
  }

 private static final Logger LOG = 
     Logger.getLogger( UserTuple.class.getName() );
  
  /**
   * The only two values setType accepts.
   */
  public final static int  TUPLE_TYPE_TRANSIENT = 0;
  public final static int  TUPLE_TYPE_PERMAMENT = 1;

  private int tupleType;

  private UserTuplePolicy policy;
  private Coordinate[] coordinates;
  
  /**
   * Null when the tuple is built through the two-argument constructor.
   */
  private final TupleGroup tupleGroup;

//map to hold "corresponding" string labels for MathNumber coords
  private HashMap<String, String> myCoordStringMap = new HashMap<String, String>();
  
  //==========================================================================

    public static class CoordinateList 
    {
       /**
        * One named column of coordinate values, indexed by tuple row.
        */
       private String coordName = null;
       private List coordValues = null;
       public CoordinateList(String coordName, List values)
       {
    	  this.coordName = coordName;
    	  this.coordValues = values;
      }
      public String getCoordName()
      {
    	  return this.coordName;
      }
      public List getCoordValues()
      {
    	return this.coordValues;
      }
      
    } 
  
    /**
     * Makes one Coordinate per group name, in group order, taking element index from that name's
     * column. A missing column, a wrong type or an out-of-range index is logged at SEVERE, and a
     * null element is not logged; in all these cases the value stays NaN. For example, group
     * {"x","y"} with only an x column [1,2] at index 1 gives x=2 and y=NaN, and logs one error.
     */
    protected static Coordinate[]  createCoords(ActivityConfiguration activityConfiguration,
            int index,
            TupleGroup tupleGroup,
            IParticipant user,
            Map coordinateWellMap)
    {      
      Coordinate[] coords = new Coordinate[tupleGroup.size()];  //always use group to know coord names
      
      for (int i=0; i<tupleGroup.size(); i++)
      {
        String coordName = tupleGroup.getCoords()[i]; 
        // The NaN placeholder is parsed by the device's math context, so it has that device's
        // number type.
        MathNumber value = TiCalc.getMathContext(activityConfiguration.getDeviceCode()).parseMathNumber("NaN");
        try
        {
          List values = ((CoordinateList)coordinateWellMap.get(coordName)).getCoordValues();
          MathNumber mathNumber = (MathNumber)values.get(index);
          if (mathNumber != null)
          {
            value = mathNumber;
          }
        }  
        catch (Exception e)
        {
          LOG.log(Level.SEVERE, e.getMessage(), e);
        }
      
        coords[i] = new Coordinate(coordName, value);
      }
    
      return coords;       
    }
    
    public static UserTuple createUserTuple(ActivityConfiguration activityConfiguration,
        int index,
        TupleGroup tupleGroup,
        IParticipant user,
        Map coordinateWellMap)
    {
        return new UserTuple(user,tupleGroup, createCoords( activityConfiguration,
                                                            index,
                                                            tupleGroup,
                                                            user,
                                                            coordinateWellMap ) );
    }
    
    /**
     * Copies into new Coordinate objects that share the same label and value references. The copy
     * is always permanent and starts with an empty string map; its policy is chosen again from the
     * owner.
     */
    public static UserTuple createUserTuple(UserTuple ut)
    {
        Coordinate[] coords = new Coordinate[ut.coordinates.length];
        for(int i=0;i<ut.coordinates.length;i++){
         Coordinate coord = ut.coordinates[i];
         coords[i] = new Coordinate(coord.label,coord.value);
        }
     
        return new UserTuple(ut.getUser(),ut.getTupleGroup(),coords);
    } 
      
    public static UserTuple createUserTuple(TupleGroup group, IParticipant owner)
    {
        Coordinate[] coords = new Coordinate[group.size()];
        for (int i=0; i<group.size();i++)
        {
          String coord = group.getCoords()[i];
          // Every value starts as a DoubleMathNumber NaN rather than one from a device math
          // context.
          coords[i] = new Coordinate(coord, new DoubleMathNumber(Double.NaN));
        }
          
        return new UserTuple(owner,group,coords);
    }
    
    public UserTuple(IParticipant user, Coordinate[] coords)
    {
        this(user,null,UserTuple.TUPLE_TYPE_PERMAMENT,coords);
    }
    
  public UserTuple(IParticipant user,TupleGroup tupleGroup, Coordinate[] coords)
  {
     this(user,tupleGroup,UserTuple.TUPLE_TYPE_PERMAMENT,coords);
  }

  protected
  UserTuple( IParticipant user, TupleGroup tupleGroup,int type, Coordinate[] coordinates )
  {
   super( user );
   tupleType = type;
   // The caller's array is kept as-is, so later changes through setCoordValue are visible to the
   // caller.
   this.coordinates = coordinates;
   String[] coordLabels = new String[coordinates.length];
   for (int i=0; i<coordinates.length; i++)
   {
     coordLabels[i] = coordinates[i].label;
   }
   this.tupleGroup = tupleGroup;
  
   // Subclasses call setPolicy again after this, replacing the tuple policy and its defaults.
   if ( user.isTeacher() )
   {
    setPolicy( UserTuplePolicy.getTeacherTuplePolicy() );
   }
   else
   {
    setPolicy( UserTuplePolicy.getStudentTuplePolicy() );
   }
  }
  
  
  //--------------------------------------------------------------------------
  
  public
  void
  setCoordValue( int index, MathNumber value)
  {
   // An index outside the array throws ArrayIndexOutOfBoundsException before any notification.
   coordinates[ index ].value = value;
   dataUpdated();
   if ( getOwner() != null )
   {
    // The owner gets an UNSPECIFIED_CHANGE event for this single tuple.
    getOwner().dataUpdated( ActivityDataEvent.UNSPECIFIED_CHANGE, new UserTuple[] { this } );
   }
  }
  
  
 //------------------------------------------------------------------------
  public
  MathNumber
  getValue( int index )
  {
   return coordinates[ index ].value;
  }

  
  public
  MathNumber
  getValue( String name)
  {
    // Linear search that returns the first coordinate with a matching label; an unknown name
    // throws IllegalArgumentException.
    for (int i=0; i< coordinates.length; i++)   {
      if (coordinates[i].label.equals(name))
    	  return coordinates[i].value;
    }
    //Error!
    throw new IllegalArgumentException( "Coordinate " + name + " not found");
  }

//-----------------------------------------------------
  
  public TupleGroup getTupleGroup()
  {
	  return tupleGroup;
  }
  
  //--------------------------------------------------------------------------

  public
  int
  getType()
  {
   return tupleType;
  }

  //--------------------------------------------------------------------------

  public
  void
  setType( int type )
  {
   // An invalid type is logged at FINER and the current type is kept.
   if (type != TUPLE_TYPE_PERMAMENT && type != TUPLE_TYPE_TRANSIENT)
    LOG.log(Level.FINER, "Attempted to set type of tuple to invalid value");
   else
    this.tupleType = type;
  }

  //--------------------------------------------------------------------------

 public
 UserTuplePolicy
 getPolicy()
 {
  return policy;
 }

 //--------------------------------------------------------------------------

 protected
 void
 setPolicy( UserTuplePolicy p )
 {
  policy = p;
  
  // Changing the policy always resets the color and line weight to its defaults, overriding any
  // earlier setColor or setLineWeight.
  setColor( p.getDefaultColor() );
  setLineWeight( p.getDefaultLineWeight() );
 }
 //--------------------------------------------------------------------------
 
 public 
 void 
 setStringMap(HashMap<String, String> coordNamesMap)
 { 
    // Stores the caller's map itself, so later edits to it show up here.
    this.myCoordStringMap = coordNamesMap;
 }

 public 
 HashMap <String, String>
 getStringMap()
 {
	return myCoordStringMap;
 }
 
 //------------------------------------------------
 
 public 
 String 
 getStringValue(String numberName)
 {
   String retval = myCoordStringMap.get(numberName);
   // With map {"x"->"time"}, "x" gives "time" and "y" gives "_".
   return retval==null? "_": retval;
 }
}
