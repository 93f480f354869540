package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.calc.math.MathNumber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * The ListConfiguration class is an activity configuration class.  It owns and controls
 * configuration information for the List activity.
 * </p>
 */
public class ListConfiguration extends Configuration
{
    private static final Logger LOG = Logger.getLogger(ListConfiguration.class.getName());
    /* Maximum number of seed data values */
    private static final int MAX_SEED_DATA_SIZE = 999;
    /* Seeding from device */
    private static final int SEEDING_FROM_DEVICE = 0;
    /* Blank seeding */
    private static final int SEEDING_FROM_BLANKS = 1;
    /* Seeding from host */
    private static final int SEEDING_FROM_HOST = 2;
    /* Default names for lists */
	private final String[] defaultListNames = {"L1", "L2", "L3", "L4", "L5", "L6"};
    /* Default names for the first list */
	private final String[] defaultList1Names = defaultListNames;
    /* Default names for the second list */
	private final String[] defaultList2Names = defaultListNames;
    /* Default names for the third list */
	private final String[] defaultList3Names = defaultListNames;
    /* Default names for the fourth list */
	private final String[] defaultList4Names = defaultListNames;
    /* Minimum number of lists per student */
	private static final int MIN_LISTS_PER_STUDENT = 1;
    /* Maximum number of lists per student */
	private static final int MAX_LISTS_PER_STUDENT = 4;
    /* Version of activity configuration */
	private String version = "1.0";
    /* True if adding to the data set */
	private boolean isAddingToDataSet;
    /* True if the sequence plot is turned on */
	private boolean isSequencePlotOn;
    /* Tuple group of the list data set */
	private TupleGroup listGroup;
    /* Tuple group for collecting information */
	private TupleGroup collectGroup;
    /* Number of lists per student */
    private int numListsPerStudent;
    /* Manual submission of lists */
    private boolean isManualSubmission;
    /* Allow student to resubmit lists */
    private boolean isResubmitLists;
    /* Type of seeding */
    private int seedingType;
    /* Data used to seed list */
    private List[] seedData;
	/**
     * Plot Data Set Map maintains a Map storing plot
     * configurations relevant to each list.
     */
	private Map plotDataSetMap = new HashMap();
    /* Name of first list */
	private String list1Name;
    /* Name of second list */
	private String list2Name;
    /* Name of third list */
	private String list3Name;
    /* Name of fourth list */
	private String list4Name;
    /* Minimum X for plot */
    private double minX;
    /* Maximum X for plot */
    private double maxX;
    /* Minimum Y for plot */
    private double minY;
    /* Maximum Y for plot */
    private double maxY;

    /**
     * List configuration constructor.
     */
    public ListConfiguration()
    {
        // Delegates with no owning activity configuration, so callers of this form must not rely
        // on getActivityConfiguration() until one is supplied.
        this(null);
    }

    /**
     * List configuration constructor given an activity configuration.
     *
     * @param activityConfiguration Activity configuration that owns list configuration
     */
    public ListConfiguration(ActivityConfiguration activityConfiguration)
    {
        super(activityConfiguration);
    }

	/**
	 * Gets the version of activity configuration.
	 *
	 * @return Version string
	 */
	public String getVersion()
    {
		return version;
	}

	/**
	 * Sets the version of activity configuration.
     *
	 * @param version  New version string
     */
	public void setVersion(String version)
    {
		this.version = version;
	}

    /**
     * List activity has been started.
     */
    @Override
    public void startActivity()
    {
        ActivityData activityData = getActivityConfiguration().getActivityData();

        TupleGroup collectGroup = getCollectListGroup();
        if (collectGroup == null)
        {
        	// With no collect group available, the first two default names are looked up as a data
        	// set group and the configuration switches into adding-to-data-set mode, so later
        	// calls to getCollectListGroup return this same group.
        	collectGroup = activityData.getCollectTupleGroup(new TupleGroup(new String[]{defaultListNames[0], defaultListNames[1]}), true );

            setDataSetListGroup(collectGroup);
            setAddingToDataSet(true);
        }

        // Plot the collect group unless it is a container for individual lists
        if (!collectGroup.isContainerForIndividualLists())
        {
        	// The group is read again through getCollectListGroup rather than the local, so in
        	// adding mode this is the data set group that was just stored.
        	activityData.getPlotConfiguration().setActiveTupleGroup(getCollectListGroup());
        }

        // Runs last because host seeding reads the collect group settled above; it can throw
        // LargeListWarningException after the seed data has already been stored.
        initializeSettings();
    }

