/*
 * Holds one participant's named equation around an EquationHandler and derives its validity,
 * display text, HTML table and editor line from it. The constructor picks the teacher or student
 * policy from the owner and takes the default color and line weight from that policy. Validity is
 * computed lazily and cached in isValid. setEqnName and setTargetEquation reset that cache and
 * call dataUpdated, which also drops the cached HTML. isShowing, getAsString, equals and hashCode
 * all read isValid(), so changing the name or equation can change all of them.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.education.nspirejdk.activity.model.IParticipant;
import com.ti.eps.calc.java.math.equation.Equation;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.equation.EquationHandler;
import com.ti.eps.calc.math.equation.FractionEquationIterator;
import com.ti.eps.nav.host.gui.selection.SelectionManager;

import java.util.Map;
import java.util.Objects;

/**
 * User equation implementation.
 */
public class UserEquation extends UserData
{
 //==========================================================================

 public final static String EQUATION_INDICATOR = "\\0el ";

 /**
  * setLineStyle stores any int without checking it against these two values.
  */
 public final static int LINE_STYLE_SOLID  = 1;
 public final static int LINE_STYLE_DASHED = 2;


 private String            eqnName;
 private int               lineStyle;
 private EquationHandler   targetEquation;
 private UserEquationPolicy policy;
 /**
  * Cached result of isValid(): null means not yet computed, and setEqnName and setTargetEquation
  * reset it to null.
  */
 private Boolean            isValid;
 /**
  * Set by isValid() when it finds a problem; 0 when there is no target equation.
  */
 private int                errorIndex;

 /**
  * Cached getAsHtml() result, cleared by dataUpdated().
  */
 private String            htmlBuffer;

 //--------------------------------------------------------------------------

 public
 UserEquation( IParticipant     owner,
               String           eqnName,
               EquationHandler  targetEquation )
 {
  super( owner );
  if ( owner.isTeacher() )
  {
   // The policy must be set before the next two lines, which read their defaults from getPolicy().
   setPolicy( UserEquationPolicy.getTeacherEquationPolicy() );
  }
  else
  {
   setPolicy( UserEquationPolicy.getStudentEquationPolicy() );
  }
  setColor( getPolicy().getDefaultColor() );
  setLineWeight( getPolicy().getDefaultLineWeight() );

  // Each setter clears the validity cache and fires DATA_UPDATED_CHANGE, even during construction.
  setEqnName( eqnName );
  setTargetEquation( targetEquation );
 }

 //--------------------------------------------------------------------------
 public
 boolean
 isValid()
 {
  // The checks run once per name or equation change. If the name starts with an uppercase letter
  // and that character appears anywhere in the equation text, the equation is invalid. For
  // example, name "F" and text "2*F(x)" give indexOf('F') = 2, so errorIndex is 2. A lowercase
  // name such as "f" skips this check.
  if (isValid == null)
   {
    boolean valid = true;
    if (targetEquation == null)
    {
     errorIndex = 0;
     valid = false;
    }
    else
    {
     String targetString = targetEquation.getAsString();
     if (targetString == null)
     {
      valid = false;
     }
     else if (eqnName != null && eqnName.length() > 0)
     {
      // Check to make sure there is not a function of the same name on RHS
      char fn = eqnName.charAt(0);
      if (Character.isUpperCase(fn))
      {
       int ind = targetString.indexOf(fn);
       if (ind >= 0)
       {
        errorIndex = ind;
        valid = false;
       }
      }
     }
     // The handler is asked only when the local checks passed, so its error index never overwrites
     // the one found above.
     if (valid)
     {
      valid = targetEquation.isValid();
      if (!valid){
       errorIndex = targetEquation.getErrorIndex();
      }
     }
    }
    isValid = valid;
   }
   return isValid;
 }

//-------------------------------------------

 
 public
 int
 getErrorIndex()
 {
	 // Meaningful only after isValid() has run and returned false.
	 return errorIndex;
 }


 //--------------------------------------------------------------------------

 public
 Boolean
 isContinuous()
 {
	 if (targetEquation==null)
	 {
		 return false;
	 }
	 else
	 {
		 return targetEquation.isContinuous(); 
	 }
 }

 //--------------------------------------------------------------------------

 public
 boolean
 isEmpty()
 {
  if ( targetEquation == null )
  {
   return true;
  }
  else
  {
   return targetEquation.isEmpty();
  }
 }

 //--------------------------------------------------------------------------
 public
 Number
 evaluate( Map vars, MathContext mathContext)
 {
  // No null check here: with no target equation this throws NullPointerException.
  return targetEquation.evaluate( vars, mathContext );
 }


 //--------------------------------------------------------------------------

 public
 String
 getAsString()
 {
  if ( isValid() )
  {
   // Any invalid equation returns the same localized placeholder text, so two invalid equations
   // with the same owner and name compare equal.
   return targetEquation.getAsFractionReducedString();
  }
  else
  {
    return ActivityGrapherStrings.lookupMessage("activities.unrecognizedEquation.text");
  }
 }


//--------------------------------------------------------------------------
 public
 int
 getLineStyle( )
 {
  return lineStyle;
 }
 
 //--------------------------------------------------------------------------

 public
 void
 setLineStyle( int style )
 {
  lineStyle = style;
  // Fires ATTRIBUTE_CHANGE and leaves the HTML cache in place, since the style is not part of the
  // HTML.
  notifyChange( ActivityDataEvent.ATTRIBUTE_CHANGE );
 }
 
