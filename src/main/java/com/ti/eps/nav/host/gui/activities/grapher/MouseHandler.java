/*
 * Turns mouse and drag gestures on the Grapher into selection changes, panning and zooming of the
 * window bounds, background-image drops and a context menu. The constructor registers this object
 * as the Grapher's drag-gesture listener, drag-source listener and drop target, so a drag begun on
 * the Grapher comes back to dragOver here. dragGestureRecognized picks a transferable by cursor
 * mode, and dragOver recomputes the selection or the window bounds from it on each move;
 * initialSelection is shared between them. Clicks select through a small hit box, and popup
 * triggers show the provider's menu or a default zoom menu.
 */
package com.ti.eps.nav.host.gui.activities.grapher;

import com.ti.eps.nav.host.gui.activities.GraphSpace;
import com.ti.eps.nav.host.gui.activities.IGrapherContextActionProvider;
import com.ti.eps.nav.host.gui.activities.UserData;
import com.ti.eps.nav.host.gui.activities.UserEquation;
import com.ti.eps.nav.host.gui.activities.WindowSettings;
import com.ti.eps.nav.host.gui.activities.grapher.actions.GrapherActions;
import com.ti.eps.nav.host.gui.activities.grapher.actions.ZoomShiftGraphAction;
import com.ti.eps.nav.host.gui.selection.Selection;
import com.ti.eps.nav.host.gui.selection.SelectionManager;
import com.ti.eps.nav.host.gui.selection.UserDataSelection;
import com.ti.eps.nav.host.gui.utilities.CustomCursors;
import com.ti.eps.nav.host.gui.utilities.OnScreenPopupMenu;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class MouseHandler extends MouseAdapter implements DragGestureListener,
		DragSourceListener, DropTargetListener {

	private Grapher grapher;
	private DragSource dragSource = new DragSource();
	private DropTarget dropTarget;

	/**
	 * Selection captured when a marquee drag starts. Each marqueeSelect call rebuilds from it, so
	 * shrinking the marquee drops items it no longer covers.
	 */
	private Selection initialSelection;
	private GraphSpace graphSpace;

	/**
	 * When null, popupTriggered builds a default menu from the graph space's actions.
	 */
	private IGrapherContextActionProvider contextActionProvider;
	private static final Logger LOG = Logger.getLogger(MouseHandler.class.getName()); 
	
	MouseHandler(Grapher grapher, GraphSpace graphSpace, IGrapherContextActionProvider contextActionProvider) {
		this.grapher = grapher;
		this.graphSpace = graphSpace;
		// ACTION_COPY_OR_MOVE lets a drag start as either action; on the drop side the current
		// action decides whether zoom keeps the axes locked.
		dragSource.createDefaultDragGestureRecognizer(this.grapher,
				DnDConstants.ACTION_COPY_OR_MOVE, this);
		this.dropTarget = new DropTarget(this.grapher, this);
		this.contextActionProvider = contextActionProvider;
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		// cursor mode 0 is the arrow (selection) cursor
		if (grapher.getWindowSettings().getCursorMode() != 0 || !SwingUtilities.isLeftMouseButton(event))
			return;
		
		Point click = event.getPoint();
		// The hit box is (2*2+1) pixels square and centered on the click: a click at (100, 50)
		// tests the rectangle at (98, 48) of size 5 by 5.
		int padding = 2;
		int userHitSize = padding * 2 + 1;

		setSelectionForRectangle(new Rectangle(click.x - padding, click.y - padding, userHitSize,
				userHitSize));
	}

	/**
	 * Builds the new selection from the current one and the tuples and equations inside hitBox,
	 * then replaces the selection with it. When nothing is hit the list stays empty, so a click on
	 * empty space clears the selection.
	 */
	private void setSelectionForRectangle(Rectangle hitBox) {
		SelectionManager selMgr = graphSpace.getSelectionManager();
		List<UserData> newUserDataSelection = new ArrayList<UserData>();

		// get hit tuples and equations
		PointInformation[] hitTupleInfos = grapher.getUserTupleHit(hitBox);
		UserEquation[] hitEquations = grapher.getEquationHit(hitBox);

		if (hitTupleInfos.length > 0 || hitEquations.length > 0) {
			// if something were in the region clicked... get the selection and any currently selected value
			Selection existingSelection = graphSpace.getSelectionManager().getSelection();
			
			// add all currently selected items
			if (existingSelection != null) {
				for (Object selObj : existingSelection.getItems()) {
					if (selObj instanceof UserData) {
						newUserDataSelection.add((UserData)selObj);
					}
				}
			}
			
			// combine the user tuples & equations
			List<UserData> hitUserDatas = new ArrayList<UserData>();
			for (PointInformation hitTupleInfo : hitTupleInfos) {
				hitUserDatas.add(hitTupleInfo.getSrcTuple());
			}
			for (UserEquation hitEquation : hitEquations) {
				hitUserDatas.add(hitEquation);
			}
			
			// if all the hit items are selected, deselect them all
			// else select all 
			boolean mixedSelection = isMixedSelection(selMgr, hitUserDatas);
			// Net effect: if every hit item is selected, all are removed; if none is, all are
			// added; if some are, the selected ones are removed and the unselected ones are not
			// added, so all hit items end up unselected.
			for (UserData shadeSrc : hitUserDatas) {
				
				// if this is already selected, toggle it (unselect it)
				if (newUserDataSelection.contains(shadeSrc)) {
					newUserDataSelection.remove(shadeSrc);
				}
				else {
					// if there is a mixed selection, nothing will get selected
					if (!mixedSelection) {
						newUserDataSelection.add(shadeSrc);
					}
				}
			}
		}

		// create the new selection
		UserData[] newSelectionArr = new UserData[newUserDataSelection.size()];
		Selection finalSelection = new UserDataSelection(graphSpace, newUserDataSelection.toArray(newSelectionArr));
		
		// and apply it
		selMgr.setSelection(finalSelection);
	}

	// selection is mixed if some are selected and some are unselected
	private boolean isMixedSelection(SelectionManager selMgr, List<UserData> toCheck) {
		boolean hasSelected = false;
		boolean hasUnselected = false;
		// Each item is checked against the selection manager rather than the list being built, so
		// the result reflects the selection before this click. An empty list gives false.
		for (UserData data : toCheck) {
			if (data.isSelected(selMgr)) {
				hasSelected = true;
			}
			else {
				hasUnselected = true;
			}
		}
		return hasSelected && hasUnselected;
	}
	
	@Override
	public void mouseEntered(MouseEvent event) {

	}

	@Override
	public void mouseExited(MouseEvent event) {

	}

	@Override
	public void mousePressed(MouseEvent event) {
		grapher.requestFocusInWindow();
		
		// Popup triggers are tested on both press and release because platforms differ on which
		// event carries the trigger.
		if (event.isPopupTrigger())
			popupTriggered(event);
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		if (event.isPopupTrigger())
			popupTriggered(event);
	}

	@Override
	public void dragGestureRecognized(DragGestureEvent event) {
		// Equation coordinates of the drag start, computed before the switch and passed to the pan
		// and zoom transferables.
		Point dragOrigin = event.getDragOrigin();
		double originX = grapher.getTransform().fromScreenToEqnX(dragOrigin.getX());
		double originY = grapher.getTransform().fromScreenToEqnY(dragOrigin.getY());

		Cursor cursor;
		Transferable transferable;
		// cursor modes: 0 = arrow, 1 = pan, 2 = zoom
		switch (grapher.getWindowSettings().getCursorMode()) {
		case 0:
			cursor = Cursor.getDefaultCursor();
			
			// prepare for marquee selection
			initialSelection = graphSpace.getSelectionManager().getSelection();
			// The selection is saved before the drag starts so marqueeSelect can add marquee hits
			// to what was already selected. The append flag records whether Control was down on
			// the event that triggered the gesture.
			transferable = new MarqueeTransferable(dragOrigin, event
					.getTriggerEvent().isControlDown());
			dragSource.startDrag(event,
					cursor,
					transferable, this);
			break;
		case 1:
			cursor = CustomCursors.panCursor;
			transferable = new PanTransferable(dragOrigin, originX, originY, grapher.getWindowSettings());
			dragSource.startDrag(event,
					cursor,
					transferable, this);
			break;
		case 2:
			cursor = CustomCursors.zoomCursor;
			transferable = new ZoomTransferable(dragOrigin, originX, originY, grapher.getWindowSettings());
			dragSource.startDrag(event,
					cursor,
					transferable, this);
			break;
		// Other cursor modes start no drag.
		default:
			break;
		}
	}
	
	@Override
	public void dragDropEnd(DragSourceDropEvent event) {
		grapher.hideMarquee();
	}

	@Override
	public void dragEnter(DragSourceDragEvent event) {

	}

	@Override
	public void dragExit(DragSourceEvent event) {

	}

	@Override
	public void dragOver(DragSourceDragEvent event) {

	}

	@Override
	public void dropActionChanged(DragSourceDragEvent event) {

	}

	@Override
	public void dragEnter(DropTargetDragEvent event) {
		// Accepts the drag as a move so the Grapher stays a valid drop target while the pointer is
		// over it.
		event.acceptDrag(DnDConstants.ACTION_MOVE);
	}

	@Override
	public void dragExit(DropTargetEvent event) {

	}

	@Override
	public void dragOver(DropTargetDragEvent event) {
		event.acceptDrag(DnDConstants.ACTION_MOVE);
		// Tries the zoom, pan and marquee flavors in turn, each guarded by an instanceof check on
		// the returned data. An exception in any attempt ends handling of this event, and only the
		// marquee attempt logs it.
		Transferable transferable = event.getTransferable();
		try {
			Object data = transferable.getTransferData(new ZoomDataFlavor());
			if (data instanceof ZoomTransferData) {
				zoom(event, (ZoomTransferData)data);
			}
		} catch (Exception e) {
			return;
		}
		try {
			Object data = transferable.getTransferData(new PanDataFlavor());
			if (data instanceof PanTransferData) {
				pan(event, (PanTransferData)data);
			}
		} catch (Exception e) {
			return;
		}
		try {
			Object data = transferable.getTransferData(new MarqueeTransferable.MarqueeDataFlavor());
			if (data instanceof MarqueeTransferable.MarqueeData) {
				marqueeSelect((MarqueeTransferable.MarqueeData)data, event.getLocation());
			}
		} catch (Exception e) {
			LOG.log(Level.SEVERE, e.getMessage(), e);
			return;
		}
	}

	/**
	 * Converts the pointer's travel since the drag origin into equation units and subtracts it
	 * from the source bounds carried in the data, so the graph follows the pointer: a drag of 2
	 * units to the right turns x -10..10 into -12..8.
	 */
	private void pan(DropTargetDragEvent event, PanTransferData data) {
		double originX = data.getScreenSrcCenter().getX();
		double originY = data.getScreenSrcCenter().getY();
		double newPointX = event.getLocation().getX();
		double newPointY = event.getLocation().getY();
		double xShift = 	grapher.getTransform().fromScreenToEqnX(newPointX) -
							grapher.getTransform().fromScreenToEqnX(originX);
		double yShift = 	grapher.getTransform().fromScreenToEqnY(newPointY) -
							grapher.getTransform().fromScreenToEqnY(originY);

		double newXMin = data.getLogicalSrcXMin() - xShift;
		double newXMax = data.getLogicalSrcXMax() - xShift;
		double newYMin = data.getLogicalSrcYMin() - yShift;
		double newYMax = data.getLogicalSrcYMax() - yShift;

	    // Custom zoom
	    ZoomShiftGraphAction zoomShiftGraphAction = graphSpace.getGrapherActions().getZoomCustom();
	    zoomShiftGraphAction.updateWindowBounds(graphSpace.getActivityData(), grapher.getWindowSettings(), 
	    					newXMin, newXMax, newYMin, newYMax, true);
	}

	/**
	 * Scales the source window about its center by a power of ten of the drag distance, taken as a
	 * fraction of the Grapher's size.
	 */
	private void zoom(DropTargetDragEvent event, ZoomTransferData data) {
		Point origin = data.getScreenSrcCenter();
		double newPointX = event.getLocation().getX();
		double newPointY = event.getLocation().getY();
		double dx = newPointX - origin.getX();
		// Screen y grows downward, so dy is positive when the pointer moves up.
		double dy = origin.getY() - newPointY;

		double screenWidth = grapher.getWidth();
		double screenHeight = grapher.getHeight();
		double srcXWidth = data.getLogicalSrcXMax() - data.getLogicalSrcXMin();
		double srcYHeight = data.getLogicalSrcYMax() - data.getLogicalSrcYMin();
		double srcXCenter = srcXWidth / 2 + data.getLogicalSrcXMin();
		double srcYCenter = srcYHeight / 2 + data.getLogicalSrcYMin();

		boolean preserveAspectRatio = areAxesLocked(event);
		double xRatio = dx / screenWidth;
		double yRatio = dy / screenHeight;
		double zoomXRatio;
		double zoomYRatio;

		// With locked axes only vertical travel counts. With a height of 400, a 200-pixel upward
		// drag gives yRatio 0.5 and a factor of 10^-0.5 ≈ 0.316, so x -10..10 becomes about
		// -3.16..3.16 (zoom in); a 400-pixel downward drag gives a factor of 10 and -100..100.
		if (preserveAspectRatio) {
			zoomXRatio = zoomYRatio = Math.pow(10, -yRatio);
		}
		else {
			zoomXRatio = Math.pow(10, -xRatio);
			zoomYRatio = Math.pow(10, -yRatio);			
		}
		// Bounds always come from the source bounds in the data, not the current window, so
		// repeated dragOver calls do not compound.
		double zoomXWidth = srcXWidth * zoomXRatio;
		double zoomYHeight = srcYHeight * zoomYRatio;

		double newXMin = srcXCenter - zoomXWidth / 2;
		double newXMax = srcXCenter + zoomXWidth / 2;
		double newYMin = srcYCenter - zoomYHeight / 2;
		double newYMax = srcYCenter + zoomYHeight / 2;
	    // Custom zoom
	    ZoomShiftGraphAction zoomShiftGraphAction = graphSpace.getGrapherActions().getZoomCustom();
	    zoomShiftGraphAction.updateWindowBounds(graphSpace.getActivityData(), grapher.getWindowSettings(), 
	    					newXMin, newXMax, newYMin, newYMax, true);
	}

	/**
	 * Resizes the drawn marquee to span the drag origin and the pointer, then sets the selection
	 * to the items saved at drag start plus every user tuple inside the marquee. Equations are not
	 * tested here.
	 */
	private void marqueeSelect(MarqueeTransferable.MarqueeData data, Point location) {
		Rectangle marqueeRect = data.toRectangle(location);
		grapher.resizeMarquee(marqueeRect);
		
		List<UserData> newUserDataSelection = new ArrayList<UserData>();
		if (initialSelection != null) {
			for (Object selObj : initialSelection.getItems()) {
				if (selObj instanceof UserData) {
					newUserDataSelection.add((UserData)selObj);
				}
			}
		}
		PointInformation[] found = grapher.getUserTupleHit(marqueeRect);
		for (PointInformation pi : found) {
			newUserDataSelection.add(pi.getSrcTuple());
		}
		
		UserData[] userDataArr = new UserData[newUserDataSelection.size()];
		Selection newSelection = new UserDataSelection(graphSpace, newUserDataSelection.toArray(userDataArr));
		graphSpace.getSelectionManager().setSelection(newSelection);
	}

	/**
	 * Axes stay locked while the drop action is a move. Any other action, such as one chosen with
	 * modifier keys, lets x follow horizontal travel.
	 */
	private boolean areAxesLocked(DropTargetDragEvent event) {
		return event.getDropAction() == DnDConstants.ACTION_MOVE;
	}

	/**
	 * Handles only images. The drop is accepted with its own action, and only when
	 * ImageTransferable finds an image does that image become the activity's background and the
	 * drop get marked complete.
	 */
	@Override
	public void drop(DropTargetDropEvent event) {
	    event.getDropTargetContext().getComponent();
	    Transferable transferable = event.getTransferable();
	    event.acceptDrop(event.getDropAction());
	    Image backgroundImg = ImageTransferable.getImage(transferable);
    	if (backgroundImg != null) {
    		graphSpace.getActivityData().setBackgroundImage(backgroundImg);
    		event.dropComplete(true);
	    }
    }

	@Override
	public void dropActionChanged(DropTargetDragEvent event) {

	}

	/**
	 * The menu comes from the provider when one is set; otherwise a default menu lists the zoom
	 * actions and window-settings editing.
	 */
	private void popupTriggered(MouseEvent mouseEvent) {
		JPopupMenu popupMenu;
		if(contextActionProvider != null) {
			popupMenu = contextActionProvider.getContextMenu(grapher);
		} else {
			popupMenu = new OnScreenPopupMenu("Grapher");
			// add the grapher actions to the context menu
			GrapherActions actions = graphSpace.getGrapherActions();
		    addMenuItemFromAction(popupMenu, actions.getZoomDefaultIn());
		    addMenuItemFromAction(popupMenu, actions.getZoomDefaultOut());
		    addMenuItemFromAction(popupMenu, actions.getZoomDefault());
		    addMenuItemFromAction(popupMenu, actions.getZoomStats());
		    addMenuItemFromAction(popupMenu, actions.getZoomDefaultSquare());
		    addMenuItemFromAction(popupMenu, actions.getEditWindowSettingsAction());
		}
		// show the popup menu
		popupMenu.show(mouseEvent.getComponent(), 
				  mouseEvent.getX(), mouseEvent.getY());	
	}
	
	/**
	 * Adding by Action lets the item take its text and enabled state from that action.
	 */
	private static JMenuItem addMenuItemFromAction(JPopupMenu popup, Action action) {
	    // add the item
	    JMenuItem item = popup.add(action);
	    // onscreen don't have tooltips
	    item.setToolTipText(null);
	    // no keyboard buttons
	    item.setMnemonic('\0');
	    return item;
	}
}