    /**
     * Initializes window settings and student seeding.
     */
    private void initializeSettings()
    {
        initializeSettings(true);
    }

    /**
     * Initializes window settings and student seeding.
     *
     * @param create true if new lists should be created
     */
    void initializeSettings(boolean create)
    {
        // Window bounds are copied from the window settings, so each setter fires a change event
        // only when its value actually differs.
        WindowSettings windowSettings = getActivityConfiguration().getActivityData().getActivityConfiguration().getWindowSettings();

        // Set initial window values
        setMinX(windowSettings.getXMin());
        setMaxX(windowSettings.getXMax());
        setMinY(windowSettings.getYMin());
        setMaxY(windowSettings.getYMax());

        // Set initial seed data
        if (getSeedingType() == SEEDING_FROM_HOST && getCollectListGroup() != null)
        {
            // Seed lists hold MathNumber values, one list per coordinate of the collect group, in
            // coordinate order.
            List[] seedData = getListSeedData(getCollectListGroup(), create);
            boolean truncateWarning = false;

            if (seedData != null)
            {
                // Warn if one or more lists are too large
                for (int i = 0; i < seedData.length; i++)
                {
                    // Lists longer than MAX_SEED_DATA_SIZE keep only their first 999 values; for
                    // example 1200 values become 999, and the warning is raised afterwards.
                    if (seedData[i].size() > MAX_SEED_DATA_SIZE)
                    {
                        // The list is copied first so the truncated view never shares storage with
                        // the list returned by the activity data.
                        seedData[i] = new ArrayList(seedData[i]).subList(0, MAX_SEED_DATA_SIZE);
                        truncateWarning = true;
                    }
                }

                setSeedData(seedData);

                // Display the truncation warning
                if (truncateWarning)
                {
                    // Thrown only after setSeedData, so the truncated seeds stay in effect even
                    // though the caller sees a warning exception.
                    throw new LargeListWarningException();
                }
            }
        }
        else
        {
            // Any seeding mode other than host, or a missing collect group, clears the seed data;
            // this always fires a change event because null is always treated as a change.
            setSeedData(null);
        }
    }

    /**
     * Gets list seed data given a tuple group which is either a group of list names in data set
     * seeding or a group of individual lists.  For a group of list names, NaN values are skipped.
     *
     * @param listGroup  Group of lists
     * @param create  True if the list should be created
     * @return list[] containing seeds as MathNumber objects
     */
    private List[] getListSeedData(TupleGroup listGroup, boolean create)
    {
        List[] result;

        if (listGroup != null)
        {
            // One result list per coordinate; when listGroup is null an empty array is returned
            // instead of null.
            result = new List[listGroup.getCoords().length];

            // Question: Is list group an individual list or list of lists (for data set seeding)?
            if (listGroup.isContainerForIndividualLists())
            {
                for (int i = 0; i < listGroup.getCoords().length; i++)
                {
                    String listCoord = listGroup.getCoords()[i];
                    TupleGroup individualListGroup = new TupleGroup(new String[]{listCoord});
                    // Each coordinate is resolved to its own collect tuple group, so values come
                    // from that list alone and NaN values are kept.
                    individualListGroup = getActivityData().getCollectTupleGroup(individualListGroup, true);
                    result[i] = new ArrayList();
                    List tuples = getActivityData().getUserTuples(individualListGroup, create);
                    if (tuples != null)
                    {
                        result[i].addAll(tuples);
                    }

                    // Replace each tuple by its value for this list
                    for (int j = 0; j < result[i].size(); j++)
                    {
                        // Tuples are replaced in place by the value for coordinate i, so
                        // afterwards the list holds MathNumber objects, not tuples.
                        MathNumber value = ((UserTuple) result[i].get(j)).getValue(listGroup.getCoords()[i]);
                        result[i].set(j, value);
                    }
                }
            }
            else
            {
                // Initialize the result
                for (int k = 0; k < listGroup.getCoords().length; k++)
                {
                    result[k] = new ArrayList();
                }

                // Collect user tuples by group and remove NaNs
                List userTuples = getActivityData().getUserTuples(listGroup, create);
                if (userTuples != null)
                {
                    for (int i = 0; i < userTuples.size(); i++)
                    {
                        for (int j = 0; j < listGroup.getCoords().length; j++)
                        {
                            MathNumber value = ((UserTuple) userTuples.get(i)).getValue(listGroup.getCoords()[j]);
                            if (!value.isNaN())
                            {
                                result[j].add(value);
                            }
                        }
                    }
                }
            }
        }
        else
        {
            result = new List[0];
        }

        return result;
    }

