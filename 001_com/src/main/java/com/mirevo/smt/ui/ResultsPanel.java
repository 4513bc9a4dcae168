/*
 * Scrolling two-column ledger that lists the outcome of a play session. initialize builds two
 * parallel lists, description labels and value components, and hands them to the superclass for
 * layout. It keeps the value list so that setResults can fill each slot by index. Slot 2 is a
 * disabled check box and every other slot is a JLabel, so the order in initialize and the indexes
 * in setResults must stay aligned.
 */
package com.mirevo.smt.ui;

import com.mirevo.smt.statistics.Results;
import com.mirevo.smt.ui.swing.LedgerListScrollPane;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import kjui.locale.Localized;
import kjui.util.JComponentFactory;

@Localized
public class ResultsPanel extends LedgerListScrollPane {
	/**
	 * Keeps at most two decimal places and drops trailing zeros, so 3.456 prints as 3.46 and 2.0
	 * as 2.
	 */
	private static final DecimalFormat DECIMAL_FORMATTER = new DecimalFormat("#.##");

	private List<JComponent> fields;

	@Override
	protected void initialize() {
		super.initialize();

		List<JComponent> wDescriptions = new ArrayList<JComponent>();
		List<JComponent> wFields = new ArrayList<JComponent>();

		wDescriptions.add(JComponentFactory.createJLabel("ResultsAsset"));
		wFields.add(new JLabel());
		wDescriptions.add(JComponentFactory.createJLabel("ResultsPlayDuration"));
		wFields.add(new JLabel());
		wDescriptions.add(JComponentFactory.createJLabel("ResultsPlayCompleted"));
		JCheckBox wCompletedCheckBox = new JCheckBox();
		// Disabled so the completed flag is display-only and cannot be toggled by the user.
		wCompletedCheckBox.setEnabled(false);
		wFields.add(wCompletedCheckBox);

		wDescriptions.add(JComponentFactory.createJLabel("ResultsOriginalNotes"));
		wFields.add(new JLabel());

		wDescriptions.add(JComponentFactory.createJLabel("ResultsNotePlayed"));
		wFields.add(new JLabel());

		wDescriptions.add(JComponentFactory.createJLabel("ResultsNotesPlayedCorrectly"));
		wFields.add(new JLabel());

		wDescriptions.add(JComponentFactory.createJLabel("ResultsNotesPlayedIncorrectly"));
		wFields.add(new JLabel());

		wDescriptions.add(JComponentFactory.createJLabel("ResultsAccuracy"));
		wFields.add(new JLabel());

		wDescriptions.add(JComponentFactory.createJLabel("ResultsSpeed"));
		wFields.add(new JLabel());

		wDescriptions.add(JComponentFactory.createJLabel("ResultsScore"));
		wFields.add(new JLabel());

		setDescriptionsAndFields(wDescriptions, wFields);

		fields = wFields;
	}

	/**
	 * Only valid for JLabel slots; slot 2 holds a check box and would fail the cast.
	 */
	protected void setField(int pFieldNumber, String pText) {
		((JLabel) fields.get(pFieldNumber)).setText(pText);
	}

	public void setResults(Results pResults) {
		setField(0, pResults.getAsset());
		// Treats the duration as milliseconds: 125000 gives 125000/60000 = 2 minutes and
		// 125000/1000 % 60 = 5 seconds, shown as 02:05. Minutes are not wrapped into hours.
		setField(1, String.format("%02d:%02d", pResults.getPlayDuration() / 60000, pResults.getPlayDuration() / 1000 % 60));
		((JCheckBox) fields.get(2)).setSelected(pResults.getCompleted());

		setField(3, String.valueOf(pResults.getOriginalNotes()));
		setField(4, String.valueOf(pResults.getNotesPlayed()));

		setField(5, DECIMAL_FORMATTER.format(pResults.getNotesPlayedCorrectly()));
		// The incorrect count is derived as notes played minus notes played correctly, not read
		// from the results.
		setField(6, DECIMAL_FORMATTER.format(pResults.getNotesPlayed() - pResults.getNotesPlayedCorrectly()));

		// Accuracy is scaled from a fraction to a percentage, e.g. 0.8765 becomes 87.65%.
		setField(7, DECIMAL_FORMATTER.format(pResults.getAccuracy() * 100d) + "%");

		setField(8, DECIMAL_FORMATTER.format(pResults.getSpeed()));
		setField(9, DECIMAL_FORMATTER.format(pResults.getScore()));
	}
}
