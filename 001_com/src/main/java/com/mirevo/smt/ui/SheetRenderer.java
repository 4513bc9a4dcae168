/*
 * Draws a SheetView into an offscreen volatile image and paints that image, with panning by mouse
 * drag, zooming by the wheel and page-following while a tracker plays. update() lays the view out
 * for the current height and zoom and redraws the whole buffer, while updateDirty() does the same
 * without clearing it first. updateViewLocation() shifts the buffer's pixels by the move and
 * redraws only the strips that were exposed. Tracker calls are queued onto the AWT event thread,
 * where they may start or step a page Transition that moves the view through transition(). The
 * sheet itself is drawn only once setSheet has built a view.
 */
package com.mirevo.smt.ui;

import com.mirevo.smt.SheetMusicTeacher;
import com.mirevo.smt.config.Settings;
import com.mirevo.smt.core.model.Beat;
import com.mirevo.smt.core.model.Sheet;
import com.mirevo.smt.core.reader.SheetReader;
import com.mirevo.smt.core.tracker.SheetTracker;
import com.mirevo.smt.core.view.SheetView;
import com.mirevo.smt.core.view.context.LayoutContext;
import com.mirevo.smt.core.view.context.RenderingContext;
import com.mirevo.smt.core.view.transition.Transition;
import com.mirevo.smt.core.view.transition.progression.LinearProgression;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Area;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

public class SheetRenderer extends JComponent implements Transition.Listener
{
	public static Color BACKGROUND_COLOR =	Color.GRAY;
	private SheetView view;
	/**
	 * Starts at -1, so the first tracked page always counts as a page change.
	 */
	private int currentPage = -1;
	private Point viewLocation = new Point(0, 0);
	/**
	 * Both are set on mouse press and read on drag, so the drag offset is added to the location
	 * the view had at the press, not to its current one.
	 */
	private Point viewOriginPoint;
	private Point dragOriginPoint;
	private double zoom = 1f;
	/**
	 * Null until the first update or updateDirty. It is recreated whenever the component size no
	 * longer matches.
	 */
	private Image doubleBuffer;
	/**
	 * Kept only for the debug overlay's rendered and renderable counts.
	 */
	private RenderingContext lastRenderingContext;
	/**
	 * Non-null while the view glides to a newly tracked page. It is cleared once it no longer
	 * reports that it is transitioning.
	 */
	private Transition pageTransition;
	
	public SheetRenderer()
	{
		init();
	}
	
	public void centerPage(int pPage)
	{
		// The view computes the location that centres the page in the current size. Moving there
		// shifts the buffer and redraws the exposed strips.
		updateViewLocation(view.centerPage(pPage, getSize().width, getSize().height));
		repaint();
	}
	
	public void clearPlayedBeats()
	{
		view.clearPlayedBeats();
		update();
	}
	
	public SheetMusicTeacher getApplication()
	{
		// This cast only works once the component sits inside a MainDialog.
		return ((MainDialog)getTopLevelAncestor()).getApplication();
	}

	public Sheet getSheet()
	{
		return view.getSheet();
	}

	public SheetView getSheetView()
	{
		return view;
	}

	protected void init()
	{
		setIgnoreRepaint(false);
		setDoubleBuffered(false);
		
		initListeners();
	}
	
	protected void initListeners()
	{
		addComponentListener(new ComponentAdapter()
		{
			public void componentResized(	ComponentEvent	pEvent)
			{
				// Resizing relays out and redraws everything, and getDoubleBufferGraphics
				// reallocates the buffer for the new size.
				SheetRenderer.this.update();
			}
		});
		
		addMouseListener(new MouseAdapter()
		{
			public void 	mousePressed(	MouseEvent pEvent)
			{
				// This class never mutates viewLocation in place, so holding the reference keeps
				// the location from the time of the press.
				SheetRenderer.this.viewOriginPoint =	SheetRenderer.this.viewLocation;
				SheetRenderer.this.dragOriginPoint =	pEvent.getPoint();
			}
		
		});
		
		addMouseMotionListener(new MouseMotionAdapter()
		{
			public void 	mouseDragged(	MouseEvent	pEvent)
			{
				// Example: with the view at (0,0), a press at (100,100) and a drag to (130,90),
				// the new location is (30,-10).
				Point translatedLocation = new Point(SheetRenderer.this.viewOriginPoint.x + (pEvent.getPoint().x - SheetRenderer.this.dragOriginPoint.x), 
													SheetRenderer.this.viewOriginPoint.y + (pEvent.getPoint().y - SheetRenderer.this.dragOriginPoint.y)); 
				SheetRenderer.this.updateViewLocation(translatedLocation);
				SheetRenderer.this.repaint();
			}
		});
		
		addMouseWheelListener(new MouseWheelListener()
		{
			public void mouseWheelMoved(MouseWheelEvent	e)
			{
				// A positive rotation zooms in by 1.1. Anything else passes -1.1, which rezoomView
				// turns into 1/1.1.
				if	(e.getWheelRotation()	>	0)
					rezoomView(1.1);
						else
						rezoomView(-1.1);
			}
		});
	}
	
