/*
 * Shows stored results grouped by asset. refresh() loads the groups from the application's
 * StatisticsManager into the combo box and selects the first one. comboBoxAssets() then fills the
 * sessions list and the trend graph from the chosen group, and selecting a list entry passes it to
 * the ResultsPanel. hyperlinkBest() selects the group's best result, which reaches the panel
 * through the same list listener. The nested TrendGraph plots scores from oldest to newest,
 * averaging neighbouring entries when there are more points than pixels.
 */
package com.mirevo.smt.ui;

import com.mirevo.smt.statistics.Results;
import com.mirevo.smt.statistics.ResultsByAsset;
import com.mirevo.smt.statistics.StatisticsManager;
import com.mirevo.smt.ui.swing.ListComboBoxModel;
import com.mirevo.smt.ui.swing.SMTOceanTheme;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import kjui.locale.LocaleAssistant;
import kjui.util.JComponentFactory;

public class StatisticsDialog	extends JDialog
{
	private	List<ResultsByAsset>	assets;
	private	JComboBox	assetsComboBox;
	private	JList<Results>	sessionsList;
	private	ResultsPanel	resultsPanel;
	protected	ResourceBundle	resources;
	private	TrendGraph	trendGraph;
	
	public StatisticsDialog(MainDialog pParent)
	{
		super(pParent);
		// initialise must run first, because refresh writes to the combo box it creates.
		initialise();
		refresh();
	}
	
	public void	changeLocale(Locale	pLocale)
	{
		// This also resets the trend legend, so trendGraph must already exist; that is why
		// initialise calls this as its last step. The legend change does not repaint the graph.
		resources = LocaleAssistant.translate(this, pLocale);
		trendGraph.setLegend(resources.getString("trendGraphSessions"),
		resources.getString("trendGraphScore"));
	}
	
	protected MainDialog getMainDialog()
	{
		// The cast holds because the constructor only accepts a MainDialog parent.
		return (MainDialog)getParent();
	}
	
	public StatisticsManager getStatisticsManager()
	{
		return getMainDialog().getApplication().getStatisticsManager();
	}
	
