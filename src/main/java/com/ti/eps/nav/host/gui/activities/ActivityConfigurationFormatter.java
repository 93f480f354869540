/*
 * Builds the byte layouts that configure a calculator activity (equation, cursor, list, form and
 * numberline), converting window values, labels and list names through the device's math converter
 * and its token and font string encoders. Incoming participant data takes the opposite path:
 * receiveFormPage and the byte-based receiveListData turn raw reals into value lists, and the
 * list-based receiveListData gathers them per participant in personToListDataMap. Once every
 * coordinate of a TupleGroup has arrived, it builds the tuples and clears that participant's
 * entry. getCursorData and getEquationSeedData produce DeviceFile objects to send back to a
 * device. The receive methods are static synchronized, so they share one class-wide lock.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.education.nspirejdk.activity.model.IParticipant;
import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDataType;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.dbus.DBUSDeviceHandler;
import com.ti.eps.calc.dbus.DBUSDeviceRegistry;
import com.ti.eps.calc.dbus.DeviceFile;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathConverter;
import com.ti.eps.calc.math.equation.EquationHandler;
import com.ti.eps.nav.host.gui.activities.numberline.NumberlineConfiguration;
import com.ti.eps.nav.host.gui.activities.numberline.NumberlineEquation;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ActivityConfigurationFormatter {
  private static final Logger log = Logger.getLogger(ActivityConfigurationFormatter.class.getName());
  private static final byte CURSOR_CONFIG_VERSION = 0;
  private static final byte LIST_CONFIG_VERSION = 1;
  private static final byte EQUATION_CONFIG_VERSION = 0;
  /**
   * Width in bytes of one device real. Received buffers are read in steps of this size, and the
   * fixed layouts below add up exactly only when each converted real fills this many bytes.
   */
  private static final int REAL_SIZE = 9;
  private static final String CURSOR_DATA_NAME = "Curclass";
  private final static byte EQUATION_ACTIVITY = 1;// 0x01;
  private final static byte EQUATION_OPT_FLG_1_ADDR = 10;// 0x0a;
  private final static byte EQUATION_OPT_FLG_2_ADDR = 11;// 0x0b;
  private final static byte EQUATION_XMIN_ADDR = 12;// 0x0c;
  private final static byte EQUATION_XMAX_ADDR = 21;// 0x15;
  private final static byte EQUATION_YMIN_ADDR = 30;// 0x1e;
  private final static byte EQUATION_YMAX_ADDR = 39;// 0x27;
  private final static byte EQUATION_XLABEL_ADDR = 48;// 0x30;
  private final static byte EQUATION_XLABEL_LEN = 6;// 0x06;
  private final static byte EQUATION_YLABEL_ADDR = 54;// 0x36;
  private final static byte EQUATION_YLABEL_LEN = 6;// 0x06;
  private final static byte EQUATION_NUM_EQN_ADDR = 60;// 0x3c;

  private final static byte EQUATION_START_OVER = 2;// 0x02;
  private final static byte EQUATION_RESUBMIT_ON = 4;// 0x04;
  private final static byte EQUATION_RESUBMIT_OFF = 0;// 0x00;
  private final static byte EQUATION_PREVIEW_ON = 0;// 0x00;
  private final static byte EQUATION_PREVIEW_OFF = 8;// 0x08;
  private final static byte EQUATION_REENTRY_OFF = 0;// 0x00;
  private final static byte EQUATION_REENTRY_ON = 1;// 0x01;
  private final static byte EQUATION_GRID_ON = 4;// 0x04;
  private final static byte EQUATION_GRID_OFF = 0;// 0x00;
  private final static byte EQUATION_AXIS_ON = 0;// 0x00;
  private final static byte EQUATION_AXIS_OFF = 32;// 0x20;

  /* CURSOR CONSTANTS */
  private final static byte CURSOR_ACTIVITY = 4;// 0x04;
  private final static byte CURSOR_OPT_FLG_1_ADDR = 10;// 0x0a;
  private final static byte CURSOR_OPT_FLG_2_ADDR = 11;// 0x0b;
  private final static byte CURSOR_XMIN_ADDR = 12;// 0x0c;
  private final static byte CURSOR_XMAX_ADDR = 21;// 0x15;
  private final static byte CURSOR_YMIN_ADDR = 30;// 0x1e;
  private final static byte CURSOR_YMAX_ADDR = 39;// 0x27;
  private final static byte CURSOR_XLABEL_ADDR = 48;// 0x30;
  private final static byte CURSOR_XLABEL_LEN = 6;// 0x06;
  private final static byte CURSOR_YLABEL_ADDR = 54;// 0x36;
  private final static byte CURSOR_YLABEL_LEN = 6;// 0x06;
  private final static byte CURSOR_NUM_DROPS_ADDR = 60;
  private final static byte CURSOR_STEP_SIZE_ADDR = 61;
  private final static byte CURSOR_XLIST_NAME_ADDR = 71;
  private final static byte CURSOR_XLIST_NAME_LEN = 6;
  private final static byte CURSOR_YLIST_NAME_ADDR = 78;
  private final static byte CURSOR_YLIST_NAME_LEN = 6;

  private final static byte GROUP_NONE = 0;

  private final static byte CURSOR_SUBMISSION_REAL_TIME = 1;// 0x01;
  private final static byte CURSOR_SUBMISSION_MANUAL = 0;// 0x00;
  private final static byte CURSOR_START_OVER = 2;// 0x02;
  private final static byte CURSOR_DONT_START_OVER = 0;// 0x00;
  private final static byte CURSOR_RESUBMIT_ON = 4;// 0x04;
  private final static byte CURSOR_RESUBMIT_OFF = 0;// 0x00;
  private final static byte CURSOR_CLASS_VIEW_ON = 8;// 0x08;
  private final static byte CURSOR_CLASS_VIEW_OFF = 0;// 0x00;
  private final static byte CURSOR_GRID_ON = 4;// 0x04;
  private final static byte CURSOR_GRID_OFF = 0;// 0x00;
  private final static byte CURSOR_REENTRY_OFF = 0;// 0x00;
  private final static byte CURSOR_REENTRY_ON = 1;// 0x01;
  private final static byte CURSOR_COORDINATES_ON = 0;// 0x00;
  private final static byte CURSOR_COORDINATES_OFF = 16;// 0x10;
  private final static byte CURSOR_AXIS_ON = 0;// 0x00;
  private final static byte CURSOR_AXIS_OFF = 32;// 0x20;

  /* LIST CONSTANTS */
  private final static byte LIST_ACTIVITY = 2;// 0x02
  private final static byte LIST_SUBMISSION_REAL_TIME = 1;// 0x01;
  private final static byte LIST_SUBMISSION_MANUAL = 0;// 0x00;
  private final static byte LIST_RESUBMIT_ON = 4;// 0x04;
  private final static byte LIST_RESUBMIT_OFF = 0;// 0x00
  private final static byte LIST_PREVIEW_ON = 2;// 0x02;
  private final static byte LIST_PLOT_KEY_ON = 0;// 0x00;
  private final static byte LIST_PLOT_KEY_OFF = 8;// 0x08;
  private final static byte LIST_PAIRED_DATA_ON = 16;// 0x10;
  private final static byte LIST_PAIRED_DATA_OFF = 0;// 0x00;
  private final static byte LIST_PREVIEW_OFF = 0;// 0x00;
  private final static byte LIST_REENTRY_OFF = 0;// 0x00;
  private final static byte LIST_REENTRY_ON = 1;// 0x01;
  private final static int LIST_MAX_NUM_LISTS = 4;// 0x04;
  private final static int LIST_NUM_PLOT_PAIRS = 6;// 6
  private final static byte LIST_NO_PLOT_DEFINED = 0;// 0x00
  private final static byte LISTOBJ = 1;// 0x01;
  private final static byte TVARLST = 93;// 0x5d

  /* FORM CONSTANTS */
  private final static byte FORM_ACTIVITY = 6;// 0x06
  private final static byte FORM_SUBMIT_AFTER_EACH_PAGE_ON = 1;// 0x01;
  private final static byte FORM_SUBMIT_AFTER_EACH_PAGE_OFF = 0;// 0x00;
  private final static byte FORM_REENTRY_OFF = 0;// 0x00;
  private final static byte FORM_REENTRY_ON = 1;// 0x01;

  /* LIST VARIABLES */
  private static Map personToCursorDataMap = Collections.synchronizedMap(new HashMap());
  /**
   * Partial rounds keyed by participant. Each value is a HashMap from coordinate name to
   * UserTuple.CoordinateList that holds the lists received so far. An entry is removed once its
   * round completes or initializeListReceive is called.
   */
  private static Map personToListDataMap = Collections.synchronizedMap(new HashMap());
  /**
   * DropPointsComparator is a non-static inner class, so it needs an enclosing instance; a
   * throwaway formatter is built here only to create the shared comparator.
   */
  private static Comparator dropPointsComparator = (new ActivityConfigurationFormatter()).new DropPointsComparator();

  /**
   * Package-private and empty, because the class is used through its static methods; the only
   * instance made here serves the comparator field above.
   */
  ActivityConfigurationFormatter() {
  }

  public static final byte[] getConfigData(ActivityConfiguration config, boolean manualSubmission) {
    return getConfigData(config, config.getActivityType(), manualSubmission);
  }

  /**
   * A formatter supplied by the activity type takes precedence over the built-in layouts. Only
   * when getConfigFormatter returns null does the switch pick a layout, and a type with no case
   * throws RuntimeException.
   */
  static final byte[] getConfigData(ActivityConfiguration config, ActivityType activityType, boolean manualSubmission) {
    ConfigurationFormatter ccf = activityType.getConfigFormatter();
    if (ccf != null)
      return ccf.getConfigData(config, manualSubmission);

    switch (activityType) {
    case EQUATION:
      return getEquationConfigData(config, manualSubmission);
    case CURSOR:
      return getCursorConfigData(config, manualSubmission);
    case LIST:
      return getListConfigData(config, manualSubmission);
    case FORM:
      return getFormConfigData(config, manualSubmission);
    case NUMBERLINE:
      return getNumberlineConfigData(config, manualSubmission);
    default:
      throw new RuntimeException("Unsupported activity type " + activityType);
    }
  }

  /**
   * Lays out a fixed 79-byte block: the app name, an activity code and a version, two flag bytes,
   * six reals, two labels and a count byte.
   */
  static final byte[] getEquationConfigData(ActivityConfiguration config, boolean manualSubmission) {
    DBUSDeviceCode code = config.getDeviceCode();
    DBUSDeviceHandler handler = DBUSDeviceRegistry.getDeviceHandler(code.getValue());
    MathContext mc = handler.getMathContext();
    MathConverter mcv = handler.getMathConverter();

    // 79 = 8 name bytes + 2 code bytes + 2 flag bytes + 6 reals of REAL_SIZE (54) + two 6-byte
    // labels (12) + 1 count byte.
    byte[] b = new byte[79];

    EquationConfiguration equConfig = config.getEquationConfiguration();
    int i = 0;

    byte[] equstr = TiCalc.newTokenString(code, TiCalc.findDataType(code, "Application Variable"),
        config.getActivityType().getAppType().name).toBytes();
    // The app name token string is cut to 8 bytes or zero-padded up to 8, so the activity code
    // always starts at offset 8.
    for (int j = 0; j < 8; j++) {
      b[i++] = equstr.length > j ? equstr[j] : 0;
    }

    b[i++] = EQUATION_ACTIVITY;
    b[i++] = EQUATION_CONFIG_VERSION;

    // Start-over is always set. Example: resubmit allowed and preview disallowed give 0x02 | 0x04
    // | 0x08 = 0x0E.
    b[i] = EQUATION_START_OVER;
    b[i] |= equConfig.isResubmitEquations() ? EQUATION_RESUBMIT_ON : EQUATION_RESUBMIT_OFF;
    b[i++] |= equConfig.isAllowPreview() ? EQUATION_PREVIEW_ON : EQUATION_PREVIEW_OFF;
    // The second flag byte takes its submission bit from the caller's manualSubmission rather than
    // from the equation configuration. Example: real-time with axes off gives 0x01 | 0x20 = 0x21.
    b[i] = manualSubmission ? CURSOR_SUBMISSION_MANUAL : CURSOR_SUBMISSION_REAL_TIME;
    b[i] |= EQUATION_REENTRY_OFF;
    b[i++] |= equConfig.isAxisOn() ? EQUATION_AXIS_ON : EQUATION_AXIS_OFF;

    // XMIN XMAX YMIN YMAX
    byte[] xBytes = mcv.deviceFromMathNumber(mc.parseMathNumber(equConfig.getMinX() + ""));
    // Each double is turned into text with + "" and parsed by the device MathContext, then
    // converted to device bytes. The copy loops write whatever length the converter returns, so
    // each real must be REAL_SIZE bytes to fill the array exactly.
    for (int k = 0; k < xBytes.length; k++)
      b[i++] = xBytes[k];
    xBytes = mcv.deviceFromMathNumber(mc.parseMathNumber(equConfig.getMaxX() + ""));
    for (int k = 0; k < xBytes.length; k++)
      b[i++] = xBytes[k];
    xBytes = mcv.deviceFromMathNumber(mc.parseMathNumber(equConfig.getMinY() + ""));
    for (int k = 0; k < xBytes.length; k++)
      b[i++] = xBytes[k];
    xBytes = mcv.deviceFromMathNumber(mc.parseMathNumber(equConfig.getMaxY() + ""));
    for (int k = 0; k < xBytes.length; k++)
      b[i++] = xBytes[k];

    // XSCL and YSCL
    xBytes = mcv.deviceFromMathNumber(mc.parseMathNumber(equConfig.getXScl() + ""));
    for (int k = 0; k < xBytes.length; k++)
      b[i++] = xBytes[k];
    xBytes = mcv.deviceFromMathNumber(mc.parseMathNumber(equConfig.getYScl() + ""));
    for (int k = 0; k < xBytes.length; k++)
      b[i++] = xBytes[k];

    // x- and y-label
    xBytes = TiCalc.newFontString(code, equConfig.isShowingLabels() ? equConfig.getXLabel() : "").toBytes();
    // When labels are hidden an empty string is encoded instead. Each label slot is exactly six
    // bytes, cut or zero-filled.
    for (int k = 0; k < EQUATION_XLABEL_LEN; k++)
      b[i++] = xBytes.length > k ? xBytes[k] : 0;
    xBytes = TiCalc.newFontString(code, equConfig.isShowingLabels() ? equConfig.getYLabel() : "").toBytes();
    for (int k = 0; k < EQUATION_YLABEL_LEN; k++)
      b[i++] = xBytes.length > k ? xBytes[k] : 0;

    // The count is narrowed to one byte, so values above 255 keep only their low eight bits.
    b[i++] = (byte) equConfig.getNumEquationsPerStudent();

    return b;
  }

  /**
   * Lays out a fixed 55-byte block: 12 header bytes, the group size, a 2-byte element limit, four
   * list-name slots of 7 bytes and six plot pairs of 2 bytes (12 + 1 + 2 + 28 + 12).
   */
  static final byte[] getListConfigData(ActivityConfiguration config, boolean manualSubmission) {
    DBUSDeviceCode code = config.getDeviceCode();
    DBUSDeviceHandler handler = DBUSDeviceRegistry.getDeviceHandler(code.getValue());
    MathContext mc = handler.getMathContext();
    MathConverter mcv = handler.getMathConverter();

    byte[] b = new byte[55];

    ListConfiguration listConfig = config.getListConfiguration();
    int i = 0;

    byte[] appStr = TiCalc.newTokenString(code, TiCalc.findDataType(code, "Application Variable"),
        config.getActivityType().getAppType().name).toBytes();
    for (int j = 0; j < 8; j++) {
      b[i++] = appStr.length > j ? appStr[j] : 0;
    }

    b[i++] = LIST_ACTIVITY;
    b[i++] = LIST_CONFIG_VERSION;

    // The first flag byte comes from the list configuration. Example: real-time submission, plot
    // key off, adding to a data set and resubmit on give 0x01 | 0x08 | 0x10 | 0x04 = 0x1D.
    b[i] = listConfig.isManualSubmission() ? LIST_SUBMISSION_MANUAL : LIST_SUBMISSION_REAL_TIME;
    b[i] |= listConfig.isPlotOn() ? LIST_PLOT_KEY_ON : LIST_PLOT_KEY_OFF;
    b[i] |= listConfig.isAddingToDataSet() ? LIST_PAIRED_DATA_ON : LIST_PAIRED_DATA_OFF;
    b[i++] |= listConfig.isResubmitLists() ? LIST_RESUBMIT_ON : LIST_RESUBMIT_OFF;
    // The caller's manualSubmission fills a separate byte, so it can differ from
    // listConfig.isManualSubmission above.
    b[i++] = manualSubmission ? CURSOR_SUBMISSION_MANUAL : CURSOR_SUBMISSION_REAL_TIME;

    // TUPLE GROUP
    String[] xtupleNames = null;
    TupleGroup tupleGroup = listConfig.getCollectListGroup();
    if (tupleGroup == null) {
      xtupleNames = new String[] {};
    } else {
      xtupleNames = tupleGroup.getCoords();
    }
    // The count is the full number of coordinate names, but only the first four get a name slot
    // below. A null collect group counts as zero names.
    b[i++] = (byte) xtupleNames.length;

    // MAX NUM ELEMENTS IN LIST
    int maxNumEltsInList = listConfig.getMaxNumEltsInLists();
    // Little-endian 16-bit value. Example: 300 is written as 0x2C, 0x01, and anything above 65535
    // loses its high bits.
    b[i++] = (byte) (maxNumEltsInList & 0xff);
    b[i++] = (byte) ((maxNumEltsInList >> 8) & 0xff);

    // LIST NAMES
    DBUSDataType dt = TiCalc.findDataType(code, "Real List");
    // Each of the four slots is a LISTOBJ type byte followed by a 6-byte name. Slots with no
    // coordinate name are all zeros.
    for (int k = 0; k < LIST_MAX_NUM_LISTS; k++) {
      b[i++] = LISTOBJ;
      if (k < xtupleNames.length) {
        byte[] xListName = TiCalc.newTokenString(code, dt, xtupleNames[k]).toBytes();

        for (int j = 0; j < EQUATION_YLABEL_LEN; j++) {
          b[i++] = xListName.length > j ? xListName[j] : 0;
        }
      } else {
        for (int j = 0; j < EQUATION_YLABEL_LEN; j++) {
          b[i++] = 0;
        }
      }

    }

    PlotOption[] pairedDatas = listConfig.getPlots(listConfig.getDataSetListGroup());
    for (int k = 0; k < LIST_NUM_PLOT_PAIRS; k++) {
      byte listXId = LIST_NO_PLOT_DEFINED;
      byte listYId = LIST_NO_PLOT_DEFINED;
      // Plot ids are 1-based positions in the list-name slots, and 0 means no plot. Example: with
      // names {L1, L2}, a plot whose X group is L2 gets id 2. When isAddingToDataSet is false, all
      // six pairs stay 0.
      if (listConfig.isAddingToDataSet() && pairedDatas != null && pairedDatas[k] != null) {
        int listXIdx =
          getListPos(xtupleNames, pairedDatas[k].getPlotGroupX());
        int listYIdx =
          getListPos(xtupleNames, pairedDatas[k].getPlotGroupY());
        if (listXIdx != -1) {
          listXId = (byte) (listXIdx + LISTOBJ);
        }
        if (listYIdx != -1) {
          listYId = (byte) (listYIdx + LISTOBJ);
        }
      }

      b[i++] = listXId;
      b[i++] = listYId;
    }

    return b;
  }

  private static byte[] getFormConfigData(ActivityConfiguration config, boolean manualSubmission) {
    // The form layout grows with the number of fields, so it is built in a 255-byte ByteBuffer. It
    // has a 15-byte header and then 22 bytes per field (1 type + 6 list name + 14 prompt + 1 range
    // byte). A form with more than ten fields would overflow the buffer, and put would throw
    // BufferOverflowException.
    ByteBuffer appStringBuffer = ByteBuffer.allocate(255);

    DBUSDeviceRegistry.getDeviceHandler(config.getDeviceCode().getValue());

    FormConfiguration cfg = config.getFormConfiguration();

    fillActivityAppName(config, appStringBuffer, config.getActivityType());
    appStringBuffer.put(FORM_ACTIVITY);

    // version
    appStringBuffer.put((byte) 0);
    appStringBuffer.put(cfg.isSubmitAfterEachPage() ? FORM_SUBMIT_AFTER_EACH_PAGE_ON
        : FORM_SUBMIT_AFTER_EACH_PAGE_OFF);

    // reentry
    appStringBuffer.put(cfg.isReentryAllowed() ? FORM_REENTRY_ON : FORM_REENTRY_OFF);

    // form version and number of fields in form
    appStringBuffer.put((byte) cfg.getVersion());
    appStringBuffer.put((byte) cfg.getFieldCount());

    // Number of pages/fields buffer information
    appStringBuffer.put((byte) cfg.getPageCount());

    List fields = cfg.getFields();
    int idx = 1;
    // idx counts fields from 1 so it can be compared directly with getFieldCount.
    for (Iterator itr = fields.iterator(); itr.hasNext(); idx++) {
      FormConfiguration.Field f = (FormConfiguration.Field) itr.next();

      // OBJECT TYPE
      appStringBuffer.put(LISTOBJ);

      // List names and prompts are upper-cased before encoding. Entries past the declared field
      // count reuse the first field's list and prompt, so an empty field list with a nonzero count
      // would fail on get(0) only in that branch.
      if (idx <= cfg.getFieldCount()) {
        fillListName(config, appStringBuffer, f.getList().toUpperCase());

        // PROMPT
        fillFontString(config, appStringBuffer, f.getPrompt().toUpperCase(), 14);
      } else {
        // fields beyond the field count repeat the first field
        fillListName(config, appStringBuffer,
          ((FormConfiguration.Field) fields.get(0)).getList().toUpperCase());

        // PROMPT
        fillFontString(config, appStringBuffer,
          ((FormConfiguration.Field) fields.get(0)).getPrompt().toUpperCase(), 14);
      }

      // VALRANGE:
      // DISABLED
      appStringBuffer.put((byte) 0x0);
    }

    // put this in a byte array to return
    appStringBuffer.flip();
    byte[] b = new byte[appStringBuffer.limit()];
    appStringBuffer.get(b);

    return b;
  }

  private static byte[] getNumberlineConfigData(ActivityConfiguration config, boolean manualSubmission) {
    ByteBuffer appStringBuffer = ByteBuffer.allocate(255);

    DBUSDeviceCode code = config.getDeviceCode();
    DBUSDeviceHandler handler = DBUSDeviceRegistry.getDeviceHandler(code.getValue());
    handler.getMathContext();
    MathConverter mcv = handler.getMathConverter();

    // Any device code other than DBUSDeviceCode.JAVA is rejected before anything is written.
    if (code != DBUSDeviceCode.JAVA)
      throw new IllegalStateException("numberline is only supported on the TI-73");

    NumberlineConfiguration cfg = config.getNumberlineConfiguration();
    ActivityType type = config.getActivityType();

    fillActivityAppName(config, appStringBuffer, type);

    // pull the activity code from ActivityType
    appStringBuffer.put(type.getContextCode());
    appStringBuffer.put((byte) 0x0);

    // Example: MARK_POINTS with resubmit on and viewing off gives 0x2 | 0x4 = 0x06. Other
    // numberline types leave bit 0x2 clear.
    byte cfgFlags = 0x0;
    if (cfg.getType() == NumberlineConfiguration.Type.MARK_POINTS)
      cfgFlags |= 0x2;
    if (cfg.getResubmit())
      cfgFlags |= 0x4;
    if (cfg.getAllowView())
      cfgFlags |= 0x8;
    appStringBuffer.put(cfgFlags);
    appStringBuffer.put(manualSubmission ? (byte) 0x0 : (byte) 0x1);
    appStringBuffer.put((byte) cfg.getVersion());
    appStringBuffer.put((byte) cfg.getNumberOfMarks());
    // These four values are already math numbers, so they go straight to the converter without the
    // string round trip the other layouts use.
    appStringBuffer.put(mcv.deviceFromMathNumber(cfg.getMin()));
    appStringBuffer.put(mcv.deviceFromMathNumber(cfg.getMax()));
    appStringBuffer.put(mcv.deviceFromMathNumber(cfg.getTics()));
    appStringBuffer.put(mcv.deviceFromMathNumber(cfg.getStep()));

    // The native prompt is preceded by a one-byte length, so a prompt longer than 255 bytes would
    // store a wrapped length.
    byte[] numberlineEquation = new NumberlineEquation(cfg.getPrompt()).asNative();
    appStringBuffer.put((byte) numberlineEquation.length);
    appStringBuffer.put(numberlineEquation);

    appStringBuffer.flip();
    byte[] b = new byte[appStringBuffer.limit()];
    appStringBuffer.get(b);

    return b;
  }

  public static void fillActivityAppName(ActivityConfiguration config, ByteBuffer appStringBuffer,
      ActivityType activityType) {
    // Always uses the "Application Variable" token type with an 8-byte field, the same width the
    // fixed layouts use for their leading name.
    fillTokenString(config, appStringBuffer, activityType.getAppType().name, "Application Variable", 8);
  }

  private static void fillListName(ActivityConfiguration config, ByteBuffer appStringBuffer, String name) {
    fillTokenString(config, appStringBuffer, name, "Real List", 6);
  }

  /**
   * Looks up the named data type for the configuration's device, encodes str as a token string of
   * that type, and writes exactly truncLen bytes.
   */
  public static void fillTokenString(ActivityConfiguration config, ByteBuffer bb, String str, String type,
      int truncLen) {
    DBUSDeviceCode code = config.getDeviceCode();
    fillPaddedBytes(bb, TiCalc.newTokenString(code, TiCalc.findDataType(code, type), str).toBytes(), truncLen);
  }

  public static void fillFontString(ActivityConfiguration config, ByteBuffer bb, String str, int truncLen) {
    fillPaddedBytes(bb, TiCalc.newFontString(config.getDeviceCode(), str).toBytes(), truncLen);
  }

  /**
   * Always writes exactly truncLen bytes. Example: with truncLen 6, a 4-byte encoding is followed
   * by 2 zero bytes, and a 9-byte encoding keeps only its first 6.
   */
  private static void fillPaddedBytes(ByteBuffer bb, byte[] b, int truncLen) {
    // truncate to truncLen bytes
    if (b.length > truncLen) {
      for (int i = 0; i < truncLen; i++) {
        bb.put(b[i]);
      }
    } else {
      // it is ok to fill with null characters at end

      bb.put(b);

      for (int i = b.length; i < truncLen; i++)
        bb.put((byte) 0x0);
    }
  }

  /**
   * Returns the first index where the name matches, or -1 if nothing matches.
   */
  private static int getListPos(Object[] lists, Object listStr) {
    // Compares with listStr.equals, so a null listStr throws even when lists is empty. With
    // duplicate names, the earliest index wins.
    int x = -1;
    for (int i = 0; i < lists.length; i++) {
      if (listStr.equals(lists[i])) {
        x = i;
        break;
      }
    }

    return x;
  }

  /**
   * Builds one equation DeviceFile per valid seed equation, each named by its index in the array.
   */
  public static DeviceFile[] getEquationSeedData(ActivityConfiguration config, EquationConfiguration equConfig) {
    DBUSDeviceHandler handler = DBUSDeviceRegistry.getDeviceHandler(config.getDeviceCode().getValue());

    EquationHandler[] seedEquations = equConfig.getValidSeedEquations();

    DeviceFile[] seedEquationFiles = new DeviceFile[seedEquations.length];
    // Locks the seed array while reading it, which only coordinates with code that synchronizes on
    // the same array object.
    synchronized (seedEquations) {
      for (int idx = 0; idx < seedEquationFiles.length; idx++) {
        try {
          byte[] eqData = seedEquations[idx].getAsNative(handler.getDeviceCode());
          DeviceFile eqFile = handler.newDeviceFile(TiCalc.findDataType(handler.getDeviceCode(), "Equation"));

          eqFile.setName(idx);
          eqFile.setArchived(false);
          eqFile.setDatablock(eqData, true);
          seedEquationFiles[idx] = eqFile;
        } catch (Exception e) {
          log.log(Level.WARNING, "Failed to create seed equation", e);
        }
      }
    }

    return seedEquationFiles;
  }

  /**
   * Lays out a fixed 130-byte block: 12 header bytes, six window reals, two labels, a drop count,
   * an x step, two list names, a LISTOBJ byte, a y step and a start position (12 + 54 + 12 + 1 + 9
   * + 14 + 1 + 9 + 18).
   */
  static final byte[] getCursorConfigData(ActivityConfiguration config, boolean manualSubmission) {
    DBUSDeviceCode code = config.getDeviceCode();
    DBUSDeviceHandler handler = DBUSDeviceRegistry.getDeviceHandler(code.getValue());
    MathContext mc = handler.getMathContext();
    MathConverter mcv = handler.getMathConverter();

    byte[] b = new byte[130];

    CursorConfiguration cursConfig = config.getCursorConfiguration();
    int i = 0;

    byte[] appStr = TiCalc.newTokenString(code, TiCalc.findDataType(code, "Application Variable"),
        config.getActivityType().getAppType().name).toBytes();
    for (int j = 0; j < 8; j++) {
      b[i++] = appStr.length > j ? appStr[j] : 0;
    }

    b[i++] = CURSOR_ACTIVITY;
    b[i++] = CURSOR_CONFIG_VERSION;

    // Start-over and class view are always set. Example: manual submission with resubmit on gives
    // 0x00 | 0x02 | 0x04 | 0x08 = 0x0E.
    b[i] = cursConfig.isManualSubmission() ? CURSOR_SUBMISSION_MANUAL : CURSOR_SUBMISSION_REAL_TIME;
    b[i] |= CURSOR_START_OVER;
    b[i] |= cursConfig.isResubmitPoints() ? CURSOR_RESUBMIT_ON : CURSOR_RESUBMIT_OFF;
    b[i++] |= CURSOR_CLASS_VIEW_ON;
    // Grid is always off. Example: real-time with coordinates hidden and axes shown gives 0x01 |
    // 0x10 = 0x11.
    b[i] = manualSubmission ? CURSOR_SUBMISSION_MANUAL : CURSOR_SUBMISSION_REAL_TIME;
    b[i] |= CURSOR_GRID_OFF;
    b[i] |= cursConfig.isViewingCoordPairs() ? CURSOR_COORDINATES_ON : CURSOR_COORDINATES_OFF;
    b[i++] |= cursConfig.isAxisOn() ? CURSOR_AXIS_ON : CURSOR_AXIS_OFF;

    // XMIN XMAX YMIN YMAX
    byte[] xBytes = mcv.deviceFromMathNumber(mc.parseMathNumber(cursConfig.getMinX() + ""));
    for (int k = 0; k < xBytes.length; k++)
      b[i++] = xBytes[k];
    xBytes = mcv.deviceFromMathNumber(mc.parseMathNumber(cursConfig.getMaxX() + ""));
    for (int k = 0; k < xBytes.length; k++)
      b[i++] = xBytes[k];
    xBytes = mcv.deviceFromMathNumber(mc.parseMathNumber(cursConfig.getMinY() + ""));
    for (int k = 0; k < xBytes.length; k++)
      b[i++] = xBytes[k];
    xBytes = mcv.deviceFromMathNumber(mc.parseMathNumber(cursConfig.getMaxY() + ""));
    for (int k = 0; k < xBytes.length; k++)
      b[i++] = xBytes[k];

    // XSCL and YSCL
    xBytes = mcv.deviceFromMathNumber(mc.parseMathNumber(cursConfig.getXScl() + ""));
    for (int k = 0; k < xBytes.length; k++)
      b[i++] = xBytes[k];
    xBytes = mcv.deviceFromMathNumber(mc.parseMathNumber(cursConfig.getYScl() + ""));
    for (int k = 0; k < xBytes.length; k++)
      b[i++] = xBytes[k];

    // x- and y-label
    xBytes = TiCalc.newFontString(code, cursConfig.isShowingLabels() ? cursConfig.getXLabel() : "").toBytes();

    for (int k = 0; k < CURSOR_XLABEL_LEN; k++)
      b[i++] = xBytes.length > k ? xBytes[k] : 0;
    xBytes = TiCalc.newFontString(code, cursConfig.isShowingLabels() ? cursConfig.getYLabel() : "").toBytes();
    for (int k = 0; k < CURSOR_YLABEL_LEN; k++)
      b[i++] = xBytes.length > k ? xBytes[k] : 0;

    b[i++] = (byte) cursConfig.getNumDropsPerStudent();

    // step size
    double stepSizeVal =
      cursConfig.isDependentStepSize() ? cursConfig.getDependentCursorStepSize() : cursConfig.getCursorXStepSize();
    // With a dependent step size, the same dependent value is written as both the x step here and
    // the y step below.
    xBytes = mcv.deviceFromMathNumber(mc.parseMathNumber(stepSizeVal + ""));
    for (int k = 0; k < xBytes.length; k++)
      b[i++] = xBytes[k];

    // list names
    DBUSDataType lt = TiCalc.findDataType(code, "Real List");

    // XLIST
    b[i++] = LISTOBJ;
    // Each list name is cut or zero-padded to six bytes after its LISTOBJ type byte.
    xBytes = TiCalc.newTokenString(code, lt, cursConfig.getXListName()).toBytes();
    for (int k = 0; k < CURSOR_XLIST_NAME_LEN; k++)
      b[i++] = xBytes.length > k ? xBytes[k] : 0x0;

    // YLIST
    b[i++] = LISTOBJ;
    xBytes = TiCalc.newTokenString(code, lt, cursConfig.getYListName()).toBytes();
    for (int k = 0; k < CURSOR_YLIST_NAME_LEN; k++)
      b[i++] = xBytes.length > k ? xBytes[k] : 0x0;

    b[i++] = LISTOBJ;

    stepSizeVal =
      cursConfig.isDependentStepSize() ? cursConfig.getDependentCursorStepSize() : cursConfig.getCursorYStepSize();
    xBytes = mcv.deviceFromMathNumber(mc.parseMathNumber(stepSizeVal + ""));
    for (int k = 0; k < xBytes.length; k++)
      b[i++] = xBytes[k];

    double minX = config.getWindowSettings().getXMin();
    double maxX = config.getWindowSettings().getXMax();
    double minY = config.getWindowSettings().getYMin();
    double maxY = config.getWindowSettings().getYMax();
    // The screen center is the midpoint of the window settings. Example: x from -10 to 10 and y
    // from 0 to 10 give (0, 5).
    double screenCenterX = (maxX + minX) / 2;
    double screenCenterY = (maxY + minY) / 2;

    // The start position uses the window-settings center when isStartAtScreenCenter is set, and
    // otherwise the configured coordinates. The window reals written earlier come from the cursor
    // configuration instead.
    double cursorStartPosX =
      cursConfig.isStartAtScreenCenter() ? screenCenterX : cursConfig.getCursorStartPositionX();
    double cursorStartPosY =
      cursConfig.isStartAtScreenCenter() ? screenCenterY : cursConfig.getCursorStartPositionY();

    // x and y initial position
    xBytes = mcv.deviceFromMathNumber(mc.parseMathNumber(cursorStartPosX + ""));
    for (int k = 0; k < xBytes.length; k++)
      b[i++] = xBytes[k];
    xBytes = mcv.deviceFromMathNumber(mc.parseMathNumber(cursorStartPosY + ""));
    for (int k = 0; k < xBytes.length; k++)
      b[i++] = xBytes[k];

    return b;
  }

  /**
   * Discards any partial round held for this participant, so the next list starts a new round.
   */
  public static void initializeListReceive(IParticipant user) {
    personToListDataMap.remove(user);
  }

  /**
   * The received page is laid out as byte 1 for the page, byte 2 for the field count and, from
   * offset 3, one REAL_SIZE real per field. Byte 0 is not read, and the length check guarantees
   * byte 2 exists.
   */
  public synchronized static List receiveFormPage(ActivityConfiguration config, TupleGroup tupleGroup,
      IParticipant user, byte[] data) {
    if (data.length < 3)
      throw new IllegalArgumentException("bad data format");

    int idx = 1;

    // page
    idx++;

    // field count
    int fieldCount = data[idx++] & 0xff;

    // A zero count is logged and yields null without touching the participant's partial data.
    if (fieldCount == 0) {
      log.warning(String.format("[%s] form page with 0 values received", user));

      return null;
    }

    // Rejects a page whose remaining bytes cannot hold fieldCount reals. Example: 4 fields need at
    // least 36 bytes after offset 3.
    if (data.length - idx < fieldCount * REAL_SIZE)
      throw new IllegalArgumentException("bad data format");

    // Each field goes to the coordinates in turn. With a group of size 2 and 4 fields the order is
    // x, y, x, y. Each value arrives as a one-element list, and completing a round clears the
    // user's partial data. The tuples of every completed round are returned, or null if no call
    // completed a round.
    if (fieldCount % tupleGroup.size() == 0) {
      DBUSDeviceHandler handler =
        DBUSDeviceRegistry.getDeviceHandler(config.getDeviceCode().getValue());
      MathConverter mcv = handler.getMathConverter();

      List ret = null;
      if (log.isLoggable(Level.FINER))
        log.finer(String.format("adding form page to tupleGroup %s", tupleGroup.getIdentifier()));

      // i moves REAL_SIZE bytes per field while fldIdx cycles through the group's coordinates, so
      // field j goes to coordinate j modulo the group size.
      for (int i = idx, j = 0, fldIdx = 0; j < fieldCount; i += REAL_SIZE, j++) {
        List l = new ArrayList();
        l.add(mcv.mathNumberFromDevice(data, i));
        // Each field is passed as a one-element list with takesUserPoints false. The call returns
        // tuples only when it completes a round, and those are merged into ret.
        List tuples = receiveListData(config, false, tupleGroup, user, tupleGroup.getCoords()[fldIdx], l);
        if (ret == null)
          ret = tuples;
        else if (tuples != null)
          ret.addAll(tuples);

        fldIdx++;
        if (fldIdx >= tupleGroup.size())
          fldIdx = 0;
      }

      return ret;
    } else {
      log
        .warning(String.format(
          "[%s] got invalid field count multiple." + " got <%d>;" + " expected multiple of <%d>", user, fieldCount,
          tupleGroup.size()));
      return null;
    }
  }

  /**
   * Reads one real per REAL_SIZE bytes from idx to the end of data, then hands the list to the
   * list-based overload.
   */
  public synchronized static List receiveListData(ActivityConfiguration config, boolean takesUserPoints, 
      TupleGroup tupleGroup, IParticipant user, String coordName, byte[] data, int idx) {
    DBUSDeviceCode code = config.getDeviceCode();
    DBUSDeviceHandler handler = DBUSDeviceRegistry.getDeviceHandler(code.getValue());
    MathConverter mcv = handler.getMathConverter();

    List l = new ArrayList();
    for (int i = idx; i < data.length; i += REAL_SIZE) {
      l.add(mcv.mathNumberFromDevice(data, i));
    }

    return receiveListData(config, takesUserPoints, tupleGroup, user, coordName, l);
  }
  
  /**
   * Stores one received list for the user. Once all lists of the tuple group
   * have been received, returns the resulting tuples; otherwise returns null.
   */
  public synchronized static List receiveListData(ActivityConfiguration config, boolean takesUserPoints, 
      TupleGroup tupleGroup, IParticipant user, String coordName, List data) {
    // An unexpected coordinate is only logged. It is still stored and can add to the entry count,
    // but it never completes the group by itself.
    if (!tupleGroup.containsCoord(coordName))
      log.log(Level.WARNING, "Unexpected list received.  List name is "
          + coordName + ".  Expected lists are " + tupleGroup.toString());
    
    // The participant's stored map is updated in place, or a new one is made that is saved only if
    // the round is still incomplete.
    Map userMap = (Map) personToListDataMap.get(user); 

    if (userMap == null) {
      userMap = new HashMap();
    }
    // A second list for the same coordinate replaces the first, so only the latest one counts.
    userMap.put(coordName, new UserTuple.CoordinateList(coordName, data));

    // The round is complete when every coordinate of the group has a list. Lists may differ in
    // length.
    if (isReceiveComplete(tupleGroup, userMap)) {

      // get the max num values we received.
      Object[] values = userMap.values().toArray();
      // The number of tuples is the length of the longest list. Example: x with 3 values and y
      // with 2 gives 3 tuples, each built with its index i from the stored lists.
      int maxNumEntries = 0;
      for (int i = 0; i < values.length; i++) {
        UserTuple.CoordinateList coordList = (UserTuple.CoordinateList) values[i];
        if (coordList.getCoordValues().size() > maxNumEntries)
          maxNumEntries = coordList.getCoordValues().size();
      }
      // After the tuples are built, the participant's entry is removed, so the next list starts an
      // empty round.
      List retList = new ArrayList();
      for (int i = 0; i < maxNumEntries; i++) {
        if (takesUserPoints) {
          retList.add(UserPoint.createUserPoint(config, i, tupleGroup, user,
              userMap));
        } else {
          retList.add(UserTuple.createUserTuple(config, i, tupleGroup, user, userMap));
        }
      }
      // reinit
      initializeListReceive(user);
      return retList;
    } else {
      // store the values and wait for the next list!
      personToListDataMap.put(user, userMap);
    }

    return null;
  }

  /**
   * Returns true for a group with no coordinates. The presence of a key is what counts, not the
   * size of its list.
   */
  private static boolean isReceiveComplete(TupleGroup tupleGroup, Map userMap) {
    for (int i = 0; i < tupleGroup.getCoords().length; i++) {
      Object vals = userMap.get(tupleGroup.getCoords()[i]);
      if (vals == null) {
        return false;
      }
    }
    return true;
  }

  /**
   * Orders tuples by their first value ascending, using that value's compareTo.
   */
  private class DropPointsComparator implements Comparator {
    /**
     * Reports itself unequal to every object, including itself. This does not affect sorting,
     * which only calls compare.
     */
    public boolean equals(Object obj) {
      return false;
    }

    public int compare(Object object1, Object object2) {
      UserTuple userTuple1 = (UserTuple) object1;
      UserTuple userTuple2 = (UserTuple) object2;

      return userTuple1.getValue(0).compareTo(userTuple2.getValue(0));
    }
  }

  /**
   * Packs all drop points into one application-variable file named by CURSOR_DATA_NAME. Points
   * owned by forUser are listed as highlighted indices.
   */
  public static DeviceFile[] getCursorData(ActivityConfiguration config, IParticipant forUser, List coordPoints) {
    DBUSDeviceCode code = config.getDeviceCode();
    DBUSDeviceHandler handler = DBUSDeviceRegistry.getDeviceHandler(code.getValue());
    MathConverter mcv = handler.getMathConverter();

    byte[] xdata = new byte[REAL_SIZE];

    List sortedCoordPoints = new ArrayList();
    // A null list gives zero points, and the input list is copied before sorting, so the caller's
    // order is left as it was.
    if (coordPoints != null) {
      for (int i = 0; i < coordPoints.size(); i++)
        sortedCoordPoints.add(coordPoints.get(i));
      Collections.sort(sortedCoordPoints, dropPointsComparator);
    }

    int tupleCount = sortedCoordPoints.size();

    // Highlight indices refer to positions in the sorted list, so they are counted and written
    // only after sorting.
    int numPointsToHighlight = 0;
    for (int i = 0; i < tupleCount; i++) {
      UserTuple userTuple = (UserTuple) sortedCoordPoints.get(i);

      if (forUser.equals(userTuple.getUser())) {
        numPointsToHighlight++;
      }
    }

    // field size
    int fieldSize = 3 /* 2 bytes pairCount, 1 byte highlightCount */
      + REAL_SIZE * 2 * sortedCoordPoints.size() /* two lists */
      + 2 * numPointsToHighlight; /* ctr */
    // fieldSize leaves out its own 2-byte prefix, so the array is 2 + fieldSize long. Example: 3
    // points with 1 owned by forUser give fieldSize 3 + 54 + 2 = 59 and 61 bytes in all.
    byte[] appSpecific = new byte[2 + fieldSize];

    int idx = 0;
    // highlighted indices follow the header, values follow the highlighted indices
    int highlightIdx = idx + 2 + 2 + 1;
    // The header takes bytes 0 to 4, highlights start at 5 and values follow them. In the example
    // above, the highlight is at 5 and 6 and the values run from 7 to 60.
    int valueIdx = highlightIdx + 2 * numPointsToHighlight;

    // field size
    appSpecific[idx++] = (byte) ((fieldSize) & 0xff);
    appSpecific[idx++] = (byte) ((fieldSize >> 8) & 0xff);

    // pairCount
    appSpecific[idx++] = (byte) ((tupleCount) & 0xff);
    appSpecific[idx++] = (byte) ((tupleCount >> 8) & 0xff);

    // highlightCount
    appSpecific[idx++] = (byte) ((numPointsToHighlight) & 0xff);

    for (int coord = 0; coord < tupleCount; coord++) {
      UserTuple userTuple = (UserTuple) sortedCoordPoints.get(coord);

      if (forUser.equals(userTuple.getUser())) {
        appSpecific[highlightIdx++] = (byte) ((coord) & 0xff);
        appSpecific[highlightIdx++] = (byte) ((coord >> 8) & 0xff);
      }

      // Each point is written as its x value followed by its y value, so the values are
      // interleaved rather than stored as two separate lists.
      xdata = mcv.deviceFromMathNumber(userTuple.getValue(0));

      for (int j = 0; j < xdata.length; j++)
        appSpecific[valueIdx++] = xdata[j];

      xdata = mcv.deviceFromMathNumber(userTuple.getValue(1));

      for (int j = 0; j < xdata.length; j++)
        appSpecific[valueIdx++] = xdata[j];
    }

    DeviceFile[] df = new DeviceFile[1];
    DBUSDataType type = TiCalc.findDataType(handler.getDeviceCode(), "Application Variable");
    df[0] = handler.newDeviceFile(type);
    // The data block is the whole array including its size prefix, and the file is created
    // unarchived.
    df[0].setName(TiCalc.newTokenString(code, type, CURSOR_DATA_NAME));
    df[0].setArchived(false);
    df[0].setDatablock(appSpecific);

    return df;
  }
}
