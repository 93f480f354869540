package com.ti.eps.nav.host.gui.activities;

import java.util.List;
import java.util.logging.Logger;

/**
 * TupleStrategy defines a strategy used to handle User Tuple instance updates.
 */
class TupleStrategy implements UserTupleStrategy
{
    private static final Logger log = Logger.getLogger(TupleStrategy.class.getName());

    @Override
    public void addUserTuple(ActivityData activityData, UserTuple userTuple)
    {
        // The list is created if it is missing, so it is never null here.
        List userTuples = activityData.getUserTuples(userTuple.getTupleGroup(), true);

        activityData.getActivityConfiguration().getListConfiguration();
        synchronized (userTuples)
        {
            // When the user asked to clear, the loop runs backwards so removals do not shift the
            // indices still to be visited.
            if (activityData.isUserRequestingClearDropPoints(userTuple.getUser(), true))
            {
                // Remove the current drop points of this user
                for (int i = userTuples.size() - 1; i >= 0; i--)
                {
                    UserTuple existingUserTuple = (UserTuple) userTuples.get(i);
                    if (existingUserTuple.isCurrent() && existingUserTuple.getUser().equals(userTuple.getUser()))
                    {
                        userTuples.remove(i);
                    }
                }
            }

            // Add to the end of the list
            userTuples.add(userTuples.size(), userTuple);
        }
    }
}
