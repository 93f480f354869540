package com.ti.eps.nav.host.gui.activities;

import java.util.List;

/**
 * A strategy used by the teacher to make updates to the equation instance.
 *
 */
class TeacherEquationStrategy extends EquationStrategy
{
    @Override
    public boolean canMerge(UserEquation oldEquation, UserEquation newEquation)
    {
        // Merging needs same user (both may be null), same text and same name, all while both are
        // current.
        return isEquationUpdate(oldEquation, newEquation);
    }
    
    @Override
    protected boolean isEquationUpdate(UserEquation a, UserEquation b)
    {
        if (a.isCurrent() && b.isCurrent())
        {
            String textA = a.getAsString();
            String textB = b.getAsString();

            String nameA = a.getEquationName();
            String nameB = b.getEquationName();

            return (a.getUser() == null ? b.getUser() == null : a.getUser().equals(b.getUser())) && textA.equals(textB) && nameA.equals(nameB);
        }
        return false;
    }

    public void addEquation(List equations, UserEquation equation)
    {
        synchronized (equations)
        {
            // Newest first; this form holds the list lock, unlike the override below.
            equations.add(0, equation);
        }
    }

    @Override
    public void addEquation(GraphSpace graphSpace, List equations, UserEquation equation)
    {
        equations.add(0, equation);
    }
}
