/*
 * Pairs an equation strategy (merging and adding to a graph space) with settings (default color
 * and line weight), and forwards both interfaces' calls to them. There are two shared instances,
 * one for teachers and one for students. Each is created on its first request under a lock on the
 * class. UserEquation's constructor picks one according to owner.isTeacher().
 */
package com.ti.eps.nav.host.gui.activities;

import java.awt.Color;
import java.util.List;

public class UserEquationPolicy 
           implements UserEquationStrategy,
                      UserDataSettings
{
 //===========================================================================

 private static UserEquationPolicy teacherEquationPolicy;
 /**
  * Both shared instances stay null until their getter is first called.
  */
 private static UserEquationPolicy studentEquationPolicy;


 private UserEquationStrategy strategy;
 private UserDataSettings     settings;


 //---------------------------------------------------------------------------

 private
 UserEquationPolicy( UserEquationStrategy strategy, UserDataSettings settings )
 {
  this.strategy = strategy;
  this.settings = settings;
 }

 //---------------------------------------------------------------------------

 public static
 UserEquationPolicy
 getTeacherEquationPolicy()
 {
  // Both getters lock on the same class object, so concurrent first calls create only one instance
  // of each policy.
  synchronized ( UserEquationPolicy.class )
  {
   if ( teacherEquationPolicy == null )
   {
    TeacherEquationStrategy  strategy = new TeacherEquationStrategy();
    TeacherEquationSettings  settings = new TeacherEquationSettings(); 

    teacherEquationPolicy = new UserEquationPolicy( strategy, settings );
   }
  }

  return teacherEquationPolicy;
 }

 //---------------------------------------------------------------------------

 public static
 UserEquationPolicy
 getStudentEquationPolicy()
 {
  synchronized ( UserEquationPolicy.class )
  {
   if ( studentEquationPolicy == null )
   {
    StudentEquationStrategy strategy = new StudentEquationStrategy();
    StudentEquationSettings settings = new StudentEquationSettings(); 

    studentEquationPolicy = new UserEquationPolicy( strategy, settings );
   }
  }

  return studentEquationPolicy;
 }


 //---------------------------------------------------------------------------
 // Pass on UserDataSettings interface to underlying settings.
 //---------------------------------------------------------------------------

 public
 Color
 getDefaultColor()
 {
  // The color and line weight come from the settings object; the merge and add calls come from the
  // strategy.
  return settings.getDefaultColor();
 }

 //---------------------------------------------------------------------------

 public
 float
 getDefaultLineWeight()
 {
  return settings.getDefaultLineWeight();
 }


 //---------------------------------------------------------------------------
 // Pass on UserEquationStrategy interface to underlying strategy.
 //---------------------------------------------------------------------------


 public
 boolean
 canMerge( UserEquation oldEquation, UserEquation newEquation )
 {
  // Merge rules differ only through the strategy chosen for teacher or student.
  return this.strategy.canMerge( oldEquation, newEquation );
 }

 //---------------------------------------------------------------------------

 public
 void
 addEquation( GraphSpace graphSpace, List allEquations, UserEquation equation )
 {
  this.strategy.addEquation( graphSpace, allEquations, equation );
 }
 
 
}