 public String toString()
 {
	 return getAsString();
 }


 public
 String
 getEquationName()
 {
  return eqnName;	
 }

 UserEquation
 update(UserEquation newEquation)
 {
   dataUpdated();
   // Compared before the swap, because afterwards both strings would match.
   boolean changed = !newEquation.getAsString().equals(this.getAsString());
   setTargetEquation(newEquation.getTargetEquation());
   if (changed)
    setShowing(true);
   return this;
 }

//------------------------------------------------------------------------
 @Override
 public boolean isShowing()
 {
	 // Empty or invalid equations are never shown, whatever the base flag says.
	 return super.isShowing()&&!isEmpty()&&isValid();
 }
 public boolean isShowingOrSelected(SelectionManager selectionManager)
 {
	 if(isEmpty()||!isValid())
	   return false;
	return super.isShowingOrSelected(selectionManager);
 }
//------------------------------------------------------------------------

 //--------------------------------------------------------------------------

 public
 UserEquationPolicy
 getPolicy()
 {
  return policy;
 }

 
 //--------------------------------------------------------------------------

 private
 void
 setPolicy( UserEquationPolicy p )
 {
  policy = p;
 }
 
 //--------------------------------------------------------------------------

 public
 void
 setEqnName( String name )
 {
  eqnName = name;
  // Cleared because the uppercase-name check in isValid depends on the name.
  isValid = null;
  dataUpdated();
  notifyChange( ActivityDataEvent.DATA_UPDATED_CHANGE );
 }
 
 //--------------------------------------------------------------------------

 
 public
 void
 setTargetEquation( EquationHandler equation )
 {
  targetEquation = equation;
  isValid = null;
  dataUpdated();
  notifyChange( ActivityDataEvent.DATA_UPDATED_CHANGE );
 }


  public
  void
  setEquationText ( String text )
  {
    // Parses the raw text into a new Equation and goes through the same reset and notify path.
    setTargetEquation( new Equation( text ) );
  }
 
 //--------------------------------------------------------------------------

 public
 EquationHandler
 getTargetEquation()
 {
  return targetEquation;
 }


//--------------------------------------------------------------------------
 
 public
 void
 dataUpdated()
 {
  // The HTML embeds the name and equation, so it must be rebuilt after any data change.
  htmlBuffer = null;
  super.dataUpdated();
 }

 //---------------------------------------------------------------------------

 public
 String
 getAsHtml()
 {
  // Builds a two-row table. Row one holds the name with " =", the non-fraction pieces spanning
  // both rows, and the underlined numerators. Row two holds the denominators, so each one sits
  // under its numerator. With no target equation the table holds only the name cells.
  if ( htmlBuffer == null )
  {
   StringBuilder     b = new StringBuilder();
   FractionEquationIterator it = targetEquation == null ? null : targetEquation.fractionIterator();

   b.append( "<table border=0 cellspacing=0 cellpadding=0>" );
   b.append( "<tr>" );
   b.append( "<td rowspan=2>&nbsp;" );
   b.append( getEquationName() );
   b.append( " =&nbsp;" );

   if ( it != null )
   {
    while ( it.hasNext() )
    {
     String s = it.next();
     // Empty pieces take this branch, so they get a cell only when they are numerators.
     if ( it.isFractionPart() || s.equals( "" ) )
     {
      if ( it.isNumerator() )
      {
       b.append( "<td valign=bottom align=center><u>" );
       b.append( s );
       b.append( "</u>" );
      }
     }
     else
     {
      b.append( "<td rowspan=2 align=right valign=middle>" );
      b.append( s );
      if ( it.isUnit() )
      {
       b.append( "&nbsp;" );
      }
     }
    }

    // The second pass walks the same pieces in the same order and picks out only the denominators.
    it.reset();

    b.append( "<tr>" );

    while ( it.hasNext() )
    {
     String s = it.next();
     if ( it.isDenominator() )
     {
      b.append( "<td valign=top align=center>" );
      b.append( s );
     }
    }
   }

   b.append( "<td rowspan=2>&nbsp;" );
   b.append( "</table>" );

   htmlBuffer = b.toString();
  }

  return htmlBuffer;
 }



 //--------------------------------------------------------------------------

 public
 boolean
 equals( Object obj )
 {
  if ( obj == null )
  {
   return false;
  }

  if ( ! ( obj instanceof UserEquation ) )
  {
   return false;
  }

  UserEquation equation = ( UserEquation )obj;

  // Compares owners with null on either side handled: two null owners count as equal.
  boolean ownerChecks = equation.getUser() == null ? 
          this.getUser() == null : equation.getUser().equals(this.getUser());

  boolean nameChecks   = equation.getEquationName().equals( this.getEquationName() );
  boolean exprChecks   = equation.getAsString().equals( this.getAsString() );

  return ownerChecks && nameChecks && exprChecks;
 }


 //--------------------------------------------------------------------------

 public
 String
 getAs2DEditorLine()
 {
   // Builds the indicator, then the name and the text inside braces, then the owner's display name
   // in brackets, then a newline.
   return EQUATION_INDICATOR + "{" + getEquationName() + getAsString() + "}"
      + " [" + getUser().getDisplayableName() + "]" + '\n';
 }

 /**
  * Hash code comes from owner, name and text, as equals does.
  */
 @Override
 public int hashCode() {
     return Objects.hash(getUser(), getEquationName(), getAsString());
 }
 
}
