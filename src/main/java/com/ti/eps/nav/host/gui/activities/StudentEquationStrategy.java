/*
 * Merges and orders a student's equations. Two current equations merge when their user and name
 * match, and an update means the very same instance. New equations go into the shared list in name
 * order, with the "Y_0_" equation sorted after all others. Insertion locks the list and places
 * each equation after every entry that compares lower or equal, so equations with the same name
 * keep their arrival order.
 */
package com.ti.eps.nav.host.gui.activities;

import java.util.List;

/**
 * StudentEquationStrategy is responsible for handling the update events of an equation instance for
 * the student participant.
 *
 */
class StudentEquationStrategy extends EquationStrategy
{
    private final static String Y_0_EQUATION_LABEL = "Y_0_";

    @Override
    public boolean canMerge(UserEquation oldEquation, UserEquation newEquation)
    {
        if (oldEquation.isCurrent() && newEquation.isCurrent())
        {
            // Null users match only each other, and equals is called only on a non-null old user.
            boolean isUserEquals = oldEquation.getUser() == null ? newEquation.getUser() == null : oldEquation.getUser().equals(newEquation.getUser());
            boolean isEquationNameEquals = oldEquation.getEquationName().equals(newEquation.getEquationName());
            return isUserEquals && isEquationNameEquals;
        }
        return false;
    }

    @Override
    protected boolean isEquationUpdate(UserEquation a, UserEquation b)
    {
        if (a.isCurrent() && b.isCurrent())
        {
            // Identity, not equals: only the same object counts as an update.
            return a == b;
        }
        return false;
    }

    @Override
    public void addEquation(GraphSpace graphSpace, List equations, UserEquation equation)
    {
        graphSpace.getActivityData();

        synchronized (equations)
        {
            // Insert after all equations that sort before or equal to the new one
            int insertionIndex = 0;
            for (; insertionIndex < equations.size(); insertionIndex++)
            {
                int comparison = compare(equations.get(insertionIndex), equation);
                // Stops at the first entry that sorts after the new one; for example, with
                // "A","B","B","C" and a new "B", the index ends at 3.
                boolean hasEquationPassedInsertionIndex = comparison > 0;
                if (hasEquationPassedInsertionIndex)
                {
                    break;
                }
            }

            equations.add(insertionIndex, equation);
        }
    }

    @Override
    public boolean equals(Object object)
    {
        return super.equals(object);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    public int compare(Object o1, Object o2)
    {
        String o1Name = ((UserEquation) o1).getEquationName();
        String o2Name = ((UserEquation) o2).getEquationName();

        // compare("Y_0_", "A") returns 1, so Y_0_ sorts last. Other names use case-sensitive
        // String.compareTo, so "Z" comes before "a".
        if (o1Name.equals(Y_0_EQUATION_LABEL))
        {
            if (o2Name.equals(Y_0_EQUATION_LABEL))
            {
                return 0;
            }
            else
            {
                return 1;
            }
        }
        else if (o2Name.equals(Y_0_EQUATION_LABEL))
        {
            return -1;
        }
        else
        {
            return o1Name.compareTo(o2Name);
        }
    }
}