	/**
	 * Sets configuration to its default settings.
     */
	@Override
	public void setToDefault()
    {
    	// Adding mode is switched off before the group is cleared, so getCollectListGroup falls
    	// back to building a group from the list names.
    	setAddingToDataSet(false);
    	setDataSetListGroup(null);
        // Two lists lies within the allowed range of 1 to 4; a value outside it would throw.
        setNumListsPerStudent(2);
        setSequencePlotOn(true);
        setResubmitLists(false);
        setManualSubmission(false);
        setSeedingType(SEEDING_FROM_BLANKS);
        setSeedData(null);
        // All users get same initial list names
        setList1Name("L1");
        setList2Name("L2");
        setList3Name("L3");
        setList4Name("L4");
        setMinX(-10);
        setMaxX(10);
        setMinY(-10);
        setMaxY(10);

        // The null check keeps reset working even if the map field has been cleared.
        if (plotDataSetMap == null)
		{
			plotDataSetMap = new HashMap();
		}

		plotDataSetMap.clear();
	}

    /**
	 * Gets an array of keys from list activity plot data set map
     * representing a TupleGroup.
     *
	 * @return TupleGroup[] array of tuple groups
     */
	public TupleGroup[] getPlotTupleGroups()
    {
		// The key order follows HashMap iteration order and is not stable.
		Object[] tupleObjects = plotDataSetMap.keySet().toArray();
		TupleGroup[] tupleGroups = new TupleGroup[tupleObjects.length];

		// Copy array of TupleGroup object to correct array type
		System.arraycopy(tupleObjects, 0, tupleGroups, 0, tupleObjects.length);

		return tupleGroups;
	}

    /**
	 * Associates a list of PlotOptions with a given TupleGroup in plot data set map.
     * <p />
     * If key is currently in map then that mapping is updated with 'plotOptions'.
     *
     * @param tupleGroup  Tuple group object
     * @param plotOptions  Array of plot options for given lists
     */
	public void setPlots(TupleGroup tupleGroup, PlotOption[] plotOptions)
    {
		// Keys are TupleGroup objects, so lookup depends on TupleGroup equality; an existing entry
		// is replaced and an event always fires.
		plotDataSetMap.put(tupleGroup,plotOptions);
		fireActivityConfigurationChanged();
	}

    /**
	 * Gets list of plot options given a specific tuple group.
     *
     * @param tupleGroup  Tuple group of interest
	 */
	public PlotOption[] getPlots(TupleGroup tupleGroup)
    {
		// Returns null when no options were ever set for the group.
		return (PlotOption[]) plotDataSetMap.get(tupleGroup);
	}

    /**
     * Sets whether or not we are adding to the data set.
     *
     * @param isAdding  True if adding to the data set
     */
    public void setAddingToDataSet(boolean isAdding)
    {
        if (isAdding != isAddingToDataSet)
        {
            isAddingToDataSet = isAdding;
            fireActivityConfigurationChanged(ActivityConfigurationEvent.EventType.DEVICE_INFORMATION_CHANGE);
        }
    }

