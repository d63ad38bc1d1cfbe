/*
 * Builds the first wizard step. The user picks an environment or types a custom base URL, chooses
 * between an API key and username/password, and tests the connection. The test runs on a
 * background thread that writes the URL and credential into UserData and calls
 * OssService.testConnection. It enables Next only on success, and Next swaps the window to
 * Process2's panel. The two radio buttons are kept mutually exclusive by hand, and each sets the
 * credential type on the shared account.
 */
package com.renbedex.addDefaultConsent.view;

import com.renbedex.addDefaultConsent.App;
import com.renbedex.addDefaultConsent.data.UserData;
import com.renbedex.addDefaultConsent.service.OssService;
import com.renbedex.addDefaultConsent.utils.InstanceUtil;
import com.renbedex.addDefaultConsent.utils.StringUtil;
import com.renbedex.addDefaultConsent.vo.AccountVo;
import com.renbedex.addDefaultConsent.vo.HttpEntity;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class Process1 {
	private JPanel frame;
	private JTextField apiKeyField;
	private JButton btnTestConnection;
	private JTextField usernameField;
	private JRadioButton rdbtnWithApiKey;
	private JRadioButton rdbtnWithCredentials;
	private JPasswordField passwordField;
	private JButton btnNext;

	/**
	 * Shown only while the custom-URL option is selected in the environment combo box.
	 */
	private JTextField url_field;

	public JPanel getFrame() {
		return frame;
	}

	/**
	 * Create the application.
	 */
	public Process1() {
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		// Uses a null layout, so every component is placed with fixed bounds.
		frame = new JPanel();
		frame.setVisible(true);
		frame.setBounds(100, 100, 800, 700);
		frame.setLayout(null);

		JLabel lblApiKey = new JLabel("API KEY:");
		lblApiKey.setBounds(153, 279, 120, 38);
		frame.add(lblApiKey);

		JLabel lblEnvironment = new JLabel("Environment");
		lblEnvironment.setBounds(153, 407, 120, 38);
		frame.add(lblEnvironment);

		apiKeyField = new JTextField();
		apiKeyField.setBounds(261, 284, 326, 29);
		frame.add(apiKeyField);
		apiKeyField.setColumns(10);

		JLabel lblUsername = new JLabel("Username");
		lblUsername.setBounds(153, 215, 120, 38);
		frame.add(lblUsername);

		usernameField = new JTextField();
		usernameField.setColumns(10);
		usernameField.setBounds(261, 220, 326, 29);
		frame.add(usernameField);

		JLabel lblPassword = new JLabel("Passowrd");
		lblPassword.setBounds(153, 335, 120, 38);
		frame.add(lblPassword);

		passwordField = new JPasswordField();
		passwordField.setColumns(10);
		passwordField.setBounds(261, 340, 326, 29);
		frame.add(passwordField);

		JComboBox comboBox = new JComboBox();
		comboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {

				// This option text must match one of the keys in InstanceUtil.endPointList, since
				// the combo box lists exactly those keys.
				if (((String) comboBox.getSelectedItem())
						.equals("--Specify your own (for on-prem users)--")) {
					url_field.setVisible(true);
				} else {
					url_field.setVisible(false);
				}
			}
		});

		// The options come from the map's keys in that map's iteration order.
		comboBox.setModel(new DefaultComboBoxModel(InstanceUtil.endPointList.keySet().toArray()));
		comboBox.setBounds(261, 407, 295, 38);
		frame.add(comboBox);

		btnTestConnection = new JButton("Test Connection");

		btnTestConnection.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Inputs and Next are disabled while the test runs, so nothing changes mid-test.
				// Next stays disabled until this test succeeds, even if an earlier test passed.
				btnTestConnection.setText("Processing...");
				btnTestConnection.setEnabled(false);
				comboBox.setEnabled(false);

				rdbtnWithApiKey.setEnabled(false);
				rdbtnWithCredentials.setEnabled(false);
				btnNext.setEnabled(false);

				// The network call runs off the event thread, so the window stays responsive
				// during the request.
				new Thread(new Runnable() {

					public void run() {
						try {
							System.out.println(comboBox.getSelectedItem());
							System.out.println(comboBox.getSelectedItem());

							String selectedOption = ((String) comboBox.getSelectedItem());

							String url = "";

							if (selectedOption.equals("--Specify your own (for on-prem users)--")) {
								// A slash is added because setUrl appends "api" directly. For
								// example, a typed "X" becomes "X/", giving an apiUrl of "X/api".
								url = url_field.getText().trim() + "/";
							} else {
								url = InstanceUtil.getUrlByKey(selectedOption);
							}

							UserData.setUrl(url);

							// With an empty key field, the existing shared account is kept as it
							// is and tested as-is.
							if (rdbtnWithApiKey.isSelected()) {
								if (!StringUtil.isEmpty(apiKeyField.getText())) {
									String apiKey = apiKeyField.getText().trim();
									UserData.ownerCredential = new AccountVo(apiKey);
								}

							} else if (rdbtnWithCredentials.isSelected()
									&& !StringUtil.isEmpty(usernameField.getText().trim())
									&& !StringUtil.isEmpty(passwordField.getText().trim())) {

								// Reached only when both fields are non-blank after trimming.
								// Otherwise the existing account is kept.
								String username = usernameField.getText().trim();
								String password = passwordField.getText().trim();

								try {
									UserData.ownerCredential = new AccountVo(username, password);
								} catch (Exception e) {
									// A failure while building the account shows this dialog and
									// returns, and the finally block still restores the controls.
									JOptionPane.showMessageDialog(frame,
											"Please check your username and password!", "Ooops...",
											JOptionPane.ERROR_MESSAGE);

									return;
								}
							}

							HttpEntity testConnection = OssService.getInstance().testConnection();

							// On failure, the server's JSON response body is shown as the reason.
							if (!testConnection.isSuccess()) {
								JOptionPane.showMessageDialog(frame,
										"Fail to connect to the OneSpan Sign server! Reason is: "
												+ testConnection.getResponseJSON()
														.toJSONString(),
										"Ooops...",
										JOptionPane.ERROR_MESSAGE);
							} else {
								JOptionPane.showMessageDialog(frame,
										"API Key / Login Credentials is valid!",
										"Connection test success",
										JOptionPane.INFORMATION_MESSAGE);

								// This is the only place Next becomes enabled.
								btnNext.setEnabled(true);
							}

						} catch (Exception exception) {
							exception.printStackTrace();
							
							JOptionPane.showMessageDialog(frame, exception.getMessage(),
									"Connection test fail", JOptionPane.ERROR_MESSAGE);
						} finally {
							// Runs on every exit path, including the early return, and restores
							// every control except Next.
							btnTestConnection.setText("Test Connection");
							btnTestConnection.setEnabled(true);
							comboBox.setEnabled(true);
							rdbtnWithApiKey.setEnabled(true);
							rdbtnWithCredentials.setEnabled(true);
						}

					}
				}).start();

			}
		});
		btnTestConnection.setBounds(285, 528, 190, 56);
		frame.add(btnTestConnection);

		rdbtnWithApiKey = new JRadioButton("With API KEY");
		rdbtnWithApiKey.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The buttons are not in a ButtonGroup, so this listener clears the other button.
				// If the button is clicked while already selected, it re-selects itself, so
				// exactly one choice stays on.
				if (rdbtnWithApiKey.isSelected()) {
					rdbtnWithCredentials.setSelected(false);

					lblApiKey.setVisible(true);
					apiKeyField.setVisible(true);

					lblUsername.setVisible(false);
					lblPassword.setVisible(false);
					usernameField.setVisible(false);
					passwordField.setVisible(false);

					// Changes the type on whichever account is currently shared. A successful test
					// later replaces that account with a newly built one.
					UserData.ownerCredential.setCredentialType(AccountVo.CredentialType.API_KEY);
				} else {
					rdbtnWithApiKey.setSelected(true);
				}
			}
		});

		rdbtnWithApiKey.setBounds(153, 123, 200, 50);
		frame.add(rdbtnWithApiKey);

		rdbtnWithCredentials = new JRadioButton("With Credentials");

		rdbtnWithCredentials.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (rdbtnWithCredentials.isSelected()) {
					rdbtnWithApiKey.setSelected(false);

					lblApiKey.setVisible(false);
					apiKeyField.setVisible(false);

					lblUsername.setVisible(true);
					lblPassword.setVisible(true);
					usernameField.setVisible(true);
					passwordField.setVisible(true);

					// This mirrors the API-key listener: only the username and password fields
					// stay visible, and the shared account is switched to the credential type.
					UserData.ownerCredential.setCredentialType(AccountVo.CredentialType.CREDENTIAL);
				} else {
					rdbtnWithCredentials.setSelected(true);
				}
			}
		});

		rdbtnWithCredentials.setBounds(391, 120, 200, 50);
		frame.add(rdbtnWithCredentials);

		btnNext = new JButton("Next >>");
		btnNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Process2's panel was built at startup, so any values it holds are kept across
				// visits.
				App.setMainFrame(App.process2.getFrame());
			}
		});
		btnNext.setEnabled(false);
		btnNext.setBounds(666, 41, 103, 38);
		frame.add(btnNext);

		url_field = new JTextField();
		url_field.setVisible(false);

		url_field.setColumns(10);
		url_field.setBounds(566, 412, 190, 29);
		frame.add(url_field);

		//default use API KEY
		rdbtnWithApiKey.doClick();
	}
}
