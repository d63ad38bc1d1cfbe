/*
 * Builds step 3's Swing panel with absolute positions. Load Templates runs
 * OssService.loadTemplates on a worker thread and then rebuilds one row per TemplateVo from
 * UserData.templateList. Add Consent passes this panel to OssService.addConsentToTemplate on
 * another thread, which reports back through setCopyStatus and addErrMsg. Each row's check box
 * writes its template's copy flag directly. setCopyStatus needs a load first, because labels exist
 * only for the ids that showTemplates placed.
 */
package com.renbedex.addDefaultConsent.view;

import com.renbedex.addDefaultConsent.App;
import com.renbedex.addDefaultConsent.data.UserData;
import com.renbedex.addDefaultConsent.service.OssService;
import com.renbedex.addDefaultConsent.vo.TemplateVo;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Third step: load the account's templates, tick some, and add the consent document to each ticked
 * one. Each row shows its template's result.
 */
public class Process3 {
	private JPanel frame;

	private JButton btnLoad;
	private JButton btnAdd;

	/**
	 * For the template rows inside the scroll
	 */
	private JScrollPane scrollPane;
	private JPanel panel;
	/**
	 * Sets both the row spacing and the panel height: five templates give rows at y 0 to 120 and a
	 * height of 150.
	 */
	private final int rowHeight = 30;

	/**
	 * Status label of each row, by template id
	 */
	private Map<String, JLabel> statusLabels = new HashMap<>();

	private JTextArea errArea;

	public Process3() {
		initialize();
	}

	public JPanel getFrame() {
		return frame;
	}

	private void initialize() {
		frame = new JPanel();
		frame.setBounds(100, 100, 800, 700);
		frame.setLayout(null);

		btnLoad = new JButton("Load Templates");
		btnLoad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Both buttons stay disabled until the finally block below, so neither a second
				// load nor an add can start from them mid-rebuild.
				btnLoad.setText("Processing...");
				btnLoad.setEnabled(false);
				btnAdd.setEnabled(false);

				// The network call runs off the event thread; showTemplates then runs on this
				// worker thread as well.
				new Thread(new Runnable() {

					public void run() {
						try {
							OssService.getInstance().loadTemplates();
							showTemplates();
						} catch (Exception exception) {
							exception.printStackTrace();

							JOptionPane.showMessageDialog(frame, exception.getMessage(),
									"Fail to load templates", JOptionPane.ERROR_MESSAGE);
						} finally {
							// Runs after failures too; the test helper waits for Load to be
							// enabled again as its sign that loading is over.
							btnLoad.setText("Load Templates");
							btnLoad.setEnabled(true);
							btnAdd.setEnabled(true);
						}
					}
				}).start();
			}
		});
		btnLoad.setBounds(30, 40, 160, 38);
		frame.add(btnLoad);

		btnAdd = new JButton("Add Consent");
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike Load, this leaves both buttons enabled while it runs.
				new Thread(new Runnable() {

					public void run() {
						OssService.getInstance().addConsentToTemplate(Process3.this);
					}
				}).start();
			}
		});
		btnAdd.setBounds(210, 40, 160, 38);
		frame.add(btnAdd);

		JButton btnBack = new JButton("<< Back");
		btnBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				App.setMainFrame(App.process2.getFrame());
			}
		});
		btnBack.setBounds(667, 40, 103, 38);
		frame.add(btnBack);

		scrollPane = new JScrollPane();
		scrollPane.setBounds(30, 100, 740, 400);
		frame.add(scrollPane);

		panel = new JPanel();
		// With a null layout, rows are placed only by setBounds, so the scroll extent comes from
		// the preferred size set in showTemplates.
		panel.setLayout(null);
		scrollPane.setViewportView(panel);

		errArea = new JTextArea();
		errArea.setEditable(false);
		JScrollPane errScroll = new JScrollPane(errArea);
		errScroll.setBounds(30, 520, 740, 150);
		frame.add(errScroll);
	}

	/**
	 * One row per entry of UserData.templateList: a check box that flags the template for copy,
	 * and its status label.
	 */
	private void showTemplates() {
		// Hidden while rows are swapped, then shown again so that the new rows are painted.
		panel.setVisible(false);
		panel.removeAll();
		statusLabels.clear();

		int rowY = 0;
		for (TemplateVo templateVo : UserData.templateList.values()) {
			JPanel row = new JPanel();
			row.setLayout(null);
			row.setBounds(0, rowY, 720, rowHeight);
			rowY += rowHeight;

			JCheckBox checkBox = new JCheckBox(templateVo.getTemplateLabel());
			// The box starts from the flag already stored on the template.
			checkBox.setSelected(templateVo.getIsCopy());
			checkBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Every click writes straight into the TemplateVo; there is no separate apply
					// step.
					templateVo.setIsCopy(checkBox.isSelected());
				}
			});
			checkBox.setBounds(10, 0, 600, rowHeight);
			row.add(checkBox);

			JLabel statusLabel = new JLabel("");
			statusLabel.setBounds(620, 0, 100, rowHeight);
			row.add(statusLabel);
			statusLabels.put(templateVo.getTemplateId(), statusLabel);

			panel.add(row);
		}
		panel.setPreferredSize(new Dimension(720, rowY));
		panel.setVisible(true);
	}

	public void setCopyStatus(String templateId, boolean success) {
		// An id that has no row gives null from the map and a NullPointerException here.
		statusLabels.get(templateId).setText(success ? "Success" : "Fail");
	}

	public void addErrMsg(String msg) {
		errArea.append(msg + "\n");
	}
}