    /**
     * Gets whether or not we are adding to the data set.
     *
     * @return isAdding  True if adding to the data set
     */
    public boolean isAddingToDataSet()
    {
        return isAddingToDataSet;
    }

    /**
     * Gets whether a plot is turned on: the sequence plot when not adding to the data set,
     * otherwise any plot options for the data set list group.
     *
     * @return  true if a plot is turned on
     */
    public boolean isPlotOn()
    {
        PlotOption[] plotOptions = getPlots(getDataSetListGroup());
        // In adding mode the sequence plot flag is ignored; the answer depends only on whether at
        // least one plot option exists for the data set group.
        return (!isAddingToDataSet() && isSequencePlotOn()) || (isAddingToDataSet() && (plotOptions != null && plotOptions.length > 0));
    }

    /**
     * Gets whether the sequence plot is turned on.
     *
     * @return  true if the sequence plot is turned on
     */
    public boolean isSequencePlotOn()
    {
        return isSequencePlotOn;
    }

    /**
     * Sets a flag indicating if the sequence plot is turned on.
     *
     * @param isSequencePlotOn  true if the sequence plot is turned on
     */
    public void setSequencePlotOn(boolean isSequencePlotOn)
    {
        if (isSequencePlotOn != this.isSequencePlotOn)
        {
            this.isSequencePlotOn = isSequencePlotOn;
            fireActivityConfigurationChanged();
        }
    }

    /**
     * Sets the number of lists per student.
     *
     * @param numListsPerStudent  Number of lists per student
     */
    public void setNumListsPerStudent(int numListsPerStudent)
    {
        if (numListsPerStudent != this.numListsPerStudent)
        {
            // Range is checked only when the value changes, so setting the current value again
            // never throws.
            if (numListsPerStudent < getMinNumListsPerStudent())
            {
                throw new IllegalArgumentException();
            }
            else if (numListsPerStudent > getMaxNumListsPerStudent())
            {
                throw new IllegalArgumentException();
            }
            // The cached collect group is dropped because its coordinate count depends on the
            // number of lists.
            collectGroup = null;
            this.numListsPerStudent = numListsPerStudent;
            fireActivityConfigurationChanged(ActivityConfigurationEvent.EventType.DEVICE_INFORMATION_CHANGE);
        }
    }

    /**
     * Gets the number of lists per student.
     *
     * @return int number of lists per student
     */
    public int getNumListsPerStudent()
    {
        return numListsPerStudent;
    }

    /**
     * Gets the minimum number of lists per student.  For lists, this is 1.
     *
     * @return int minimum number of lists per student
     */
    public int getMinNumListsPerStudent()
    {
        return MIN_LISTS_PER_STUDENT;
    }

    /**
     * Gets the maximum number of lists per student.  For lists, this is 4.
     *
     * @return int maximum number of lists per student
     */
    public int getMaxNumListsPerStudent()
    {
        return MAX_LISTS_PER_STUDENT;
    }

    /**
     * Sets whether manual submission of lists is forced.
     *
     * @param manualSubmission  True if manual submission of lists is forced
     */
    public void setManualSubmission(boolean manualSubmission)
    {
        if (manualSubmission != this.isManualSubmission)
        {
            this.isManualSubmission = manualSubmission;
            fireActivityConfigurationChanged(ActivityConfigurationEvent.EventType.DEVICE_INFORMATION_CHANGE);
        }
    }

    /**
     * Gets whether manual submission of lists is forced.
     *
     * @return boolean True if manual submission is forced
     */
    public boolean isManualSubmission()
    {
        return isManualSubmission;
    }

