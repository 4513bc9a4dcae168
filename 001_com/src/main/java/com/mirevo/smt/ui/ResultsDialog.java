/*
 * Modal dialog that shows the outcome of a play session through an embedded ResultsPanel, with Try
 * Again and Continue buttons. The constructor builds the whole layout once. After that, setResults
 * stores the results and passes them to the panel. Continue asks the parent MainDialog to start a
 * new sheet before disposing, while Try Again only disposes.
 */
package com.mirevo.smt.ui;

import com.mirevo.smt.statistics.Results;
import com.mirevo.smt.ui.swing.SMTOceanTheme;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;

import kjui.locale.LocaleAssistant;
import kjui.util.JComponentFactory;

public class ResultsDialog extends JDialog {

	protected ResourceBundle resources;

	protected ResultsPanel resultsPanel;

	protected Results results;

	/**
	 * The parent must be a MainDialog, because buttonContinue casts getParent() to that type.
	 */
	public ResultsDialog(MainDialog pParent) {
		super(pParent);
		setModal(true);
		initialise();
	}

	public void changeLocale(Locale pLocale) {
		resources = LocaleAssistant.translate(this, pLocale);
	}

	public Results getResults() {
		return results;
	}

	private void initialise() {
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

		JComponentFactory.installEscapeKeyCloseListener(this);
		setName("dialogResults");

		JPanel wOuterPanel = new JPanel(new BorderLayout());
		wOuterPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		setBackground(Color.white);
		setSize(384, 300);
		// Centring uses the current size, so setSize must run before this call.
		setLocation(JComponentFactory.calculateCenter(getParent().getBounds(), getSize()));

		resultsPanel = new ResultsPanel();
		resultsPanel.setBorder(SMTOceanTheme.getInstance().getMarginsWithBorder());
		resultsPanel.setOpaque(true);
		resultsPanel.setBackground(Color.white);
		wOuterPanel.add(resultsPanel);

		JPanel wBottomButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		wBottomButtonPanel.add(JComponentFactory.createJButton("TryAgain", this));

		wBottomButtonPanel.add(JComponentFactory.createJLabelSeperator());
		wBottomButtonPanel.add(JComponentFactory.setAsDefaultButtonOf(JComponentFactory.createJButton("Continue", this),
				this));
		wOuterPanel.add(wBottomButtonPanel, BorderLayout.SOUTH);

		add(wOuterPanel);

		// Runs last so that every named component, including the buttons, exists when the locale
		// is applied.
		changeLocale(Locale.getDefault());
	}

	public void setResults(Results pResults) {
		results = pResults;
		resultsPanel.setResults(pResults);
	}

	/**
	 * Starts the new sheet on the parent first, then releases this dialog.
	 */
	private void buttonContinue(ActionEvent pEvent) {
		((MainDialog) getParent()).newSheet();
		dispose();
	}

	private void buttonTryAgain(ActionEvent pEvent) {
		dispose();
	}

}
