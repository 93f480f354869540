/*
 * Treats a tuple as a point whose x is coordinate 0 and y is coordinate 1, by position and not by
 * label. The constructor replaces the tuple policy set by UserTuple with a point policy, which
 * also resets the color and line weight. The setters wrap doubles in DoubleMathNumber and write
 * through setCoordValue, which notifies the owner. The point type is the tuple type under another
 * name.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.education.nspirejdk.activity.model.IParticipant;
import com.ti.eps.calc.java.math.DoubleMathNumber;
import com.ti.eps.calc.math.MathNumber;

import java.util.Map;

/**
 * User point implementation.
 */
public class UserPoint extends UserTuple
{

 /**
  * setPointType passes these to setType, which accepts only 0 and 1. CURSOR (0) is stored as the
  * TRANSIENT value and DROP (1) as the PERMAMENT value.
  */
 public final static int  POINT_TYPE_CURSOR = 0;
 public final static int  POINT_TYPE_DROP = 1;
 
 /**
  * Only set and read here; nothing else in these classes checks it.
  */
 private boolean isNonUserPoint;


 public static 
 UserPoint 
 createUserPoint(ActivityConfiguration activityConfiguration, int index, 
                 TupleGroup tupleGroup, IParticipant user, Map coordinateWellMap)
 {
   // Points made this way are always permanent; their values come from the coordinate well at the
   // given row.
   return new UserPoint(user,tupleGroup,UserTuple.TUPLE_TYPE_PERMAMENT, 
                        createCoords( activityConfiguration,
                                      index,
                                      tupleGroup,
                                      user,
                                      coordinateWellMap ) );
 }
 

   /**
    * Indices of the coordinates of this point.
    */
   public final static int INDEX_X = 0;
   /**
    * Positions in the coordinate array, whatever labels the tuple group gives them.
    */
   public final static int INDEX_Y = 1;

  //==========================================================================
 public
 UserPoint( IParticipant user, TupleGroup tupleGroup, int type, Coordinate[] coords)
 {
  super(user,tupleGroup,type, coords);
  if ( user.isTeacher() )
  {
   // The super constructor already applied a tuple policy; this replaces it and resets color and
   // line weight again.
   setPolicy( UserTuplePolicy.getTeacherPointPolicy() );
  }
  else
  {
   setPolicy( UserTuplePolicy.getStudentPointPolicy() );
  }
 }
  
  
  //--------------------------------------------------------------------------

  public
  String
  toString()
  {
   return "Owner = " + getUser() + ";  Point = [" + getX() + "," + getY() + "]";
  }


  
  public
  MathNumber
  getX()
  {
   return getValue( INDEX_X );
  }

  //--------------------------------------------------------------------------

  public
  MathNumber
  getY()
  {
   return getValue( INDEX_Y );
  }

  
  //--------------------------------------------------------------------------

  public
  void
  setX( double x )
  {
   // The value is stored as a DoubleMathNumber, whatever number type the coordinate held before.
   setCoordValue(INDEX_X, new DoubleMathNumber(x));
  }

  //--------------------------------------------------------------------------

  public
  void
  setY( double y )
  {
   setCoordValue(INDEX_Y, new DoubleMathNumber(y) );
  }

  //--------------------------------------------------------------------------

  public
  void
  setCoords( double x, double y )
  {
   // Two separate writes, so the owner is notified twice.
   setX(x);
   setY(y);
  }

  //--------------------------------------------------------------------------

  public
  int
  getPointType()
  {
   return super.getType();
  }

  //--------------------------------------------------------------------------

  public
  void
  setPointType( int t )
  {
   // setType logs and ignores any value other than 0 or 1.
   super.setType(t);
  }

  //--------------------------------------------------------------------------
  public void setNonUserPoint(boolean nonUser)
  {
	isNonUserPoint = nonUser;  
  }
  
  public boolean isNonUserPoint()
  {
	return isNonUserPoint;  
  }

}