    /**
     * Sets whether students are allowed to resubmit a list.
     *
     * @param resubmitLists  True if students are allowed to resubmit lists
     */
    public void setResubmitLists(boolean resubmitLists)
    {
        if (resubmitLists != this.isResubmitLists)
        {
            this.isResubmitLists = resubmitLists;
            fireActivityConfigurationChanged(ActivityConfigurationEvent.EventType.DEVICE_INFORMATION_CHANGE);
        }
    }

    /**
     * Gets whether students are allowed to resubmit a list.
     *
     * @return  True if students are allowed to resubmit lists
     */
    public boolean isResubmitLists()
    {
        return isResubmitLists;
    }

    /**
     * Gets the type of seeding.
     *
     * @return  Type of seeding
     */
    public int getSeedingType()
    {
        return seedingType;
    }

    /**
     * Sets the type of seeding.
     *
     * @param seedingType  Type of seeding
     */
    public void setSeedingType(int seedingType)
    {
        if (seedingType != this.seedingType)
        {
            // Only the three SEEDING_ constants are accepted; the check is skipped when the value
            // is unchanged.
            if (seedingType != SEEDING_FROM_DEVICE && seedingType != SEEDING_FROM_BLANKS && seedingType != SEEDING_FROM_HOST)
            {
                throw new IllegalArgumentException();
            }
            this.seedingType = seedingType;
            fireActivityConfigurationChanged(ActivityConfigurationEvent.EventType.DEVICE_INFORMATION_CHANGE);
        }
    }

    /**
     * Sets the seed data.
     *
     * @param seedData New seed data
     */
    private void setSeedData(List[] seedData)
    {
        // Identity comparison: a new array always counts as a change, even with equal contents,
        // and so does null.
        if (seedData == null || seedData != this.seedData)
        {
            this.seedData = seedData;
            fireActivityConfigurationChanged(ActivityConfigurationEvent.EventType.DEVICE_INFORMATION_CHANGE);
        }
    }

    /**
     * Gets the seed data.
     *
     * @return List[] seed data
     */
    public List[] getSeedData()
    {
        return seedData;
    }

    /**
     * Gets the seed data as a string array.
     *
     * @return String[] seed data
     */
    public String[] getSeedDataString()
    {
        String[] result;

        List[] seedData = getSeedData();
        if (seedData == null)
        {
            result = null;
        }
        else
        {
            result = new String[seedData.length];

            for (int i = 0; i < seedData.length; i++)
            {
                StringBuffer buffer = new StringBuffer();
                for (int j = 0; j < seedData[i].size(); j++)
                {
                    if (j > 0)
                    {
                        buffer.append(' ');
                    }
                    // Doubles from setSeedDataString and MathNumbers from host seeding alike
                    buffer.append(((Number) seedData[i].get(j)).doubleValue());
                }
                result[i] = buffer.toString();
            }
        }
        
        return result;
    }

