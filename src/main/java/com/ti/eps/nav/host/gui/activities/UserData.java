package com.ti.eps.nav.host.gui.activities;

import com.ti.education.nspirejdk.activity.model.IParticipant;
import com.ti.eps.nav.host.gui.selection.Selection;
import com.ti.eps.nav.host.gui.selection.SelectionManager;
import com.ti.eps.nav.host.gui.selection.UserDataSelection;

import java.awt.Color;
import java.util.Calendar;

/**
 * User Data.  Contains the methods and operations common to data associated with a user.
 * 
 * User data supports setting of the participant/user, color, line weight and selection.
 *
 */
abstract public class UserData extends AbstractData
{
    private Color lineColor = Color.white;
    private IParticipant user;
    private float lineWeight = 2.0f; // Line width
    private boolean isCurrent = true;
    private long modificationTime;
    private boolean isValid = true;

    private boolean bCorrect = false;
    
    public void setCorrect(boolean correct)
    {
        bCorrect = correct;
    }

    public boolean isCorrect()
    {
        return bCorrect;
    }


    public UserData(IParticipant participant)
    {
        // Sets the user without firing a change, then stamps the time.
        setUser(participant);
        dataUpdated();
    }

    protected void dataUpdated()
    {
        // Despite the getter's name, this stamps the time of the last update and is refreshed on
        // every dataUpdated call.
        modificationTime = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Returns the time in milliseconds at which this data was last updated.
     *
     * @return long modification time
     */
    public long getCreationTime()
    {
        return modificationTime;
    }

    /**
     * Returns a boolean indicating whether this data is valid.
     *
     * @return boolean
     */
    public boolean isValid()
    {
        return isValid;
    }

    /**
     * Returns a boolean indicating whether this user data is showing and valid.
     *
     * @return boolean
     */
    @Override
    public boolean isShowing()
    {
        // Invalid data is hidden even when the superclass would show it.
        return super.isShowing() && isValid();
    }

    /**
     * Returns a boolean indicating whether this user data is currently
     * selected.
     *
     * @param selectionMgr SelectionManager that controls the current selection for this application
     * @return boolean
     */
    public boolean isSelected(SelectionManager selectionMgr)
    {
        boolean result = false;
        Selection sel = selectionMgr.getSelection();
        if (sel instanceof UserDataSelection)
        {
            UserDataSelection userDataSelection = (UserDataSelection) sel;
            // Only a UserDataSelection can contain user data; any other selection gives false.
            result = userDataSelection.contains(this);
        }
        return result;
    }


    /**
     * Returns a boolean indicating whether this user data is showing or
     * selected.
     *
     * @param selectionMgr SelectionManager that controls the current selection for this application
     * @return boolean
     */
    public boolean isShowingOrSelected(SelectionManager selectionMgr)
    {
        return isShowing() || isSelected(selectionMgr);
    }

    /**
     * Determines whether this user data is current or has been removed.
     * 
     * @return boolean isCurrent
     */
    public boolean isCurrent()
    {
        return isCurrent;
    }

    /**
     * Sets whether this user data is current or has been removed.
     * 
     * @param current  new current flag for this user data
     */
    public void setCurrent(boolean current)
    {
        isCurrent = current;
    }

    /**
     * <p>Sets the user that contributed this data.</p>
     * 
     * @param user User associated with this data
     */
    protected void setUser(IParticipant user)
    {
        this.user = user;
    }

    public IParticipant getUser()
    {
        return user;
    }

    /**
     * Gets the color of this user data.
     *
     * @return Color of user data
     */
    public Color getColor()
    {
        return lineColor;
    }

    /**
     * Sets the color of this user data.
     *
     * @param color  New color for user data
     */
    public void setColor(Color color)
    {
        lineColor = color;
        // Each set fires a change event even when the value is the same.
        notifyChange(ActivityDataEvent.ATTRIBUTE_CHANGE);
    }

    /**
     * Gets the line width of this user data.
     *
     * @return float width
     */
    public float getLineWeight()
    {
        return lineWeight;
    }

    /**
     * Sets the line weight (width) for this user data.
     *
     * @param lineWeight Line thickness
     */
    public void setLineWeight(float lineWeight)
    {
        this.lineWeight = lineWeight;
        notifyChange(ActivityDataEvent.ATTRIBUTE_CHANGE);
    }

}