	/**
	 * Returns the strips that copyArea leaves stale after shifting the buffer by pDelta: a
	 * vertical strip on the side the content moved away from, plus a horizontal one. Example: a
	 * delta of (30,-10) on 800x600 gives x 0..30 at full height and y 590..600 at full width. A
	 * zero component yields an empty rectangle.
	 */
	private Shape	getClipDelta(Point pDelta)
	{
		Area clip	=	new	Area();
		if	(pDelta.x >	0)
		clip.add(new	Area(new	Rectangle(0,	0,	pDelta.x,	getHeight())));
			else
			clip.add(new	Area(new	Rectangle(getWidth()	+	pDelta.x,	0,	-pDelta.x,	getHeight())));
		if	(pDelta.y >	0)
		clip.add(new	Area(new	Rectangle(0,	0,	getWidth(),	pDelta.y)));	//	top	delta
			else
		clip.add(new	Area(new	Rectangle(0,	getHeight()	+	pDelta.y,	getWidth(),	-pDelta.y)));	//	bottom	delta
		return clip;
	}
	
	private Graphics2D getDoubleBufferGraphics()
	{
		Dimension	size	=	getSize();
		// The old image's resources are flushed before it is replaced. Each call hands out a new
		// Graphics that the caller must dispose.
		if	(doubleBuffer ==	null	||	doubleBuffer.getWidth(null)	!=	size.width
				||	doubleBuffer.getHeight(null)	!=	size.height)
		{
			if (doubleBuffer != null)
				doubleBuffer.flush();
			
			doubleBuffer	=	createVolatileImage	(size.width,	size.height);
		}
		return (Graphics2D)doubleBuffer.getGraphics();
	}
	
	public Settings getSettings()
	{
		return getApplication().getSettings();
	}
	
	public void	modelChange(SheetTracker	pSource,	Beat[]	pBeat	,long	pPosition)
	{
		// This only records the beats; drawing waits for the next update or updateDirty.
		view.addPlayedBeat(pBeat,	pPosition) ;
	}
	
	public void	paintComponent(Graphics graphics)
	{
			// This just copies the prepared buffer. All real drawing happens in update,
			// updateDirty and updateViewLocation.
			graphics.drawImage(doubleBuffer,	0,	0,	null)	;
			if (getSettings().debugShowRenderingInformation && lastRenderingContext != null)
				{
					graphics.setColor(Color.GREEN) ;
					graphics.drawString((new StringBuilder())	.append("View Point: ").append(viewLocation)	.append(" Zoom: ")	.append(zoom) .toString(), 0, 20);
					graphics.drawString((new	StringBuilder())	.append("Rendered / Renderable objects: ")	.append(lastRenderingContext.rendered)	.append(" / ") .append(lastRenderingContext.renderable) .toString(), 0, 40);
				}
	}
	
	protected void renderView(Graphics2D pGraphics, boolean pDirty)
	{
		// A full-size clip is set when none exists, so the clear and the view render both work on
		// a known region.
		if (pGraphics.getClip() == null)
			pGraphics.setClip(new Rectangle(0, 0, getWidth(), getHeight()));
		
			// A non-dirty render starts from the background colour. clearRect honours the clip, so
			// updateViewLocation clears only the exposed strips. Dirty renders paint over what is
			// already there.
			if (!pDirty)
			{
				pGraphics.setBackground(BACKGROUND_COLOR);
				pGraphics.clearRect(0, 0, getWidth(), getHeight());
			}
			
			if (view != null)
			{
				RenderingContext context = new RenderingContext(pGraphics, view, getSettings(), pDirty);
				
				view.render(context);
				
				lastRenderingContext = context;
			}

	}
	
	protected void resizeView()
	{
		resizeView(false);
	}
	
	protected void resizeView(boolean	pDirty)
	{
		Dimension	wSize	=	getSize();
		Insets	wInsets	=	getInsets();
		// Zoom scales the height the view lays out for: 600 pixels with no insets at zoom 1.1
		// gives 660.
		double	wAvailableHeight	=	(wSize.height	-	(wInsets.top	+	wInsets.bottom))	*	zoom;
		if	(view	!=	null)
			view.resize(new	LayoutContext(view,	getSettings(), wAvailableHeight,	pDirty));
	}
	