    /**
     * Sets the seed data.
     *
     * @param seedData Student seed data
     */
    public void setSeedDataString(String[] seedData)
    {
        try
        {
            // A null argument throws NullPointerException, which is not caught below.
            List[] seedListData = new List[seedData.length];

            for (int i = 0; i < seedData.length; i++)
            {
                // Values are separated by single spaces; an empty string yields one empty token,
                // which fails to parse.
                String[] values = seedData[i].split(" ");
                seedListData[i] = new ArrayList();
                for (int j = 0; j < values.length; j++)
                {
                    seedListData[i].add(new Double(values[j]));
                }
            }

            setSeedData(seedListData);
        }
        catch (NumberFormatException e)
        {
            // On a parse failure the previous seed data is left unchanged, and the caller is told.
            LOG.log(Level.SEVERE, e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Gets a valid set of seeds given the seeding mode and seed data.
     *
     * @return List[] seed data or null if data can't be used yet
     */
    public List[] getValidSeedData()
    {
        switch (getSeedingType())
        {
            case SEEDING_FROM_DEVICE:
                // Device seeding needs no host data, so the result is an empty array rather than
                // null.
                return new List[0];
            case SEEDING_FROM_BLANKS:
                if (getCollectListGroup() == null)
                {
                    // Null means the list names are not yet complete and seeds cannot be sized.
                    return null;
                }
                else
                {
                    List[] seedData = new List[getCollectListGroup().getCoords().length];
                    for (int i = 0; i < seedData.length; i++)
                    {
                        seedData[i] = new ArrayList();
                    }
                    return seedData;
                }
            case SEEDING_FROM_HOST:
                // May be null when no host seeds have been set.
                return this.seedData;
            default:
                throw new RuntimeException("Illegal seeding type");
        }
    }

    /**
     * Gets tuple group that contains all of the lists being collected from devices.  When adding
     * points, this is list group returned by getDataSetListGroup.
     *
     * @return TupleGroup group of lists being collected
     */
    public TupleGroup getCollectListGroup()
    {
        if (isAddingToDataSet)
        {
            return getDataSetListGroup();
        }
        else
        {
            // The group is built lazily and cached; every setter that changes a list name, the
            // list count or the data set group resets it to null.
            if (collectGroup == null)
            {
                String[] listNames = new String[getNumListsPerStudent()];
                if (listNames.length > 0)
                {
                    listNames[0] = getList1Name();
                    // An empty name makes the whole group unavailable, and nothing is cached, so
                    // the next call tries again; a null name would throw here.
                    if (listNames[0].length() == 0)
                    {
                        return null;
                    }
                }
                if (listNames.length > 1)
                {
                    listNames[1] = getList2Name();
                    if (listNames[1].length() == 0)
                    {
                        return null;
                    }
                }
                if (listNames.length > 2)
                {
                    listNames[2] = getList3Name();
                    if (listNames[2].length() == 0)
                    {
                        return null;
                    }
                }
                if (listNames.length > 3)
                {
                    listNames[3] = getList4Name();
                    if (listNames[3].length() == 0)
                    {
                        return null;
                    }
                }
                // Only names up to getNumListsPerStudent() are used; for example with 2 lists the
                // group is {list1Name, list2Name}.
                collectGroup = new TupleGroup(null, listNames, true);
            }
            return collectGroup;
        }
    }

    /**
	 * Sets the current list group.
	 *
	 * @param listGroup  Tuple group of list data set to collect
	 */
	public void setDataSetListGroup(TupleGroup listGroup)
    {
        // Null always counts as a change, so clearing the group always resets the cache and fires
        // an event.
        if (listGroup == null || !listGroup.equals(this.listGroup))
        {
            collectGroup = null;
            this.listGroup = listGroup;
            fireActivityConfigurationChanged();
        }
    }

	/**
	 * Gets the tuple group of list data set plotted on activity.
     *
     * @return TupleGroup current data set list group
     */
	public TupleGroup getDataSetListGroup()
    {
		return listGroup;
    }

	/**
	 * Gets the name of first list as defined in first list drop down menu.
     *
     * @return String name of first list
     */
	public String getList1Name()
    {
		return list1Name;
	}

	/**
	 * Sets a list name defined by the first list drop down menu.
     *
     * @param list1Name  Name of first list
     */
	public void setList1Name(String list1Name)
    {
        // Any change of name drops the cached collect group so that it is rebuilt with the new
        // name.
        if (list1Name == null || !list1Name.equals(this.list1Name))
        {
            collectGroup = null;
            this.list1Name = list1Name;
            fireActivityConfigurationChanged();
        }
    }

	/**
	 * Gets array of default names used by first list drop down menu.
     *
	 * @return String[] array of default names used by first list drop down
     */
	public String[] getDefaultList1Names()
    {
		// All four getters return the same shared array, so changing one array changes the
		// defaults for every list.
		return defaultList1Names;
    }

	/**
	 * Gets the name of second list as defined in second list drop down menu.
     *
     * @return String name of second list
     */
	public String getList2Name()
    {
		return list2Name;
	}

	/**
	 * Sets a list name defined when using the second list drop down menu.
     *
     * @param list2Name  Name of second list
     */
	public void setList2Name(String list2Name)
    {
        if (list2Name == null || !list2Name.equals(this.list2Name))
        {
            collectGroup = null;
            this.list2Name = list2Name;
            fireActivityConfigurationChanged();
        }
    }

	/**
	 * Gets array of default names used by second list drop down menu.
     *
     * @return String[] array of default names used by second list drop down
     */
	public String[] getDefaultList2Names()
    {
		return defaultList2Names;
    }

	/**
	 * Gets the name of third list as defined in third list drop down menu.
     *
     * @return String name of third list
     */
	public String getList3Name()
    {
		return list3Name;
	}

	/**
	 * Sets a list name defined when using the third list drop down menu.
     *
	 * @param list3Name  New list name
     */
	public void setList3Name(String list3Name)
    {
        if (list3Name == null || !list3Name.equals(this.list3Name))
        {
            collectGroup = null;
            this.list3Name = list3Name;
            fireActivityConfigurationChanged();
        }
    }

	/**
	 * Gets array of default names used by third list drop down menu.
     *
	 * @return String[] array of default names used by third list drop down
     */
	public String[] getDefaultList3Names()
    {
		return defaultList3Names;
    }

	/**
	 * Gets the name of fourth list as defined in fourth list drop down menu.
     *
     * @return String name of fourth list
     */
	public String getList4Name()
    {
		return list4Name;
	}

	/**
	 * Sets a list name defined when using the fourth list drop down menu.
     *
	 * @param list4Name  New list name
     */
	public void setList4Name(String list4Name)
    {
        if (list4Name == null || !list4Name.equals(this.list4Name))
        {
            collectGroup = null;
            this.list4Name = list4Name;
            fireActivityConfigurationChanged();
        }
    }

	/**
	 * Gets array of default names used by fourth list drop down menu.
     *
     * @return String[] array of default names used by fourth list drop down
     */
	public String[] getDefaultList4Names()
    {
		return defaultList4Names;
    }

	/**
	 * Gets the maximum number of elements in a list.
	 *
	 * @return Max number of elements.
	 */
	public int getMaxNumEltsInLists()
    {
		return 100;
	}

    /**
     * Sets the minimum graph window x-axis value for plot.
     *
     * @param minX  Minimum x value
     */
    public void setMinX(double minX)
    {
        if (minX != this.minX)
        {
            this.minX = minX;
	        fireActivityConfigurationChanged();
        }
    }

    /**
     * Gets the minimum graph window x-axis value for plot.
     *
     * @return double minimum x value
     */
    public double getMinX()
    {
        return minX;
    }

    /**
     * Sets the maximum graph window x-axis value for plot.
     *
     * @param maxX  Maximum x value
     */
    public void setMaxX(double maxX)
    {
        if (maxX != this.maxX)
        {
            this.maxX = maxX;
	        fireActivityConfigurationChanged();
        }
    }

    /**
     * Gets the maximum graph window x-axis value for plot.
     *
     * @return double maximum x value
     */
    public double getMaxX()
    {
        return maxX;
    }

    /**
     * Sets the minimum graph window y-axis value for plot.
     *
     * @param minY  Minimum y value
     */
    public void setMinY(double minY)
    {
        if (minY != this.minY)
        {
            this.minY = minY;
	        fireActivityConfigurationChanged();
        }
    }

    /**
     * Gets the minimum graph window y-axis value for plot.
     *
     * @return double minimum y value
     */
    public double getMinY()
    {
        return minY;
    }

    /**
     * Sets the maximum graph window y-axis value for plot.
     *
     * @param maxY  Maximum y value
     */
    public void setMaxY(double maxY)
    {
        if (maxY != this.maxY)
        {
            this.maxY = maxY;
	        fireActivityConfigurationChanged();
        }
    }

    /**
     * Gets the maximum graph window y-axis value for plot.
     * 
     * @return double maximum y value
     */
    public double getMaxY()
    {
        return maxY;
    }


    // --- Activity Configuration Exceptions ---

    static class LargeListWarningException extends ActivityConfiguration.StartActivityConfigurationException
    {

    }

}