	private	void initialise() {
		// Closing only hides the dialog, so the same instance can be shown again.
		setDefaultCloseOperation(HIDE_ON_CLOSE);	

		JComponentFactory.installEscapeKeyCloseListener(this);
		setName("dialogStatistics");
		
		JPanel	layoutPanel = new JPanel(new BorderLayout(8,	8));
		layoutPanel.setBorder(SMTOceanTheme.getInstance().getMargins());

		
		JPanel assetPanel = new JPanel(new BorderLayout(8, 8));
		assetsComboBox = JComponentFactory.createJComboBox("Assets", new ListComboBoxModel<>(), this);
		
		JLabel assetsLabel = new JLabel();
		assetsLabel.setName("lblAssets");
		assetsLabel.setFont(UIManager.getFont("Theme.bold.font"));
		
		assetPanel.add(assetsLabel, BorderLayout.WEST);
		assetPanel.add(assetsComboBox);
		layoutPanel.add(assetPanel, BorderLayout.NORTH);

		JTabbedPane tabs = new JTabbedPane(JTabbedPane.BOTTOM);
		tabs.setBorder(BorderFactory.createEmptyBorder());

		layoutPanel.add(tabs);
		
		JPanel resultsTabPanel = new JPanel(new BorderLayout());
		resultsTabPanel.setName("tabSessions");
		resultsTabPanel.setBorder(SMTOceanTheme.getInstance().getMargins());
		
		sessionsList = new JList<Results>();
		sessionsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		sessionsList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent pEvent) {
				ListSelectionModel lsm	=	(ListSelectionModel)pEvent.getSource();
				// With single selection, the minimum index is the selected one. -1 means the
				// selection was cleared, and the panel then keeps what it showed.
				if	(lsm.getMinSelectionIndex()	!=	-1)
				{
					resultsPanel.setResults(sessionsList.getModel() .getElementAt(lsm.getMinSelectionIndex()));
				}
			}
			
		} );
		
		resultsPanel	=	new	ResultsPanel();
		
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(sessionsList), resultsPanel);
		// Sessions list on the left, details on the right, with the divider at 150 pixels.
		split.setDividerLocation(150);
		split.setDividerSize(8);
		split.setOpaque(false);
		split.setBorder(null);
		split.setContinuousLayout(true);

		resultsTabPanel.add(split);
		
		JPanel bottomResultsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		bottomResultsPanel.add(JComponentFactory.createHyperlink("Best", this));
		resultsTabPanel.add(bottomResultsPanel, BorderLayout.SOUTH);
		
		tabs.addTab("", resultsTabPanel);

		JPanel trendTabPanel = new JPanel(new BorderLayout());
		trendTabPanel.setName("tabTrend");

		trendGraph	=	new	TrendGraph();

		trendTabPanel.add(trendGraph);
		
		tabs.addTab("", trendTabPanel);
		
		JPanel bottomButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		JButton closeButton = JComponentFactory.createJButton("Close", this);
		getRootPane().setDefaultButton(closeButton);
		closeButton.requestFocus();
		bottomButtonPanel.add(closeButton);
		layoutPanel.add(bottomButtonPanel, BorderLayout.SOUTH);

		add(layoutPanel);

		setSize(new Dimension(512, 350));
		
		// The dialog is centred over the parent's bounds, so the parent must already be sized.
		setLocation(JComponentFactory.calculateCenter(getParent().getBounds(), getSize()));
		
		changeLocale(Locale.getDefault());
	}
	
	public void refresh()
	{
		// The ArrayList copy gives the combo model a list of its own.
		assets = new ArrayList<>(getStatisticsManager().getResultsByAsset());
		assetsComboBox.setModel(new ListComboBoxModel<>(assets));
		// Clearing first makes choosing index 0 a change from no selection.
		assetsComboBox.setSelectedIndex(-1);
		if (!assets.isEmpty()) assetsComboBox.setSelectedIndex(0);
	}
	
	private void comboBoxAssets(ItemEvent event)
	{
		// The event item is the asset group. The list keeps the getResults() order, while the
		// graph sorts its own copy newest first.
		ResultsByAsset resultsByAsset = (ResultsByAsset)event.getItem();
		DefaultListModel model = new DefaultListModel<Results>();
		List<TrendGraph.Data> trendData = new ArrayList<TrendGraph.Data>();
		for (Results results : resultsByAsset.getResults())
		{
			model.addElement(results);
			trendData.add(new TrendGraph.Data(results.getTimestamp(), results.getScore()));
		}
		trendGraph.setData(trendData);
		sessionsList.setModel(model);
		// Selecting the first session drives the list listener, which shows that session in the
		// results panel. With no sessions the index is out of range, and JList ignores it.
		sessionsList.setSelectedIndex(0);
	}
	
	private	void hyperlinkBest(ActionEvent pEvent)
	{
		ResultsByAsset resultsByAsset = (ResultsByAsset)assetsComboBox.getSelectedItem();
		if (resultsByAsset != null)
		{
			Results bestResults = resultsByAsset.getBestResults();
			// This selects and scrolls to the matching entry, and the list listener then shows it.
			sessionsList.setSelectedValue(bestResults, true);
		}
	}
	
	private	void buttonClose(ActionEvent event) {
		setVisible(false);
	}
	
	private	static class TrendGraph	extends JComponent
	{
		private	List<Data>	dataSet;
		private	Data	highest;
		/**
		 * Margin in pixels around the plot, holding the axes and the legends.
		 */
		private	int	inset	=	20;
		private	String	legendX	=	"legendX";
		private	String	legendY	=	"legendY";
		
		public	TrendGraph()
		{
			setMinimumSize(new Dimension(inset * 2, inset * 2));
		}
		
		protected	void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			// With no data, nothing is drawn, not even the axes.
			if (highest == null) return;
			Graphics2D g2d = (Graphics2D)g;
			double	graphWidth = getWidth() - inset * 2;
			double	graphHeight	=	getHeight() - inset * 2;
			// The pixels between consecutive points: 360 wide with 10 entries gives 40.
			double	graphXStep	=	graphWidth /	(	dataSet.size() - 1);
			double dataXStep = 1;
			
			// With more points than pixels, one point is plotted per pixel and each averages
			// dataXStep entries. For example, 999 gaps over 360 pixels gives (int)2.775 = 2. A
			// plot narrower than zero makes dataXStep non-positive, and the loop below then draws
			// nothing.
			if (graphXStep < 1)
			{
				graphXStep = 1;
				dataXStep = (int)((dataSet.size() -1) / graphWidth);
			}
			
			double	graphMaxScore	=	10;
			
			// The scale rounds the top score up to the next multiple of 10 below 100, or of 100
			// below 1000: 47 gives 50, 50 gives 60 and 350 gives 400. Under 10 the scale is 10.
			if	(highest.score	<	10)
			graphMaxScore = 10;
			else
			if	(highest.score	<	100)
			graphMaxScore = ((int)(highest.score / 10) + 1) * 10;
			else
			if	(highest.score	<	1000)
			graphMaxScore = ((int)(highest.score	/	100)	+	1)	*	100;
				
			// Pixels per score point: a 310-pixel plot with a scale of 50 gives 6.2.
			double	scoreRatio = graphHeight / graphMaxScore;
			
			// Tick half-length, 6 pixels for the default inset. The ticks cap the top of the y
			// axis and the right end of the x axis.
			int ends = inset / 3;
			g.setColor(SMTOceanTheme.getInstance().getPrimaryControl());
			g.drawLine(inset,	inset,	inset, getHeight() - inset);
			g.drawLine(inset,	getHeight()	-	inset,	getWidth()	-	inset,	getHeight()	-	inset);
			g.drawLine(inset - ends,	inset,	inset + ends,	inset);
			g.drawLine(getWidth()	-	inset,	getHeight()	-	inset + ends, getWidth() - inset, getHeight() - inset - ends);
			g.setColor(SMTOceanTheme.getInstance().getPrimaryControlDarkShadow());
			g.drawString(String.valueOf(graphMaxScore), inset + ends + 5, inset + 5);
			drawLegendText(g2d, legendX, legendY);
			
			// x starts one step left of the axis so the first point lands on it. lx and ly at -1
			// mark that no previous point exists, so lines start from the second point.
			double x =-graphXStep, y = 0, lx = -1, ly = -1;
			
			for (int i = 0; i < dataSet.size() && dataXStep > 0;)
			{
				x += graphXStep;
				y = computeDataPoint(i, dataXStep) * scoreRatio;
				// Advancing by the bucket size means each plotted point consumes dataXStep
				// entries.
				i += dataXStep;
				
				if (lx >= 0 && ly >= 0)
					g.drawLine((int)(inset + lx), (int)(getHeight() - inset - ly), (int)(inset + x), (int)(getHeight() - inset - y));
				
				lx = x;
				ly = y;
			}
		}

		/**
		 * Averages dataXStep entries from position i, counting from the end of dataSet. Because
		 * setData sorts newest first, i=0 is the oldest entry, so the graph runs from oldest to
		 * newest, left to right.
		 */
		private double computeDataPoint(int i, double dataXStep)
		{
			double score = 0;
			for (int j = i; j < i+dataXStep && j < dataSet.size(); j++)
				score += dataSet.get(dataSet.size() - j - 1).score;
			
			score /= dataXStep;
			return score;
		}
		
		/**
		 * The x legend is centred under the plot with its baseline 5 pixels above the bottom. The
		 * y legend is drawn after a 270-degree quadrant rotation, which maps user (x, y) to device
		 * (y, -x). Drawing at (-(height - offset), 14) therefore starts the text 14 pixels from
		 * the left at height - offset and runs it upward, centring it vertically. The saved
		 * transform is restored so later drawing is unrotated.
		 */
		private void drawLegendText(Graphics2D	g2d,	String	xText,	String	yText)	{
			Rectangle2D	bounds	=	g2d.getFont().getStringBounds(xText,	g2d.getFontRenderContext());
			double	textOffset	=	(getWidth()	-	bounds.getWidth()) / 2;
			g2d.drawString(xText, (float) textOffset, (float)(getHeight() - 5));

			bounds = g2d.getFont().getStringBounds(yText,	g2d.getFontRenderContext());
			AffineTransform oldTransform = g2d.getTransform();
			textOffset = (getHeight() - bounds.getWidth()) / 2;
			
			AffineTransform	at	=	AffineTransform.getQuadrantRotateInstance(3);
			g2d.transform(at);
			g2d.drawString(yText, (float) -(getHeight() - textOffset), 14);
			g2d.setTransform(oldTransform);
		}
		
		public	void setData(List<Data>	pData)
		{
		// The caller's list is copied before sorting, so the caller's order is kept.
		dataSet	=	new	ArrayList<Data>(pData);
			Collections.sort(dataSet);
		highest	=	getHighestScore();
		repaint();
		}
		
		public	void setLegend(String	legendX, String	legendY)	{
			this.legendX = legendX;
			this.legendY = legendY;
		}
		/**
		 * The first entry with the top score wins ties. An empty set gives null, which
		 * paintComponent treats as no data.
		 */
		public	Data	getHighestScore()
		{
			Data	highest	=	null;
			for	(Data	data	:	dataSet)
			if	(highest	==	null	||	data.score	>	highest.score)
			highest	=	data;
			return highest;
		}
		/**
		 * Returns the last entry, which after setData's sort has the smallest timestamp. It throws
		 * on an empty set.
		 */
		public	Data	getLatest() {
			return dataSet.get(dataSet.size() -	1);
		}
		
		public	static	class	Data	implements	Comparable<Data>
		{
			/**
			 * Only the order of this value is used here, in compareTo.
			 */
			public	long	when;
			public	double	score;
			
			public Data(long pWhen, double pScore) {
					when = pWhen;
					score	=	pScore;
			}
			
			// Newest first
			@Override
			public	int	compareTo(Data	aData)
			{
			// Compares the other entry's time to this one's, reversing the natural order: with
			// times 5 and 10, the entry with 10 sorts first.
			return Long.valueOf(aData.when).compareTo(when);
			}
		}
	}
}
