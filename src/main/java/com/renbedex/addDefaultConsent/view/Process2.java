package com.renbedex.addDefaultConsent.view;

import com.renbedex.addDefaultConsent.App;
import com.renbedex.addDefaultConsent.data.UserData;
import com.renbedex.addDefaultConsent.data.UserData.Language;
import com.renbedex.addDefaultConsent.utils.StringUtil;
import com.renbedex.addDefaultConsent.vo.ConsentVo;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

/**
 * Second wizard step: choose between reverting the default consent and uploading a consent file
 * per language. Each added row maps one Language to a ConsentVo in UserData.customDefaultPath.
 */
public class Process2 {
	/**
	 * For the option buttons
	 */
	private JRadioButton mode1Radio;
	private JRadioButton mode2Radio;
	
	private JButton btnNewButton;
	private JButton btnDelete;
	private JButton button_2;
	private JButton button_3;
	
	private JScrollPane scrollPane;
	/**
	 * For the inner scroll
	 */
	private JPanel panel;
	
	/**
	 * Y position of the next row inside the scrolled panel. It starts below the header labels (y
	 * 11, height 27) and grows by panelHeight for each row.
	 */
	private int panelY = 47;
	private final int panelHeight = 94;
	
	private JPanel frame;

	private List<JPanel> panelList = new ArrayList<JPanel>();
	private String errorMsg;
	
	/**
	 * Getter and Setter region
	 */
	public JRadioButton getMode1Radio() {
		return mode1Radio;
	}

	public JRadioButton getMode2Radio() {
		return mode2Radio;
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	public JPanel getPanel() {
		return panel;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
	
	public Process2() {
		initialize();
	}

	private Process2 getInstance() {
		return this;
	}

	public JPanel getFrame() {
		return frame;
	}
	
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	private void initialize() {
		
		frame = new JPanel();
		frame.setBounds(100, 100, 800, 700);
		frame.setLayout(null);
		
		JLabel lblDoYouWant = new JLabel("How you want to add your consent?");
		lblDoYouWant.setBounds(67, 51, 217, 14);
		frame.add(lblDoYouWant);
		
		mode1Radio = new JRadioButton("Revert Default Cosent");
		mode1Radio.setSelected(true);
		mode1Radio.setBounds(67, 72, 149, 23);
		mode1Radio.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The two radios share no ButtonGroup, so each listener deselects the other
				// itself.
				mode1Radio.setSelected(true);
				mode2Radio.setSelected(false);
				
				// Only hides the row controls; existing rows and their map entries are kept.
				scrollPane.setVisible(false);
				btnDelete.setVisible(false);
				btnNewButton.setVisible(false);
				
				UserData.isDefaultConsent = true;
			}
		});
		frame.add(mode1Radio);
		
		mode2Radio = new JRadioButton("Upload Customized Consent");
		mode2Radio.setBounds(67, 105, 385, 23);
		mode2Radio.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				mode1Radio.setSelected(false);
				mode2Radio.setSelected(true);
				
				scrollPane.setVisible(true);
				btnDelete.setVisible(true);
				btnNewButton.setVisible(true);
				