	protected void rezoomView(double pNewZoom)
	{
		// A negative factor zooms out by its reciprocal
		double newZoom = pNewZoom > 0 ? pNewZoom : 1 / -pNewZoom;

		// Example: zoom 1.0 and location (100,-50) become 1.1 and (110,-55). setViewLocation is
		// used instead of updateViewLocation because update() redraws everything after relaying
		// out.
		zoom *= newZoom;
		
		setViewLocation(new Point((int)(viewLocation.x * newZoom), (int)(viewLocation.y * newZoom)));
		
		update();
	}
	
	public void setSheet(Sheet	pSheet)
	{
		view =	new SheetView(pSheet);
		// The order matters here: the view must be laid out before it can centre page 0, and
		// update then redraws with that layout.
		resizeView();
		centerPage(0);
		update();
	}
	
	protected Point setViewLocation(Point pLocation)
	{
		// The delta from the old location is returned for shifting the buffer, while the view
		// itself receives the absolute location.
		Point delta = new Point(pLocation.x - viewLocation.x, pLocation.y - viewLocation.y);
		
		viewLocation = pLocation;

		if (view != null)
			{
				view.translate(pLocation.x, pLocation.y);
			}
			
		return delta;
	}
	
	public void	track(SheetTracker	pSource,	SheetReader	pTrackedSheet,	
			long	pActualPosition,	long	pSheetPosition)
	{
		// The work is queued onto the AWT event thread so the view, the transition and the buffer
		// are changed there rather than on the caller's thread.
		EventQueue.invokeLater(new Runnable()
		{

			public void run()
			{
				int actualPage = SheetRenderer.this.view.actualPosition(pActualPosition);
				
				// Each tracking call advances any running page transition by one step before
				// redrawing.
				transitionPageWhenNeeded(actualPage);
				
				updateDirty();
			}
		});
	}
	
	public void transition(Point2D.Double pPoint2D)
		{
			// Each coordinate is truncated to whole pixels.
			updateViewLocation(new Point((int)pPoint2D.x, (int)pPoint2D.y));
		}

	/**
	 * This runs across successive calls. The first call for a new page only creates a linear
	 * Transition from the current location to the centred one. Later calls step it while it is
	 * transitioning, and the first call after it finishes clears it and records the page. Until
	 * then currentPage keeps its old value, so every call sees a change. It returns true only when
	 * a step was taken.
	 */
	private boolean transitionPageWhenNeeded(int pActualPage)
	{
		boolean changing = false;
		if (pActualPage != currentPage)
		{
			if (pageTransition == null)
				{
					Point desiredViewLocation = view.centerPage(pActualPage, getSize().width, getSize().height);
					
					pageTransition = new Transition(viewLocation, desiredViewLocation, new LinearProgression(.001), this);
				}
			else
			{
				if (pageTransition.isTransitioning())
				{
					pageTransition.transition();
					changing = true;
				}
				else
				{
					pageTransition = null;
					currentPage = pActualPage;
				}
			}
		}
		return changing;
	}

	public synchronized void update()
	{
		// Calls made before the component is laid out draw nothing.
		if (isValid())
		{
			resizeView(false);
			Graphics2D graphics = getDoubleBufferGraphics();
			renderView(graphics, false);
			graphics.dispose();
			repaint();
		}
	}
	
	public synchronized void updateDirty()
	{
		if (isValid())
		{
			resizeView(true);
			Graphics2D graphics = getDoubleBufferGraphics();
			renderView(graphics, true);
			graphics.dispose();
			repaint();
		}
	}
	
	/*
	 * Move the view
	 */
	protected void updateViewLocation(Point pPosition)
	{
		// The existing pixels are copied by the move and only the exposed strips are redrawn. This
		// method does not repaint; its callers do.
		Point delta = setViewLocation(pPosition);

		// Nothing rendered yet: the next update renders the whole view
		if (doubleBuffer == null)
			return;

		Graphics copyGraphics = doubleBuffer.getGraphics();
		copyGraphics.copyArea(0, 0, getWidth(), getHeight(), delta.x, delta.y);
		copyGraphics.dispose();

		Graphics2D graphics = getDoubleBufferGraphics();

      // The clip limits the clear and the render to the exposed strips.
      graphics.setClip(getClipDelta(delta));

      renderView(graphics, false);
		graphics.dispose();
	}
}