				UserData.isDefaultConsent = false;
			}
		});
		frame.add(mode2Radio);
		
		scrollPane = new JScrollPane();
		scrollPane.setBounds(30, 135, 698, 540);
		scrollPane.setVisible(false);
		frame.add(scrollPane);
		
		panel = new JPanel();
		scrollPane.setViewportView(panel);
		
		panel.setLayout(null);
		
		JLabel lblNewLabel = new JLabel("Language");
		lblNewLabel.setBounds(43, 11, 149, 27);
		panel.add(lblNewLabel);
		
		JLabel lblNewEnvironmentSenders = new JLabel("File Path");
		lblNewEnvironmentSenders.setBounds(350, 11, 149, 27);
		panel.add(lblNewEnvironmentSenders);
		
		createLanguagePanel();
				
		button_2 = new JButton("<< Back");
		button_2.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				App.setMainFrame(App.process1.getFrame());
			}
		});
		button_2.setBounds(567, 40, 103, 38);
		frame.add(button_2);
		
		button_3 = new JButton("Next >>");
		button_3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				App.setMainFrame(App.process3.getFrame());
				System.out.println(UserData.customDefaultPath);
			}
		});
		button_3.setBounds(667, 40, 103, 38);
		frame.add(button_3);
		
		btnNewButton = new JButton("+");
		btnNewButton.setMargin(new Insets(0, 0, 0, 0));
		btnNewButton.setVisible(false);
		btnNewButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				createLanguagePanel();
				System.out.println(UserData.customDefaultPath);
			}
		});
		btnNewButton.setBounds(738, 267, 52, 44);
		frame.add(btnNewButton);
		
		btnDelete = new JButton("-");
		btnDelete.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				removeLanguagePanel();
				System.out.println(UserData.customDefaultPath);
			}
		});
		btnDelete.setMargin(new Insets(0, 0, 0, 0));
		btnDelete.setBounds(738, 350, 52, 44);
		btnDelete.setVisible(false);
		frame.add(btnDelete);
		
	}
	
	/**
	 * Removes only the newest row, and does nothing when no rows remain. The row's map entry is
	 * dropped only if a file was chosen for it, which is judged by a non-empty path label.
	 */
	private void removeLanguagePanel() {
		// Hiding the panel and showing it again around the change makes Swing repaint it, so the
		// removed row disappears.
		panel.setVisible(false);
		int size = 0;
		if ((size = panelList.size()) > 0) {
			JPanel jPanel = panelList.get(size - 1);
			JLabel jLabel = (JLabel)jPanel.getClientProperty("languagePath");
			if (!jLabel.getText().equals("")) {
				JComboBox comboBox = (JComboBox)jPanel.getClientProperty("languageCombo");
				String selectedItem =  (String) comboBox.getSelectedItem();
				Language language = Language.valueOf(selectedItem);
				UserData.customDefaultPath.remove(language);
				System.out.println(UserData.customDefaultPath);
			}
				
			panel.remove(jPanel);
			panelList.remove(size - 1);
			panelY -= panelHeight;
			// Preferred height follows panelY so the scroll pane can reach the last row. For
			// example, one row gives 47 + 94 = 141, so the height is 171.
			panel.setPreferredSize(new Dimension(scrollPane.getWidth() - 30, panelY + 30));
		}
		panel.setVisible(true);
	}
	
	private void showLanguageInUse(Language language) {
		JOptionPane.showMessageDialog(frame,
				"Another row already has a file for " + language + ". Please choose another language.",
				"Language In Use",
				JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Adds one row with a language combo, a file chooser button and a path label. The row's client
	 * properties hold its combo, its path label and the last selected combo index.
	 */
	private JPanel createLanguagePanel() {
		panel.setVisible(false);
		JPanel panel_1 = new JPanel();
		panel_1.setBounds(10, panelY, 676, panelHeight);
		panelY += panelHeight;
		panel_1.setLayout(null);
		// Index of the language the row's map entry is currently stored under. It is read back
		// when the combo selection changes.
		panel_1.putClientProperty("languageChoice", 0);
		
		JLabel lblNewLabel_2 = new JLabel("");
		lblNewLabel_2.setBounds(10, 46, 656, 37);
		panel_1.putClientProperty("languagePath", lblNewLabel_2);
		panel_1.add(lblNewLabel_2);
		
		JComboBox comboBox = new JComboBox<String>(StringUtil.getNames(Language.class));
		comboBox.setBounds(10, 11, 114, 27);
		panel_1.add(comboBox);
		panel_1.putClientProperty("languageCombo", comboBox);
		
		comboBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Once a file is chosen, changing the language moves the stored ConsentVo from the
				// previously selected language key to the new one, unless another row's file
				// already stands under the new one: then the row goes back to its language.
				if (!lblNewLabel_2.getText().equals("")) {
					String selectedItem = (String) comboBox.getItemAt((Integer)panel_1.getClientProperty("languageChoice"));
					System.out.println("selectedItem: " + selectedItem);
					
					Language language = Language.valueOf(selectedItem);
					Language newLanguage = Language.valueOf((String) comboBox.getSelectedItem());
					if (newLanguage != language && UserData.customDefaultPath.containsKey(newLanguage)) {
						comboBox.setSelectedItem(selectedItem);
						showLanguageInUse(newLanguage);
						return;
					}
					ConsentVo consentVo = UserData.customDefaultPath.remove(language);
					
					selectedItem =  (String) comboBox.getSelectedItem();
					language = Language.valueOf(selectedItem);
					UserData.customDefaultPath.put(language, consentVo);
				} 
				System.out.println("selected index: " + comboBox.getSelectedIndex());
				panel_1.putClientProperty("languageChoice", comboBox.getSelectedIndex());
				System.out.println(UserData.customDefaultPath);
			}
		});
		
		JButton btnChooseFile = new JButton("Choose File");
		btnChooseFile.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser fc= new JFileChooser();
				fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		        int returnVal= fc.showOpenDialog(getFrame());
		        if ( returnVal==JFileChooser.APPROVE_OPTION) {
		        	File file = fc.getSelectedFile();
		        	// validate the file extension
		        	String extension = "";
		        	String fileName = "";
		        	int dotIndex = file.getName().lastIndexOf('.');
		        	// The extension keeps its dot: "consent.pdf" gives extension ".pdf" and
		        	// fileName "consent". A name whose only dot is its first character, or that
		        	// has no dot, leaves both empty.
		        	if (dotIndex > 0) {
		        		extension = file.getName().substring(dotIndex);
		        		fileName = file.getName().substring(0, dotIndex);
		        	}
		        	if (!UserData.allowedType.contains(extension)) {
		        		JOptionPane.showMessageDialog(frame,
		        			    "<html>Please choose a valid file, within below extensions:<br>" + UserData.allowedType + "</html>",
		        			    "Wrong File Type",
		        			    JOptionPane.ERROR_MESSAGE);
		        		return;
		        	}
		        	// store default path
		        	String selectedItem =  (String) comboBox.getSelectedItem();
					Language language = Language.valueOf(selectedItem);
					// A row without a file may not take another row's file for the same language.
					if (lblNewLabel_2.getText().equals("") && UserData.customDefaultPath.containsKey(language)) {
						showLanguageInUse(language);
						return;
					}
		        	UserData.customDefaultPath.put(language, new ConsentVo(fileName, file.getAbsolutePath()));
		        	// This label text is what later marks the row as having an entry in
		        	// customDefaultPath.
		        	lblNewLabel_2.setText("<html><p>" + file.getAbsolutePath() + "</p></html>");
		        } else {
		        	System.out.println("open canceled");
		        }
			}
		});
		btnChooseFile.setBounds(308, 11, 114, 27);
		panel_1.add(btnChooseFile);
		System.out.println(panelY);
		panel.setPreferredSize(new Dimension(scrollPane.getWidth() - 30, panelY + 30));
		panelList.add(panel_1);
		panel.add(panel_1);
		panel.setVisible(true);
		return panel_1;
	}
}
